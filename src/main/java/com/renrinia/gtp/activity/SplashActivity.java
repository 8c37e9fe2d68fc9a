/*
 * Serves as the app's entry screen, which decides where the user goes next after a short delay.
 * When the isNotification extra arrives while the isLoggedIn preference is true, it opens
 * MainActivity directly and skips the splash. Otherwise it starts the LockScreenWidget service,
 * registers the Firebase token while the fcm_token_update flag is false, and resets isLoggedIn to
 * false. mRunnable is posted for 3000 ms in onResume and removed in onPause, onStop and on Back,
 * so leaving early cancels the routing. It also has an overlay-permission prompt and a builder for
 * a notification that reopens this screen with the isNotification extra.
 */
package com.renrinia.gtp.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renrinia.gtp.Database;
import com.renrinia.gtp.LockScreenWidget;
import com.renrinia.gtp.MainActivity;
import com.renrinia.gtp.R;
import com.renrinia.gtp.fcm.MyFireBaseMessagingService;
import com.renrinia.gtp.helper.PreferenceHelper;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class SplashActivity extends AppCompatActivity {

    /**
     * Request code for the overlay settings screen, checked in onActivityResult.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 293;
    PreferenceHelper helper;
    /**
     * The routing delay in milliseconds, used each time onResume posts mRunnable.
     */
    private int splash_timer = 3000;
    Handler mHandler;
    Database dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Firebase is initialized before FirebaseInstanceId is used further down.
        FirebaseApp.initializeApp(SplashActivity.this);

        helper = PreferenceHelper.getInstance(SplashActivity.this);


        // Both the stored logged-in flag and the notification extra must be true; a plain launch
        // never takes this shortcut.
        if (helper.getBoolean("isLoggedIn", false) && getIntent().getBooleanExtra("isNotification", false)) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("isNotification", true);
            startActivity(intent);
            finish();
            // Returning here skips the layout, the service start and the creation of mHandler.
            return;
        }


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_splash);

        dbHelper = Database.getInstance(this);
        mHandler = new Handler();


        initializeService();

        // The flag defaults to false, so the token is fetched asynchronously and sent to the
        // server unless it has been set to true.
        if (!PreferenceHelper.getInstance(SplashActivity.this).getBoolean("fcm_token_update", false)) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            MyFireBaseMessagingService.registerDeviceTokenToServer(newToken, SplashActivity.this);
                        }
                    });
        }

        // Runs on every launch that does not take the notification shortcut, so the logged-in flag
        // is always false once the splash has been shown.
        helper.edit().putBoolean("isLoggedIn", false).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Posted on each resume; because onPause removes it, at most one pending run exists at a
        // time.
        mHandler.postDelayed(mRunnable, splash_timer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mRunnable);
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            // The checks run in order. Both onboarding flags default to true, so a fresh install
            // goes to terms first, then the important note, then session PIN setup.
            if (helper.getBoolean("first_tnc", true)) {
                startActivity(new Intent(getApplicationContext(), TermsAndConditionsActivity.class));
            } else if (helper.getBoolean("first_get_started", true)) {
                startActivity(new Intent(getApplicationContext(), ImportantNoteActivity.class));
            } else if (helper.isSessionPinSet()) {
                // With a PIN set, the account list opens if the database has an account, and
                // account setup opens if not.
                if (dbHelper.isAccountAdded())
                    startActivity(new Intent(getApplicationContext(), AccountListActivity.class));
                else
                    startActivity(new Intent(getApplicationContext(), SetUpAccountActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), SetUpSessionPinCode.class));
            }

            // The splash finishes after routing, so Back from the next screen does not return
            // here.
            finish();
        }
    };

    /**
     * On Marshmallow and later without overlay permission, a dialog offers this app's overlay
     * settings screen for a result. Otherwise, or below Marshmallow, the service starts at once.
     */
    private void drawOverAppPremission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle("Lock Screen Live Price Update");
                builder.setMessage("For the feature of live price update over lock screen you need to provide permission for the app. Please give draw permission.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });

                builder.show();

            } else {
                initializeService();
            }
        } else {
            initializeService();
        }
    }

    private void initializeService() {

        // Above N_MR1, that is Oreo and later, the service must be started as a foreground
        // service, and it then has to call startForeground itself.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            startForegroundService(new Intent(getApplicationContext(), LockScreenWidget.class));
        } else {
            startService(new Intent(getApplicationContext(), LockScreenWidget.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {

            // The service starts only if the settings screen reports RESULT_OK; any other result
            // shows a toast.
            if (resultCode == RESULT_OK) {
                initializeService();
            } else {
                Toast.makeText(this, "Draw over other app permission not available.", Toast.LENGTH_SHORT).show();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Removes the pending routing so that no next screen opens after the user backs out of the
        // splash.
        mHandler.removeCallbacks(mRunnable);
        super.onBackPressed();
    }

    /**
     * Builds a notification with a custom expanded layout that shows the message in both of its
     * text fields; tapping it reopens this screen with isNotification set.
     */
    public void createNotification(Context aContext, String message) {
        // The current time in milliseconds, cast down to int, is used as the PendingIntent request
        // code, so calls made at different times get separate PendingIntents.
        int id = (int) System.currentTimeMillis();

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

        RemoteViews expandedViewBuy = new RemoteViews(aContext.getPackageName(), R.layout.notification_live_feed);
        expandedViewBuy.setTextViewText(R.id.tv_noti_ace_buy, message);
        expandedViewBuy.setTextViewText(R.id.tv_noti_ace_sell, message);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(aContext)
                .setSmallIcon(R.drawable.app_logo)
                .setStyle(bigPictureStyle)
                .setCustomBigContentView(expandedViewBuy)
                .setContentText(message);

        NotificationManager notificationManager = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;

        Intent intent1 = new Intent(aContext, SplashActivity.class);
        intent1.putExtra("isNotification", true);
        // NEW_TASK is needed because the given context may not be an activity; CLEAR_TOP brings
        // back an existing splash instead of stacking a new one.
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(aContext, id, intent1, 0);
        notification = notificationBuilder.build();
        // The tap action is set on the built notification rather than through the builder.
        notification.contentIntent = pIntent;

        //Notification cannot be dismissed with the clear button.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        //Set default lights, vibration and sound.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        // The fixed id means each call replaces the previous notification instead of adding
        // another.
        notificationManager.notify(123654, notification);
    }
}
