/*
 * Shows the notice from noticeApi, fetched once at creation, with a progress bar until the request
 * ends. The get-started button clears the "first_get_started" preference, opens
 * SetUpSessionPinCode and finishes this screen, in any state of the request.
 */
package com.renrinia.gtp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrinia.gtp.Api;
import com.renrinia.gtp.R;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.PreferenceHelper;
import com.renrinia.gtp.helper.ProductListTask;
import com.renrinia.gtp.helper.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * First start: the important notice, shown once before the session PIN is set up.
 */
public class ImportantNoteActivity extends AppCompatActivity {

    TextView tvNotice;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_important_note);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.custom_toolbar_title)).setText("Important Notice");
        tvNotice = findViewById(R.id.tv_notice);
        progress = findViewById(R.id.progress);

        findViewById(R.id.btn_get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag marks the notice as seen.
                PreferenceHelper.getInstance(ImportantNoteActivity.this).edit().putBoolean("first_get_started", false).apply();
                startActivity(new Intent(getApplicationContext(), SetUpSessionPinCode.class));
                // Finished so back from the PIN setup does not return to the notice.
                finish();
            }
        });
        noticeTask();
    }

    private void noticeTask() {
        VolleyHelper volleyHelper = VolleyHelper.getInstance(this);
        // A GET request, but it still carries the helper's standard parameters.
        volleyHelper.addVolleyRequestListeners(Api.getInstance().noticeApi, Request.Method.GET, volleyHelper.getPostParams(), new VolleyHelper.VolleyHelperInterface() {
            @Override
            public void onSuccess(String response) {
                // The progress bar is hidden on both success and error.
                progress.setVisibility(View.GONE);
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("ResponseData");
                    // Only element 1 of ResponseData is shown, its article_body rendered as HTML.
                    // If the array is shorter or a key is missing, the exception is logged and the
                    // notice stays empty.
                    tvNotice.setText(Html.fromHtml(jsonArray.getJSONObject(1).getJSONObject("article").getString("article_body")));
                } catch (Exception e) {
                    Logger.e("noticeTask res ex", e.getMessage() + " ");
                }
            }

            @Override
            public void onError(String response, VolleyError error) {
                progress.setVisibility(View.GONE);
                // On error the notice area shows the message that ProductListTask.errorMessage
                // extracts from the response.
                tvNotice.setText(ProductListTask.errorMessage(response));
            }
        }, "noticeTask");
    }
}
