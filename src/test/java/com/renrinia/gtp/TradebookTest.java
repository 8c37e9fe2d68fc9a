/*
 * Checks the spot trade book and its filter screen. Bob's orders are first placed straight against
 * the server at a live price. The book then lists them, opens an order's details, and narrows the
 * list by status and date through the filter screen's result. The filter screen is also started on
 * its own with given criteria, to check that it restores them, refuses an end date before the
 * start, and returns the chosen statuses and dates. The static helpers share one round trip: tap
 * the icon, take the started intent, and feed a result back.
 */
package com.renrinia.gtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinia.gtp.activity.OrderDetailsActivity;
import com.renrinia.gtp.activity.TradebookFutureOrderFilterActivity;
import com.renrinia.gtp.model.OrderModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

public class TradebookTest extends GtpTestCase {

    /**
     * EventBus subscriber that keeps the gp_uuid of the latest price tick. The field is volatile,
     * so a value written on the posting thread is seen by the thread polling in waitUntil.
     */
    public static class LatestTick {
        volatile String priceId;

        @Subscribe
        public void onTick(LivePriceSocketService.IntIXMessageObj tick) throws Exception {
            // getString throws when the message has no gp_uuid, and in that case priceId stays
            // unchanged.
            priceId = new JSONObject(tick.msg).getString("gp_uuid");
        }
    }

    /** Buys weight grams for bob at the live price, as the spot order screens do. */
    static void buyAsBob(String weight) throws Exception {
        // The subscriber is unregistered once the first price id arrives, so the id sent with the
        // order no longer changes under it.
        LatestTick latest = new LatestTick();
        EventBus.getDefault().register(latest);
        // Starts the live price service directly, with flags 0 and start id 1, so that ticks flow
        // without any screen.
        Robolectric.buildService(LivePriceSocketService.class).create().startCommand(0, 1);
        waitUntil(() -> latest.priceId != null);
        EventBus.getDefault().unregister(latest);
        HttpURLConnection connection = (HttpURLConnection) new URL(Api.getInstance().purchaseConfirm).openConnection();
        // Writing to the connection's output turns this request into a POST.
        connection.setDoOutput(true);
        // Basic authentication uses the Base64 of "bob:bob123", so the order is booked for bob
        // without his signing in to the app.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("bob:bob123".getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = connection.getOutputStream()) {
            // The order is booked by weight at the tick's price_id; total_amount is sent as 0.
            out.write(("prod_id=1&uom=g&total_weight=" + weight + "&total_amount=0&bookmethod=weight&price_id=" + latest.priceId).getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the status, so the order exists before
        // the book is opened.
        assertEquals(200, connection.getResponseCode());
    }

    /** Taps the book's filter icon and hands back the criteria that the filter screen's Apply returns. */
    static void applyFilter(MainActivity main, String status, String startDate, String endDate) {
        click(main.findViewById(R.id.ico_filter));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("status", status).putExtra("startDate", startDate).putExtra("endDate", endDate));
    }

    /** Taps the book's filter icon and closes the filter screen with X. */
    static void closeFilter(MainActivity main) {
        click(main.findViewById(R.id.ico_filter));
        // A cancelled result with no data, as the filter screen gives when it is closed with X.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
    }

