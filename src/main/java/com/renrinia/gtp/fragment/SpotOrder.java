/*
 * Builds the spot order form and hands a checked order to SpotOrderConfirmation. Products arrive
 * asynchronously through loadProducts, which fills the shared products list and the spinner in the
 * same order, so a spinner position is also an index into products. Until that list is filled,
 * Next only shows a toast. After that, Next checks the typed amount, packs the side, the chosen
 * product and the amount into a Bundle under the unit's key, and opens the confirmation as a new
 * fragment. Switching the book-by unit clears the field and changes its hint and decimal limit.
 */
package com.renrinia.gtp.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrinia.gtp.MainActivity;
import com.renrinia.gtp.R;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.helper.InputHelper;
import com.renrinia.gtp.helper.ProductListTask;
import com.renrinia.gtp.model.Product;

import java.util.ArrayList;

/**
 * Spot order form: product, buy or sell, and the order's value in RM or weight in grams. Next
 * opens SpotOrderConfirmation.
 */
public class SpotOrder extends Fragment {

    /**
     * Filled in place by loadProducts and never reassigned, so the reference the Next listener
     * captures always sees the loaded products; while it is empty, no load has succeeded yet.
     */
    ArrayList<Product> products = new ArrayList<>();
    Spinner spProduct;
    TextView errorText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_spot_order, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spProduct = view.findViewById(R.id.sp_product);
        errorText = view.findViewById(R.id.error_text);
        final RadioButton rbSell = view.findViewById(R.id.rb_sell);
        final RadioButton rbByWeight = view.findViewById(R.id.rb_by_weight);
        final EditText etValue = view.findViewById(R.id.et_value);
        // Starts at 2 decimal places, the limit used for RM; the radio listener below resets the
        // limit on each change of unit.
        InputHelper.limitAfterDecimal(etValue, 2);
        ((RadioGroup) view.findViewById(R.id.rg_book_by)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing the text first keeps a value typed in one unit from being read as the
                // other, e.g. 100 RM turning into 100 grams.
                etValue.setText("");
                etValue.setHint(checkedId == R.id.rb_by_weight ? "Xau Weight (gram)" : "Value (RM)");
                InputHelper.limitAfterDecimal(etValue, checkedId == R.id.rb_by_weight ? 3 : 2);
            }
        });

        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = etValue.getText().toString().trim();
                // The checks run in order: products not loaded, then an empty or non-positive
                // amount, then send. isEmpty is tested before parseDouble, so an empty field never
                // reaches the parser, and "0" or "0.00" is rejected the same way an empty field
                // is.
                if (products.isEmpty()) {
                    AlertUtils.showToast(getActivity(), "Fetching information...");
                } else if (value.isEmpty() || Double.parseDouble(value) <= 0) {
                    AlertUtils.showSnack(getActivity(), v, rbByWeight.isChecked() ? "Please enter the weight" : "Please enter the value");
                } else {
                    Bundle data = new Bundle();
                    data.putBoolean("isSell", rbSell.isChecked());
                    // The spinner was filled from productList in the same order as products, so
                    // its selected position indexes straight into products.
                    data.putSerializable("product", products.get(spProduct.getSelectedItemPosition()));
                    // Only one of the two amount keys is set, and it holds the trimmed text as
                    // typed; e.g. 12.5 grams by weight is stored under P_BY_WEIGHT as "12.5", and
                    // P_BY_AMOUNT is absent.
                    data.putString(rbByWeight.isChecked() ? Product.P_BY_WEIGHT : Product.P_BY_AMOUNT, value);
                    Fragment fragment = new SpotOrderConfirmation();
                    fragment.setArguments(data);
                    ((MainActivity) getActivity()).openFragment(fragment, true);
                }
            }
        });
        // Position 0 selects the first product once the list arrives.
        loadProducts(this, products, spProduct, errorText, 0);
    }

    /**
     * Fills products and the form's product spinner and selects position; a failure shows in errorText.
     */
    static void loadProducts(final Fragment form, final ArrayList<Product> products, final Spinner spProduct, final TextView errorText, final int position) {
        // Static, with every piece of state passed in, so it keeps no hold on SpotOrder beyond
        // form; the tag lets the request be cancelled by that name through
        // VolleyHelper.cancelRequest.
        ProductListTask.load(form.getActivity(), "productsListingTask", new ProductListTask.ProductListListener() {
            @Override
            public void onProducts(ArrayList<Product> productList) {
                // The reply can come after the fragment has left its activity; with no activity
                // there is no context for the adapter, so the response is dropped.
                if (form.getActivity() == null) return;
                // Cleared and refilled rather than replaced, because the caller keeps its own
                // reference to this list.
                products.clear();
                products.addAll(productList);
                ArrayList<String> names = new ArrayList<>();
                for (Product product : productList) {
                    names.add(product.getpName());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(form.getActivity(), R.layout.layout_textview, names);
                adapter.setDropDownViewResource(R.layout.layout_textview);
                spProduct.setAdapter(adapter);
                // A position past the end is ignored and the spinner keeps its first item; e.g.
                // position 3 with two products leaves item 0 selected.
                if (position < names.size()) spProduct.setSelection(position);
                // Hides a message that an earlier failed load may have left.
                errorText.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message) {
                // The message is already meant for the user: either "No products available" or the
                // text from ProductListTask.errorMessage.
                errorText.setText(message);
                errorText.setVisibility(View.VISIBLE);
            }
        });
    }
}
