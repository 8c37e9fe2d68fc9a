/*
 * Keeps one Volley request queue for the app and sends string requests through it. Each request
 * carries its form parameters, a Basic Authorization header built from the stored username and the
 * password read from Database, a tag for cancelling, no cache and no retry. Replies come back
 * through VolleyHelperInterface: onSuccess gets the body, and onError gets the error body when the
 * server sent one.
 */
package com.renrinia.gtp.helper;

import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renrinia.gtp.Database;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's requests with the signed-in account's credentials (HTTP Basic) and hands the
 * body, or the error body, to the caller.
 */
public class VolleyHelper {

    private static VolleyHelper instance;
    private Context context;
    private RequestQueue requestQueue;

    private VolleyHelper(Context context) {
        // Only the application context is kept, so the shared queue outlives any Activity that
        // first called getInstance.
        this.context = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(this.context);
    }

    public static VolleyHelper getInstance(Context context) {
        // The first caller's context builds the queue; later context arguments are ignored.
        if (instance == null) {
            instance = new VolleyHelper(context);
        }
        return instance;
    }

    public HashMap<String, String> getPostParams() {
        // A new map on each call, so callers can fill it without touching each other's parameters.
        return new HashMap<>();
    }

    public void addVolleyRequestListeners(String url, int method, final HashMap<String, String> params, final VolleyHelperInterface listener, String tag) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stays null when no HTTP response came back, such as on a timeout or with no
                // connection; otherwise the error body is decoded as UTF-8.
                String body = null;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                }
                listener.onError(body, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes this map as the form body of POST requests.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Read when Volley sends the request, not when it is queued, so a change of
                // signed-in user applies to every later send; with no stored username the name
                // part is empty.
                String username = PreferenceHelper.getInstance(context).getString("username", "");
                String password = Database.getInstance(context).getPassword(context, username);
                String credentials = username + ":" + password;
                HashMap<String, String> headers = new HashMap<>();
                // NO_WRAP keeps the encoded credentials on one line, since a line break would end
                // the header value; e.g. "name:secret" is sent as "Basic " followed by its Base64
                // text.
                headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                return headers;
            }
        };
        // an order must not be sent twice
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 4, 0, 1f));
        // With the policy above, a request gets a single attempt lasting up to four times Volley's
        // default timeout (2500 ms, so 10 s). Caching is off as well, so every call reaches the
        // server.
        request.setShouldCache(false);
        // cancelRequest matches on this tag, so requests that share a tag are cancelled together.
        request.setTag(tag);
        requestQueue.add(request);
    }

    public void cancelRequest(String tag) {
        // Cancels every queued or running request with this tag; a cancelled request calls neither
        // listener.
        requestQueue.cancelAll(tag);
    }

    public interface VolleyHelperInterface {
        void onSuccess(String response);

        /**
         * response is the error body as text, or null when no HTTP response came back.
         */
        void onError(String response, VolleyError error);
    }
}
