/*
 * Receives Firebase Cloud Messaging pushes and registration-token refreshes for the app. A message
 * with any data payload enqueues a one-off MyWorker job through WorkManager. A message whose
 * notification payload has a non-null body is shown as a system notification; tapping it opens
 * MainActivity. Each new token is handed to the Unity runtime and then passed to
 * sendRegistrationToServer.
 */
package com.oblebex.vivo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "UnityActivity2";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Any non-empty data map triggers the same job: the payload is only logged here and is
            // not passed to the worker.
            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            String msg = remoteMessage.getNotification().getBody();
            // Only a non-null body produces a notification, so a notification payload that has a
            // title but no body is logged and then dropped.
            if(remoteMessage.getNotification().getBody() != null) {
                sendNotification(msg);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // Sends the token to the Unity GameObject named SDKManager by calling its
        // ReceiveAndroidToken method, so those two names must match the Unity scene.
        UnityPlayer.UnitySendMessage("SDKManager", "ReceiveAndroidToken", token);
        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // FCM registration token to your app server.
        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
        // The request carries no input data, so MyWorker does the same thing for every data
        // message.
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class)
                .build();
        WorkManager.getInstance(this).beginWith(work).enqueue();
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_IMMUTABLE gives one PendingIntent shared by every notification.
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and drops anything above
        // it, instead of stacking a new copy.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle(getString(R.string.fcm_message))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O on. Creating one with an id that already exists
            // does not reset its importance, so running this on every message keeps the user's
            // settings.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one rather than add a
        // second entry.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
