/*
 * Shows the result of a placed future order using only the argument bundle, with no network call.
 * onViewCreated reads the isBid flag, the Product and preformatted strings, then picks sell or buy
 * labels and the matching bid or ask keys; the OK button returns to the previous screen.
 */
package com.renrinia.gtp.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renrinia.gtp.MainActivity;
import com.renrinia.gtp.R;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.model.Product;

import java.util.Objects;

/**
 * Fragment UI for show future order complete screen.
 */
public class FutureOrderComplete extends Fragment {
    /**
     * True for a sell (bid) order and false for a buy (ask) order, and false as well when the
     * bundle lacks the key.
     */
    boolean isBid;

    public FutureOrderComplete() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_future_order_complete, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = this.getArguments();
        // Without arguments the method returns before setting the toolbar title, so every field
        // keeps its text from the layout file.
        if (bundle == null) return;

        ((MainActivity) Objects.requireNonNull(getActivity())).setToolbarTitle(false, "Future Order Complete");
        isBid = bundle.getBoolean("isBid", false);

        // When opened from FutureOrderConfirmation, this bundle is that fragment's own arguments,
        // so keys such as xau_weight and total_est_value carry the values shown on the
        // confirmation screen.
        Product product = (Product) bundle.getSerializable("product");
        if (product == null) {
            AlertUtils.showToast(getActivity(), "Product cannot be null");
            return;
        }

        TextView tv_product_type = (TextView) view.findViewById(R.id.tv_product_type);
        TextView tv_xau_weight = (TextView) view.findViewById(R.id.tv_xau_weight);
        TextView tv_ace_buy_matching_price = (TextView) view.findViewById(R.id.tv_ace_buy_matching_price);
        TextView tv_final_buy_price = (TextView) view.findViewById(R.id.tv_final_buy_price);
        TextView tv_total_est_val = (TextView) view.findViewById(R.id.tv_total_est_val);

        TextView tvLvlMatchingPrice = (TextView) view.findViewById(R.id.tvLvlMatchingPrice);
        TextView tvLvlFinalPrice = (TextView) view.findViewById(R.id.tvLvlFinalPrice);

        tv_product_type.setText(product.getpName());
        tv_xau_weight.setText(bundle.getString("xau_weight"));
        // Values are shown as given, with only the currency string prefixed to the totals; no
        // formatting or arithmetic happens here.
        tv_total_est_val.setText(getString(R.string.currenty_rm) + " " + bundle.getString("total_est_value"));

        // Bid orders read the matching_bid_price and final_bid_price keys and ask orders read
        // their ask counterparts; getString gives null for a missing key.
        if (isBid) {
            tvLvlMatchingPrice.setText("Northwind Sell Matching Price(RM/g):");
            tvLvlFinalPrice.setText("Final Sell Price:");
            tv_ace_buy_matching_price.setText(bundle.getString("matching_bid_price"));
            tv_final_buy_price.setText(getString(R.string.currenty_rm) + " " + bundle.getString("final_bid_price"));

        } else {
            tvLvlMatchingPrice.setText("Northwind Buy Matching Price(RM/g):");
            tvLvlFinalPrice.setText("Final Buy Price:");
            tv_ace_buy_matching_price.setText(bundle.getString("matching_ask_price"));
            tv_final_buy_price.setText(getString(R.string.currenty_rm) + " " + bundle.getString("final_ask_price"));

        }


        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands off to the activity's back handling to leave this screen.
                getActivity().onBackPressed();
            }
        });

    }
}
