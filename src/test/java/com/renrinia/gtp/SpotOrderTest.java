/*
 * Places spot gold orders through the main screen's spot-order section. A helper fills the form by
 * weight and moves on to the confirmation fragment. From there, one test confirms against a live
 * price and checks the finished order. The other checks refusals and leaving the screen while a
 * request is still under way.
 */
package com.renrinia.gtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrinia.gtp.fragment.SpotOrderComplete;
import com.renrinia.gtp.fragment.SpotOrderConfirmation;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SpotOrderTest extends GtpTestCase {

    /** The spot order form filled in and sent on to its confirmation. */
    private MainActivity spotOrder(boolean isSell, String weight) throws Exception {
        signedIn("alice", "alice123");
        final MainActivity main = launch(MainActivity.class);
        openSection(main, R.id.nav_spot_order);
        // The product spinner gets its adapter only once the products have arrived, and the form
        // is filled only after that.
        waitUntil(() -> ((Spinner) main.findViewById(R.id.sp_product)).getAdapter() != null);
        click(main.findViewById(isSell ? R.id.rb_sell : R.id.rb_buy));
        click(main.findViewById(R.id.rb_by_weight));
        ((EditText) main.findViewById(R.id.et_value)).setText(weight);
        click(main.findViewById(R.id.btn_next));
        assertTrue(currentFragment(main) instanceof SpotOrderConfirmation);
        return main;
    }

    @Test
    public void aBuyIsPlacedAtTheLivePrice() throws Exception {
        final MainActivity main = spotOrder(false, "2");
        // The weight is shown with three decimals and a "g" unit, so an entry of "2" appears as
        // 2.000g.
        assertEquals("2.000g", text(main, R.id.tv_product_value));
        assertEquals("0.500", text(main, R.id.tv_refining_fee));
        click(main.findViewById(R.id.btn_confirm));
        // With no live price shown yet, the first confirm only gives this toast and the order is
        // not placed.
        assertEquals("Fetching information...", ShadowToast.getTextOfLatestToast());

        // Runs the services the screen started. The test then waits until product_price shows a
        // price in the form "RM 123.456".
        runStartedServices();
        final TextView price = main.findViewById(R.id.product_price);
        waitUntil(() -> price.getText().toString().matches("RM \\d+\\.\\d{3}"));
        click(main.findViewById(R.id.btn_confirm));
        waitUntil(() -> currentFragment(main) instanceof SpotOrderComplete);
        assertEquals("2.000", text(main, R.id.tv_xau_weight));
        assertEquals(main.getString(R.string.final_ace_buy_complete), text(main, R.id.tv_buy_sell_complete));
        // Thousands separators and the "RM " prefix are stripped before parsing. For example, a
        // price of 300.125 should give a total near 600.250. The 0.011 margin allows for the
        // rounding of the two shown figures.
        double finalPrice = Double.parseDouble(text(main, R.id.tv_buy_sell_complete_price).replace(",", ""));
        double total = Double.parseDouble(text(main, R.id.tv_total_est_val).replace("RM ", "").replace(",", ""));
        assertEquals(finalPrice * 2, total, 0.011);

        click(main.findViewById(R.id.btn_ok));
        // OK leaves the order by starting MainActivity again.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusalsAreShownAndLeavingWhileSendingIsSafe() throws Exception {
        // A sell of 45 grams, which is above the 40-gram limit named in the expected alert.
        final MainActivity main = spotOrder(true, "45");
        runStartedServices();
        final TextView price = main.findViewById(R.id.product_price);
        waitUntil(() -> price.getText().toString().startsWith("RM "));
        click(main.findViewById(R.id.btn_confirm));
        assertEquals("Each sell must be between 1.000g and 40.000g.", appAlertMessage());
        // After the refusal the confirmation stays open, so the order can be sent again.
        assertTrue(currentFragment(main) instanceof SpotOrderConfirmation);

        // a refusal under HTTP 200, and going back before the answer
        ShadowDialog.getLatestDialog().dismiss();
        // The helper returns the text the app shows for a refusal sent with HTTP 200. That text is
        // expected to be the server's message unchanged.
        assertEquals("Selling is suspended.", refusedUnderHttpOk(main.findViewById(R.id.btn_confirm), "Selling is suspended."));
        assertTrue(currentFragment(main) instanceof SpotOrderConfirmation);
        ShadowDialog.getLatestDialog().dismiss();
        leaveBeforeTheAnswer(main, R.id.btn_confirm);
        // Leaving before the answer must not bring the confirmation back when the answer arrives.
        assertFalse(currentFragment(main) instanceof SpotOrderConfirmation);
    }
}
