/*
 * Tests the future-order flow on MainActivity: filling the form, the confirmation figures, placing
 * the order, and how it appears in the future-order tradebook. fillAndVerify drives the form up to
 * the confirmation fragment; each test then confirms, is refused, or leaves while the request is
 * still being sent. Fragments are checked through currentFragment, which idles the main looper
 * first. The order list is read by reflection to check each order's status.
 */
package com.renrinia.gtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.renrinia.gtp.fragment.FutureOrder;
import com.renrinia.gtp.fragment.FutureOrderComplete;
import com.renrinia.gtp.fragment.FutureOrderConfirmation;
import com.renrinia.gtp.fragment.TradebookFutureOrder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FutureOrderTest extends GtpTestCase {

    /**
     * A bid fills the et_ace_sell price field and an ask fills et_ace_buy. The method waits for
     * the product spinner's adapter, because the form can be submitted only after the product list
     * is loaded.
     */
    private void fillAndVerify(final MainActivity main, boolean isBid, String weight, String price) throws Exception {
        openSection(main, R.id.nav_future_order);
        waitUntil(() -> ((Spinner) main.findViewById(R.id.sp_product)).getAdapter() != null);
        click(main.findViewById(isBid ? R.id.rb_bid : R.id.rb_ask));
        ((EditText) main.findViewById(R.id.et_xau_weight)).setText(weight);
        ((EditText) main.findViewById(isBid ? R.id.et_ace_sell : R.id.et_ace_buy)).setText(price);
        click(main.findViewById(R.id.btn_next));
        waitUntil(() -> currentFragment(main) instanceof FutureOrderConfirmation);
    }

    @Test
    public void anAskIsVerifiedPlacedAndMatchedByALiveTick() throws Exception {
        // signedIn stores the account and password and marks the user logged in, so MainActivity
        // opens without the sign-in screen.
        signedIn("alice", "alice123");
        final MainActivity main = launch(MainActivity.class);
        fillAndVerify(main, false, "1", "100000");
        assertEquals("1.000", text(main, R.id.tv_xau_weight));
        assertEquals("0.500", text(main, R.id.tv_fee));
        // For weight 1 at 100000, the final price 100000.500 is the price plus the 0.500 fee; the
        // total shows it with two decimals.
        assertEquals("100000.000", text(main, R.id.tv_ace_buy_matching_price));
        assertEquals("100000.500", text(main, R.id.tv_final_buy_price));
        assertEquals("RM 100000.50", text(main, R.id.tv_total_est_val));

        click(main.findViewById(R.id.btn_confirm));
        waitUntil(() -> currentFragment(main) instanceof FutureOrderComplete);
        assertEquals("Future Order Complete", text(main, R.id.custom_toolbar_title));
        // The completion screen shows the same final price with three decimals.
        assertEquals("RM 100000.500", text(main, R.id.tv_final_buy_price));
        SharedPreferences form = main.getPreferences(Context.MODE_PRIVATE);
        // Reading with a null default shows the key was written as an empty string, not left
        // absent.
        assertEquals("", form.getString("xau_weight", null));
        assertEquals("", form.getString("ace_buy", null));
        click(main.findViewById(R.id.btn_ok));
        // OK leaves a single fragment: the form, with its fields cleared.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        assertEquals("Future Order", text(main, R.id.custom_toolbar_title));
        assertEquals("", ((EditText) main.findViewById(R.id.et_xau_weight)).getText().toString());

        // a bid far above the market stays queued
        fillAndVerify(main, true, "1", "100000");
        // For the bid, the final price is 0.3 below the entered 100000.
        assertEquals("99999.700", text(main, R.id.tv_final_buy_price));
        click(main.findViewById(R.id.btn_confirm));
        waitUntil(() -> currentFragment(main) instanceof FutureOrderComplete);

        // the stub server matches queued orders on its ticks (every second)
        Thread.sleep(1500);
        openSection(main, R.id.nav_tradebook_future);
        final RecyclerView list = main.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        TradebookFutureOrder book = (TradebookFutureOrder) currentFragment(main);
        // The order list is private, so ReflectionHelpers reads it; the queued bid is expected at
        // index 0 and the matched ask at index 1.
        assertEquals("Queued", ((java.util.List<com.renrinia.gtp.model.OrderModel>) org.robolectric.util.ReflectionHelpers.getField(book, "futureOrderLists")).get(0).getOrderStatus());
        assertEquals("Matched", ((java.util.List<com.renrinia.gtp.model.OrderModel>) org.robolectric.util.ReflectionHelpers.getField(book, "futureOrderLists")).get(1).getOrderStatus());

        // a filter closed with X shows the whole book again
        int orders = list.getAdapter().getItemCount();
        TradebookTest.applyFilter(main, " Queued", "", "");
        // Filtering by Queued must drop the matched order, so the count shrinks.
        assertTrue(list.getAdapter().getItemCount() < orders);
        TradebookTest.closeFilter(main);
        assertEquals(orders, list.getAdapter().getItemCount());
    }

    @Test
    public void aRefusalUnderHttpOkIsShownAndLeavingWhileSendingIsSafe() throws Exception {
        signedIn("alice", "alice123");
        final MainActivity main = launch(MainActivity.class);
        fillAndVerify(main, false, "1", "100000");
        assertEquals("Buying is suspended.", refusedUnderHttpOk(main.findViewById(R.id.btn_confirm), "Buying is suspended."));
        // After the refusal the app stays on the confirmation screen, so the order can be sent
        // again.
        assertTrue(currentFragment(main) instanceof FutureOrderConfirmation);
        // The refusal alert is closed so that the progress dialog of the next tap is the latest
        // dialog that leaveBeforeTheAnswer cancels.
        ShadowDialog.getLatestDialog().dismiss();

        // The tap, the cancel and the back press all happen while the stub server's monitor is
        // held, so the answer arrives only after the screen is left.
        leaveBeforeTheAnswer(main, R.id.btn_confirm);
        assertTrue(currentFragment(main) instanceof FutureOrder);
    }

    @Test
    public void theFormKeepsItsFieldsAndAsksForValueOrWeight() throws Exception {
        signedIn("alice", "alice123");
        final MainActivity main = launch(MainActivity.class);
        openSection(main, R.id.nav_future_order);
        waitUntil(() -> ((Spinner) main.findViewById(R.id.sp_product)).getAdapter() != null);
        ((EditText) main.findViewById(R.id.et_value_rm)).setText("500");
        ((EditText) main.findViewById(R.id.et_xau_weight)).setText("2");
        ((EditText) main.findViewById(R.id.et_ace_buy)).setText("240.5");
        click(main.findViewById(R.id.btn_next));
        // Filling both value and weight is refused with a snackbar before any request is sent.
        assertEquals("Please enter either the value or the weight", text(main, R.id.snackbar_text));

        openSection(main, R.id.nav_limits);
        openSection(main, R.id.nav_future_order);
        // After switching to another section and back, the form shows the values entered before.
        assertEquals("500", ((EditText) main.findViewById(R.id.et_value_rm)).getText().toString());
        assertEquals("240.5", ((EditText) main.findViewById(R.id.et_ace_buy)).getText().toString());
        // In ask mode the bid price field stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.et_ace_sell).getVisibility());
    }
}
