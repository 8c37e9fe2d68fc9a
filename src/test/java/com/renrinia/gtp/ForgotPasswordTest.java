/*
 * Tests the forgot-password path: asking for an OTP by screen name, entering it, choosing a new
 * password, then signing in with it. GenerateOtpActivity, SubmitOTPActivity and
 * ChangePasswordActivity are chained through the intents each one starts, read with
 * peekNextStartedActivity and opened with launchNext. The OTP is read straight from the in-JVM
 * stub server. Refusals that come back as HTTP 200 with an app code are checked through
 * refusedUnderHttpOk.
 */
package com.renrinia.gtp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrinia.gtp.activity.ChangePasswordActivity;
import com.renrinia.gtp.activity.GenerateOtpActivity;
import com.renrinia.gtp.activity.SignInActivity;
import com.renrinia.gtp.activity.SubmitOTPActivity;
import com.renrinia.gtp.model.Account;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ForgotPasswordTest extends GtpTestCase {

    /**
     * Opens the OTP request screen the way a sign-in screen would, passing the screen name as the
     * screen_name extra.
     */
    private GenerateOtpActivity forgotPassword(String screenName) {
        return launch(GenerateOtpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GenerateOtpActivity.class).putExtra("screen_name", screenName));
    }

    @Test
    public void anEmptyOrUnregisteredScreenNameIsRefused() {
        GenerateOtpActivity activity = forgotPassword("");
        TextView error = activity.findViewById(R.id.tv_err_screen_name);
        click(activity.findViewById(R.id.btn_next));
        assertEquals("This field is required...", error.getText().toString());
        ((EditText) activity.findViewById(R.id.edt_screen_name)).setText("zed");
        click(activity.findViewById(R.id.btn_next));
        assertEquals("The screen name you requested is not registered in our database.", error.getText().toString());
        // Neither refusal may start the OTP screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anOtpLetsTheUserChooseANewPasswordToSignInWith() throws Exception {
        // The account must exist on the device for the screen name to pass the local check.
        Database.getInstance(RuntimeEnvironment.getApplication()).addAccount("carol");
        // opened from bob's sign-in, the name in the field is the one asked for
        final GenerateOtpActivity generate = forgotPassword("bob");
        ((EditText) generate.findViewById(R.id.edt_screen_name)).setText("carol");
        click(generate.findViewById(R.id.btn_next));
        // peekNextStartedActivity leaves the intent in place, so launchNext below can still
        // consume it.
        waitUntil(() -> shadowOf(generate).peekNextStartedActivity() != null);
        Intent otpIntent = shadowOf(generate).peekNextStartedActivity();
        assertEquals("carol", otpIntent.getStringExtra("screen_name"));
        long countdown = otpIntent.getLongExtra("otp_expiry", 0);
        // Any countdown above 100,000 and at most 120,000 is accepted.
        assertTrue(countdown > 100_000 && countdown <= 120_000);

        final SubmitOTPActivity submit = (SubmitOTPActivity) launchNext(generate);
        EditText otp = submit.findViewById(R.id.edt_OTP);
        Button btnSubmit = submit.findViewById(R.id.btn_submit);
        otp.setText("12345");
        // Five digits keep Submit disabled; the six-digit value below enables it.
        assertFalse(btnSubmit.isEnabled());
        // After 5 s on the looper's clock, the expiry timer must still read under two minutes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        String timer = text(submit, R.id.otp_expiry_timer).trim();
        assertTrue(timer, timer.startsWith("01:") || timer.startsWith("00:"));

        // server() is the stub server started in this JVM; otpOf gives the code it issued for this
        // screen name.
        String right = server().otpOf("carol");
        // Picks a six-digit code that cannot be the right one: if the right code is 000000 it
        // sends 111111, otherwise 000000.
        otp.setText(right.equals("000000") ? "111111" : "000000");
        assertTrue(btnSubmit.isEnabled());
        click(btnSubmit);
        waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));

        otp.setText(right);
        click(btnSubmit);
        // A wrong OTP starts nothing, so a started activity here means the right code was
        // accepted.
        waitUntil(() -> shadowOf(submit).peekNextStartedActivity() != null);
        final ChangePasswordActivity change = (ChangePasswordActivity) launchNext(submit);
        ((EditText) change.findViewById(R.id.edt_new_password)).setText("newSecret1");
        ((EditText) change.findViewById(R.id.edt_con_password)).setText("newSecret1");
        click(change.findViewById(R.id.btn_done));
        // The alert is shown only after the change-password request is answered, so this waits
        // until it is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // the Database keeps the new password (PreferenceHelper has no user name before sign-in)
        com.renrinia.gtp.helper.PreferenceHelper.getInstance(change).setUsername("carol");
        assertEquals("newSecret1", Database.getInstance(change).getPassword(change, "carol"));
        // Clearing the user name again puts PreferenceHelper back to its state before sign-in for
        // the steps that follow.
        com.renrinia.gtp.helper.PreferenceHelper.getInstance(change).setUsername("");
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // The account added at the start of this test is the one expected first in the list.
        Account account = Database.getInstance(change).getAllAccounts().get(0);
        final SignInActivity signIn = launch(SignInActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class).putExtra("account", account));
        ((EditText) signIn.findViewById(R.id.etPassword)).setText("newSecret1");
        click(signIn.findViewById(R.id.btnSignIn));
        waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        // Signing in with the new password must reach MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusalsUnderHttpOkAreShown() throws Exception {
        Database.getInstance(RuntimeEnvironment.getApplication()).addAccount("carol");
        GenerateOtpActivity generate = forgotPassword("carol");
        // refusedUnderHttpOk points the app at a local server that answers HTTP 200 with appCode
        // 1001, taps the button, returns the alert text, then points the app back at the shared
        // server.
        assertEquals("Too many attempts.", refusedUnderHttpOk(generate.findViewById(R.id.btn_next), "Too many attempts."));
        // The refused request must not open the OTP screen.
        assertEquals(null, shadowOf(generate).getNextStartedActivity());

        Activity change = launch(ChangePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class).putExtra("screen_name", "carol"));
        ((EditText) change.findViewById(R.id.edt_new_password)).setText("newSecret1");
        ((EditText) change.findViewById(R.id.edt_con_password)).setText("newSecret1");
        // The earlier refusal alert is still the latest dialog; appAlertMessage could read its
        // text at once, so it is closed first.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("Password rules changed.", refusedUnderHttpOk(change.findViewById(R.id.btn_done), "Password rules changed."));
    }

    @Test
    public void differentPasswordsKeepDoneDisabled() {
        Activity change = launch(ChangePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class).putExtra("screen_name", "carol"));
        ((EditText) change.findViewById(R.id.edt_new_password)).setText("one");
        ((EditText) change.findViewById(R.id.edt_con_password)).setText("two");
        // The two fields differ, so Done stays disabled and no request can be sent.
        assertFalse(change.findViewById(R.id.btn_done).isEnabled());
    }
}
