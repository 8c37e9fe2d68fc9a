/*
 * Lets the user enter a new password twice and sends it to the server for the screen name passed
 * in through the intent. The Done button starts disabled and is enabled only while the
 * confirmation matches the new password; on click, both fields must be non-empty and the network
 * must be reachable before the request is sent. The request is a Volley POST through VolleyHelper;
 * on an OK app code the password is also updated in the local Database and a success alert returns
 * to the previous screen, otherwise the server's message is shown.
 */
package com.renrinia.gtp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrinia.gtp.Api;
import com.renrinia.gtp.Database;
import com.renrinia.gtp.R;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.NetworkUtils;
import com.renrinia.gtp.helper.VolleyHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    TextView tvErrNewPassword, tvErrConfirmPassword;
    EditText edtNewPassword, edtConfirmPassword;
    /**
     * Holds the screen_name extra and is sent with the request; it becomes null if the intent
     * carries no such extra.
     */
    String screenName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.custom_toolbar_title)).setText("Forgot Password");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            screenName = intent.getStringExtra("screen_name");
        }
        edtNewPassword = findViewById(R.id.edt_new_password);
        edtConfirmPassword = findViewById(R.id.edt_con_password);
        tvErrNewPassword = findViewById(R.id.tv_new_pswd);
        tvErrConfirmPassword = findViewById(R.id.tv_err_confirm_pswd);
        final Button btnDone = (Button) findViewById(R.id.btn_done);
        // The button stays disabled until the confirmation watcher sees a match, so validation
        // does not need to compare the two fields.
        btnDone.setEnabled(false);
        edtConfirmPassword.addTextChangedListener(new TextWatcher() {


            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty confirmation leaves the button as it was; only the confirmation field
                // is watched, so later edits to the new password alone do not re-check it.
                if (!TextUtils.isEmpty(s)) {
                    // The raw confirmation text is compared with the trimmed new password, for
                    // example "abc" against "abc" enables Done while "ab" disables it.
                    if (s.toString().equals(edtNewPassword.getText().toString().trim())) {
                        btnDone.setEnabled(true);
                        btnDone.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        return;
                    }
                    btnDone.setEnabled(false);
                    btnDone.setBackgroundColor(getResources().getColor(R.color.btnDisable));
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (validation()) {
                    if (NetworkUtils.isInNetwork(ChangePasswordActivity.this)) {
                        changePasswordTask(edtNewPassword.getText().toString().trim(), edtConfirmPassword.getText().toString().trim(), screenName);
                    } else {
                        AlertUtils.showToast(ChangePasswordActivity.this, getResources().getString(R.string.error_no_internet));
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

    private boolean validation() {
        boolean valid = true;
        // Both fields are checked so both error labels can show together; an empty confirmation
        // returns false at once after showing its label.
        if (edtNewPassword.getText().toString().trim().equals("")) {
            tvErrNewPassword.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            tvErrNewPassword.setVisibility(View.GONE);
        }
        if (edtConfirmPassword.getText().toString().trim().equals("")) {
            tvErrConfirmPassword.setVisibility(View.VISIBLE);
            return false;
        }
        tvErrConfirmPassword.setVisibility(View.GONE);
        return valid;
    }

    private void changePasswordTask(final String password1, final String password2, final String screenName) {
        // The keyboard is hidden before the progress dialog appears.
        AlertUtils.hideInputMethod(this, tvErrConfirmPassword);
        final ProgressDialog pDialog = AlertUtils.showProgressDialog(this, "Please wait...");
        VolleyHelper volleyHelper = VolleyHelper.getInstance(this);
        // The helper supplies the base parameter map, and the two passwords and screen name are
        // added to it.
        HashMap<String, String> postParam = volleyHelper.getPostParams();
        postParam.put("password1", password1);
        postParam.put("password2", password2);
        postParam.put("screenName", screenName);
        volleyHelper.addVolleyRequestListeners(Api.getInstance().updatePassword, Request.Method.POST, postParam, new VolleyHelper.VolleyHelperInterface() {

            @Override
            public void onSuccess(String response) {
                // The dialog is dismissed before parsing, so it closes even when the JSON is not
                // as expected.
                pDialog.dismiss();
                try {
                    // A success response is expected to nest the result under ResponseData then
                    // Details, with appCode and appCodeMessage inside.
                    JSONObject details = new JSONObject(response).getJSONObject("ResponseData").getJSONObject("Details");
                    if (details.getString("appCode").equals(Api.APP_STATUS_OK)) {
                        // The local copy is updated only after the server accepts the change;
                        // password2 equals password1 here since Done is enabled only when they
                        // match.
                        Database.getInstance(ChangePasswordActivity.this).updatePassword(screenName, password2);
                        AlertUtils.simpleAlert(ChangePasswordActivity.this, "Success", "Your password has been successfully changed.", "OK", "", new AlertUtils.OnAlertButtonClickListener() {

                            @Override
                            public void onAlertButtonClick(boolean isPositiveBtnClick) {
                                onBackPressed();
                            }
                        });
                    } else {
                        AlertUtils.showAppAlert(ChangePasswordActivity.this, R.drawable.icon_not_accept, details.getString("appCodeMessage"), "OK", null);
                    }
                } catch (JSONException e) {
                    Logger.e("catch changePasswordTask json ex", e.getMessage());
                    try {
                        // If the nested shape is absent, the message is looked for in a top-level
                        // Details object instead; if that also fails, nothing is shown and the
                        // error is only logged.
                        AlertUtils.showAppAlert(ChangePasswordActivity.this, R.drawable.icon_not_accept, new JSONObject(response).getJSONObject("Details").getString("appCodeMessage"), "OK", null);
                    } catch (Exception ex) {
                        Logger.e("catch changePasswordTask ex ", ex.getMessage());
                    }
                }
            }

            @Override
            public void onError(String response, VolleyError error) {
                String message;
                pDialog.dismiss();
                try {
                    // Error bodies are read for a top-level Details message; a null or non-JSON
                    // body falls back to the generic text below.
                    message = new JSONObject(response).getJSONObject("Details").getString("appCodeMessage");
                } catch (Exception ex) {
                    Logger.e("changePasswordTask error res", ex.getMessage() + " ");
                    message = "Unexpected error !!! Please try again with internet access.";
                }
                AlertUtils.simpleAlert(ChangePasswordActivity.this, "Error !!!", message, "OK", "", null);
            }
        }, "changePasswordTask");
    }
}
