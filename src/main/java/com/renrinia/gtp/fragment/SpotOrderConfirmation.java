/*
 * Shows a confirmation screen for a spot buy or sell of one product, reading the product, the
 * direction and either an amount or a weight from the fragment arguments. While the fragment is
 * started, it listens on EventBus for live price messages from LivePriceSocketService. Each
 * message updates the shown price and its trend colour and icon, and stores the latest price and
 * its price id. Confirm is refused until a price id has arrived. It then posts the order with that
 * price id to the purchase or sales endpoint, and on success opens SpotOrderComplete with the
 * final figures the server returns.
 */
package com.renrinia.gtp.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrinia.gtp.Api;
import com.renrinia.gtp.LivePriceSocketService;
import com.renrinia.gtp.MainActivity;
import com.renrinia.gtp.R;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.VolleyHelper;
import com.renrinia.gtp.model.Product;

import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotOrderConfirmation extends Fragment {

    TextView tvProductPrice;

    TextView tvBuySell;
    Product product;
    boolean isSell;
    LinearLayout itemBuySell;
    ImageView priceBehaveIcon;
    int colorStable, colorIncreasing, colorDecreasing;
    Bitmap iconStable, iconIncreasing, iconDecreasing;
    /**
     * Both start at 0, so the first positive price always counts as a rise: for example, a first
     * buy price of 250.5 gives prevPrice 0 and latestPrice 250.5, which selects the increasing
     * colour.
     */
    double latestPrice, prevPrice;

    /**
     * The text "null" means no live price message has been handled yet; the Confirm handler
     * compares against this exact string.
     */
    String latestPriceId = "null";
    /**
     * Decodes the three trend icons and reads the three colours once, so the price handler only
     * swaps prepared values on every message.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getResources();
        iconStable = BitmapFactory.decodeResource(resources, R.drawable.icon_stable);
        iconIncreasing = BitmapFactory.decodeResource(resources, R.drawable.icon_increase);
        iconDecreasing = BitmapFactory.decodeResource(resources, R.drawable.icon_decrease);
        colorStable = resources.getColor(R.color.priceStable);
        colorIncreasing = resources.getColor(R.color.priceIncrease);
        colorDecreasing = resources.getColor(R.color.priceDecline);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_spot_order_confirmation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) Objects.requireNonNull(getActivity())).setToolbarTitle(false, "");

        Bundle data = getArguments();
        // Without arguments, or with no product, the method stops early: no texts are filled and
        // neither button gets a listener.
        if (data == null) return;

        isSell = data.getBoolean("isSell", false);
        product = (Product) data.getSerializable("product");
        if (product == null) return;

        String byAmount = data.getString(Product.P_BY_AMOUNT);
        String byWeight = data.getString(Product.P_BY_WEIGHT);

        TextView tv_buy_sell_confirmation = view.findViewById(R.id.tv_buy_sell_confirmation);

        TextView tvProductType = view.findViewById(R.id.tv_product_type);
        tvProductType.setText(product.getpName());

        TextView tvTitleAmt_Wt = view.findViewById(R.id.tvTitleAmt_Wt);
        TextView tvProductValue = view.findViewById(R.id.tv_product_value);
        // An empty weight means the order is by amount, so byAmount must then hold a number. In an
        // English locale, "1234.5" is shown as "1,234.500" after the currency label.
        if (TextUtils.isEmpty(byWeight)) {
            tvTitleAmt_Wt.setText("Value(RM)");
            String rinksStr = "" + String.format("%,.3f", Double.parseDouble(byAmount));
            tvProductValue.setText(getString(R.string.currenty_rm) + " " + rinksStr);
        } else {
            // By weight, "2.5" becomes "2.500" followed by the gram label; the number is formatted
            // by the same "%,.3f" pattern as the amount.
            tvProductValue.setText(String.format("%,.3f", Double.parseDouble(byWeight)) + getString(R.string.gram));
            tvTitleAmt_Wt.setText("Xau Weight (gram)");
        }


        itemBuySell = view.findViewById(R.id.item_buy_sell);

        tvBuySell = itemBuySell.findViewById(R.id.tv_ace_buy_sell);
        priceBehaveIcon = itemBuySell.findViewById(R.id.price_behaviour_icon);
        tvProductPrice = itemBuySell.findViewById(R.id.product_price);

        TextView tvProductFee = view.findViewById(R.id.tv_text);
        TextView tvProductFeeValues = view.findViewById(R.id.tv_refining_fee);
        // A sell shows the product's premium fee and a buy shows its refining fee, alongside the
        // matching confirmation text.
        if (isSell) {
            tv_buy_sell_confirmation.setText(getResources().getString(R.string.spot_order_sell_confirmation));
            tvBuySell.setText("Ace Sell");
            tvProductFee.setText("Premium Fee");
            tvProductFeeValues.setText(product.getPremiumFee());
        } else {
            tv_buy_sell_confirmation.setText(getResources().getString(R.string.spot_order_buy_confirmation));
            tvBuySell.setText("Ace Buy");
            tvProductFee.setText("Refining Fee");
            tvProductFeeValues.setText(product.getRefineFee());
        }

        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm is blocked until onMessageEvent has stored a price id, because the order
                // request must carry the id of a quoted price.
                if (latestPriceId.equals("null")) {
                    AlertUtils.showToast(getActivity(), "Fetching information...");
                    return;
                }
                // The purchase flag is the inverse of isSell. The amount and weight strings are
                // passed exactly as they came from the arguments.
                confirmBuySellTask(!isSell, product, byAmount, byWeight, latestPrice, latestPriceId);
            }
        });

    }

    /**
     * Builds POST parameters on top of the helper's base map, sends them under the tag
     * "confirmBuySellTask" so onDetach can cancel the request, and routes the reply to the
     * completion screen or to an alert.
     */
    private void confirmBuySellTask(final boolean isPurchase, final Product product, final String amount, final String weight, final double price, String priceId) {
        final ProgressDialog pDialog = AlertUtils.showProgressDialog(getActivity(), "Confirm " + (isPurchase ? "purchase" : "sales"));

        String url = isPurchase ? Api.getInstance().purchaseConfirm : Api.getInstance().salesConfirm;

        VolleyHelper vh = VolleyHelper.getInstance(getActivity());
        HashMap<String, String> params = vh.getPostParams();
        params.put("prod_id", product.getpId());
        params.put("uom", "g");

        // if weight is not empty, then user select buy by gram. in this case amount is 0
        if (!TextUtils.isEmpty(weight)) {
            params.put("total_weight", weight);
            params.put("total_amount", "0");
        } else {
            params.put("total_weight", "0");
            params.put("total_amount", amount);
        }
        // The booking method follows the same empty-weight test, so it always agrees with which
        // total was set.
        params.put("bookmethod", TextUtils.isEmpty(weight) ? Product.P_BY_AMOUNT : Product.P_BY_WEIGHT);
        // The price id links the order to the live quote that was last shown on screen.
        params.put("price_id", priceId);

        vh.addVolleyRequestListeners(url, Request.Method.POST, params, new VolleyHelper.VolleyHelperInterface() {
            @Override
            public void onSuccess(String response) {
                pDialog.dismiss();
                try {
                    JSONObject jsobj = new JSONObject(response);
                    // A normal reply nests appCode, the final figures and any message under
                    // ResponseData.Details.
                    JSONObject jsonObject = jsobj.getJSONObject("ResponseData").getJSONObject("Details");
                    String appCode = jsonObject.getString("appCode");

                    if (appCode.equals(Api.APP_STATUS_OK)) {
                        // The next screen gets the server's final amount, weight and price rather
                        // than the values entered on this screen.
                        Fragment frg = new SpotOrderComplete();
                        Bundle data = new Bundle();
                        data.putBoolean("isSell", isSell);
                        data.putSerializable("product", product);
                        data.putString("total", jsonObject.getString("final_amount"));
                        data.putString("xau_weight", jsonObject.getString("final_weight"));
                        data.putDouble("latestPrice", Double.parseDouble(jsonObject.getString("final_ace_price")));
                        frg.setArguments(data);
                        ((MainActivity) getActivity()).openFragment(frg, true);

                    } else {
                        AlertUtils.showAppAlert(getActivity(), R.drawable.icon_not_accept, jsonObject.getString("appCodeMessage"), "OK", null);
                    }
                } catch (JSONException e) {
                    // If the expected nesting is missing, it tries a Details object at the top
                    // level of the reply to find a message; if that also fails, it only logs and
                    // no alert is shown.
                    Logger.e("confirmBuySellTask res ex", e.getMessage() + " ");
                    try {
                        JSONObject jsobj = new JSONObject(response);
                        String alertMessage = jsobj.getJSONObject("Details").getString("appCodeMessage");
                        AlertUtils.showAppAlert(getActivity(), R.drawable.icon_not_accept, alertMessage
                                , "OK",
                                null);
                    } catch (Exception e1) {
                        Logger.e("confirmBuySellTask ex in ex", e1.getMessage() + " ");
                    }


                }
            }

            @Override
            public void onError(String response, VolleyError error) {
                pDialog.dismiss();
                // This default stays when the error body is not JSON or has no
                // Details.appCodeMessage.
                String alertMessage = "Unexpected error !!! Please try again with internet access.";
                try {
                    JSONObject jsobj = new JSONObject(response);
                    alertMessage = jsobj.getJSONObject("Details").getString("appCodeMessage");
                } catch (Exception e) {
                    Logger.e("confirmBuySellTask error res", e.getMessage() + " ");
                }

                AlertUtils.showAppAlert(getActivity(), R.drawable.icon_not_accept, alertMessage, "OK", null);


            }
        }, "confirmBuySellTask");
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels any confirmation still in flight under the same tag, so its callbacks do not run
        // against a detached fragment.
        VolleyHelper.getInstance(getActivity()).cancelRequest("confirmBuySellTask");
    }

    @Override
    public void onStart() {
        super.onStart();
        //show product price
        Objects.requireNonNull(getActivity()).startService(new Intent(getActivity(), LivePriceSocketService.class));
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handler changes views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final LivePriceSocketService.IntIXMessageObj intIX) {

        try {
            JSONObject jsonObject = new JSONObject(intIX.msg);
            Double buyPrice = Double.parseDouble(jsonObject.getString("gp_livebuyprice_gm"));
            Double sellPrice = Double.parseDouble(jsonObject.getString("gp_livesellprice_gm"));
            // The id is stored only after both prices have parsed. A message missing any of the
            // three fields leaves the earlier id, price and display in place.
            latestPriceId = jsonObject.getString("gp_uuid");


            // A buy order tracks the live buy price and a sell order tracks the live sell price.
            // The old latest value is moved to prevPrice before it is replaced.
            if (!isSell) {
                tvProductPrice.setText(getString(R.string.currenty_rm) + " " + String.format("%.3f", buyPrice));
                prevPrice = latestPrice;
                latestPrice = buyPrice;
            } else {
                tvProductPrice.setText(getString(R.string.currenty_rm) + " " + String.format("%.3f", sellPrice));
                prevPrice = latestPrice;
                latestPrice = sellPrice;
            }

            // Prices are compared exactly: a move from 250.5 to 250.6 shows the increasing style,
            // and an unchanged value shows the stable one.
            if (prevPrice == latestPrice) {
                itemBuySell.setBackgroundColor(colorStable);
                priceBehaveIcon.setImageBitmap(iconStable);
            } else if (prevPrice < latestPrice) {
                itemBuySell.setBackgroundColor(colorIncreasing);
                priceBehaveIcon.setImageBitmap(iconIncreasing);
            } else {
                itemBuySell.setBackgroundColor(colorDecreasing);
                priceBehaveIcon.setImageBitmap(iconDecreasing);
            }

        } catch (Exception e) {
            // Any failure while parsing or updating is only logged, so one bad message does not
            // stop later updates.
            Logger.e("listenToIntIX onUI thread ex", e.getMessage() + " ");
        }
    }

}
