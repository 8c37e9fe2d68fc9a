/*
 * Shows one record's fields read-only on a details screen. onCreate sets the toolbar title and
 * makes its navigation icon act as Back. It then takes the record from the "unfulfilledPo" Intent
 * extra and copies each getter's value into the matching TextView; nothing is edited or returned.
 */
package com.renrinia.gtp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renrinia.gtp.R;
import com.renrinia.gtp.model.UnfulfilledPOModel;

public class UnfulfilledPODetailsActivity extends BaseActivity {
    UnfulfilledPOModel unfulfilledPo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unfulfilled_podetails);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarText=(TextView)toolbar.findViewById(R.id.custom_toolbar_title);toolbarText.setText("Unfulfilled PO Details");
        // The navigation click goes through onBackPressed, so it behaves the same as the system
        // Back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent=getIntent();
        if(intent!=null){
            // The extra is cast to UnfulfilledPOModel, so the sender must put that Serializable
            // type under this exact key; every line below reads unfulfilledPo directly.
            unfulfilledPo=(UnfulfilledPOModel)intent.getSerializableExtra("unfulfilledPo");
        }
        TextView tvPoNo=(TextView)findViewById(R.id.tv_po_num);
        // Each value is written as returned, with no formatting, so the screen text matches the
        // model's getter output.
        tvPoNo.setText(unfulfilledPo.getPoNo());
        TextView tvPoDate=(TextView)findViewById(R.id.tv_po_date);
        tvPoDate.setText(unfulfilledPo.getPoDate());
        TextView tvVendorCode=(TextView)findViewById(R.id.tv_vendor_code);
        tvVendorCode.setText(unfulfilledPo.getPoVendorCode());
        TextView tvProduct=(TextView)findViewById(R.id.tv_product);
        tvProduct.setText(unfulfilledPo.getPoProduct());
        TextView tvPoQty=(TextView)findViewById(R.id.tv_po_qty);
        tvPoQty.setText(unfulfilledPo.getPoQty());
        TextView tvUnfulfillQty_1=(TextView)findViewById(R.id.tv_unfulfill_qty1);
        tvUnfulfillQty_1.setText(unfulfilledPo.getPoUnfulfillQty_1());
        TextView tvDraftQty_2=(TextView)findViewById(R.id.tv_draft_grn_qty);
        tvDraftQty_2.setText(unfulfilledPo.getDraftGrnQty_2());
        TextView tvOne_two_balance=(TextView)findViewById(R.id.tv_one_two_balance);
        tvOne_two_balance.setText(unfulfilledPo.getBalance_1_2());
        TextView tvPoUnitPrice=(TextView)findViewById(R.id.tv_po_unit_price);
        tvPoUnitPrice.setText(unfulfilledPo.getPoUnitPrice());
        TextView tvPoAmount=(TextView)findViewById(R.id.tv_po_amt);
        tvPoAmount.setText(unfulfilledPo.getPoAmount());
        TextView tvPoGst=(TextView)findViewById(R.id.tv_po_gst);
        tvPoGst.setText(unfulfilledPo.getPoGst());
        TextView tvPoTotal=(TextView)findViewById(R.id.tv_po_total);
        tvPoTotal.setText(unfulfilledPo.getPoTotal());
        TextView tvGrnRef=(TextView)findViewById(R.id.tv_grn_ref);
        tvGrnRef.setText(unfulfilledPo.getGrnRef());
        TextView tvGtpBookingNo=(TextView)findViewById(R.id.tv_gtp_booking_no);
        tvGtpBookingNo.setText(unfulfilledPo.getGtpBookingNo());
    }
}
