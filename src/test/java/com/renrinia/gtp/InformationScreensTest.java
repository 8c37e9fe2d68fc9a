/*
 * Drives the information sections of the main screen against the stub server: limits,
 * notifications, about us, and terms and conditions. Each test signs in, launches MainActivity and
 * opens a drawer section, then waits for the asynchronous load to show. Some tests start a server
 * whose seed data is altered, such as an announcement with no title or no announcements, and stop
 * it in a finally block. One test opens about us while holding the server object's monitor, then
 * steps the main looper one task at a time so it can switch sections right after the page arrives.
 */
package com.renrinia.gtp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrinia.gtp.activity.NotificationDetailsActivity;
import com.renrinia.gtp.fragment.LimitsFragment;
import com.renrinia.gtp.stub.StubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;


public class InformationScreensTest extends GtpTestCase {

    /**
     * The password goes through signedIn, so a wrong one leads to the server's refusal rather than
     * a local failure.
     */
    private MainActivity open(String screenName, String password, int section) {
        signedIn(screenName, password);
        MainActivity main = launch(MainActivity.class);
        openSection(main, section);
        return main;
    }

    @Test
    public void limitsShowTheAccountsLimitsAndWhatAnOrderLeaves() throws Exception {
        final MainActivity main = open("bob", "bob123", R.id.nav_limits);
        waitUntil(() -> main.findViewById(R.id.l1).getVisibility() == View.VISIBLE);
        // Limits are shown with three decimals and a g suffix, and the l1 layout becomes visible
        // only once they have loaded.
        assertEquals("20.000g", text(main, R.id.tv_buy_limit));
        assertEquals("0.500g", text(main, R.id.tv__per_trans_min_buy));
        assertEquals("10.000g", text(main, R.id.tv_per_trans_max_buy));
        assertEquals("20.000g", text(main, R.id.tv_sell_balance));
        double before = Double.parseDouble(text(main, R.id.tv_buy_balance).replace("g", ""));

        // A 2 g buy should lower the buy balance by 2. Reopening the section reloads the limits,
        // and the 0.0005 tolerance absorbs the three-decimal display.
        TradebookTest.buyAsBob("2");
        openSection(main, R.id.nav_limits);
        waitUntil(() -> main.findViewById(R.id.l1).getVisibility() == View.VISIBLE);
        assertEquals(before - 2, Double.parseDouble(text(main, R.id.tv_buy_balance).replace("g", "")), 0.0005);
    }

    @Test
    public void limitsShowTheServersRefusal() throws Exception {
        final MainActivity main = open("alice", "not-her-password", R.id.nav_limits);
        waitUntil(() -> main.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        // The refusal text goes to error_text and the limits layout stays gone.
        assertEquals("Invalid Username or Password", text(main, R.id.error_text));
        assertEquals(View.GONE, main.findViewById(R.id.l1).getVisibility());
    }

    @Test
    public void notificationsListRefreshAndOpen() throws Exception {
        final MainActivity main = open("alice", "alice123", R.id.nav_notifications);
        final RecyclerView list = main.findViewById(R.id.recycler_view);
        // The default seed yields two announcements.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefresh);
        swipe.setRefreshing(true);
        // The refresh listener is read by reflection, so the refresh runs without a swipe gesture.
        // setRefreshing(true) first gives the state a pull would leave, and the wait below ends
        // when the refresh clears it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(2, list.getAdapter().getItemCount());

        // Measuring and laying out binds rows as child views, so getChildAt can return a row to
        // read and click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Trading hours", ((TextView) list.getChildAt(0).findViewById(R.id.tv_noti_title)).getText().toString());
        click(list.getChildAt(0));
        // The click only records the started intent. Launching NotificationDetailsActivity with it
        // checks that the title and body are passed on.
        Activity details = launch(NotificationDetailsActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Trading hours", text(details, R.id.tv_noti_title));
        assertEquals("Trading is open Monday to Friday, 9am to 6pm.", text(details, R.id.tv_noti_body));

        // a refresh whose announcements can't be read leaves no row of the old list
        StubServer broken = startServer(seed -> seed.getJSONArray("announcements").getJSONObject(0).remove("entry_title"));
        try {
            swipe.setRefreshing(true);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            waitUntil(() -> !swipe.isRefreshing());
            // No child rows means the list was emptied, not left showing the previous two.
            assertEquals(0, list.getChildCount());
        } finally {
            broken.stop();
        }
    }

    @Test
    public void noAnnouncementsShowNoNotifications() throws Exception {
        StubServer empty = startServer(seed -> seed.put("announcements", new JSONArray()));
        try {
            final MainActivity main = open("alice", "alice123", R.id.nav_notifications);
            waitUntil(() -> main.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
            assertEquals("No Notifications..", text(main, R.id.error_text));
            // With an empty announcements array the message is shown and the list is gone.
            assertEquals(View.GONE, main.findViewById(R.id.recycler_view).getVisibility());
        } finally {
            empty.stop();
        }
    }

    @Test
    public void aboutUsShowsTheArticleAndOpensTheMap() throws Exception {
        final MainActivity main = open("alice", "alice123", R.id.nav_about_us);
        waitUntil(() -> text(main, R.id.tv_company_desc).contains("Northwind Bullion buys and sells"));
        click(main.findViewById(R.id.tv_view_larger_map));
        // The map link starts ACTION_VIEW aimed at the maps package with a geo: URI.
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        assertTrue(map.getData().toString().startsWith("geo:3.048536,101.584253"));
        // the static map: two markers, each its own parameter, and the size of the view
        String url = ShadowLog.getLogsForTag("url ").get(0).msg;
        assertTrue(url, url.contains("|3.048536,101.584253&markers=color:"));
        assertEquals(url.indexOf("&size="), url.lastIndexOf("&size="));
    }

    @Test
    public void leavingAboutUsAsItsPageArrivesIsSafe() throws Exception {
        signedIn("alice", "alice123");
        MainActivity main = launch(MainActivity.class);
        waitForRequests();
        synchronized (server()) {
            openSection(main, R.id.nav_about_us);
        }
        // the page is shown and its map load waits for the next turn; another section opens first
        long deadline = System.currentTimeMillis() + 10_000;
        // Runs main-looper tasks one at a time until the description appears or 10 s pass, so
        // control stops just after the page is shown.
        while (text(main, R.id.tv_company_desc).isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).runOneTask();
        }
        // Switches sections at that point. The test passes if LimitsFragment is current once
        // pending transactions and requests are done.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_limits));
        main.getSupportFragmentManager().executePendingTransactions();
        waitForRequests();
        assertTrue(currentFragment(main) instanceof LimitsFragment);
    }

    @Test
    public void termsAndConditionsFromTheMainScreen() throws Exception {
        final MainActivity main = open("alice", "alice123", R.id.nav_tnc);
        final WebView webView = main.findViewById(R.id.wv);
        // The terms arrive through loadDataWithBaseURL, so the test waits until the WebView shadow
        // records a call before checking the text and the hidden progress view.
        waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Orders are binding once confirmed."));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
    }
}
