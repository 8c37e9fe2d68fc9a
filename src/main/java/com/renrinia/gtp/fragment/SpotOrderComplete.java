/*
 * Shows the confirmation screen after a spot buy or sell, filling its labels from the fragment
 * arguments: isSell, a Serializable product, latestPrice, and xau_weight and total given as
 * numeric strings. onViewCreated clears the host toolbar title, formats the numbers and picks buy
 * or sell texts from isSell. The OK button starts MainActivity with CLEAR_TOP and NEW_TASK, which
 * removes the activities stacked above an existing MainActivity.
 */
package com.renrinia.gtp.fragment;

import android.content.Intent;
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

public class SpotOrderComplete extends Fragment {

    /**
     * Read from the arguments and defaults to false, so a missing flag shows the buy texts.
     */
    boolean isSell;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spot_order_complete, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) Objects.requireNonNull(getActivity())).setToolbarTitle(false, "");
        final Bundle bundle = getArguments();
        // Without arguments the layout stays with its default texts, and the OK button gets no
        // listener.
        if (bundle == null) return;
        isSell = bundle.getBoolean("isSell", false);
        Product product = (Product) bundle.getSerializable("product");
        if (product == null) {
            AlertUtils.showToast(getActivity(), "Product cannot be null");
            return;
        }
        // Defaults to 0.0 when the key is missing, and is shown with three decimals.
        double latestPrice = bundle.getDouble("latestPrice");

        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_spot_order_buy_sell_confirmation);
        TextView tvType = (TextView) view.findViewById(R.id.tv_product_type);
        TextView tvConfirmComplete =  (TextView) view.findViewById(R.id.tv_buy_sell_complete);
        TextView tvEstValue = (TextView) view.findViewById(R.id.tv_buy_sell_complete_price);
        TextView tvXau = (TextView) view.findViewById(R.id.tv_xau_weight);
        TextView tvTotalEst = (TextView) view.findViewById(R.id.tv_total_est_val);

        tvType.setText(product.getpName());
        tvEstValue.setText(String.format("%,.3f", latestPrice));

        String xau  = bundle.getString("xau_weight");
        // Both strings must parse as doubles. With comma grouping, "1234.5" becomes "1,234.500"
        // here, and a total of "1234.5" becomes "1,234.50".
        xau = String.format("%,.3f", Double.parseDouble(xau));
        tvXau .setText(xau);
        String total  = bundle.getString("total");
        total = String.format("%,.2f", Double.parseDouble(total));
        tvTotalEst.setText(getString(R.string.currenty_rm) + " " + total);

        if (isSell) {
            tvConfirm.setText(getResources().getString(R.string.spot_order_sell_confirmation));
            tvConfirmComplete .setText(getResources().getString(R.string.final_ace_sell_complete));
        } else {
            tvConfirm.setText(getResources().getString(R.string.spot_order_buy_confirmation));
            tvConfirmComplete .setText(getResources().getString(R.string.final_ace_buy_complete));
        }

        Button btnOk = (Button) view.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
