/*
 * Shows terms and conditions in a WebView. When the device has network access, it sends a GET to
 * the terms endpoint, takes the article body from the second entry of ResponseData and loads it
 * wrapped in a bare HTML page. A progress bar shows while the request runs. On a failed request,
 * the error text view shows the server's message, or a default one, rendered from HTML.
 */
package com.renrinia.gtp.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrinia.gtp.Api;
import com.renrinia.gtp.R;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.NetworkUtils;
import com.renrinia.gtp.helper.VolleyHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TnCFragment extends Fragment {
    ProgressBar progress;
    TextView tvErrorView;

    WebView webView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tnc, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        progress = rootView.findViewById(R.id.progress);
        tvErrorView = rootView.findViewById(R.id.tvError);
        webView = rootView.findViewById(R.id.wv);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());

        // With no network, no request is made and the views stay as inflated.
        if (NetworkUtils.isInNetwork(getActivity())) {
            getTnCTask();
        }

    }


    private void getTnCTask() {
        progress.setVisibility(View.VISIBLE);
        VolleyHelper vh = VolleyHelper.getInstance(getActivity());
        HashMap<String, String> params = vh.getPostParams();
        vh.addVolleyRequestListeners(Api.getInstance().tncApi, Request.Method.GET, params, new VolleyHelper.VolleyHelperInterface() {
            @Override
            public void onSuccess(String response) {
                progress.setVisibility(View.GONE);

                try {
                    JSONObject jsobj = new JSONObject(response);
                    JSONArray jarray = jsobj.getJSONArray("ResponseData");
                    // Only the entry at index 1 holds the terms. With fewer than two entries
                    // nothing is loaded, but the error view is still hidden.
                    if (jarray.length()>=2) {
                        JSONObject jobj = jarray.getJSONObject(1);
                        // A null base URL means relative links in the article body have no origin
                        // to resolve against.
                        webView.loadDataWithBaseURL(null, "<html><body>" + jobj.getJSONObject("article").getString("article_body") + "</body></html>", "text/html", "utf-8", null);

                    }
                    tvErrorView.setVisibility(View.GONE);
                } catch (JSONException e) {
                    Logger.e("getTnCTask res ex", e.getMessage() + " ");

                }
            }

            @Override
            public void onError(String response, VolleyError error) {
                progress.setVisibility(View.GONE);
                String alertMessage = "Unexpected error !!! Please try again with internet access.";
                try {
                    JSONObject jsobj = new JSONObject(response);
                    alertMessage = jsobj.getJSONObject("Details").getString("appCodeMessage");

                } catch (Exception e1) {
                    Logger.e("getTnCTask error res", e1.getMessage() + " ");
                }
                // The message goes through Html.fromHtml, so any markup in the server text is
                // shown formatted rather than as raw tags.
                tvErrorView.setText(Html.fromHtml(alertMessage));
                tvErrorView.setVisibility(View.VISIBLE);
            }
        }, "getTnCTask");
    }

}
