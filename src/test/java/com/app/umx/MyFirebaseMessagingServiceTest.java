/*
 * Exercises the push messaging service directly under Robolectric and reads its effects from the
 * shadow notification manager, the stored prefs and the test server's user record. Both receive
 * overloads build a data-only message with a fixed title and text, so the tests vary just the id
 * and the image. An empty image yields a text notification at once, while a URL makes the service
 * fetch the picture first, so that test polls for the notification. Without a login the token is
 * still stored, but incoming messages post nothing.
 */
package com.app.umx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class MyFirebaseMessagingServiceTest extends AppTestBase {

    /**
     * JUnit makes a new test instance for each method, so each test gets its own service, already
     * created by setupService.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void receive(String image) {
        receive("7", image);
    }

    private void receive(String id, String image) {
        service.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").addData("id", id)
                .addData("title", "Sale").addData("message", "New inks").addData("image", image).build());
    }

    @Test
    public void newTokenIsStoredAndPosted() {
        login();
        service.onNewToken("service-token");
        assertEquals("service-token", prefs().getFCM());
        // Posting the token to the server is asynchronous, so the test polls the user record
        // instead of asserting right after onNewToken.
        waitUntil(() -> server.user(EMAIL).optString("fcm_token").equals("service-token"));
    }

    @Test
    public void loggedOutKeepsTokenAndDropsMessage() {
        service.onNewToken("early-token");
        assertEquals("early-token", prefs().getFCM());
        receive("");
        assertEquals(0, notifications().size());
    }

    @Test
    public void textMessageIsNotified() {
        login();
        receive("");
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New inks", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("umx_notifications", n.getChannelId());
        assertEquals(R.drawable.splash_logo, n.getSmallIcon().getResId());
        assertEquals(ContextCompat.getColor(service, R.color.purple_200), n.color);
        assertEquals("android.app.Notification$BigTextStyle", n.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void eachNotificationOpensMainWithItsOwnId() {
        login();
        receive("7", "");
        receive("8", "");
        List<Integer> ids = new ArrayList<>();
        for (Notification n : notifications().getAllNotifications()) {
            // getSavedIntent unwraps the PendingIntent to the Intent it launches when the
            // notification is tapped.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            ids.add(tap.getIntExtra("id", -1));
        }
        // Sorting removes any dependence on the shadow's notification order. Both 7 and 8 must
        // appear, so the second message must not replace the first one's extra.
        Collections.sort(ids);
        assertEquals(List.of(7, 8), ids);
    }

    @Test
    public void pictureMessageShowsDownloadedPicture() {
        login();
        // Turns the server's API base into an image path on the same host, for example a base
        // ending in api/ becomes one ending in images/push.png.
        receive(server.url().replace("api/", "images/push.png"));
        waitUntil(() -> notifications().size() == 1);
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("android.app.Notification$BigPictureStyle", n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
    }
}
