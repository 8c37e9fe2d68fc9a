/*
 * Runs the OTP step of password recovery: it counts down the OTP's validity, enables submission
 * only for a 6-character code, and posts the code with the screen name through VolleyHelper. The
 * CountDownTimer field is shared by every exit path: back, destroy, timeout and a successful
 * submit all cancel it, so no tick or timeout fires after the screen is gone. A successful reply
 * opens ChangePasswordActivity with the same screen name; any other reply only shows the server
 * message as a toast.
 */
package com.renrinia.gtp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrinia.gtp.Api;
import com.renrinia.gtp.R;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.NetworkUtils;
import com.renrinia.gtp.helper.VolleyHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOTPActivity extends AppCompatActivity {
    CountDownTimer timer;
    TextView timerExpiry;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_submit_otp);

        Intent intent = getIntent();
        // Validity in milliseconds, as CountDownTimer expects; 136000 is used only when the caller
        // put no "otp_expiry" extra.
        Long otpExpiry = intent.getLongExtra("otp_expiry",136000);
        final String screenName = intent.getStringExtra("screen_name");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.custom_toolbar_title);
        toolbarTitle.setText("Forgot Password");

        final EditText edtOTP = (EditText) findViewById(R.id.edt_OTP);
        final Button btnSubmitOtp = (Button)findViewById(R.id.btn_submit);
        btnSubmitOtp.setEnabled(false);
        timerExpiry = (TextView)findViewById(R.id.otp_expiry_timer);

        // Ticks every second; the label shows minutes and seconds left, and on expiry the user is
        // sent back after a toast.
        timer = new CountDownTimer(otpExpiry,1000) {
            @SuppressLint({"DefaultLocale", "SetTextI18n"})
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops partial seconds. For example, 125400 ms gives 125 s,
                // which splits into 2 minutes and 5 seconds and displays as " 02:05".
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                timerExpiry.setText(" " + String.format("%02d", minutes)
                        + ":" + String.format("%02d", seconds));
            }

            @Override
            public void onFinish() {
                AlertUtils.showToast(getApplicationContext(),"OTP time out");
                // Goes through the overridden onBackPressed, which cancels the already finished
                // timer and then leaves the screen.
                onBackPressed();
            }
        }.start();

        edtOTP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Length is counted on the raw text before any trim, so only exactly 6 characters
                // enable the button; both colour and enabled state change together.
                if(charSequence.length() == 6){
                    btnSubmitOtp.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btnSubmitOtp.setEnabled(true);
                }else {
                    btnSubmitOtp.setBackgroundColor(getResources().getColor(R.color.btnDisable));
                    btnSubmitOtp.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnSubmitOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network nothing is sent; any feedback comes only from NetworkUtils.
                if(NetworkUtils.isInNetwork(SubmitOTPActivity.this)){

                    submitOtpTask(edtOTP.getText().toString().trim(),screenName);

                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        if(timer != null){
            timer.cancel();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A screen that is destroyed (a rotation, say) takes its countdown with it.
        if(timer != null){
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Adds otp_val and screenname to the helper's shared POST parameters and registers callbacks
     * under the tag "submitOtpTask".
     */
    private void submitOtpTask(String otpVal, final String screenName){
        VolleyHelper volleyHelper = VolleyHelper.getInstance(SubmitOTPActivity.this);
        HashMap<String,String> postParams = volleyHelper.getPostParams();

        postParams.put("otp_val",otpVal);
        postParams.put("screenname",screenName);

        volleyHelper.addVolleyRequestListeners(Api.getInstance().submitOtp, Request.Method.POST, postParams, new VolleyHelper.VolleyHelperInterface() {
            @Override
            public void onSuccess(String response) {
                try{
                    // A normal reply nests the status under ResponseData.Details, and appCode
                    // equal to Api.APP_STATUS_OK means the OTP was accepted.
                    JSONObject resJsonObject = new JSONObject(response).getJSONObject("ResponseData").getJSONObject("Details");
                    if(resJsonObject.getString("appCode").equals(Api.APP_STATUS_OK)){

                        Intent intentChangePass = new Intent(getApplicationContext(),ChangePasswordActivity.class);
                        intentChangePass.putExtra("screen_name",screenName);
                        // Cancelling before finish stops a later onFinish from calling
                        // onBackPressed on the screen that follows.
                        if(timer!=null){
                            timer.cancel();
                        }
                        // Finishing first keeps this OTP screen out of the back stack under the
                        // password-change screen.
                        finish();
                        startActivity(intentChangePass);

                    }else{

                        AlertUtils.showToast(getApplicationContext(),resJsonObject.getString("appCodeMessage"));

                    }
                }catch (JSONException e){
                    Logger.e("submitOtpTask json ex",e.getMessage());
                    try{
                        // If the nested shape fails, the message is read from a top-level Details
                        // object instead; if that also fails, only a log line is written.
                        JSONObject resJsonObject = new JSONObject(response);
                        AlertUtils.showToast(SubmitOTPActivity.this,resJsonObject.getJSONObject("Details").getString("appCodeMessage"));
                    }catch (Exception ex){
                        Logger.e("submitOtpTask ex ex",ex.getMessage()+" ");
                    }
                }
            }

            @Override
            public void onError(String response, VolleyError error) {
                // This default is shown unless the error body carries Details.appCodeMessage.
                String erroMsg = "Unexpected error !!! Please try again with internet access.";

                try{
                    JSONObject errorResponseObj = new JSONObject(response);
                    erroMsg = errorResponseObj.getJSONObject("Details").getString("appCodeMessage");
                }catch (Exception e){
                    Logger.e("submitOtpTask error res",e.getMessage()+" ");
                }
                AlertUtils.showToast(SubmitOTPActivity.this,erroMsg);
            }
        },"submitOtpTask");
    }
}
