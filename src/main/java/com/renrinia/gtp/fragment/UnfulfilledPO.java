/*
 * Lists unfulfilled purchase orders and lets the user narrow them with a filter screen.
 * onViewCreated starts two requests: one for the product list, kept in productList for the filter
 * screen, and one for the PO list itself. The filter icon opens UnfulfillPOFilterActivity with the
 * last filter and the products. onActivityResult either takes the returned filter and product
 * selection or, on cancel, resets both, and in either case fetches the PO list again.
 * unfulfilledPOTask turns filter and the selected products into POST parameters, swaps the icon to
 * show whether any filter is active, and refills the list that the adapter shares.
 */
package com.renrinia.gtp.fragment;

import android.app.Activity;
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
import com.renrinia.gtp.activity.UnfulfillPOFilterActivity;
import com.renrinia.gtp.adapter.UnfulfilledPoAdapter;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.ProductListTask;
import com.renrinia.gtp.helper.VolleyHelper;
import com.renrinia.gtp.model.Product;
import com.renrinia.gtp.model.UnfulfilledPOModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The unfulfilled POs. The filter icon opens UnfulfillPOFilterActivity with the products and the
 * last filter; the filter that it returns is sent to the server, which narrows and orders the list.
 */
public class UnfulfilledPO extends Fragment {

