/*
 * Shows products as a list of checkboxes labelled with each product code. Each Product's selected
 * flag is kept in step with its checkbox, so the caller can read the selection back from the same
 * list it passed in.
 */
package com.renrinia.gtp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renrinia.gtp.R;
import com.renrinia.gtp.model.Product;

import java.util.ArrayList;

/**
 * Adapter Class to set data into UI (ProductLists ).
 */

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Product> productLists;

    public ProductAdapter(Context context, ArrayList<Product> productLists) {
        this.context = context;
        this.productLists = productLists;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_product_lists, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Product product = productLists.get(position);
        // Holders are recycled, so the checked state is always reset from the model on bind.
        // Otherwise a reused checkbox would keep showing the previous product's state.
        if (product.isSelected()) {
            viewHolder.cbProductName.setChecked(true);
        } else {
            viewHolder.cbProductName.setChecked(false);
        }
        viewHolder.cbProductName.setText(product.getpCode());
    }

    @Override
    public int getItemCount() {
        return productLists.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbProductName;

        ViewHolder(View view) {
            super(view);
            cbProductName = view.findViewById(R.id.product_name);

            // Each check change writes straight into the Product at the holder's layout position.
            // No notify call is needed because the checkbox already shows the new state.
            cbProductName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    productLists.get(getLayoutPosition()).setSelected(isChecked);
                }
            });
        }
    }
}
