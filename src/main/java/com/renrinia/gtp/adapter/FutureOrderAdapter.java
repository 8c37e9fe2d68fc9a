/*
 * Shows future orders, one row each with date, id, formatted gross total, price and status, and
 * opens OrderDetailsActivity for a tapped row. The adapter keeps the caller's list by reference
 * and reads it on every bind and click, so the caller must notify the adapter after changing it.
 */
package com.renrinia.gtp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinia.gtp.R;
import com.renrinia.gtp.activity.OrderDetailsActivity;
import com.renrinia.gtp.model.OrderModel;

import java.util.ArrayList;

/**
 * Adapter Class to set data into UI (FutureOrder lists)
 */

public class FutureOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<OrderModel> futureOrderLists;

    public FutureOrderAdapter(Context context, ArrayList<OrderModel> futureOrderLists) {
        this.context = context;
        this.futureOrderLists = futureOrderLists;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        OrderModel orderModel = futureOrderLists.get(position);
        viewHolder.tvDate.setText(orderModel.getOrderDate());
        viewHolder.tvOrderId.setText(orderModel.getOrderId());
        // An empty gross total shows "-". Otherwise the string is parsed and formatted with
        // grouping and two decimals in the default locale, e.g. "1234.5" becomes "RM 1,234.50". A
        // non-numeric value makes Double.parseDouble throw NumberFormatException.
        if (orderModel.getGrossTotal().equals("")) {
            viewHolder.tvOrderNo.setText("-");
        } else {
            viewHolder.tvOrderNo.setText("RM " + String.format("%,.2f", Double.parseDouble(orderModel.getGrossTotal())));
        }
        // Price and status are shown as given, without the parsing applied to the gross total.
        viewHolder.tvOrderPrice.setText(orderModel.getPrice());
        viewHolder.tvOrderStatus.setText(orderModel.getOrderStatus());
    }

    @Override
    public int getItemCount() {
        return futureOrderLists.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate, tvOrderId, tvOrderNo, tvOrderPrice;
        TextView tvOrderStatus;
        ImageView btnView;

        ViewHolder(View view) {
            super(view);
            btnView = view.findViewById(R.id.btn_view);
            tvDate = view.findViewById(R.id.tv_date);
            tvOrderId = view.findViewById(R.id.tv_id);
            tvOrderNo = view.findViewById(R.id.tv_order_no);
            tvOrderPrice = view.findViewById(R.id.tv_price);
            tvOrderStatus = view.findViewById(R.id.tv_status);

            // Tapping anywhere in the row sends isFutureOrder true along with the order under
            // "futureOrder", fetched by layout position at click time. The model travels whole
            // inside the Intent, so OrderModel must be Parcelable or Serializable.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrderDetailsActivity.class);
                    intent.putExtra("isFutureOrder", true);
                    intent.putExtra("futureOrder", futureOrderLists.get(getLayoutPosition()));
                    context.startActivity(intent);
                }
            });
        }
    }
}
