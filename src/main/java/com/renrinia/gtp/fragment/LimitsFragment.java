/*
 * Fetches the user's daily buy and sell limits from the server and shows each as a gram value,
 * switching between a progress bar, an error message and the value panel. onViewCreated binds the
 * views and checks connectivity, then either calls limitsTask or shows the no-internet message
 * straight away. limitsTask sends a GET through the shared VolleyHelper, and its callbacks decide
 * which of the three views ends up visible. On success the values come from the second element of
 * ResponseData, while the first element carries the status code that decides whether they are read
 * at all.
 */
package com.renrinia.gtp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrinia.gtp.Api;
import com.renrinia.gtp.R;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.NetworkUtils;
import com.renrinia.gtp.helper.VolleyHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitsFragment extends Fragment
{
	/**
	 * All are bound in onViewCreated. Each value field shows one BalanceDetails value with "g"
	 * appended.
	 */
	TextView errorText,
			tvBuyLimit,tvTransMinBuy,tvPerTransMaxBuy,tvBuyBalance,tvPerTransMinSell,tvPerTransMaxSell,tvSellBalance,tvSellLimit;
	ProgressBar progressBar;
	/**
	 * Made visible only after a successful response has filled every value field.
	 */
	LinearLayout l1;

	public LimitsFragment()
	{

	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_limits, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Views must be bound before the connectivity check, because both branches below set their
		// visibility.
		l1 = (LinearLayout) view.findViewById(R.id.l1);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		errorText = (TextView) view.findViewById(R.id.error_text);
		tvBuyLimit = (TextView) view.findViewById(R.id.tv_buy_limit);
		tvTransMinBuy = (TextView) view.findViewById(R.id.tv__per_trans_min_buy);
		tvPerTransMaxBuy = (TextView) view.findViewById(R.id.tv_per_trans_max_buy);
		tvBuyBalance = (TextView) view.findViewById(R.id.tv_buy_balance);
		tvPerTransMinSell = (TextView) view.findViewById(R.id.tv_per_trans_min_sell);
		tvPerTransMaxSell = (TextView) view.findViewById(R.id.tv_per_trans_max_sell);
		tvSellBalance = (TextView) view.findViewById(R.id.tv_sell_balance);
		tvSellLimit = (TextView) view.findViewById(R.id.tv_sell_limit);

		// The request starts only when connected. Otherwise the message replaces both the progress
		// bar and the panel.
		if (NetworkUtils.isInNetwork(getActivity()))
		{
			limitsTask();
		}
		else
		{
			errorText.setText(getActivity().getResources().getString(R.string.error_no_internet));
			errorText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			l1.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}


	private void limitsTask()
	{

		// While the request is in flight only the progress bar shows; each callback then picks
		// what replaces it.
		progressBar.setVisibility(View.VISIBLE);
		errorText.setVisibility(View.GONE);
		l1.setVisibility(View.GONE);

		VolleyHelper volleyHelper = VolleyHelper.getInstance(getActivity());
		HashMap<String, String> params = volleyHelper.getPostParams();
		volleyHelper.addVolleyRequestListeners(Api.getInstance().getLimits, Request.Method.GET, params, new VolleyHelper.VolleyHelperInterface() {
			@SuppressLint("SetTextI18n")
			@Override
			public void onSuccess(String response) {
				progressBar.setVisibility(View.GONE);
				try {
					// Expected shape: ResponseData[0].Details holds appCode and appCodeMessage,
					// and ResponseData[1].BalanceDetails holds the eight limit values.
					JSONArray jsonArr = new JSONObject(response).getJSONArray("ResponseData");
					if (jsonArr.length() >= 1)
					{
						JSONObject headDetailsObj = jsonArr.getJSONObject(0).getJSONObject("Details");
						// Values are read only when appCode equals Api.APP_STATUS_OK. Any other
						// code shows the server's appCodeMessage as the error.
						if (headDetailsObj.getString("appCode").equals(Api.APP_STATUS_OK)) {
							JSONObject balanceDetailsObj = jsonArr.getJSONObject(1).getJSONObject("BalanceDetails");

							// getString returns a number as text, so daily_buy_limit 100 is shown
							// as "100g". A missing key throws JSONException and skips the
							// remaining lines.
							tvBuyLimit.setText(balanceDetailsObj.getString("daily_buy_limit")+"g");
							tvTransMinBuy.setText(balanceDetailsObj.getString("buy_click_min")+"g");
							tvPerTransMaxBuy.setText(balanceDetailsObj.getString("buy_click_max")+"g");
							tvBuyBalance.setText(balanceDetailsObj.getString("bal_daily_buy")+"g");
							tvSellLimit.setText(balanceDetailsObj.getString("daily_sell_limit")+"g");
							tvPerTransMinSell.setText(balanceDetailsObj.getString("sell_click_min")+"g");
							tvPerTransMaxSell.setText(balanceDetailsObj.getString("sell_click_max")+"g");
							tvSellBalance.setText(balanceDetailsObj.getString("bal_daily_sell")+"g");

							// Reached only after all eight setText calls succeed, so a missing key
							// leaves the panel hidden.
							l1.setVisibility(View.VISIBLE);
						}
						else {
							l1.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
							errorText.setText(headDetailsObj.getString("appCodeMessage"));
							errorText.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					Logger.e("limitsTask json ex: ",e.getMessage());
				}
			}

			@Override
			public void onError(String response, VolleyError error) {
				// The panel is hidden on any request failure, whatever the response body holds.
				progressBar.setVisibility(View.GONE);
				l1.setVisibility(View.GONE);
				String errorMsg;
				try {
					// An error body is read as a top-level Details object, without the
					// ResponseData wrapper. The catch takes Exception, so any parse or lookup
					// failure falls back to the fixed message.
					JSONObject jsonError = new JSONObject(response);
					errorMsg = jsonError.getJSONObject("Details").getString("appCodeMessage");
				}
				catch (Exception e)
				{
					Logger.e("limitsTask error res",e.getMessage()+" ");
					errorMsg = "Unexpected error !!! Please try again with internet access.";
				}
				errorText.setText(errorMsg);
				errorText.setVisibility(View.VISIBLE);
			}
		}, "limitsTask");
	}


}
