package com.renrinia.gtp.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrinia.gtp.Api;
import com.renrinia.gtp.R;
import com.renrinia.gtp.activity.SplashActivity;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.NetworkUtils;
import com.renrinia.gtp.helper.PreferenceHelper;
import com.renrinia.gtp.helper.VolleyHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FirebaseMessagingService perform operation with newly generated or already generated Token.
 * This also performs the functionality of getting notification message and creating respective message.
 */
public class MyFireBaseMessagingService extends FirebaseMessagingService {

    /**
     * Tag shared by this class's log calls; the notification and token helpers log under their own
     * tags.
     */
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when a new registration token is issued. It is forwarded right away so the server can
     * reach this device.
     */
    @Override
    public void onNewToken(String token) {
        Logger.e(TAG, "Refreshed token: " + token);
        // Send the Instance ID token to the app server.
        registerDeviceTokenToServer(token, this);
    }

    /**
     * Only messages with a notification payload produce a visible notification. Data-only messages
     * are logged and otherwise ignored.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.e(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.e(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // Title and body come straight from the notification payload and may be null.
            sendNotification(this, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Creates and displays a notification
     * with the given title and message
     * that opens the splash screen when tapped
     */
    public static void sendNotification(Context context, String title, String message) {
        // Any failure while building or posting the notification is logged and swallowed, so
        // callers never see an exception.
        try {

            Intent intent = new Intent(context, SplashActivity.class);
            // Tells the splash screen it was opened from a notification.
            intent.putExtra("isNotification", true);
            long time = new Date().getTime();
            // Notification id derived from the current time in seconds
            int notificationId = (int) (time / 1000L % Integer.MAX_VALUE);
            // The id is the request code, so each notification's one-shot PendingIntent is its own.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            // On API 21 and later this replaces the launcher icon set above with the dedicated
            // notification icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            }

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notificationBuilder.build());
        } catch (Exception ex) {
            // Appending a space keeps the message non-null when the exception has no message.
            Logger.e("MyFirebaseMsgServicenotification data ex", ex.getMessage() + " ");
        }
    }

    /**
     * Sends the token to the server when a network is available,
     * otherwise marks the token as not updated
     *
     * @param token   - Current token that is generate
     * @param context : - context for getting system service
     */
    public static void registerDeviceTokenToServer(String token, Context context) {

        // When offline, no request is made. The flag records that the server does not yet hold
        // this token.
        if (NetworkUtils.isInNetwork(context)) {
            updateDeviceToken(context, token);
        } else {
            PreferenceHelper.getInstance(context).edit().putBoolean("fcm_token_update", false).apply();
        }
    }

    /*
     * This method call for updating new and old token
     * @Param :- context : This is used for getting object of PreferenceHelper
     * @Param :- token : This is the current token that is generate from firebase
     * @Return :- void
     * */
    private static void updateDeviceToken(final Context context, String token) {

        // Captured here so the asynchronous callbacks can update the flag.
        final PreferenceHelper prefsHelper = PreferenceHelper.getInstance(context);

        VolleyHelper volleyHelper = VolleyHelper.getInstance(context);
        // Starts from the helper's base POST parameters and adds the token to them.
        HashMap<String, String> params = volleyHelper.getPostParams();
        params.put("tokenid", token);
        Logger.e("devic_update", params.get("tokenid"));
        volleyHelper.addVolleyRequestListeners(Api.getInstance().updatePushToken, Request.Method.POST, params,
                new VolleyHelper.VolleyHelperInterface() {
                    @Override
                    public void onSuccess(String response) {

                        try {

                            // Expects ResponseData.Details.appCode in the response. A missing
                            // field throws JSONException, which stores false as well.
                            int appCode = new JSONObject(response).getJSONObject("ResponseData").getJSONObject("Details").getInt("appCode");
                            // Remember whether the server accepted the token.
                            if (appCode == 1000) {

                                // Only appCode 1000 marks the token as delivered. Any other code
                                // and any request error store false.
                                prefsHelper.edit().putBoolean("fcm_token_update", true).apply();
                            } else
                                prefsHelper.edit().putBoolean("fcm_token_update", false).apply();

                        } catch (JSONException e) {

                            Logger.e("updateDeviceToken json exception ", e.getMessage());
                            prefsHelper.edit().putBoolean("fcm_token_update", false).apply();
                        }
                    }

                    @Override
                    public void onError(String response, VolleyError error) {

                        prefsHelper.edit().putBoolean("fcm_token_update", false).apply();
                    }
                }, "updateDeviceToken");

    }
}
