/*
 * Fetches spot orders from a remote endpoint, lists them in a RecyclerView, and narrows the list
 * on the device by status and date range. onViewCreated wires the views and the adapter over
 * filterLists, and calls spotOrderListingsTask when a network is present. The request's success
 * callback builds one OrderModel per order, adds it to spotOrderLists and fills filterLists from
 * it. Tapping the filter icon launches TradebookFutureOrderFilterActivity. The criteria it returns
 * land in status, startDate and endDate, and filterMethod then recomputes filterLists from
 * spotOrderLists without any new request.
 */
package com.renrinia.gtp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrinia.gtp.Api;
import com.renrinia.gtp.R;
import com.renrinia.gtp.activity.TradebookFutureOrderFilterActivity;
import com.renrinia.gtp.adapter.SpotOrderAdapter;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.NetworkUtils;
import com.renrinia.gtp.helper.VolleyHelper;
import com.renrinia.gtp.model.OrderModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradebookSpotOrder extends Fragment
{

    ProgressBar progressBar, infiniteProgressBar;
    TextView tvErrorText;
    RecyclerView rvSpotOrderListings;
    SpotOrderAdapter spotOrderAdapter;
    /**
     * spotOrderLists is the full set of parsed orders, and filterLists is what the adapter
     * displays. filterLists is only cleared and refilled, never replaced, because the adapter
     * holds this same instance.
     */
    ArrayList<OrderModel> spotOrderLists, filterLists;
    ImageView filterIcon;
    /**
     * Request code expected back in onActivityResult from the filter activity; results with other
     * codes are left alone.
     */
    int REQUEST_CODE = 111;
    /**
     * Filter criteria kept between filter runs, where empty means unset. The dates use yyyy-MM-dd,
     * and status is compared case-insensitively as a substring.
     */
    String status = "", startDate = "", endDate = "";
    int limit = 10, offset = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tradebook_spot_order, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_bar);
        infiniteProgressBar = view.findViewById(R.id.infinite_progress_bar);
        tvErrorText = view.findViewById(R.id.error_text);
        rvSpotOrderListings = view.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
        rvSpotOrderListings.setLayoutManager(linearLayout);

        // The lists are created before the adapter and the request so that the adapter and the
        // success callback both use these instances.
        spotOrderLists = new ArrayList<>();
        filterLists = new ArrayList<>();
        spotOrderAdapter = new SpotOrderAdapter(getActivity(), filterLists);
        rvSpotOrderListings.setAdapter(spotOrderAdapter);

        // When offline, the request is skipped and the no-internet text is shown instead of the
        // progress bar and the list.
        if (NetworkUtils.isInNetwork(getActivity()))
        {
            spotOrderListingsTask();
        }
        else
        {
            progressBar.setVisibility(View.GONE);
            rvSpotOrderListings.setVisibility(View.GONE);
            tvErrorText.setText(getResources().getString(R.string.error_no_internet));
            tvErrorText.setVisibility(View.VISIBLE);
        }

        filterIcon = view.findViewById(R.id.ico_filter);
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Sends the current criteria under status, startDate and endDate, the keys
                // onActivityResult reads on return, with REQUEST_CODE marking the result.
                Intent intent = new Intent(getActivity(), TradebookFutureOrderFilterActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("startDate", startDate);
                intent.putExtra("endDate", endDate);
                startActivityForResult(intent, REQUEST_CODE);

            }
        });
    }

    /**
     * Issues a GET through VolleyHelper and updates the views from the response. Until a callback
     * runs, the progress bar is visible and the list and error text are hidden. The trailing
     * string is a tag handed to the helper with the request.
     */
    private void spotOrderListingsTask()
    {
        progressBar.setVisibility(View.VISIBLE);
        tvErrorText.setVisibility(View.GONE);
        rvSpotOrderListings.setVisibility(View.GONE);
        VolleyHelper volleyHelper = VolleyHelper.getInstance(getActivity());
        HashMap<String, String> params = volleyHelper.getPostParams();
        // The fixed text 200 is concatenated directly onto the tradeBookSpotOrder URL.
        volleyHelper.addVolleyRequestListeners(Api.getInstance().tradeBookSpotOrder + "200" , Request.Method.GET, params, new VolleyHelper.VolleyHelperInterface() {
            @Override
            public void onSuccess(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // ResponseData is treated as an array whose index 0 holds Details and whose
                    // index 1 holds the TradeBook array.
                    JSONArray mainArray = jsonObj.getJSONArray("ResponseData");
                    // Only the visible list is reset before parsing. New orders are added onto
                    // spotOrderLists, and filterLists is refilled from it afterwards.
                    filterLists.clear();
                    if(mainArray.length() >= 1)
                    {
                        JSONObject detailsObj = mainArray.getJSONObject(0).getJSONObject("Details");
                        // Any appCode other than the expected status skips parsing and displays
                        // appCodeMessage from Details.
                        if ( (detailsObj.getString("appCode")).equals(Api.APP_STATUS_OK) )
                        {
                            JSONObject dataObj = mainArray.getJSONObject(1);
                            JSONArray tradebookArray = dataObj.getJSONArray("TradeBook");
                            for (int i = 0; i < tradebookArray.length(); i++)
                            {
                                JSONObject jobj = tradebookArray.getJSONObject(i);
                                OrderModel listingModel = new OrderModel();
                                // createDate is a string of epoch milliseconds. Formatting it as
                                // dd MMM yyyy in the default zone and locale keeps only the day,
                                // which filterMethod later reads back as that day's midnight.
                                long timestamp = Long.parseLong(jobj.getString("createDate"));
                                Date dateValue = new Date(timestamp);
                                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
                                String formattedDate = formatter.format(dateValue);

                                listingModel.setOrderDate(formattedDate);
                                listingModel.setOrderId(jobj.getString("orderId"));
                                listingModel.setOrderNo(jobj.getString("orderNumber"));
                                listingModel.setPrice(jobj.getString("price"));
                                listingModel.setBookBy(jobj.getString("bookByLabel"));
                                listingModel.setXauWeight(jobj.getString("weight"));
                                listingModel.setProductType(jobj.getString("productName"));
                                listingModel.setCustomerOrderType(jobj.getString("customerOrderType"));
                                listingModel.setAceBuySell(jobj.getString("orderType"));
                                listingModel.setOrderStatus(jobj.getString("statusLabel"));
                                listingModel.setGrossTotal(jobj.getString("grossTotal"));
                                spotOrderLists.add(listingModel);
                            }
                            // filterLists is set to the full master list here, without reapplying
                            // any criteria already chosen.
                            filterLists.addAll(spotOrderLists);
                            spotOrderAdapter.notifyDataSetChanged();
                            rvSpotOrderListings.setVisibility(View.VISIBLE);
                            tvErrorText.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                        else
                        {
                            rvSpotOrderListings.setVisibility(View.GONE);
                            tvErrorText.setText(detailsObj.getString("appCodeMessage"));
                            tvErrorText.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or any absent key above lands here and shows the fixed
                    // no-spot-orders text.
                    Logger.e("spotOrderListingsTask json ex",e.getMessage());
                    rvSpotOrderListings.setVisibility(View.GONE);
                    tvErrorText.setText("No Spot Orders");
                    tvErrorText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String result, VolleyError error) {
                // The error body is parsed for Details.appCodeMessage at its top level. Any
                // failure in that parsing falls back to the generic message.
                String errorMessage = "";
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    JSONObject detailsObj = jsonObj.getJSONObject("Details");
                    errorMessage = detailsObj.getString("appCodeMessage");
                } catch (Exception errorEx) {
                    Logger.e("spotOrderListingsTask error res", errorEx.getMessage() + " ");
                    errorMessage = "Unexpected error !!! Please try again with internet access.";
                }
                Logger.e("error message", errorMessage);
                // The list view was hidden when the request began, so only the message and the
                // progress bar need updating.
                tvErrorText.setText(errorMessage);
                tvErrorText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }, "spotOrderListingsTask");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success the three extras overwrite the stored criteria, and filterMethod reruns over
        // the full list.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == REQUEST_CODE) {
                status = data.getStringExtra("status");
                endDate = data.getStringExtra("endDate");
                startDate = data.getStringExtra("startDate");
                filterMethod();
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            // Cancelling clears the criteria and shows the whole list again with the plain icon.
            if(requestCode == REQUEST_CODE) {
                status = "";
                endDate = "";
                startDate = "";
                filterMethod();
            }
        }

    }

    /**
     * Recomputes filterLists from spotOrderLists using status and the date range, notifies the
     * adapter, and sets the filter icon to plain or marked. Both bounds are pushed one day outward
     * and tested strictly, so orders on the chosen start and end days are kept.
     */
    public void filterMethod()
    {
        filterLists.clear();
        SimpleDateFormat formatToGivenDate = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat formatToInputDate = new SimpleDateFormat("yyyy-MM-dd");
        Date startBound = null, endBound = null;
        try
        {
            Calendar cal = Calendar.getInstance();
            if(!TextUtils.isEmpty(startDate))
            {
                // A start date of day D becomes day D minus one at 23:59:59. An order on day D,
                // parsed at midnight, is after that bound and is kept.
                startBound = formatToInputDate.parse(startDate);
                cal.setTime(startBound);
                cal.add(Calendar.DATE, -1);
                cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
                cal.set(Calendar.SECOND, cal.getActualMaximum(Calendar.SECOND));
                startBound = cal.getTime();
            }
            else
            {
                startBound  = null;
            }
            // an empty end date fails to parse and leaves the end bound unset
            endBound = formatToInputDate.parse(endDate);
            // An end date of day E becomes day E plus one at 00:00:00. An order on day E is before
            // the bound, while one on day E plus one equals it and is dropped.
            cal.setTime(endBound);
            cal.add(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
            cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
            endBound = cal.getTime();
        }
        catch (ParseException e)
        {
            // When a parse fails the remaining steps are skipped. A bound already computed
            // survives and the other stays null, meaning unbounded below.
            Logger.e("inputDate Parse Exception: ",e.getMessage());
        }
        Logger.e("filter status",status);
        Logger.e("filter date", startBound+" "+endBound);

        // No status and no bounds means no filtering: the full list is shown and the plain icon is
        // set.
        if(TextUtils.isEmpty(status) && startBound == null && endBound == null)
        {
            filterLists.addAll(spotOrderLists);
            spotOrderAdapter.notifyDataSetChanged();
            filterIcon.setImageResource(R.drawable.btn_filter);
            return;
        }

        for(int i =0; i< spotOrderLists.size(); i++)
        {
            Date dateToCheck = null;
            try
            {
                // This parses the text produced in spotOrderListingsTask, so the two patterns have
                // to agree.
                dateToCheck = formatToGivenDate.parse(spotOrderLists.get(i).getOrderDate());
            }
            catch (ParseException e)
            {
                Logger.e("dateToCheck Parse Exception: ",e.getMessage());
            }

            // The status test passes if the filter is empty or if the order's lowercase status
            // label is a substring of the lowercase filter. One filter string can therefore carry
            // several labels.
            if(TextUtils.isEmpty(status) || status.toLowerCase().contains(spotOrderLists.get(i).getOrderStatus().toLowerCase()))
            {
                // An order with an unparseable date bypasses both bounds and is kept once its
                // status matches.
                if (dateToCheck != null) {
                    // Logs each order's date next to the bounds it is compared against.
                    Logger.e("Dates start: ("+i+")", spotOrderLists.get(i).getOrderDate() + " ("+ dateToCheck + ")"+" :::after:::"+startBound);
                    if (startBound == null || dateToCheck.after(startBound)) {
                        Logger.e("Dates end: ("+i+")", spotOrderLists.get(i).getOrderDate() + " ("+ dateToCheck +")"+" :::before:::"+endBound);
                        if (endBound == null || dateToCheck.before(endBound)) {
                            filterLists.add(spotOrderLists.get(i));
                        }
                    }
                }
                else
                {
                    filterLists.add(spotOrderLists.get(i));
                }
            }
        }
        spotOrderAdapter.notifyDataSetChanged();
        // At least one criterion was active to reach this point, so the marked icon is shown even
        // if the filtered list is empty.
        filterIcon.setImageResource(R.drawable.btn_filter_notification);
    }
}
