/*
 * Shows unfulfilled purchase orders and opens UnfulfilledPODetailsActivity for a tapped row. Each
 * row holds the PO number and date, vendor code, product, PO quantity, unfulfilled quantity, draft
 * GRN quantity, balance and a booking number. Values go to the views as the model returns them,
 * with no parsing or formatting, unlike the gross total in the order lists. The list is read on
 * every bind and click.
 */
package com.renrinia.gtp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinia.gtp.R;
import com.renrinia.gtp.activity.UnfulfilledPODetailsActivity;
import com.renrinia.gtp.model.UnfulfilledPOModel;

import java.util.ArrayList;

/**
 * Adapter Class to set data into UI (unfulfilledPO lists)
 */

public class UnfulfilledPoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference, so the caller owns it. The caller must notify the adapter after changing
     * it, because getItemCount and each bind read it directly.
     */
    private ArrayList<UnfulfilledPOModel> unfulfilledPOLists;

    public UnfulfilledPoAdapter(Context context, ArrayList<UnfulfilledPOModel> unfulfilledPOLists) {
        this.context = context;
        this.unfulfilledPOLists = unfulfilledPOLists;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_unfulfillpo, parent, false));
    }

    /**
     * Binding only fills the nine text views. The click listener is set once in the holder's
     * constructor, so nothing here needs undoing when a holder is reused for another row.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        UnfulfilledPOModel unfulfilledPOModel = unfulfilledPOLists.get(position);
        viewHolder.tvPoNo.setText(unfulfilledPOModel.getPoNo());
        viewHolder.tvPoDate.setText(unfulfilledPOModel.getPoDate());
        viewHolder.tvVendorCode.setText(unfulfilledPOModel.getPoVendorCode());
        viewHolder.tvProduct.setText(unfulfilledPOModel.getPoProduct());
        viewHolder.tvPoQty.setText(unfulfilledPOModel.getPoQty());
        viewHolder.tvUnfulfillQty1.setText(unfulfilledPOModel.getPoUnfulfillQty_1());
        viewHolder.tvDraftGrnQty_2.setText(unfulfilledPOModel.getDraftGrnQty_2());
        viewHolder.tvBalance_1_2.setText(unfulfilledPOModel.getBalance_1_2());
        viewHolder.tvGtpBookingNo.setText(unfulfilledPOModel.getGtpBookingNo());
    }

    @Override
    public int getItemCount() {
        return unfulfilledPOLists.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPoNo, tvPoDate, tvVendorCode, tvProduct, tvPoQty;
        TextView tvUnfulfillQty1, tvDraftGrnQty_2, tvBalance_1_2, tvGtpBookingNo;

        /**
         * Each view is found once per holder by its id in item_unfulfillpo. A missing id would
         * leave its field null and make the matching setText in onBindViewHolder throw.
         */
        ViewHolder(View view) {
            super(view);
            tvPoNo = view.findViewById(R.id.tv_po_num);
            tvPoDate = view.findViewById(R.id.tv_po_date);
            tvVendorCode = view.findViewById(R.id.tv_vendor_code);
            tvProduct = view.findViewById(R.id.tv_product);
            tvPoQty = view.findViewById(R.id.tv_po_qty);
            tvUnfulfillQty1 = view.findViewById(R.id.tv_unfulfill_qty1);
            tvDraftGrnQty_2 = view.findViewById(R.id.tv_draft_grn_qty);
            tvBalance_1_2 = view.findViewById(R.id.tv_one_two_balance);
            tvGtpBookingNo = view.findViewById(R.id.tv_gtp_booking_no);

            // The whole row is clickable. The item is fetched by its layout position at click time
            // and sent whole as the "unfulfilledPo" extra.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UnfulfilledPODetailsActivity.class);
                    // This putExtra overload only accepts a Parcelable or Serializable value, so
                    // UnfulfilledPOModel must be one of them for this to compile.
                    intent.putExtra("unfulfilledPo", unfulfilledPOLists.get(getLayoutPosition()));
                    context.startActivity(intent);
                }
            });

        }
    }
}
