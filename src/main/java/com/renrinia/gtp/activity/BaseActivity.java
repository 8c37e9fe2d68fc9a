package com.renrinia.gtp.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.renrinia.gtp.DialogSessionPinCode;
import com.renrinia.gtp.helper.PreferenceHelper;

/**
 * Superclass of the signed-in screens: when the app comes back from the background it asks for
 * the session PIN, and cancelling it leaves the session.
 */
public class BaseActivity extends AppCompatActivity implements DialogSessionPinCode.OnDialogSessionPinCodeInterface {

    private static int startedScreens = 0;
    private static boolean wasInBackground = false;

    @Override
    protected void onStart() {
        super.onStart();
        startedScreens++;
        if (wasInBackground) {
            wasInBackground = false;
            if (PreferenceHelper.getInstance(this).getBoolean("isLoggedIn", false)) {
                askSessionPinCode();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedScreens--;
        // no signed-in screen is left in front and this one was not closed: the app went to the background
        if (startedScreens == 0 && !isFinishing() && !isChangingConfigurations()) {
            wasInBackground = true;
        }
    }

    private void askSessionPinCode() {
        DialogSessionPinCode dialog = DialogSessionPinCode.getInstance();
        dialog.setDialogInterface(this);
        if (!dialog.isAdded()) {
            dialog.show(getSupportFragmentManager(), DialogSessionPinCode.TAG);
        }
    }

    @Override
    public void onDialogButtonClicked(boolean isClicked) {
        if (!isClicked) {
            signOut();
        }
    }

    public void signOut() {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(this);
        preferenceHelper.edit().putBoolean("isLoggedIn", false).apply();
        preferenceHelper.setUsername("");
        Intent intent = new Intent(getApplicationContext(), AccountListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
