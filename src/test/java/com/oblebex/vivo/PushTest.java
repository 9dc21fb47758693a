/*
 * Feeds RemoteMessages straight to MyFirebaseMessagingService and checks its three outcomes. A
 * notification payload posts a notification, a data payload enqueues MyWorker with WorkManager,
 * and a new token is forwarded to Unity as a log line.
 */
package com.oblebex.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    /**
     * Builds the message from alternating keys and values in one Bundle; an odd count throws at i
     * + 1.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void notificationPayloadPostsNotificationOpeningMainActivity() {
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        // A notification payload without a body posts nothing.
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "no body"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.body", "Your reward is ready"));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(service.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // The title is the app's fcm_message string, not anything from the payload, and tapping
        // the notification opens MainActivity.
        assertEquals(service.getString(R.string.fcm_message), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your reward is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataPayloadRunsMyWorker() throws Exception {
        // Sets up androidx startup's provider so WorkManager is initialized before the service
        // enqueues work.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.oblebex.vivo.androidx-startup");
        service.onMessageReceived(message("reward", "gold"));
        WorkManager workManager = WorkManager.getInstance(service);
        // WorkManager tags each request with its worker's class name, so this finds the one
        // request that the data message enqueued.
        List<WorkInfo> work = workManager.getWorkInfosByTag(MyWorker.class.getName()).get();
        assertEquals(1, work.size());
        // Polls every 50 ms for up to 10 s, idling the main looper on each pass so that work
        // posted there can advance to SUCCEEDED.
        for (long end = System.currentTimeMillis() + 10000;
             workManager.getWorkInfoById(work.get(0).getId()).get().getState() != WorkInfo.State.SUCCEEDED
                     && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(work.get(0).getId()).get().getState());
    }

    @Test
    public void newTokenReachesUnity() {
        service.onNewToken("token-123");
        // lastUnity idles the main looper first, so a token forwarded through a posted task is
        // already logged.
        assertEquals("SDKManager ReceiveAndroidToken token-123", BridgeTest.lastUnity());
    }
}
