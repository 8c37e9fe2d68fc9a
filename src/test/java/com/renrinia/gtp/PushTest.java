/*
 * Tests push messaging in three steps. On first start, the device token is registered with the
 * server under an empty account name. A new token for a signed-in account is sent for that
 * account, and a refused update leaves fcm_token_update false. Incoming messages with a title and
 * body become notifications whose tap opens SplashActivity with isNotification set; data-only
 * messages show nothing. tokenUpdated reads that flag, and each token test waits on it.
 */
package com.renrinia.gtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renrinia.gtp.activity.SplashActivity;
import com.renrinia.gtp.fcm.MyFireBaseMessagingService;
import com.renrinia.gtp.helper.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends GtpTestCase {

    private static boolean tokenUpdated() {
        return PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getBoolean("fcm_token_update", false);
    }

    @Test
    public void theFirstStartRegistersTheDevicesToken() throws Exception {
        launch(SplashActivity.class);
        waitUntil(PushTest::tokenUpdated);
        // The token is read from the firebase_instance_id preferences. No account is signed in, so
        // the server stores it under an empty name.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE).getString("token", null);
        assertNotNull(token);
        assertEquals(token, server().pushTokenOf(""));
    }

    @Test
    public void aNewTokenIsSentForTheAccountAndARefusalIsRemembered() throws Exception {
        signedIn("alice", "alice123");
        MyFireBaseMessagingService service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
        service.onNewToken("token-of-alice");
        waitUntil(PushTest::tokenUpdated);
        assertEquals("token-of-alice", server().pushTokenOf("alice"));

        // A wrong stored password makes the server refuse the next update. The flag turns false
        // and the server keeps the earlier token.
        Database.getInstance(service).updatePassword("alice", "wrong");
        service.onNewToken("another-token");
        waitUntil(() -> !tokenUpdated());
        assertEquals("token-of-alice", server().pushTokenOf("alice"));
    }

    @Test
    public void aMessageIsShownAsANotificationThatOpensTheApp() throws Exception {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "gtp").putExtra("title", "Price alert").putExtra("body", "Gold is up 2%");
        // Delivers a MESSAGING_EVENT intent with title and body extras through startCommand,
        // giving one notification.
        Robolectric.buildService(MyFireBaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Price alert", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gold is up 2%", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent targets SplashActivity and carries isNotification set to true.
        assertTrue(tap.getBooleanExtra("isNotification", false));

        // data-only messages show nothing
        Robolectric.buildService(MyFireBaseMessagingService.class, new Intent().putExtra("from", "gtp").putExtra("k", "v")).create().startCommand(0, 2);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        // a later notification (ids are seconds) still opens the app after the first one is tapped
        Thread.sleep(1000);
        MyFireBaseMessagingService.sendNotification(RuntimeEnvironment.getApplication(), "Price alert", "Gold is down 1%");
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        // Sending the first notification's intent acts as a tap; the later notification's pending
        // intent must remain uncancelled afterwards.
        notification.contentIntent.send();
        Notification later = shadowOf(manager).getAllNotifications().stream()
                .filter(shown -> shown != notification).findFirst().get();
        assertFalse(shadowOf(later.contentIntent).isCanceled());
    }
}
