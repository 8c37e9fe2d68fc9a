/*
 * Fetches the product list and turns it into Product objects for a listener. load sends a GET
 * through VolleyHelper under the caller's tag and reads ResponseData[1].Products. For each request
 * it calls exactly one of onProducts or onError. errorMessage turns an error body into the text
 * shown to the user and is also used by other screens.
 */
package com.renrinia.gtp.helper;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrinia.gtp.Api;
import com.renrinia.gtp.model.Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the products (Api.productList) for the order forms and the unfulfilled PO filter.
 */
public class ProductListTask {

    public interface ProductListListener {
        void onProducts(ArrayList<Product> products);

        void onError(String message);
    }

    /**
     * The tag is set on the request, so a caller can cancel it with
     * VolleyHelper.cancelRequest(tag); the parameter map is empty, which suits a GET.
     */
    public static void load(Context context, String tag, final ProductListListener listener) {
        VolleyHelper volleyHelper = VolleyHelper.getInstance(context);
        volleyHelper.addVolleyRequestListeners(Api.getInstance().productList, Request.Method.GET, volleyHelper.getPostParams(), new VolleyHelper.VolleyHelperInterface() {
            @Override
            public void onSuccess(String response) {
                // Built in full before the listener sees it, so a failure midway never hands over
                // a partial list.
                ArrayList<Product> products = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("ResponseData");
                    // The products sit in the second element of ResponseData; any missing key or
                    // wrong type throws and lands in the catch.
                    JSONArray productArray = jsonArray.getJSONObject(1).getJSONArray("Products");
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject jobj = productArray.getJSONObject(i);
                        Product product = new Product();
                        product.setpId(jobj.getString("prod_id"));
                        product.setpName(jobj.getString("prod_name"));
                        product.setpCode(jobj.getString("prod_code"));
                        product.setRefineFee(jobj.getString("refine_fee"));
                        product.setPremiumFee(jobj.getString("premium_fee"));
                        products.add(product);
                    }
                } catch (Exception e) {
                    Logger.e("productsListingTask res ex", e.getMessage() + " ");
                    // Every parse failure reaches the caller as this one fixed message; the
                    // exception text goes only to the log.
                    listener.onError("No products available");
                    return;
                }
                // An empty Products array still counts as success and hands over an empty list.
                listener.onProducts(products);
            }

            @Override
            public void onError(String response, VolleyError error) {
                // The body may be null, for example on a timeout with no response; errorMessage
                // then returns its fallback.
                listener.onError(errorMessage(response));
            }
        }, tag);
    }

    /**
     * The server's Details.appCodeMessage of an error body, or the app's usual fallback.
     */
    public static String errorMessage(String response) {
        // A null or non-JSON body, or one without Details or appCodeMessage, throws here and gets
        // the fallback string.
        try {
            return new JSONObject(response).getJSONObject("Details").getString("appCodeMessage");
        } catch (Exception e) {
            return "Unexpected error !!! Please try again with internet access.";
        }
    }
}