    /**
     * Marks the filter screen's launch so onActivityResult can ignore results that belong to other
     * requests.
     */
    int REQUEST_CODE = 112;
    ProgressBar progressBar;
    TextView tvErrorText;
    RecyclerView rvUnfulfilledPO;
    ImageView filterIcon;
    /**
     * Handed to the adapter by reference, so it is cleared and refilled in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<UnfulfilledPOModel> unfulfilledPOLists = new ArrayList<>();
    UnfulfilledPoAdapter unfulfilledPoAdapter;
    /**
     * Empty until the product request succeeds, so it also acts as the flag that the filter screen
     * can be opened. Each Product's selected flag is the product part of the filter.
     */
    ArrayList<Product> productList = new ArrayList<>();
    /**
     * The last applied filter, as UnfulfillPOFilterActivity returned it.
     */
    Bundle filter = new Bundle();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unfulfilled_po, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_bar);
        tvErrorText = view.findViewById(R.id.error_text);
        rvUnfulfilledPO = view.findViewById(R.id.recycler_view);
        rvUnfulfilledPO.setLayoutManager(new LinearLayoutManager(getActivity()));
        unfulfilledPoAdapter = new UnfulfilledPoAdapter(getActivity(), unfulfilledPOLists);
        rvUnfulfilledPO.setAdapter(unfulfilledPoAdapter);
        filterIcon = view.findViewById(R.id.ico_filter);
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter screen needs the products, so it is not opened until the product
                // request has filled productList; if that request failed, this toast is all the
                // icon shows.
                if (productList.isEmpty()) {
                    AlertUtils.showToast(getActivity(), "Fetching information...");
                    return;
                }
                Intent intent = new Intent(getActivity(), UnfulfillPOFilterActivity.class);
                // The filter values go in as extras and the product list is added under its own
                // key; filter is an empty Bundle on the first open.
                intent.putExtras(filter);
                intent.putExtra("productList", productList);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        ProductListTask.load(getActivity(), "productsListingTask", new ProductListTask.ProductListListener() {
            @Override
            public void onProducts(ArrayList<Product> products) {
                // The received list replaces productList by assignment; no copy is made.
                productList = products;
            }

            @Override
            public void onError(String message) {
                // A failure is only logged, so productList stays empty and the filter icon keeps
                // answering with the toast.
                Logger.e("UnfulfilledPO products", message);
            }
        });
        // productList is still empty here, so the first request carries no product codes and the
        // default filter values.
        unfulfilledPOTask();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are only passed to super.
        if (requestCode != REQUEST_CODE) return;
        if (resultCode == Activity.RESULT_OK) {
            // On Apply, the returned extras become the new filter, and the returned list, whose
            // selected flags mark the chosen products, replaces productList.
            filter = data.getExtras();
            productList = (ArrayList<Product>) filter.getSerializable("productList");
            // Removed so that filter holds only the filter values; the list lives in productList
            // and is put on the intent under its own key at the next open.
            filter.remove("productList");
        } else {
            // closed without Apply: the filter is forgotten, as in the trade books
            filter = new Bundle();
            // Clearing the flags drops the product part of the filter as well, so the next request
            // sends an empty products parameter.
            for (Product product : productList) {
                product.setSelected(false);
            }
        }
        // Reloads after both outcomes, so the list always matches the filter now held.
        unfulfilledPOTask();
    }

    private void unfulfilledPOTask() {
        // The progress bar shows and any earlier error text hides until one of the callbacks below
        // runs.
        progressBar.setVisibility(View.VISIBLE);
        tvErrorText.setVisibility(View.GONE);
        VolleyHelper volleyHelper = VolleyHelper.getInstance(getActivity());
        // A fresh, empty map on each call, so parameters never carry over between requests.
        HashMap<String, String> params = volleyHelper.getPostParams();
        ArrayList<String> productCodes = new ArrayList<>();
        for (Product product : productList) {
            if (product.isSelected()) productCodes.add(product.getpCode());
        }
        // Selected codes are joined by commas, e.g. codes A1 and B2 selected give "A1,B2"; with
        // none selected the value is "".
        params.put("products", TextUtils.join(",", productCodes));
        // A missing key reads back from the Bundle as false, 0 or the given "", so the empty
        // filter sends "0" for both lists, empty dates, and "0" for aging and for each sort.
        params.put("j_list", filter.getBoolean("jList") ? "1" : "0");
        params.put("b_list", filter.getBoolean("bList") ? "1" : "0");
        params.put("start_date", filter.getString("startDate", ""));
        params.put("end_date", filter.getString("endDate", ""));
        params.put("aging", String.valueOf(filter.getInt("agingPos")));
        params.put("sort_po", String.valueOf(filter.getInt("shortPo")));
        params.put("sort_unfulfill", String.valueOf(filter.getInt("shortUnfulfill")));
        // The filter keeps the balance sort under "short1_2", and it is sent as sort_balance.
        params.put("sort_balance", String.valueOf(filter.getInt("short1_2")));
        // True when any value differs from its empty state: a product selected, a list flag set, a
        // date given, an aging choice other than 0, or a sort other than NONE; the icon below
        // shows which case holds.
        boolean isFiltered = !productCodes.isEmpty() || filter.getBoolean("jList") || filter.getBoolean("bList")
                || !TextUtils.isEmpty(filter.getString("startDate")) || !TextUtils.isEmpty(filter.getString("endDate"))
                || filter.getInt("agingPos") != 0 || filter.getInt("shortPo") != UnfulfillPOFilterActivity.NONE
                || filter.getInt("shortUnfulfill") != UnfulfillPOFilterActivity.NONE || filter.getInt("short1_2") != UnfulfillPOFilterActivity.NONE;
        filterIcon.setImageResource(isFiltered ? R.drawable.btn_filter_notification : R.drawable.btn_filter);

        volleyHelper.addVolleyRequestListeners(Api.getInstance().unfulfillPO, Request.Method.POST, params, new VolleyHelper.VolleyHelperInterface() {
            @Override
            public void onSuccess(String response) {
                // The progress bar hides before parsing, so it is gone whatever the outcome.
                progressBar.setVisibility(View.GONE);
                // Cleared before parsing, so rows from the previous filter never mix with the new
                // ones.
                unfulfilledPOLists.clear();
                try {
                    // The rows are read from the second element of ResponseData, under the
                    // UnfulfilledPO key.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("ResponseData");
                    JSONArray poArray = jsonArray.getJSONObject(1).getJSONArray("UnfulfilledPO");
                    for (int i = 0; i < poArray.length(); i++) {
                        JSONObject jobj = poArray.getJSONObject(i);
                        UnfulfilledPOModel po = new UnfulfilledPOModel();
                        // Each field is read with getString, which also turns numeric JSON values
                        // into text; a missing key throws and ends the loop.
                        po.setPoNo(jobj.getString("po_no"));
                        po.setPoDate(jobj.getString("po_date"));
                        po.setPoVendorCode(jobj.getString("vendor_code"));
                        po.setPoProduct(jobj.getString("product"));
                        po.setPoQty(jobj.getString("po_qty"));
                        po.setPoUnfulfillQty_1(jobj.getString("unfulfill_qty_1"));
                        po.setDraftGrnQty_2(jobj.getString("draft_grn_qty_2"));
                        po.setBalance_1_2(jobj.getString("balance_1_2"));
                        po.setPoUnitPrice(jobj.getString("unit_price"));
                        po.setPoAmount(jobj.getString("po_amount"));
                        po.setPoGst(jobj.getString("po_gst"));
                        po.setPoTotal(jobj.getString("po_total"));
                        po.setGrnRef(jobj.getString("grn_ref"));
                        po.setGtpBookingNo(jobj.getString("gtp_booking_no"));
                        unfulfilledPOLists.add(po);
                    }
                } catch (Exception e) {
                    // The exception is only logged; rows parsed before the failure stay in the
                    // list and are shown.
                    Logger.e("unfulfilledPOTask res ex", e.getMessage() + " ");
                }
                unfulfilledPoAdapter.notifyDataSetChanged();
                // An empty list, whether from an empty reply or from a parse failure on the first
                // row, shows "No Unfulfilled PO" instead.
                if (unfulfilledPOLists.isEmpty()) {
                    tvErrorText.setText("No Unfulfilled PO");
                    tvErrorText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String response, VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The list keeps whatever rows it held before and only the message changes, taken
                // from the error body or from the fallback in ProductListTask.errorMessage.
                tvErrorText.setText(ProductListTask.errorMessage(response));
                tvErrorText.setVisibility(View.VISIBLE);
            }
        }, "unfulfilledPOTask");
    }
}