    @Test
    public void theSpotBookListsFiltersAndOpensOrders() throws Exception {
        buyAsBob("1");
        buyAsBob("1.5");
        signedIn("bob", "bob123");
        final MainActivity main = launch(MainActivity.class);
        openSection(main, R.id.nav_tradebook_spot);
        final RecyclerView list = main.findViewById(R.id.recycler_view);
        // At least two orders, not exactly two, because bob may already have orders on the server.
        waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        // The unfiltered count is kept so that later filters can be checked against it.
        int orders = list.getAdapter().getItemCount();

        // The RecyclerView creates its row views only when measured and laid out. Without this
        // step getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        click(list.getChildAt(0));
        Intent details = shadowOf(main).getNextStartedActivity();
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(details.getBooleanExtra("isFutureOrder", true));
        OrderModel newest = (OrderModel) details.getSerializableExtra("spotOrder");
        // The first row is the newest order, which is the 1.5-gram buy made second.
        assertEquals("1.500", newest.getXauWeight());
        Activity detailsScreen = launch(OrderDetailsActivity.class, details);
        assertEquals("Spot Order Details", text(detailsScreen, R.id.custom_toolbar_title));
        assertEquals("Matched", text(detailsScreen, R.id.tv_status));

        ImageView filterIcon = main.findViewById(R.id.ico_filter);
        click(filterIcon);
        Intent filterIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(TradebookFutureOrderFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Statuses carry a leading space, as the filter screen writes them. No order is queued, so
        // the list empties, and the icon switches to its marked drawable while a filter is set.
        shadowOf(main).receiveResult(filterIntent, Activity.RESULT_OK,
                new Intent().putExtra("status", " Queued").putExtra("startDate", "").putExtra("endDate", ""));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(R.drawable.btn_filter_notification, shadowOf(filterIcon.getDrawable()).getCreatedFromResId());

        // Every order here was bought today and matched, so a Matched filter for today brings back
        // the full count.
        applyFilter(main, " Matched", today, today);
        assertEquals(orders, list.getAdapter().getItemCount());

        // An empty status with a January 2001 range leaves nothing, so dates filter on their own.
        applyFilter(main, "", "2001-01-01", "2001-01-31");
        assertEquals(0, list.getAdapter().getItemCount());

        // closing the filter screen without Apply forgets the criteria
        closeFilter(main);
        assertEquals(R.drawable.btn_filter, shadowOf(filterIcon.getDrawable()).getCreatedFromResId());
        assertEquals(orders, list.getAdapter().getItemCount());
        click(filterIcon);
        // Reopening the filter passes an empty status, which shows that the criteria were cleared.
        assertEquals("", shadowOf(main).getNextStartedActivity().getStringExtra("status"));
    }

    @Test
    public void theFilterScreenReturnsStatusesAndRefusesAnEndBeforeTheStart() {
        // The start date falls after the end date, so Apply must refuse.
        Activity filter = launch(TradebookFutureOrderFilterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradebookFutureOrderFilterActivity.class)
                        .putExtra("status", "Queued").putExtra("startDate", "2026-03-10").putExtra("endDate", "2026-03-01"));
        // The restored status "Queued" ticks the Queued box only.
        assertTrue(((CheckBox) filter.findViewById(R.id.cb_queued)).isChecked());
        assertFalse(((CheckBox) filter.findViewById(R.id.cb_matched)).isChecked());
        click(filter.findViewById(R.id.btn_apply));
        assertEquals("End date must be after start date", ShadowToast.getTextOfLatestToast());
        // After the refusal the screen stays open, so the dates can be corrected.
        assertFalse(filter.isFinishing());

        ((TextView) filter.findViewById(R.id.tv_end_date)).setText("");
        ((CheckBox) filter.findViewById(R.id.cb_matched)).setChecked(true);
        click(filter.findViewById(R.id.btn_apply));
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        // Each ticked status is preceded by a space, so Matched plus Queued gives " Matched
        // Queued".
        assertEquals(" Matched Queued", result.getStringExtra("status"));
        assertEquals("2026-03-10", result.getStringExtra("startDate"));
        // A cleared end date is returned as an empty string, with no check against the start.
        assertEquals("", result.getStringExtra("endDate"));

        // a start picked on the restored end's day is accepted
        Activity sameDay = launch(TradebookFutureOrderFilterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradebookFutureOrderFilterActivity.class)
                        .putExtra("status", "").putExtra("startDate", "").putExtra("endDate", "2026-03-01"));
        // Month 2 yields 2026-03-01, as the returned startDate shows, so months here count from 0.
        pickDate(sameDay, R.id.tv_start_date, 2026, 2, 1);
        click(sameDay.findViewById(R.id.btn_apply));
        // A start on the same day as the end is accepted.
        assertEquals(Activity.RESULT_OK, shadowOf(sameDay).getResultCode());
        assertEquals("2026-03-01", shadowOf(sameDay).getResultIntent().getStringExtra("startDate"));
    }
}
