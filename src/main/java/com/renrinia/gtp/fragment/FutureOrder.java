/*
 * Future order form. SpotOrder.loadProducts fills products and the spinner; Next validates the
 * form and calls verifyFutureOrder. That method posts the order to the bid or ask verify endpoint,
 * and on an OK appCode opens FutureOrderConfirmation with the form values and the server's
 * figures. The fields and spinner position are saved in onPause to the activity's preferences and
 * restored in onViewCreated.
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrinia.gtp.Api;
import com.renrinia.gtp.MainActivity;
import com.renrinia.gtp.R;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.helper.InputHelper;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.ProductListTask;
import com.renrinia.gtp.helper.VolleyHelper;
import com.renrinia.gtp.model.Product;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Future order form: product, ask (buy) or bid (sell), value in RM or weight in grams, and the
 * price. Next asks the server to verify the order and opens FutureOrderConfirmation with its
 * figures. The fields are kept in MainActivity's preferences until an order is placed.
 */
public class FutureOrder extends Fragment {

    /**
     * Filled by SpotOrder.loadProducts; while it is empty, Next only shows "Fetching
     * information...".
     */
    ArrayList<Product> products = new ArrayList<>();
    Spinner spProduct;
    /**
     * etAceBuy holds the ask price and etAceSell the bid price; only the field for the checked
     * side is shown and sent.
     */
    EditText etValueRm, etXauWeight, etAceBuy, etAceSell;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_future_order, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spProduct = view.findViewById(R.id.sp_product);
        etValueRm = view.findViewById(R.id.et_value_rm);
        etXauWeight = view.findViewById(R.id.et_xau_weight);
        etAceBuy = view.findViewById(R.id.et_ace_buy);
        etAceSell = view.findViewById(R.id.et_ace_sell);
        // Amounts take up to 2 decimals; weight and prices take up to 3.
        InputHelper.limitAfterDecimal(etValueRm, 2);
        InputHelper.limitAfterDecimal(etXauWeight, 3);
        InputHelper.limitAfterDecimal(etAceBuy, 3);
        InputHelper.limitAfterDecimal(etAceSell, 3);
        final RadioButton rbBid = view.findViewById(R.id.rb_bid);
        ((RadioGroup) view.findViewById(R.id.rg_ask_bid)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Toggled only when the checked button changes.
                etAceBuy.setVisibility(checkedId == R.id.rb_bid ? View.GONE : View.VISIBLE);
                etAceSell.setVisibility(checkedId == R.id.rb_bid ? View.VISIBLE : View.GONE);
            }
        });

        // Activity-level preferences, so the values survive leaving and reopening this section.
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        etValueRm.setText(preferences.getString("value_rm", ""));
        etXauWeight.setText(preferences.getString("xau_weight", ""));
        etAceBuy.setText(preferences.getString("ace_buy", ""));
        etAceSell.setText(preferences.getString("ace_sell", ""));

        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isBid = rbBid.isChecked();
                String byAmount = etValueRm.getText().toString().trim();
                String byWeight = etXauWeight.getText().toString().trim();
                // The price is read from the field of the checked side, whether or not the other
                // field also has text.
                String price = (isBid ? etAceSell : etAceBuy).getText().toString().trim();
                if (products.isEmpty()) {
                    AlertUtils.showToast(getActivity(), "Fetching information...");
                } else if (TextUtils.isEmpty(byAmount) == TextUtils.isEmpty(byWeight)) {
                    AlertUtils.showSnack(getActivity(), v, "Please enter either the value or the weight");
                } else if (TextUtils.isEmpty(price)) {
                    AlertUtils.showSnack(getActivity(), v, "Please enter the price");
                } else {
                    // The spinner position indexes products, so the spinner and the list must stay
                    // in the same order.
                    verifyFutureOrder(isBid, products.get(spProduct.getSelectedItemPosition()), byAmount, byWeight, price);
                }
            }
        });
        // The saved position is passed so the earlier product can be selected again once the list
        // loads.
        SpotOrder.loadProducts(this, products, spProduct, (TextView) view.findViewById(R.id.error_text), preferences.getInt("product_pos", 0));
    }

    @Override
    public void onPause() {
        super.onPause();
        // getSelectedItemPosition is -1 when nothing is selected, for example before products
        // load; max with 0 stores 0 instead.
        getActivity().getPreferences(Context.MODE_PRIVATE).edit()
                .putInt("product_pos", Math.max(spProduct.getSelectedItemPosition(), 0))
                .putString("value_rm", etValueRm.getText().toString())
                .putString("xau_weight", etXauWeight.getText().toString())
                .putString("ace_buy", etAceBuy.getText().toString())
                .putString("ace_sell", etAceSell.getText().toString())
                .apply();
    }

    private void verifyFutureOrder(final boolean isBid, final Product product, final String byAmount, final String byWeight, final String price) {
        final ProgressDialog pDialog = AlertUtils.showProgressDialog(getActivity(), "Verify order...");
        // Validation in onClick leaves exactly one of byAmount or byWeight non-empty, so an empty
        // weight means booking by amount.
        final boolean isByAmount = TextUtils.isEmpty(byWeight);
        VolleyHelper volleyHelper = VolleyHelper.getInstance(getActivity());
        HashMap<String, String> params = volleyHelper.getPostParams();
        params.put("prod_id", product.getpId());
        params.put("uom", "g");
        // Example: RM 1000.00 with no weight sends total_weight "0", total_amount "1000.00" and
        // bookmethod P_BY_AMOUNT.
        params.put("total_weight", isByAmount ? "0" : byWeight);
        params.put("total_amount", isByAmount ? byAmount : "0");
        params.put("bookmethod", isByAmount ? Product.P_BY_AMOUNT : Product.P_BY_WEIGHT);
        // The price key matches the side: bid_price for a bid, ask_price for an ask.
        params.put(isBid ? "bid_price" : "ask_price", price);

        // The endpoint follows the side too, so params and URL always agree.
        volleyHelper.addVolleyRequestListeners(isBid ? Api.getInstance().bidVerify : Api.getInstance().askVerify, Request.Method.POST, params, new VolleyHelper.VolleyHelperInterface() {
            @Override
            public void onSuccess(String response) {
                pDialog.dismiss();
                try {
                    JSONObject details = new JSONObject(response).getJSONObject("ResponseData").getJSONObject("Details");
                    // Any appCode other than APP_STATUS_OK shows the server's message and stays on
                    // the form.
                    if (!details.getString("appCode").equals(Api.APP_STATUS_OK)) {
                        AlertUtils.showAppAlert(getActivity(), R.drawable.icon_not_accept, details.getString("appCodeMessage"), "OK", null);
                        return;
                    }
                    Bundle data = new Bundle();
                    data.putBoolean("isBid", isBid);
                    data.putSerializable("product", product);
                    // The booking method constant is the key and the entered figure the value, as
                    // in the request.
                    data.putString(isByAmount ? Product.P_BY_AMOUNT : Product.P_BY_WEIGHT, isByAmount ? byAmount : byWeight);
                    // For a bid the price is stored as aceSellPrice, for an ask as aceBuyPrice.
                    data.putString(isBid ? "aceSellPrice" : "aceBuyPrice", price);
                    // Bid and ask differ in the fee key and the matching and final price keys; a
                    // missing key throws, which is logged below and opens nothing.
                    String[] keys = isBid
                            ? new String[]{"xau_weight", "total_est_value", "premium_fee", "matching_bid_price", "final_bid_price"}
                            : new String[]{"xau_weight", "total_est_value", "refine_fee", "matching_ask_price", "final_ask_price"};
                    for (String key : keys) {
                        data.putString(key, details.getString(key));
                    }
                    Fragment fragment = new FutureOrderConfirmation();
                    fragment.setArguments(data);
                    ((MainActivity) getActivity()).openFragment(fragment, true);
                } catch (Exception e) {
                    // A malformed response or a missing key only logs; the progress dialog is
                    // already dismissed.
                    Logger.e("verifyFutureOrder res ex", e.getMessage() + " ");
                }
            }

            @Override
            public void onError(String response, VolleyError error) {
                // Dismissed first, so the alert is not shown under a progress dialog.
                pDialog.dismiss();
                AlertUtils.showAppAlert(getActivity(), R.drawable.icon_not_accept, ProductListTask.errorMessage(response), "OK", null);
            }
        }, "verifyFutureOrder");
    }
}
