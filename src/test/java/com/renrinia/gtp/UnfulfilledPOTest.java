/*
 * Checks the unfulfilled PO list and its filter screen. The list fragment's data is read through
 * reflection. Each filter round trip runs the real UnfulfillPOFilterActivity from the intent the
 * list started, edits it, applies it, and passes its result back to MainActivity. The main test
 * expects the server to sort and narrow four POs, the filter to reopen showing what was applied,
 * and a row to open its details. The other test checks date validation.
 */
package com.renrinia.gtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.renrinia.gtp.activity.UnfulfillPOFilterActivity;
import com.renrinia.gtp.activity.UnfulfilledPODetailsActivity;
import com.renrinia.gtp.model.Product;
import com.renrinia.gtp.model.UnfulfilledPOModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class UnfulfilledPOTest extends GtpTestCase {

    /**
     * Reads the fragment's private unfulfilledPOLists in the order it is held, so comparing the
     * lists also checks the sort. The field name must match the fragment's code, or the reflection
     * fails.
     */
    private static List<String> poNumbers(Object fragment) {
        List<String> numbers = new ArrayList<>();
        for (UnfulfilledPOModel po : ReflectionHelpers.<List<UnfulfilledPOModel>>getField(fragment, "unfulfilledPOLists")) {
            numbers.add(po.getPoNo());
        }
        return numbers;
    }

    /** Opens the filter screen from the list, lets edit choose, applies it and hands the result back. */
    private Activity filter(MainActivity main, FilterEdit edit) throws Exception {
        click(main.findViewById(R.id.ico_filter));
        Intent request = shadowOf(main).getNextStartedActivity();
        Activity filter = launch(UnfulfillPOFilterActivity.class, request);
        edit.apply(filter);
        click(filter.findViewById(R.id.btn_apply));
        shadowOf(main).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        return filter;
    }

    private interface FilterEdit {
        void apply(Activity filter);
    }

    @Test
    public void theListIsFilteredAndSortedOnTheServerAndTheFilterReopensAsApplied() throws Exception {
        signedIn("alice", "alice123");
        final MainActivity main = launch(MainActivity.class);
        openSection(main, R.id.nav_unfulfilled_po);
        final Object fragment = currentFragment(main);
        final RecyclerView list = main.findViewById(R.id.recycler_view);
        // The product list must also be loaded, since the third filter picks a product from it.
        waitUntil(() -> list.getAdapter().getItemCount() == 4 && !ReflectionHelpers.<List<?>>getField(fragment, "productList").isEmpty());

        // PO qty, high to low
        filter(main, screen -> {
            click(screen.findViewById(R.id.lay_po_qty));
            click(screen.findViewById(R.id.po_qty_type).findViewById(R.id.high_to_low));
        });
        // Sorted by PO quantity from high to low, the four POs come back in this order.
        waitUntil(() -> poNumbers(fragment).equals(java.util.Arrays.asList("PO-1003", "PO-1001", "PO-1002", "PO-1004")));

        // reopened, it shows that sort as it was, and applies it unchanged; now also the B list, 61 - 90 days
        filter(main, screen -> {
            // The chosen high-to-low sort shows as tick2 visible and tick1 hidden.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.po_qty_type).findViewById(R.id.tick2).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.po_qty_type).findViewById(R.id.tick1).getVisibility());
            ((CheckBox) screen.findViewById(R.id.cb_b_list)).setChecked(true);
            ((Spinner) screen.findViewById(R.id.sp_aging)).setSelection(3);
        });
        // The B list at 61 - 90 days, kept in the same sort, leaves one PO.
        waitUntil(() -> poNumbers(fragment).equals(java.util.Collections.singletonList("PO-1003")));

        // a product and the J list; unfulfill qty low to high
        filter(main, screen -> {
            assertTrue(((CheckBox) screen.findViewById(R.id.cb_b_list)).isChecked());
            // The earlier B list choice is still restored, and reset clears it before the new
            // choices are made.
            click(screen.findViewById(R.id.btn_reset));
            RecyclerView products = screen.findViewById(R.id.rv_product_lists);
            // Laid out so that the product rows exist. The second row, at index 1, is the product
            // chosen.
            products.measure(0, 0);
            products.layout(0, 0, 1000, 1000);
            ((CheckBox) products.getChildAt(1).findViewById(R.id.product_name)).setChecked(true);
            ((CheckBox) screen.findViewById(R.id.cb_j_list)).setChecked(true);
            click(screen.findViewById(R.id.lay_unfulfill_qty_1));
            click(screen.findViewById(R.id.unfulfill_1_type).findViewById(R.id.low_to_high));
        });
        waitUntil(() -> poNumbers(fragment).equals(java.util.Collections.singletonList("PO-1004")));
        // While criteria apply, the filter icon shows its marked drawable.
        assertEquals(R.drawable.btn_filter_notification, shadowOf(((android.widget.ImageView) main.findViewById(R.id.ico_filter)).getDrawable()).getCreatedFromResId());

        list.measure(0, 0);
        // Measured and laid out for the same reason as the product rows, so the first row can be
        // tapped.
        list.layout(0, 0, 1000, 4000);
        click(list.getChildAt(0));
        Activity details = launch(UnfulfilledPODetailsActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("PO-1004", text(details, R.id.tv_po_num));
        assertEquals("GD916", text(details, R.id.tv_product));
        // The details screen shows the row's PO number, product and balance to three decimals.
        assertEquals("6.000", text(details, R.id.tv_one_two_balance));
    }

    @Test
    public void anEndOnTheRestoredStartDayIsRefused() {
        // An empty product list and a restored start of 2026-03-10, with no end date given.
        Activity filter = launch(UnfulfillPOFilterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UnfulfillPOFilterActivity.class)
                        .putExtra("productList", new ArrayList<Product>()).putExtra("startDate", "2026-03-10"));
        // Month 2 is March, so the end falls on the start's day. Unlike the trade book's filter,
        // which accepts a start on the end's day, this screen refuses it.
        pickDate(filter, R.id.tv_end_date, 2026, 2, 10);
        click(filter.findViewById(R.id.btn_apply));
        assertEquals("End date must be after start date", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
    }
}
