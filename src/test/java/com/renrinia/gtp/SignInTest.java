/*
 * Drives the sign-in screen under Robolectric. A helper stores an account, opens SignInActivity
 * for it with a password typed in, and taps sign-in. Each test then checks where that leads: the
 * main screen, an alert, a snackbar, or the fingerprint dialog. The checks on the saved password
 * and on the isLoggedIn preference read state that the app keeps beyond one screen, through
 * Database and PreferenceHelper.
 */
package com.renrinia.gtp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.renrinia.gtp.activity.SignInActivity;
import com.renrinia.gtp.helper.PreferenceHelper;
import com.renrinia.gtp.model.Account;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class SignInTest extends GtpTestCase {

    /**
     * Takes the first stored account, which is the one just added only while no other account is
     * stored, and hands that Account to the screen as the "account" extra. The password is set
     * before the tap, so the tap sends the typed text.
     */
    private SignInActivity signIn(String screenName, String password) {
        Database.getInstance(RuntimeEnvironment.getApplication()).addAccount(screenName);
        Account account = Database.getInstance(RuntimeEnvironment.getApplication()).getAllAccounts().get(0);
        SignInActivity activity = launch(SignInActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class).putExtra("account", account));
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        click(activity.findViewById(R.id.btnSignIn));
        return activity;
    }

    @Test
    public void theRightPasswordOpensTheMainScreen() throws Exception {
        final SignInActivity activity = signIn("alice", "alice123");
        // The start of MainActivity comes later than the tap, so the test polls for it. peek
        // leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A successful sign-in leaves the typed password stored for alice.
        assertEquals("alice123", Database.getInstance(activity).getPassword(activity, "alice"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndAnEmptyOneAsked() throws Exception {
        final SignInActivity activity = signIn("alice", "wrong");
        // A wrong password ends in the app's alert, and no screen is started after it.
        assertEquals("Invalid Username or Password", appAlertMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.etPassword)).setText("");
        // An empty field is answered by a snackbar rather than by the alert.
        click(activity.findViewById(R.id.btnSignIn));
        TextView snack = activity.findViewById(R.id.snackbar_text);
        assertEquals("Please enter password to proceed", snack.getText().toString());
    }

    @Test
    public void aRefusalAnsweredAsSuccessIsShown() throws Exception {
        // Every request now gets this body, which carries a refusal code and message in an
        // otherwise normal-looking answer. The test expects the message to reach the alert as it
        // stands.
        HttpServer refusing = answerAllWith("{\"ResponseData\":[{\"Details\":{\"appCode\":\"1003\",\"appCodeMessage\":\"Too many attempts.\"}}]}");
        try {
            SignInActivity activity = signIn("alice", "alice123");
            assertEquals("Too many attempts.", appAlertMessage());
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        } finally {
            // Stopping with a delay of 0 closes the server at once, so later tests no longer get
            // the refusal.
            refusing.stop(0);
        }
    }

    @Test
    public void quickSignInFromTheMainMenuOpensTheFingerprintPath() {
        signedIn("alice", "alice123");
        MainActivity main = launch(MainActivity.class);
        MenuItem quickSignIn = new RoboMenuItem(R.id.action_quick_sign_in);
        // The menu item is a RoboMenuItem passed straight to the handler, so no real menu is
        // inflated.
        main.onOptionsItemSelected(quickSignIn);
        assertTrue(Database.getInstance(main).isQuickSignInEnable("alice"));

        // Feature flag, hardware and enrolled fingerprints are all turned on, so that the sign-in
        // screen takes the fingerprint path when it starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager fingerprintManager = (FingerprintManager) RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager shadowFingerprint = Shadow.extract(fingerprintManager);
        shadowFingerprint.setIsHardwareDetected(true);
        shadowFingerprint.setHasEnrolledFingerprints(true);
        Account account = Database.getInstance(main).getAllAccounts().get(0);
        // signed out, as the next start leaves it
        PreferenceHelper.getInstance(main).edit().putBoolean("isLoggedIn", false).apply();
        SignInActivity signIn = launch(SignInActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class).putExtra("account", account));
        // No button is tapped here: opening the screen for an account with quick sign-in enabled
        // is enough to show this dialog.
        Dialog fingerprint = ShadowDialog.getLatestDialog();
        assertNotNull(fingerprint.findViewById(R.id.fingerprint_status));
        assertTrue(fingerprint.isShowing());

        // a recognised finger (the sensor's answer, as no key store runs here) signs in as the password does
        ReflectionHelpers.<FingerPrintHelper.FingerPrintAuthCallback>getField(signIn, "fingerPrintAuthCallback").onAuthSuccess(null);
        // Lets the main looper run everything posted within the next two seconds, which includes
        // the start of MainActivity after the callback.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        // The flag cleared before launch is set again, as after a password sign-in.
        assertTrue(PreferenceHelper.getInstance(main).getBoolean("isLoggedIn", false));
    }
}
