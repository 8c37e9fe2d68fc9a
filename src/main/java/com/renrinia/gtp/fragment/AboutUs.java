/*
 * Shows an article fetched from the server and a static map image of a fixed point, with a button
 * that opens the same point in the maps app. onViewCreated wires the views and, if a network is
 * present, calls aboutUsTask, which switches between the progress bar, the content layout l1 and
 * the error text. The success callback fills in the article, then posts a runnable that builds the
 * static map URL from the map view's measured size and loads it with Glide. The two coordinate
 * strings feed both the geo intent and the map URL.
 */
package com.renrinia.gtp.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.renrinia.gtp.Api;
import com.renrinia.gtp.R;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.NetworkUtils;
import com.renrinia.gtp.helper.VolleyHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is used to display our detail with view location in map through GPS coordinate
 */
public class AboutUs extends Fragment {

    /**
     * These view references are set in onViewCreated and used inside the Volley callbacks, so the
     * callbacks depend on onViewCreated having run first.
     */
    TextView tvCompanyDesc;
    ProgressBar progressBar;
    LinearLayout l1;
    TextView errorText;
    ImageView staticMap;
    /**
     * The coordinates are kept as strings so they join directly into the geo URI and the map URL,
     * e.g. "geo:3.048536,101.584253?q=...".
     */
    String latAceCapital ="3.048536";
    String lngAceCapital ="101.584253";

    public AboutUs() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progress_bar);
        l1 = view.findViewById(R.id.l1);
        errorText = (TextView) view.findViewById(R.id.error_text);
        tvCompanyDesc = view.findViewById(R.id.tv_company_desc);
        staticMap = (ImageView) view.findViewById(R.id.static_map);
        // The geo URI centres on the fixed coordinates and adds a q label, and this one intent is
        // reused by every click.
        final Uri gmmIntentUri = Uri.parse("geo:" + latAceCapital +","+lngAceCapital +"?q=Northwind Bullion");
        final Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

        TextView btnViewLargerMap=(TextView)view.findViewById(R.id.tv_view_larger_map);
        btnViewLargerMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the package limits resolution of the intent to the maps app instead of
                // any app that handles geo URIs.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });

        // Without a network nothing is requested, so the views keep the visibility set in the
        // layout file and only a snackbar appears.
        if (NetworkUtils.isInNetwork(getActivity())) {
            aboutUsTask();
        } else
            AlertUtils.showSnack(getActivity(), progressBar, getResources().getString(R.string.error_no_internet));


    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }



    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void aboutUsTask() {

        // Only the progress bar is visible while the request runs, and each callback below then
        // shows either l1 or errorText.
        progressBar.setVisibility(View.VISIBLE);
        l1.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        VolleyHelper volleyHelper = VolleyHelper.getInstance(getActivity());
        HashMap<String, String> params = volleyHelper.getPostParams();

        volleyHelper.addVolleyRequestListeners(Api.getInstance().aboutUs, Request.Method.GET, params, new VolleyHelper.VolleyHelperInterface() {
            @Override
            public void onSuccess(String response) {

                try {

                    // The content layout is shown before parsing, so an empty ResponseData array
                    // returns with l1 visible but not filled in.
                    progressBar.setVisibility(View.GONE);
                    l1.setVisibility(View.VISIBLE);

                    JSONArray jsonArray = new JSONObject(response).getJSONArray("ResponseData");
                    if (jsonArray.length() < 1)
                        return;

                    // Element 0 holds the status Details and element 1 the article, and element 1
                    // is read only when appCode equals Api.APP_STATUS_OK; a missing element or
                    // field throws JSONException, which is only logged.
                    JSONObject jsonObject=jsonArray.getJSONObject(0).getJSONObject("Details");
                    if (jsonObject.getString("appCode").equals(Api.APP_STATUS_OK)){

                        jsonObject = jsonArray.getJSONObject(1).getJSONObject("article");
                        // article_body holds HTML, so Html.fromHtml turns its markup into styled
                        // text.
                        tvCompanyDesc.setText(Html.fromHtml(jsonObject.getString("article_body")));
                        // Load the static map once the view has been measured
                        staticMap.post(new Runnable() {
                            public void run() {
                                // A page left before this runs loads no map.
                                if (getActivity() == null) return;
                                String markerParams ="&markers=" +
                                        "icon:https://openclipart.org/image/800px/svg_to_png/169839/map_pin.png"+ "|" +latAceCapital+","+lngAceCapital ;
                                markerParams += "&markers=color:0x0000FF80|weight:5|"+ latAceCapital+","+lngAceCapital;

                                // The size parameter uses the view's measured pixels, e.g. a 720
                                // by 400 view requests size=720x400, so the image fits the view.
                                String url = "http://maps.google.com/maps/api/staticmap?center=" +
                                        latAceCapital+","+lngAceCapital+
                                        "&zoom=18&size=" +
                                        staticMap.getWidth() + "x" +
                                        staticMap.getHeight() + "&sensor=true" + markerParams;
                                Logger.e("url ", url);
                                Glide.with(getActivity()).load(url).into(staticMap);
                            }
                        });

                    }else {

                        // Any other appCode hides both the progress bar and the content and shows
                        // the server's appCodeMessage.
                        l1.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        errorText.setText(jsonObject.getString("appCodeMessage"));
                        errorText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    Logger.e("aboutUsTask json ex: ", e.getMessage());
                }
            }

            @Override
            public void onError(String response, VolleyError error) {

                progressBar.setVisibility(View.GONE);
                l1.setVisibility(View.GONE);
                String appCodeMessage = "";
                try {
                    // Error bodies are read with Details at the top level, unlike success bodies,
                    // where it sits under ResponseData; a null or unreadable body falls back to a
                    // fixed message.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("Details");
                    appCodeMessage = jsonObject.getString("appCodeMessage");
                } catch (Exception ex) {
                    Logger.e("aboutUsTask error res", ex.getMessage() + " ");
                    appCodeMessage = "Unexpected error !!! Please try again with internet access.";
                }

                Logger.e("error message", appCodeMessage);
                errorText.setText(appCodeMessage);
                errorText.setVisibility(View.VISIBLE);
            }
        }, "aboutUsTask");
    }



}
