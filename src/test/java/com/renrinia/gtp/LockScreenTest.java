/*
 * Checks the lock screen flow. Launching the splash starts LockScreenWidget, and a screen-off
 * broadcast makes it start LockScreenActivity, which shows live buy and sell prices until touched.
 * When the server reports trading closed, the app's process is killed instead. screenOff chains
 * these steps and returns the running activity.
 */
package com.renrinia.gtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrinia.gtp.activity.SplashActivity;
import com.renrinia.gtp.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class LockScreenTest extends GtpTestCase {

    /** Starts the app, runs the lock screen service it starts and turns the screen off. */
    private LockScreenActivity screenOff() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        Intent widget = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(LockScreenWidget.class.getName(), widget.getComponent().getClassName());
        // Started services are only recorded until run, so running them makes the widget active
        // before the broadcast is sent.
        runStartedServices();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        LockScreenActivity activity = launch(LockScreenActivity.class, lock);
        // Services started while the lock screen came up are run as well.
        runStartedServices();
        return activity;
    }

    @Test
    public void theLockScreenShowsLivePricesAndATouchDismissesIt() throws Exception {
        final LockScreenActivity lock = screenOff();
        final TextView buy = lock.findViewById(R.id.tv_noti_ace_buy);
        // Prices read as RM followed by three decimals.
        waitUntil(() -> buy.getText().toString().matches("RM \\d+\\.\\d{3}"));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.noti_lock).getVisibility());
        assertTrue(text(lock, R.id.tv_noti_ace_sell).startsWith("RM "));
        // the first price rises from nothing: it blinks
        assertTrue(lock.blinkAnimBuy.hasStarted());

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on touchToDismiss is enough to finish the activity; no up event is
        // sent.
        lock.findViewById(R.id.touchToDismiss).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void whenTradingClosesTheAppEnds() throws Exception {
        StubServer closed = startServer(seed -> { });
        closed.setTradeOpen(false);
        // Clearing the kill records keeps an earlier test's kill from satisfying the wait below.
        // The buy price is expected to stay empty.
        ShadowProcess.clearKilledProcesses();
        try {
            LockScreenActivity lock = screenOff();
            waitUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
            assertEquals("", text(lock, R.id.tv_noti_ace_buy));
        } finally {
            closed.stop();
        }
    }
}
