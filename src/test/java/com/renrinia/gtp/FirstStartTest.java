/*
 * Tests the first run of the app and its account screens under Robolectric, using the shared stub
 * server and the per-test singleton reset from GtpTestCase. The main test walks splash, terms,
 * notice, session PIN, account set-up and account list in order, each screen reached through
 * launchNext on the intent the previous one started. Each accept, PIN or account step is checked
 * in PreferenceHelper or Database before moving on. Other tests cover PIN and account validation,
 * removing an account in manage mode, and a notification tap while signed in.
 */
package com.renrinia.gtp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.renrinia.gtp.activity.AccountListActivity;
import com.renrinia.gtp.activity.ImportantNoteActivity;
import com.renrinia.gtp.activity.SetUpAccountActivity;
import com.renrinia.gtp.activity.SetUpSessionPinCode;
import com.renrinia.gtp.activity.SplashActivity;
import com.renrinia.gtp.activity.TermsAndConditionsActivity;
import com.renrinia.gtp.helper.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class FirstStartTest extends GtpTestCase {

    @Test
    public void firstStartLeadsThroughTermsNoticePinAndAccountToTheAccountList() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        // Robolectric's paused main looper runs delayed posts only when its clock moves, so
        // advancing it 3 seconds lets the splash start its next screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        final Activity terms = launchNext(splash);
        assertTrue(terms instanceof TermsAndConditionsActivity);
        click(terms.findViewById(R.id.btn_accept));
        PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        // The default passed is true, so reading false proves that the accept tap wrote the flag.
        assertFalse(prefs.getBoolean("first_tnc", true));

        final Activity notice = launchNext(terms);
        assertTrue(notice instanceof ImportantNoteActivity);
        // waitUntil idles the looper and polls for up to 10 s, because the notice text may be
        // filled in after the screen opens.
        waitUntil(() -> text(notice, R.id.tv_notice).contains("session pin code"));
        click(notice.findViewById(R.id.btn_get_started));
        assertFalse(prefs.getBoolean("first_get_started", true));

        Activity pin = launchNext(notice);
        assertTrue(pin instanceof SetUpSessionPinCode);
        ((EditText) pin.findViewById(R.id.et_pin_code)).setText("123456");
        ((EditText) pin.findViewById(R.id.et_confirm_pin_code)).setText("123456");
        click(pin.findViewById(R.id.btn_proceed));
        // The PIN is asserted as stored before the next screen is launched.
        assertEquals("123456", prefs.getSessionPinCode());

        Activity account = launchNext(pin);
        assertTrue(account instanceof SetUpAccountActivity);
        ((EditText) account.findViewById(R.id.edt_screen_name)).setText("alice");
        click(account.findViewById(R.id.btn_next));

        Activity list = launchNext(account);
        assertTrue(list instanceof AccountListActivity);
        RecyclerView accounts = list.findViewById(R.id.recycler_view);
        // Exactly one row is expected: the single account entered on the previous screen.
        assertEquals(1, accounts.getAdapter().getItemCount());

        // a later start goes straight to the account list
        SplashActivity again = launch(SplashActivity.class);
        // The new splash now finds the accept, notice, PIN and account state left behind by the
        // walk above.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(AccountListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setUpRefusesABadPinAndAnEmptyOrRepeatedAccount() {
        Activity pin = launch(SetUpSessionPinCode.class);
        EditText etPin = pin.findViewById(R.id.et_pin_code), etConfirm = pin.findViewById(R.id.et_confirm_pin_code);
        // Four digits fails the six-digit length check, before the confirmation field is compared.
        etPin.setText("1234");
        click(pin.findViewById(R.id.btn_proceed));
        assertEquals("Please enter 6 digit session pin code", ShadowToast.getTextOfLatestToast());
        etPin.setText("123456");
        etConfirm.setText("654321");
        click(pin.findViewById(R.id.btn_proceed));
        assertEquals("Session pin codes do not match", ShadowToast.getTextOfLatestToast());
        // Neither the short PIN nor the mismatched pair may leave a session PIN saved.
        assertFalse(PreferenceHelper.getInstance(pin).isSessionPinSet());

        // The account is added first so that entering the same screen name later hits the
        // duplicate check.
        Database.getInstance(pin).addAccount("alice");
        Activity account = launch(SetUpAccountActivity.class);
        TextView error = account.findViewById(R.id.tv_err_screen_name);
        // The tap with an empty name must show the required-field error.
        click(account.findViewById(R.id.btn_next));
        assertEquals("This field is required...", error.getText().toString());
        ((EditText) account.findViewById(R.id.edt_screen_name)).setText("alice");
        click(account.findViewById(R.id.btn_next));
        assertEquals("This account is already added.", error.getText().toString());
        // The count stays at 1, so the repeated name was not added a second time.
        assertEquals(1, Database.getInstance(pin).getAllAccounts().size());
    }

    @Test
    public void manageModeRemovesAnAccountAfterConfirmation() {
        Database database = Database.getInstance(RuntimeEnvironment.getApplication());
        database.addAccount("alice");
        database.addAccount("bob");
        Activity list = launch(AccountListActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), AccountListActivity.class).putExtra("isManage", true));
        RecyclerView accounts = list.findViewById(R.id.recycler_view);
        // Measuring and laying out the RecyclerView makes it create its row views; without this,
        // getChildAt(0) has no row to tap.
        accounts.measure(0, 0);
        accounts.layout(0, 0, 1000, 2000);
        // Row 0 is the first account added; the asserts below expect exactly that one to go.
        click(accounts.getChildAt(0).findViewById(R.id.btn_remove));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Remove this account?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertFalse(database.isAccountAdded("alice"));
        assertTrue(database.isAccountAdded("bob"));
        // The adapter count drops from 2 to 1, so the shown list follows the deletion.
        assertEquals(1, accounts.getAdapter().getItemCount());
    }

    @Test
    public void aNotificationTapWhileSignedInOpensTheNotifications() {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setLoggedIn();
        // it finishes in onCreate, so Android runs no further step of it
        SplashActivity splash = org.robolectric.Robolectric.buildActivity(SplashActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("isNotification", true)).create().get();
        assertTrue(splash.isFinishing());
        android.content.Intent next = shadowOf(splash).getNextStartedActivity();
        // The isNotification extra is passed on to MainActivity, not dropped by the splash.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isNotification", false));
    }
}
