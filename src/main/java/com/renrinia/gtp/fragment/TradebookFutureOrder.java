/*
 * Loads a list of future orders from a remote endpoint into a RecyclerView and filters that list
 * locally by status and date range. onViewCreated binds the views and sets up the adapter over
 * filterLists. When a network is available it starts futureOrderListingsTask. That task's success
 * callback turns each order into an OrderModel, appends it to futureOrderLists and copies the list
 * into filterLists. The filter icon opens a filter activity, whose result sets status, startDate
 * and endDate and calls filterMethod. filterMethod rebuilds filterLists from futureOrderLists, so
 * futureOrderLists is the master copy, filterLists is the visible subset, and filtering never
 * sends another request.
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
import com.renrinia.gtp.adapter.FutureOrderAdapter;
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

public class TradebookFutureOrder extends Fragment
{

    ProgressBar progressBar, infiniteProgressBar;
    TextView tvErrorText;
    RecyclerView rvFutureOrderListings;
    FutureOrderAdapter futureOrderAdapter;
    /**
     * futureOrderLists holds every parsed order. filterLists is the list the adapter shows, and
     * the code only changes it in place with clear and addAll, because the adapter was built with
     * this very instance.
     */
    ArrayList<OrderModel> futureOrderLists, filterLists;
    ImageView filterIcon;
    /**
     * Ties the filter activity's result back to this fragment; onActivityResult ignores results
     * that carry any other code.
     */
    int REQUEST_CODE = 111;
    /**
     * Current filter criteria, where an empty string means not set. filterMethod reads startDate
     * and endDate as yyyy-MM-dd and matches status as a case-insensitive substring.
     */
    String status = "", startDate = "", endDate = "";
    /**
     * backdays is appended to the listing endpoint path in futureOrderListingsTask.
     */
    int limit = 10, offset = 0, backdays= 160;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tradebook_future_order, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_bar);
        infiniteProgressBar = view.findViewById(R.id.infinite_progress_bar);
        tvErrorText = view.findViewById(R.id.error_text);
        rvFutureOrderListings = view.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
        rvFutureOrderListings.setLayoutManager(linearLayout);

        // Both lists must exist before the adapter is created and before the request callback
        // runs, since that callback writes into them.
        futureOrderLists = new ArrayList<>();
        filterLists = new ArrayList<>();
        futureOrderAdapter = new FutureOrderAdapter(getActivity(), filterLists);
        rvFutureOrderListings.setAdapter(futureOrderAdapter);

        // Without a network no request is sent, the list stays empty, and the no-internet message
        // replaces the progress bar.
        if (NetworkUtils.isInNetwork(getActivity()))
        {
            futureOrderListingsTask();
        }
        else
        {
            progressBar.setVisibility(View.GONE);
            rvFutureOrderListings.setVisibility(View.GONE);
            tvErrorText.setText(getResources().getString(R.string.error_no_internet));
            tvErrorText.setVisibility(View.VISIBLE);
        }

        filterIcon = view.findViewById(R.id.ico_filter);
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // The current criteria go out as extras under the same keys that onActivityResult
                // reads back, and the result arrives tagged with REQUEST_CODE.
                Intent intent = new Intent(getActivity(), TradebookFutureOrderFilterActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("startDate", startDate);
                intent.putExtra("endDate", endDate);
                startActivityForResult(intent, REQUEST_CODE);

            }
        });
    }

    /**
     * Fetches the future orders with a GET request through VolleyHelper and renders the outcome.
     * The progress bar shows, and both the list and the error text stay hidden, until one of the
     * two callbacks fires. The last argument is a tag string passed along with the request.
     */
    private void futureOrderListingsTask()
    {
        progressBar.setVisibility(View.VISIBLE);
        tvErrorText.setVisibility(View.GONE);
        rvFutureOrderListings.setVisibility(View.GONE);
        VolleyHelper volleyHelper = VolleyHelper.getInstance(getActivity());
        HashMap<String, String> params = volleyHelper.getPostParams();
        // The URL is the configured tradeBookFutureOrder value with backdays concatenated straight
        // onto its end, so with the default value it ends in 160.
        volleyHelper.addVolleyRequestListeners(Api.getInstance().tradeBookFutureOrder + backdays , Request.Method.GET, params, new VolleyHelper.VolleyHelperInterface() {
            @Override
            public void onSuccess(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // ResponseData is read as an array holding a Details object at index 0 and the
                    // data object carrying TradeBook at index 1.
                    JSONArray mainArray = jsonObj.getJSONArray("ResponseData");
                    // filterLists is emptied before parsing while futureOrderLists is appended to,
                    // and after the loop the visible list is refilled from the master list.
                    filterLists.clear();
                    if(mainArray.length() >= 1)
                    {
                        JSONObject detailsObj = mainArray.getJSONObject(0).getJSONObject("Details");
                        // Orders are parsed only when appCode matches; any other code shows the
                        // server's appCodeMessage in place of the list.
                        if ( (detailsObj.getString("appCode")).equals(Api.APP_STATUS_OK) )
                        {
                            JSONObject dataObj = mainArray.getJSONObject(1);
                            JSONArray blotterArray = dataObj.getJSONArray("TradeBook");
                            for (int i = 0; i < blotterArray.length(); i++)
                            {
                                JSONObject jobj = blotterArray.getJSONObject(i);
                                OrderModel futureModel = new OrderModel();
                                // createDate arrives as epoch milliseconds in string form. It is
                                // formatted to dd MMM yyyy in the default time zone and locale,
                                // which drops the time of day. filterMethod later parses this same
                                // text back into a Date at midnight.
                                long timestamp = Long.parseLong(jobj.getString("createDate"));
                                Date dateValue = new Date(timestamp);
                                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
                                String formattedDate = formatter.format(dateValue);
                                Logger.e("formattedDate",formattedDate);

                                futureModel.setOrderDate(formattedDate);
                                futureModel.setOrderId(jobj.getString("orderId"));
                                futureModel.setOrderNo(jobj.getString("orderNumber"));
                                futureModel.setPrice(jobj.getString("price"));
                                futureModel.setBookBy(jobj.getString("bookByLabel"));
                                futureModel.setXauWeight(jobj.getString("weight"));
                                futureModel.setProductType(jobj.getString("productName"));
                                futureModel.setCustomerOrderType(jobj.getString("customerOrderType"));
                                futureModel.setAceBuySell(jobj.getString("orderType"));
                                futureModel.setOrderStatus(jobj.getString("statusLabel"));
                                futureModel.setGrossTotal(jobj.getString("grossTotal"));
                                futureOrderLists.add(futureModel);
                            }
                            // The visible list starts as a full copy of the master list, and any
                            // active filter is not applied again here.
                            filterLists.addAll(futureOrderLists);
                            futureOrderAdapter.notifyDataSetChanged();
                            rvFutureOrderListings.setVisibility(View.VISIBLE);
                            tvErrorText.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                        else
                        {
                            rvFutureOrderListings.setVisibility(View.GONE);
                            tvErrorText.setText(detailsObj.getString("appCodeMessage"));
                            tvErrorText.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or malformed JSON anywhere above ends here and shows the fixed
                    // no-orders text instead of the list.
                    Logger.e("futureOrderListingsTask json ex",e.getMessage());
                    rvFutureOrderListings.setVisibility(View.GONE);
                    tvErrorText.setText("No Future Orders");
                    tvErrorText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String result, VolleyError error) {
                // On a failed request the body is read as JSON with Details.appCodeMessage at its
                // top level. If that fails for any reason, the generic message below is used.
                String errorMessage = "";
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    JSONObject detailsObj = jsonObj.getJSONObject("Details");
                    errorMessage = detailsObj.getString("appCodeMessage");
                } catch (Exception errorEx) {
                    Logger.e("futureOrderListingsTask error res", errorEx.getMessage() + " ");
                    errorMessage = "Unexpected error !!! Please try again with internet access.";
                }
                Logger.e("error message", errorMessage);
                // The list was already hidden when the request started, so only the message and
                // the progress bar change here.
                tvErrorText.setText(errorMessage);
                tvErrorText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }, "futureOrderListingsTask");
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

        // The filter activity returns the three criteria as extras. They replace the fields, and
        // the list is filtered again from the master copy.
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
     * Rebuilds filterLists from futureOrderLists using the current status, startDate and endDate,
     * then refreshes the adapter. It also sets the filter icon to show whether any criterion is
     * active. Each date bound is widened by one day and compared strictly, so both end days fall
     * inside the range.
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
                // For a start date of day D the bound becomes day D minus one at 23:59:59. An
                // order dated D, parsed to midnight, is then strictly after the bound and passes.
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
            // For an end date of day E the bound becomes day E plus one at 00:00:00. Orders dated
            // E pass the strict before test, and orders dated E plus one do not.
            cal.setTime(endBound);
            cal.add(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
            cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
            endBound = cal.getTime();
        }
        catch (ParseException e)
        {
            // A parse failure stops the block where it happens. A bound already set is kept and
            // the other stays null, which the checks below treat as no limit.
            Logger.e("inputDate Parse Exception: ",e.getMessage());
        }
        Logger.e("filter status",status);
        Logger.e("filter date", startBound+" "+endBound);

        // With no criterion in effect the whole master list is shown and the plain filter icon is
        // restored.
        if(TextUtils.isEmpty(status) && startBound == null && endBound == null)
        {
            filterLists.addAll(futureOrderLists);
            futureOrderAdapter.notifyDataSetChanged();
            filterIcon.setImageResource(R.drawable.btn_filter);
            return;
        }

        for(int i =0; i< futureOrderLists.size(); i++)
        {
            Date dateToCheck = null;
            try
            {
                // The text being parsed was written by the formatter in futureOrderListingsTask,
                // so both must use the same pattern for this to succeed.
                dateToCheck = formatToGivenDate.parse(futureOrderLists.get(i).getOrderDate());
            }
            catch (ParseException e)
            {
                Logger.e("dateToCheck Parse Exception: ",e.getMessage());
            }
            Logger.e("date to check parse date ", futureOrderLists.get(i).getOrderDate() + " "+ dateToCheck);

            // An order passes the status test when the filter is empty, or when its lowercase
            // status label occurs anywhere inside the lowercase filter text. A filter holding
            // several labels therefore matches each of them.
            if(TextUtils.isEmpty(status) || status.toLowerCase().contains(futureOrderLists.get(i).getOrderStatus().toLowerCase()))
            {
                // Orders whose date could not be parsed skip the date range and are kept whenever
                // the status test passes.
                if(dateToCheck != null) {
                    if(startBound == null || dateToCheck.after(startBound)) {
                        if(endBound == null || dateToCheck.before(endBound)) {
                            filterLists.add(futureOrderLists.get(i));
                        }
                    }

                }
                else
                {
                    filterLists.add(futureOrderLists.get(i));
                }
            }
        }
        futureOrderAdapter.notifyDataSetChanged();
        // Reaching this point means at least one criterion was set, so the icon switches to its
        // marked variant even when no order matched.
        filterIcon.setImageResource(R.drawable.btn_filter_notification);
    }
}
