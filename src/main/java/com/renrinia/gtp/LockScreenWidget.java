/*
 * Opens LockScreenActivity each time the screen turns off, for as long as this service is alive.
 * onCreate registers the screen-off receiver and, on Android 8.0 and later, creates a
 * minimum-importance notification channel and runs the service in the foreground with a
 * notification. onDestroy unregisters the receiver; onStartCommand only asks to be restarted if
 * killed.
 */
package com.renrinia.gtp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Runs in the background and opens the live price lock screen whenever the screen goes off.
 */
public class LockScreenWidget extends Service {

    /**
     * Channel used for the foreground notification; creating it again with the same id has no
     * effect.
     */
    private static final String CHANNEL_ID = "lock_screen_live_price";
    /**
     * Fixed id, so repeated startForeground calls replace the same notification.
     */
    private static final int NOTIFICATION_ID = 293;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent lockScreen = new Intent(context, LockScreenActivity.class);
            // NEW_TASK is required because the receiver starts an activity from a context that is
            // not an activity.
            lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lockScreen);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_SCREEN_OFF reaches only receivers registered in code, so the receiver lives only
        // as long as this service.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // Greater than N_MR1 means API 26 or higher, the first level with notification channels
        // and the one that requires a foreground notification for long-running services.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Lock Screen Live Price", NotificationManager.IMPORTANCE_MIN));
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle("Lock Screen Live Price Update")
                    .build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system recreates the service, and registers the receiver again, after
        // killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate; each service instance registers exactly once.
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
