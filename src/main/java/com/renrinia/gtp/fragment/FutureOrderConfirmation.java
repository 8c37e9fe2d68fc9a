/*
 * Shows the details of a pending future order from the argument bundle and sends the order to the
 * server when the user confirms. onViewCreated reads the isBid flag, the Product, the weight or
 * amount and the price, fills the labels for a sell (bid) or buy (ask) order, and wires Confirm to
 * confirmFutureOrder and Cancel to back navigation. confirmFutureOrder posts the order through
 * VolleyHelper under the tag "confirmFutureOrder"; on success it opens FutureOrderComplete with
 * the same arguments and clears the saved form values in the activity's preferences. onDetach
 * cancels that tagged request.
 */
package com.renrinia.gtp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrinia.gtp.Api;
import com.renrinia.gtp.MainActivity;
import com.renrinia.gtp.R;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.NetworkUtils;
import com.renrinia.gtp.helper.VolleyHelper;
import com.renrinia.gtp.model.Product;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Fragment} simple class with two option button "Confirm" and "Cancel" to confirm future order
 */
public class FutureOrderConfirmation extends Fragment {
    /**
     * Selects bid (sell) or ask (buy) labels, bundle keys and endpoint, and is false when the
     * bundle lacks the key.
     */
    boolean isBid;

