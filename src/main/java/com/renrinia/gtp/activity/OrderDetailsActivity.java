/*
 * Shows the fields of the OrderModel passed in the intent, read-only. The boolean "isFutureOrder"
 * selects both the extra key the order is read from and the toolbar title. It extends
 * BaseActivity, so the session PIN is asked for when the app returns from the background.
 */
package com.renrinia.gtp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renrinia.gtp.R;
import com.renrinia.gtp.model.OrderModel;

/**
 * Read-only screen of one spot or future order of the trade books.
 */
public class OrderDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        Intent intent = getIntent();
        // A missing flag counts as a spot order.
        boolean isFutureOrder = intent.getBooleanExtra("isFutureOrder", false);
        // Example: isFutureOrder=true reads "futureOrder"; false or absent reads "spotOrder". An
        // order stored under the other key yields null, and the text fields below then fail.
        OrderModel order = (OrderModel) intent.getSerializableExtra(isFutureOrder ? "futureOrder" : "spotOrder");

        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.custom_toolbar_title)).setText(isFutureOrder ? "Future Order Details" : "Spot Order Details");
        // The toolbar's navigation icon acts as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.tv_date)).setText(order.getOrderDate());
        ((TextView) findViewById(R.id.tv_id)).setText(order.getOrderId());
        ((TextView) findViewById(R.id.tv_order_no)).setText(order.getOrderNo());
        ((TextView) findViewById(R.id.tv_product_type)).setText(order.getProductType());
        ((TextView) findViewById(R.id.tv_ace_buy_sell)).setText(order.getAceBuySell());
        ((TextView) findViewById(R.id.tv_customer_order_type)).setText(order.getCustomerOrderType());
        ((TextView) findViewById(R.id.tv_book_by)).setText(order.getBookBy());
        ((TextView) findViewById(R.id.tv_price)).setText(order.getPrice());
        ((TextView) findViewById(R.id.tv_xau_weight)).setText(order.getXauWeight());
        ((TextView) findViewById(R.id.tv_gross_total)).setText(order.getGrossTotal());
        ((TextView) findViewById(R.id.tv_status)).setText(order.getOrderStatus());
    }
}
