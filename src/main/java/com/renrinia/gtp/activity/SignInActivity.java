/*
 * Shows the sign-in screen for one Account, passed in the launching intent as the serializable
 * extra "account", and signs in either by password or by fingerprint. For a password, the button
 * saves the username, the logged-in flag and the password, then sends a balance GET request. An
 * appCode of 1000 opens MainActivity in a fresh task; anything else shows an alert and clears the
 * stored username. Fingerprint sign-in goes through FingerPrintHelper, which is set up only on
 * Lollipop and later: the callback updates a status dialog, and on success it saves the same
 * preferences and opens MainActivity 1.5 s later. onResume clears the stored username and starts
 * listening for a finger, and onStop stops listening.
 */
package com.renrinia.gtp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrinia.gtp.Api;
import com.renrinia.gtp.Database;
import com.renrinia.gtp.FingerPrintHelper;
import com.renrinia.gtp.MainActivity;
import com.renrinia.gtp.R;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.PreferenceHelper;
import com.renrinia.gtp.helper.VolleyHelper;
import com.renrinia.gtp.model.Account;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInActivity extends AppCompatActivity {

    /**
     * Set in onCreate from the intent extra and read by the name label, the quick-sign-in checks
     * and both sign-in paths; it stays null if onCreate returns early.
     */
    Account account;
    /**
     * Assigned only on Lollipop and above, so it is null on older devices; startFingerPrintAuth,
     * stopFingerPrintAuth and the automatic dialog check all test it for null first.
     */
    FingerPrintHelper fingerPrintHelper;
    /**
     * Replaced by a new dialog on each showFingerPrintAuthDialog call; updateFingerPrintAlert does
     * nothing while it is still null.
     */
    Dialog alertFingerPrint;
    Database dbHelper;
    PreferenceHelper prefsHelper;

    /**
     * Registered with the helper in onCreate; the hardware, enrolment and version callbacks only
     * log, so in those cases the screen does not change.
     */
    FingerPrintHelper.FingerPrintAuthCallback fingerPrintAuthCallback = new FingerPrintHelper.FingerPrintAuthCallback() {

        @Override
        public void onNoFingerPrintHardwareFound() {
            String TAG = "FingerPrintHelper";
            Logger.e(TAG, "onNoFingerPrintHardwareFound");
        }

        @Override
        public void onNoFingerPrintRegistered() {
            String TAG = "FingerPrintHelper";
            Logger.e(TAG, "onNoFingerPrintRegistered");
        }

        @Override
        public void onBelowMarshmallow() {
            String TAG = "FingerPrintHelper";
            Logger.e(TAG, "onBelowMarshmallow");
        }

        @Override
        public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
            String TAG = "FingerPrintHelper";
            Logger.e(TAG, "onAuthSuccess : " + cryptoObject);
            // The success state is drawn at once, before the delayed navigation, so it stays
            // visible for the whole delay.
            updateFingerPrintAlert(R.drawable.btn_right_fingersensor, "Fingerprint recognized", R.color.fingerPrintDialogSuccess);

            // Posts the sign-in step 1500 ms later, which keeps the "recognized" state on screen
            // for that time before MainActivity opens.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prefsHelper.setUsername(account.getAcName());
                    prefsHelper.setLoggedIn();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // With these flags MainActivity starts in a new task and the old back stack,
                    // including this screen, is removed, so Back cannot return to sign-in.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The dialog is dismissed before the activity switch, so it is not still
                    // attached when this activity is torn down.
                    alertFingerPrint.dismiss();
                    startActivity(intent);
                }
            }, 1500);
        }

        @Override
        public void onAuthFailed(int errorCode, String errorMessage) {
            String TAG = "FingerPrintHelper";
            Logger.e(TAG, "Error Code: " + errorCode + " Error Message: " + errorMessage);

            // Only the cannot-recognize code changes the dialog; every other error code is logged
            // and leaves the dialog as it was.
            if (errorCode == FingerPrintHelper.AuthErrorCodes.CANNOT_RECOGNIZE_ERROR) {
                updateFingerPrintAlert(R.drawable.btn_not_recognized_fingersensor, "Fingerprint not recognized\nTry again", R.color.fingerPrintDialogFail);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_sign_in);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // If there is no intent, the method returns before dbHelper, prefsHelper and
        // fingerPrintHelper are set, so those fields stay null.
        final Intent intent = getIntent();
        if (intent == null)
            return;

        dbHelper = Database.getInstance(SignInActivity.this);
        prefsHelper = PreferenceHelper.getInstance(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fingerPrintHelper = FingerPrintHelper.getInstance(this);
            fingerPrintHelper.setFingerPrintCallback(fingerPrintAuthCallback);
        }

        // If the extra is missing this is null, and the getAcName call on the next line throws a
        // NullPointerException.
        account = (Account) intent.getSerializableExtra("account");

        TextView tvAccountName = (TextView) findViewById(R.id.accountName);
        tvAccountName.setText(account.getAcName());

        final EditText etPassword = (EditText) findViewById(R.id.etPassword);
        final TextView tvFingerPrint = (TextView) findViewById(R.id.tvFingerPrint);

        Button btnSignIn = (Button) findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed, so a password made only of spaces counts as empty and only
                // shows the snackbar.
                if (TextUtils.isEmpty(etPassword.getText().toString().trim()))
                    AlertUtils.showSnack(SignInActivity.this, view, "Please enter password to proceed");
                else {
                    // The preferences and the stored password are written before the request
                    // answers; on failure clearUserNamePassword resets only the username.
                    prefsHelper.setUsername(account.getAcName());
                    prefsHelper.setLoggedIn();
                    // The trimmed password is stored under the account name, the same key used to
                    // display the account.
                    dbHelper.updatePassword(account.getAcName(), etPassword.getText().toString().trim());
                    signInWithPasswordTask();
                    AlertUtils.hideInputMethod(SignInActivity.this, view);

                }
            }
        });

        TextView tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(getApplicationContext(), GenerateOtpActivity.class);
                // Passes the shown account name, trimmed, as "screen_name" so the OTP screen knows
                // which account it is for.
                intent1.putExtra("screen_name", tvAccountName.getText().toString().trim());
                startActivity(intent1);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With no fingerprint hardware the option is hidden. Otherwise enrolment is checked
            // again on each tap, because the user may add fingerprints while this screen is open.
            if (!fingerPrintHelper.checkFingerPrintHardwareAvailability(SignInActivity.this)) {
                tvFingerPrint.setVisibility(View.GONE);
            } else {
                tvFingerPrint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With hardware but no enrolled fingerprints, an alert is shown whose
                        // button opens the device settings.
                        if (!fingerPrintHelper.checkFingerPrintAvailability(SignInActivity.this)) {

                            AlertUtils.showAppAlert(SignInActivity.this, R.drawable.icon_not_accept, "Please setup fingerprint from phone settings.", "OK", new AlertUtils.OnAlertButtonClickListener() {
                                @Override
                                public void onAlertButtonClick(boolean isYes) {
                                    // If the security settings screen cannot be started, any
                                    // exception falls back to the general settings screen.
                                    try {
                                        startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
                                    } catch (Exception e) {
                                        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                                    }
                                }
                            });

                            // Returns so that neither the fingerprint dialog nor the enable alert
                            // opens while nothing is enrolled.
                            return;
                        }

                        // The account's quick sign-in flag decides between the scanning dialog and
                        // an alert explaining how to turn the feature on.
                        if (account.isQuickSignInEnable())
                            showFingerPrintAuthDialog();
                        else
                            showEnableAlert();
                    }
                });
            }
        } else {
            tvFingerPrint.setVisibility(View.GONE);
        }

        // Opens the dialog at once when fingerprints are available and quick sign-in is on; the
        // null test covers pre-Lollipop devices, where no helper exists.
        if (fingerPrintHelper != null && fingerPrintHelper.checkFingerPrintAvailability(SignInActivity.this) && account.isQuickSignInEnable()) {
            showFingerPrintAuthDialog();
        }


    }

    /**
     * Called from onResume, so listening restarts each time the screen comes back to the
     * foreground, but only when fingerprints are enrolled and the account has quick sign-in on.
     */
    public void startFingerPrintAuth() {

        if (fingerPrintHelper == null) {
            return;
        }
        if (fingerPrintHelper.checkFingerPrintAvailability(SignInActivity.this) && account.isQuickSignInEnable()) {
            fingerPrintHelper.startAuth();
        }
    }

    public void stopFingerPrintAuth() {

        if (fingerPrintHelper == null) {
            return;
        }
        fingerPrintHelper.stopAuth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The stored username is reset to empty on every resume, before listening starts; the
        // success paths set it again just before opening MainActivity.
        clearUserNamePassword();
        startFingerPrintAuth();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopFingerPrintAuth();
    }

    /**
     * The alert's button handler is empty; pressing OK just closes the alert.
     */
    private void showEnableAlert() {
        AlertUtils.showAppAlert(SignInActivity.this, R.drawable.icon_not_accept, "Please sign in to enable sign in with quick touch/touch ID in Account Setting", "OK", new AlertUtils.OnAlertButtonClickListener() {
            @Override
            public void onAlertButtonClick(boolean isYes) {

            }
        });
    }

    /**
     * Each call builds a new dialog. The cancel button is looked up after show(), once the
     * inflated layout is attached to the dialog window.
     */
    private void showFingerPrintAuthDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
        builder.setView(LayoutInflater.from(SignInActivity.this).inflate(R.layout.alert_fingerprint, null, false));
        alertFingerPrint = builder.create();
        alertFingerPrint.show();
        Button cancelButton = (Button) alertFingerPrint.findViewById(R.id.cancel_button);

        // Back presses and outside touches cannot close the dialog, so it closes only through the
        // cancel button or the success path.
        alertFingerPrint.setCancelable(false);
        alertFingerPrint.setCanceledOnTouchOutside(false);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This only closes the dialog; fingerprint listening is stopped in onStop.
                alertFingerPrint.dismiss();
            }
        });
    }

    /**
     * Sets the icon, status text and color in the current dialog and shows it again if it was
     * hidden, so a callback that arrives after cancel reopens it.
     */
    private void updateFingerPrintAlert(int iconId, String status, int statusTextColor) {

        if (alertFingerPrint == null) {
            return;
        }

        ImageView fingerPrintImage = (ImageView) alertFingerPrint.findViewById(R.id.fingerprint_icon);
        fingerPrintImage.setImageResource(iconId);

        TextView fingerPrintStatus = (TextView) alertFingerPrint.findViewById(R.id.fingerprint_status);
        fingerPrintStatus.setText(status);
        // getColor turns the color resource id into the color value that setTextColor needs.
        fingerPrintStatus.setTextColor(getResources().getColor(statusTextColor));
        if (!alertFingerPrint.isShowing()) {
            alertFingerPrint.show();
        }
    }

    /**
     * Shows a progress dialog and sends a GET to getUserBalanceApi with the parameters from
     * VolleyHelper.getPostParams(), tagged "signInWithPasswordTask"; both result callbacks dismiss
     * the progress dialog first.
     */
    private void signInWithPasswordTask() {

        final ProgressDialog pDialog = AlertUtils.showProgressDialog(this, "Please wait...");
        VolleyHelper volleyHelper = VolleyHelper.getInstance(this);
        final HashMap<String, String> params = volleyHelper.getPostParams();

        volleyHelper.addVolleyRequestListeners(Api.getInstance().getUserBalanceApi, Request.Method.GET, params, new VolleyHelper.VolleyHelperInterface() {
            @Override
            public void onSuccess(String response) {
                pDialog.dismiss();
                System.out.println("111" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The success body is expected to hold a ResponseData array: element 0 has a
                    // Details object with appCode, and element 1 may have UserDetails with
                    // image_url.
                    JSONArray array = jsonObject.getJSONArray("ResponseData");
                    JSONObject objectAccountDetails = array.getJSONObject(0);
                    JSONObject detailObj = objectAccountDetails.getJSONObject("Details");

                    // This inner try swallows any error, so a missing or badly formed user-details
                    // entry never stops the appCode check below.
                    try {
                        JSONObject objectUserDetails = array.getJSONObject(1);
                        JSONObject details = objectUserDetails.getJSONObject("UserDetails");
                        String profilePic = details.getString("image_url");
                        // Skips an empty value and the literal text "null", which the server may
                        // send in place of a JSON null.
                        if (!TextUtils.isEmpty(profilePic) && !profilePic.equalsIgnoreCase("null")) {


                            // Stores the host prefixed to the relative image path; commit writes
                            // it synchronously before navigation.
                            prefsHelper.edit().putString("profile_pic", Api.getInstance().getHost() + profilePic).commit();
                        }


                    } catch (Exception e) {
                    }

                    int code = detailObj.getInt("appCode");
                    // Only appCode 1000 leads to MainActivity; any other code shows the server's
                    // appCodeMessage and clears the username.
                    if (code == 1000) {

                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        AlertUtils.showAppAlert(SignInActivity.this, R.drawable.icon_not_accept, detailObj.getString("appCodeMessage"), "OK", null);
                        clearUserNamePassword();
                    }
                } catch (Exception e) {
                    // Reached when ResponseData, element 0, Details or appCode is missing or not
                    // valid JSON; every such case shows the same invalid-credentials alert.
                    Logger.e("signInWithPasswordTask res ex", e.getMessage() + " ");
                    AlertUtils.showAppAlert(SignInActivity.this, R.drawable.icon_not_accept, "Invalid Username or Password !!!", "OK", null);
                    clearUserNamePassword();
                }
            }

            @Override
            public void onError(String response, VolleyError error) {
                pDialog.dismiss();
                // This fallback message is replaced only if the error body parses and has a
                // top-level Details.appCodeMessage; error bodies have no ResponseData wrapper.
                String message = "Unexpected error !!! Please try again with internet access.";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject detailObj = jsonObject.getJSONObject("Details");

                    message = detailObj.getString("appCodeMessage");
                } catch (Exception e) {
                    Logger.e("signInWithPasswordTask error res", e.getMessage() + " ");
                }
                AlertUtils.showAppAlert(SignInActivity.this, R.drawable.icon_not_accept, message, "OK", null);
                clearUserNamePassword();
            }
        }, "signInWithPasswordTask");
    }

    /**
     * Only the username is cleared; the logged-in flag and the password saved in the database are
     * left as they are.
     */
    private void clearUserNamePassword() {
        prefsHelper.setUsername("");
    }
}
