/*
 * Starts password recovery by requesting a one-time code for a screen name, prefilled from the
 * screen_name intent extra. The name must be non-empty and known to the local Database before a
 * Volley GET is sent with the name appended to the OTP path. On an OK app code the code's
 * remaining lifetime is computed, and SubmitOTPActivity is opened with it, the screen name and the
 * returned otp_val while this screen closes; any other reply is shown as an alert, and request
 * errors as a toast.
 */
package com.renrinia.gtp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrinia.gtp.Api;
import com.renrinia.gtp.Database;
import com.renrinia.gtp.R;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.NetworkUtils;
import com.renrinia.gtp.helper.PreferenceHelper;
import com.renrinia.gtp.helper.VolleyHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateOtpActivity extends AppCompatActivity {
    Database database;
    TextView edtScreenName;
    PreferenceHelper prefsHelper;
    String screenName = "";
    TextView tvErrScreeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_forgot_password);
        database = Database.getInstance(this);
        prefsHelper = PreferenceHelper.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) toolbar.findViewById(R.id.custom_toolbar_title)).setText("Forgot Password");
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is missing, and setText then shows an
            // empty field.
            screenName = intent.getStringExtra("screen_name");
        }
        edtScreenName = findViewById(R.id.edt_screen_name);
        edtScreenName.setText(screenName);
        tvErrScreeName = findViewById(R.id.tv_err_screen_name);
        final Button btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (validation()) {
                    if (NetworkUtils.isInNetwork(GenerateOtpActivity.this)) {
                        generateOtpTask(edtScreenName.getText().toString().trim());
                    } else {
                        // With no connection the request is not sent, and a snackbar anchored to
                        // the Next button reports it.
                        AlertUtils.showSnack(GenerateOtpActivity.this, btnNext, getResources().getString(R.string.error_no_internet));
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void generateOtpTask(final String screenName) {
        VolleyHelper volleyHelper = VolleyHelper.getInstance(this);
        HashMap<String, String> postParam = volleyHelper.getPostParams();
        System.out.println(postParam);
        System.out.println(Api.getInstance().generateOTP + "/" + screenName);
        // The screen name is passed as the last path segment of a GET, for example generateOTP
        // path plus "/alice".
        volleyHelper.addVolleyRequestListeners(Api.getInstance().generateOTP + "/" + screenName, Request.Method.GET, postParam, new VolleyHelper.VolleyHelperInterface() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("ResponseData").getJSONObject("Details");
                    if (jsonObject.getString("appCode").equals(Api.APP_STATUS_OK)) {
                        long diff = Long.parseLong(jsonObject.getString("otp_timestamp"));
                        // Lifetime is expiry minus the issue timestamp, for example otp_timestamp
                        // 1000 and otp_expiry 1300 give 300, passed on as otp_expiry.
                        long expire = Long.parseLong(jsonObject.getString("otp_expiry")) - diff;
                        System.out.println("Seconds: " + expire);
                        Intent intent = new Intent(getApplicationContext(), SubmitOTPActivity.class);
                        intent.putExtra("otp_expiry", expire);
                        intent.putExtra("screen_name", screenName);
                        intent.putExtra("otp_val", jsonObject.getString("otp_val"));
                        // finish() only marks this screen to close, so the following startActivity
                        // still runs and Back from the OTP screen does not return here.
                        finish();
                        startActivity(intent);
                    } else {
                        AlertUtils.showAppAlert(GenerateOtpActivity.this, R.drawable.icon_not_accept, jsonObject.getString("appCodeMessage"), "OK", null);
                    }
                } catch (JSONException e) {
                    Logger.e("generateOtpTask json ex", e.getMessage());
                    try {
                        JSONObject errorJson = new JSONObject(response);
                        // If the nested ResponseData shape is missing, the message is looked for
                        // in a top-level Details object; if that fails too, it is only logged.
                        AlertUtils.showAppAlert(GenerateOtpActivity.this, R.drawable.icon_not_accept, errorJson.getJSONObject("Details").getString("appCodeMessage"), "OK", null);
                    } catch (Exception ex) {
                        Logger.e("generateOtpTask ex ex", ex.getMessage());
                    }
                }
            }

            @Override
            public void onError(String response, VolleyError error) {
                String message;
                try {
                    // A null or non-JSON error body falls back to the generic message; unlike the
                    // success path, errors are shown as a toast.
                    message = new JSONObject(response).getJSONObject("Details").getString("appCodeMessage");
                } catch (Exception ex) {
                    Logger.e("generateOtpTask error res", ex.getMessage() + " ");
                    message = "Unexpected error !!! Please try again with internet access.";
                }
                AlertUtils.showToast(GenerateOtpActivity.this, message);
            }
        }, "generateOtpTask");
    }

    public boolean validation() {
        // One label serves both checks, so its text is set each time before it is shown.
        if (edtScreenName.getText().toString().trim().equals("")) {
            tvErrScreeName.setText("This field is required...");
            tvErrScreeName.setVisibility(View.VISIBLE);
            return false;
        }
        tvErrScreeName.setVisibility(View.GONE);
        // The name must already be stored in the local Database; unknown names are rejected before
        // any network call.
        if (!database.isScreenName(edtScreenName.getText().toString().trim())) {
            tvErrScreeName.setText("The screen name you requested is not registered in our database.");
            tvErrScreeName.setVisibility(View.VISIBLE);
            return false;
        }
        tvErrScreeName.setVisibility(View.GONE);
        return true;
    }
}