    public FutureOrderConfirmation() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_future_order_confirmation, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) Objects.requireNonNull(getActivity())).setToolbarTitle(false, "");

        Bundle bundle = this.getArguments();
        if (bundle == null) return;

        isBid = bundle.getBoolean("isBid", false);

        final Product product = (Product) bundle.getSerializable("product");
        if (product == null) {
            AlertUtils.showToast(getActivity(), "Product cannot be null");
            return;

        }

        // One of these is expected to be filled: confirmFutureOrder books by weight whenever
        // byWeight is non-empty and by amount otherwise.
        final String byWeight = bundle.getString(Product.P_BY_WEIGHT);
        final String byAmount = bundle.getString(Product.P_BY_AMOUNT);
        // The price sent is aceSellPrice for a bid and aceBuyPrice for an ask, and these locals
        // are final so the click listener can capture them.
        final String price = isBid ? bundle.getString("aceSellPrice") : bundle.getString("aceBuyPrice");

        TextView tv_final_price = (TextView) view.findViewById(R.id.tv_final_price);
        TextView tv_matching_price_type = (TextView) view.findViewById(R.id.tv_matching_price_type);
        TextView tv_product_type = (TextView) view.findViewById(R.id.tv_product_type);
        tv_product_type.setText(product.getpName());

        TextView tv_xau_weight = (TextView) view.findViewById(R.id.tv_xau_weight);
        tv_xau_weight.setText(bundle.getString("xau_weight"));

        TextView tv_fee_type = (TextView) view.findViewById(R.id.tv_fee_type);
        TextView tv_fee = (TextView) view.findViewById(R.id.tv_fee);

        TextView tv_total_est_val = (TextView) view.findViewById(R.id.tv_total_est_val);
        tv_total_est_val.setText(getString(R.string.currenty_rm) + " " + bundle.getString("total_est_value"));

        TextView tv_ace_buy_matching_price = (TextView) view.findViewById(R.id.tv_ace_buy_matching_price);
        TextView tv_final_buy_price = (TextView) view.findViewById(R.id.tv_final_buy_price);

        // A bid shows the premium fee and bid prices, an ask shows the refining fee and ask
        // prices, all as strings taken straight from the bundle.
        if (isBid) {
            tv_fee_type.setText("Premium Fee(RM/g):");
            tv_final_price.setText("Final Sell Price(RM/g):");
            tv_matching_price_type.setText("Northwind Sell Matching Price(RM/g):");
            tv_fee.setText(bundle.getString("premium_fee"));
            tv_ace_buy_matching_price.setText(bundle.getString("matching_bid_price"));
            tv_final_buy_price.setText(bundle.getString("final_bid_price"));
        } else {

            tv_fee_type.setText("Refining Fee(RM/g):");
            tv_final_price.setText("Final Buy Price(RM/g):");
            tv_matching_price_type.setText("Northwind Buy Matching Price(RM/g):");
            tv_fee.setText(bundle.getString("refine_fee"));
            tv_ace_buy_matching_price.setText(bundle.getString("matching_ask_price"));
            tv_final_buy_price.setText(bundle.getString("final_ask_price"));
        }

        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The network check runs on each click rather than once at setup, so a connection
                // lost after the screen opened is caught before sending.
                if (NetworkUtils.isInNetwork(getActivity()))
                    confirmFutureOrder(isBid, product, byAmount, byWeight, price);
                else
                    AlertUtils.showSnack(getActivity(), view, getString(R.string.error_no_internet));
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });


    }


    /*
     * Sends the future order of bid or ask to the webService, opens the
     * complete screen on success and displays the error message from webService otherwise
     * @Return :- void
     * */
    private void confirmFutureOrder(boolean isBid, final Product product, String byAmount, String byWeight, String price) {

        final ProgressDialog pDialog = AlertUtils.showProgressDialog(getActivity(), "Confirm order...");
        VolleyHelper volleyHelper = VolleyHelper.getInstance(getActivity());
        HashMap<String, String> params = volleyHelper.getPostParams();
        params.put("prod_id", product.getpId());
        params.put("uom", "g");

        // One total carries the order and the other is "0": with byWeight "10" the params are
        // total_weight=10, total_amount=0 and bookmethod set to the Product.P_BY_WEIGHT constant;
        // with byWeight null or empty and byAmount "500" they are total_amount=500, total_weight=0
        // and the Product.P_BY_AMOUNT constant.
        if (!TextUtils.isEmpty(byWeight)) {
            params.put("total_weight", byWeight);
            params.put("total_amount", "0");
        } else {
            params.put("total_amount", byAmount);
            params.put("total_weight", "0");
        }

        params.put("bookmethod", TextUtils.isEmpty(byWeight) ? Product.P_BY_AMOUNT : Product.P_BY_WEIGHT);
        String mUrl = "";
        // The endpoint and the price parameter name both follow isBid: bidConfirm with bid_price,
        // or askConfirm with ask_price.
        if (isBid) {

            mUrl = Api.getInstance().bidConfirm;
            params.put("bid_price", price);
        } else {
            mUrl = Api.getInstance().askConfirm;
            params.put("ask_price", price);

        }

        volleyHelper.addVolleyRequestListeners(mUrl, Request.Method.POST, params, new VolleyHelper.VolleyHelperInterface() {
            @Override
            public void onSuccess(String response) {


                // The dialog is dismissed first so it closes on every outcome, parse failures
                // included.
                pDialog.dismiss();
                try {
                    // Success requires ResponseData.Details.appCode == 1000. Any other code shows
                    // the server's appCodeMessage and leaves the form values saved.
                    JSONObject details = new JSONObject(response).getJSONObject("ResponseData").getJSONObject("Details");
                    int appCode = details.getInt("appCode");
                    if (appCode == 1000) {
                        Fragment fragment = new FutureOrderComplete();
                        // The complete screen gets this fragment's own arguments, so it reads the
                        // same keys (xau_weight, matching and final bid or ask prices,
                        // total_est_value) that were shown here.
                        fragment.setArguments(getArguments());
                        ((MainActivity) getActivity()).openFragment(fragment, false);

                        // Reset the saved order form values
                        SharedPreferences.Editor editor = ((MainActivity) getActivity()).getPreferences(Context.MODE_PRIVATE).edit();
                        // The editor belongs to the activity's getPreferences file, and commit
                        // writes synchronously, so the product position 0 and empty strings are
                        // stored by the time this callback ends.
                        editor.putInt("product_pos", 0);
                        editor.putString("value_rm", "");
                        editor.putString("xau_weight", "");
                        editor.putString("ace_buy", "");
                        editor.putString("ace_sell", "");
                        editor.commit();

                    } else {
                        AlertUtils.showAppAlert(getActivity(), R.drawable.icon_not_accept, details.getString("appCodeMessage"), "OK", null);
                    }

                } catch (JSONException ex) {
                    // A body without ResponseData.Details lands here and is read again as a
                    // top-level Details object to find appCodeMessage; if that fails too, the user
                    // sees no message.
                    Logger.e("confirmFutureOrder res ex", ex.getMessage() + " ");

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String appCodeMessage = jsonObject.getJSONObject("Details").getString("appCodeMessage");
                        AlertUtils.showAppAlert(getActivity(), R.drawable.icon_not_accept, appCodeMessage, "OK", null);
                    } catch (Exception ex1) {
                        Logger.e("confirmFutureOrder ex in ex", ex1.getMessage() + " ");
                    }

                }

            }

            @Override
            public void onError(String response, VolleyError error) {

                pDialog.dismiss();
                String appCodeMessage = "";
                try {
                    // Error bodies are read with Details at the top level, and a null or
                    // unreadable body shows a fixed fallback message instead.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("Details");
                    appCodeMessage = jsonObject.getString("appCodeMessage");
                } catch (Exception ex) {
                    Logger.e("confirmFutureOrder error res", ex.getMessage() + " ");
                    appCodeMessage = "Unexpected error !!! Please try again with internet access.";
                }

                AlertUtils.showAppAlert(getActivity(), R.drawable.icon_not_accept, appCodeMessage, "OK", null);
            }
        }, "confirmFutureOrder");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels by the same tag that confirmFutureOrder passes to addVolleyRequestListeners, so
        // a pending confirmation is cancelled when the fragment leaves its activity.
        VolleyHelper.getInstance(getActivity()).cancelRequest("confirmFutureOrder");
    }
}
