/*
 * Tests the price chart fragment on the main screen: the header price and change range, the X-axis
 * label format for each range, and that an answer for an abandoned range is not drawn. The chart's
 * formatter and data are read by reflection. A range change installs a new formatter object, which
 * the waits detect by identity. A second test seeds an empty history with trading closed and
 * checks the no-data state.
 */
package com.renrinia.gtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;

import com.android.volley.Request;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.renrinia.gtp.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

public class PriceChartTest extends GtpTestCase {

    private static IAxisValueFormatter formatter(LineChart chart) {
        return ReflectionHelpers.getField(chart.getXAxis(), "valueFormatter");
    }

    private static String label(LineChart chart) {
        // Formats value 1; the checks below show that it reads entry 0 of the fragment's showTime
        // list.
        return formatter(chart).getFormattedValue(1, (AxisBase) chart.getXAxis());
    }

    @Test
    public void theChartShowsTheLatestPriceAndEachRange() throws Exception {
        signedIn("alice", "alice123");
        MainActivity main = launch(MainActivity.class);
        final View header = main.findViewById(R.id.holderAvgPrice);
        final LineChart chart = main.findViewById(R.id.chart);
        waitUntil(() -> header.getVisibility() == View.VISIBLE && ReflectionHelpers.getField(chart, "data") != null);
        String price = text(main, R.id.product_price);
        // The price has four decimals and the unit MYR/g. The range is min-max percent, and its
        // first value may be negative.
        assertTrue(price, price.matches("\\d+\\.\\d{4} MYR/g"));
        assertTrue(text(main, R.id.tv_product_increase_decrease_range).matches("-?\\d+\\.\\d{4}-\\d+\\.\\d{4}%"));
        // the day chart at start has clock-time labels
        assertTrue(label(chart), label(chart).matches("\\d\\d:\\d\\d (AM|PM)"));
        // noon and midnight on a 12-hour clock
        java.util.List<String> times = ReflectionHelpers.getField(currentFragment(main), "showTime");
        // Times are stored as 24-hour strings: 12:05 must become 12:05 PM and 00:10 must become
        // 12:10 AM, the two hours where a 12-hour clock differs.
        times.set(0, "12:05");
        assertEquals("12:05 PM", label(chart));
        times.set(0, "00:10");
        assertEquals("12:10 AM", label(chart));

        Spinner week = main.findViewById(R.id.sp_week);
        IAxisValueFormatter before = formatter(chart);
        week.setSelection(1);
        waitUntil(() -> formatter(chart) != before && ReflectionHelpers.getField(chart, "data") != null);
        // Weekly labels are a three-letter month and the day.
        assertTrue(label(chart), label(chart).matches("[A-Za-z]{3} \\d{1,2}"));

        Spinner hour = main.findViewById(R.id.sp_hour);
        IAxisValueFormatter weekFormatter = formatter(chart);
        hour.setSelection(2);
        waitUntil(() -> formatter(chart) != weekFormatter && ReflectionHelpers.getField(chart, "data") != null);
        assertTrue(label(chart).matches("\\d\\d:\\d\\d (AM|PM)"));
        // Choosing an hour range puts the week spinner back to position 0.
        assertEquals(0, week.getSelectedItemPosition());

        // a range answered only after the next range is chosen is not drawn
        IAxisValueFormatter hourFormatter = formatter(chart);
        synchronized (server()) {
            // Position 2 of the week spinner requests getWeekly. The wait confirms the request is
            // sent before the server's monitor is released.
            week.setSelection(2);
            waitUntil(() -> requestTo("getWeekly") != null);
        }
        long deadline = System.currentTimeMillis() + 10_000;
        // Polls from the test thread until Volley marks the weekly response delivered, for up to
        // 10 s.
        while (!requestTo("getWeekly").hasHadResponseDelivered() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); // the answer is only queued: the main looper does not run here
        }
        synchronized (server()) {
            Spinner month = main.findViewById(R.id.sp_month);
            month.setSelection(1);
            // the pick, as the spinner reports it, comes before the week's answer is handled
            month.getOnItemSelectedListener().onItemSelected(month, null, 1, 1);
            idle();
            // The formatter is still the hour range's, so the weekly answer handled during idle
            // did not replace the chart.
            assertEquals(hourFormatter, formatter(chart));
        }
    }

    @Test
    public void anEmptyHistoryShowsNoData() throws Exception {
        StubServer closed = startServer(seed -> {
            JSONObject price = seed.getJSONObject("price");
            // history_days of 0 gives an empty history, and trading is also set closed.
            price.put("history_days", 0);
        });
        closed.setTradeOpen(false);
        try {
            signedIn("alice", "alice123");
            MainActivity main = launch(MainActivity.class);
            final LineChart chart = main.findViewById(R.id.chart);
            waitUntil(() -> "No Data Available".equals(ReflectionHelpers.getField(chart, "noDataText")));
            // The no-data text must be red and the chart must hold no data. The price header
            // becomes invisible, not gone.
            assertEquals(Color.RED, (int) ReflectionHelpers.getField(chart, "noDataTextColor"));
            assertNull(ReflectionHelpers.getField(chart, "data"));
            assertEquals(View.INVISIBLE, main.findViewById(R.id.holderAvgPrice).getVisibility());
        } finally {
            closed.stop();
        }
    }

    /** The app's request to this chart range that is sent and not yet handled, or null. */
    private static Request<?> requestTo(String range) {
        Set<Request<?>> sent = sentRequests();
        // Iterates under the set's monitor; the first request whose URL contains the range name
        // wins.
        synchronized (sent) {
            for (Request<?> request : sent) {
                if (request.getUrl().contains(range)) return request;
            }
        }
        return null;
    }
}
