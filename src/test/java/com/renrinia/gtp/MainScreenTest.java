/*
 * Covers MainActivity's navigation and session handling: the price chart as the first section,
 * each drawer item's fragment and toolbar title, sign-out, and the notification entry extra. It
 * also covers the session PIN asked for when the activity comes back from the background. Sign-out
 * and a cancelled PIN both set isLoggedIn to false and start AccountListActivity.
 */
package com.renrinia.gtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.renrinia.gtp.activity.AccountListActivity;
import com.renrinia.gtp.fragment.AboutUs;
import com.renrinia.gtp.fragment.FutureOrder;
import com.renrinia.gtp.fragment.LimitsFragment;
import com.renrinia.gtp.fragment.Notifications;
import com.renrinia.gtp.fragment.PriceChart;
import com.renrinia.gtp.fragment.SpotOrder;
import com.renrinia.gtp.fragment.TnCFragment;
import com.renrinia.gtp.fragment.TradebookFutureOrder;
import com.renrinia.gtp.fragment.TradebookSpotOrder;
import com.renrinia.gtp.fragment.UnfulfilledPO;
import com.renrinia.gtp.helper.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends GtpTestCase {

    @Test
    public void theDrawerOpensEachSectionWithItsTitle() throws Exception {
        signedIn("alice", "alice123");
        MainActivity main = launch(MainActivity.class);
        TextView title = main.findViewById(R.id.custom_toolbar_title);
        assertTrue(currentFragment(main) instanceof PriceChart);
        assertEquals("Price Chart", title.getText().toString());
        waitForRequests();

        NavigationView navigation = main.findViewById(R.id.nav_view);
        // The two arrays are parallel: item i must open fragment i, so a new drawer entry needs a
        // matching class at the same index.
        int[] items = {R.id.nav_spot_order, R.id.nav_future_order, R.id.nav_tradebook_spot, R.id.nav_tradebook_future, R.id.nav_unfulfilled_po,
                R.id.nav_limits, R.id.nav_notifications, R.id.nav_about_us, R.id.nav_tnc};
        Class<?>[] fragments = {SpotOrder.class, FutureOrder.class, TradebookSpotOrder.class, TradebookFutureOrder.class, UnfulfilledPO.class,
                LimitsFragment.class, Notifications.class, AboutUs.class, TnCFragment.class};
        for (int i = 0; i < items.length; i++) {
            main.onNavigationItemSelected(navigation.getMenu().findItem(items[i]));
            assertEquals(fragments[i], currentFragment(main).getClass());
            // The toolbar title must equal the menu item's own title.
            assertEquals(navigation.getMenu().findItem(items[i]).getTitle().toString(), title.getText().toString());
            waitForRequests(); // as a user, who reads each section before the next
        }

        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_sign_out));
        // The default of true means a missing key fails too, so sign-out must write false.
        assertFalse(PreferenceHelper.getInstance(main).getBoolean("isLoggedIn", true));
        assertEquals(AccountListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromANotificationItOpensTheNotifications() {
        signedIn("alice", "alice123");
        MainActivity main = launch(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isNotification", true));
        Fragment fragment = currentFragment(main);
        assertTrue(fragment instanceof Notifications);
        assertEquals("Notifications", text(main, R.id.custom_toolbar_title));
    }

    @Test
    public void backFromTheBackgroundTheSessionPinIsAsked() {
        signedIn("alice", "alice123");
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setSessionPinCode("246810");
        // A controller is built directly, instead of using launch, so the test can drive the
        // lifecycle steps below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        MainActivity main = controller.get();
        // No PIN dialog appears on the first start; it is asked for only after a return.
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag(DialogSessionPinCode.TAG));

        // Pause, stop, restart and resume act as leaving for the background and coming back; idle
        // lets the dialog fragment commit.
        controller.pause().stop().restart().resume();
        idle();
        DialogSessionPinCode dialog = (DialogSessionPinCode) main.getSupportFragmentManager().findFragmentByTag(DialogSessionPinCode.TAG);
        assertNotNull(dialog);
        EditText pin = dialog.getDialog().findViewById(R.id.et_session_pin_code);
        pin.setText("111111");
        click(dialog.getDialog().findViewById(R.id.btn_proceed));
        // A wrong PIN shows a toast and the dialog stays open for another try.
        assertEquals("Session Pin Code Incorrect", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());
        pin.setText("246810");
        click(dialog.getDialog().findViewById(R.id.btn_proceed));
        // The stored PIN is accepted: the dialog fragment is removed and the activity keeps
        // running.
        assertFalse(main.isFinishing());
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag(DialogSessionPinCode.TAG));

        controller.pause().stop().restart().resume();
        idle();
        dialog = (DialogSessionPinCode) main.getSupportFragmentManager().findFragmentByTag(DialogSessionPinCode.TAG);
        // Cancelling finishes the activity, logs out and opens the account list.
        click(dialog.getDialog().findViewById(R.id.btn_cancel));
        assertTrue(main.isFinishing());
        assertFalse(PreferenceHelper.getInstance(main).getBoolean("isLoggedIn", true));
        assertEquals(AccountListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
