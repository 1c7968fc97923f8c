/*
 * An FCM message flows from onMessageReceived into sendNotification. onMessageReceived pulls out
 * the tag, title, body, image URL and the optional notification_id data entry, and
 * sendNotification builds and posts the notification on one fixed channel. The tag is used both as
 * the pending intent request code and as the tag of the posted notification, whose id is always 0,
 * so a later message with the same tag replaces the earlier one. Any image is fetched by
 * loadBitmap on the same thread before posting, and a failed fetch only leaves the notification
 * without a picture.
 */
package com.bravavia.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Receives FCM messages and reposts each notification message as a local notification that
 * reopens the current Unity activity. A data-only message has no notification block and posts
 * nothing.
 */
public class NotificationService extends FirebaseMessagingService {

    /**
     * Log tag for this service's own messages; the notification_id log in onMessageReceived uses
     * its own literal tag instead.
     */
    private static final String TAG_NOTIFICATION_SERVICE = "Notification Service";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages return here, before anything is logged and before super is called.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        Log.i(TAG_NOTIFICATION_SERVICE, "Received Message: " + remoteMessage.getNotification().getTag() + ": " +
                remoteMessage.getNotification().getTitle() + ", " +
                remoteMessage.getNotification().getBody());
        super.onMessageReceived(remoteMessage);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String tag = notification.getTag();
        String title = notification.getTitle();
        String body = notification.getBody();
        Uri imageUrl = notification.getImageUrl();
        Map<String, String> data = remoteMessage.getData();
        // Stays the empty string when the data payload has no notification_id key, and that value
        // is what the opened activity receives as its extra.
        String notificationId = "";
        if (data.containsKey("notification_id")) {
            notificationId = data.get("notification_id");
        }
        Log.i("BravaVia Notification", "Notification data id" + notificationId);
        sendNotification(this, tag, title, body, notificationId, imageUrl);
    }

    private static void sendNotification(Context context, String tag, String title, String body, String notificationId, Uri imageUrl) {
        // The same channel id is used on every call, and on Android O and later, creating a
        // channel that already exists does no harm, so the channel is made here for each message
        // without a separate setup step.
        String channelId = "fcm_fallback_notification_channel";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Miscellaneous", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("BravaVia Notifications");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The small icon is the application icon declared in the manifest.
        int notificationIconResource = context.getApplicationInfo().icon;

        // Targets the class of whichever Unity activity is current, so UnityPlayer.currentActivity
        // must be non-null when a message arrives.
        Intent intent = new Intent(context, UnityPlayer.currentActivity.getClass());
        intent.putExtra("notification_id", notificationId);
        // CLEAR_TOP together with SINGLE_TOP delivers the intent to an existing instance of the
        // activity instead of stacking a new one, and NEW_TASK is needed because the start comes
        // from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // The notification tag doubles as the pending intent request code
        int id = Integer.parseInt(tag);
        // The tag must be a decimal int string, or parseInt throws and nothing is posted; for
        // example, tag "42" gives request code 42.
        PendingIntent pendingIntent;
        // From API 23 the intent is also marked immutable. FLAG_ONE_SHOT lets each pending intent
        // fire once, and a separate request code per tag stops tags with different notification_id
        // extras from sharing one pending intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setAutoCancel(true)
                .setSmallIcon(notificationIconResource)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent);

        // Before O there are no channels, so heads-up behaviour comes from max priority and the
        // default sound, vibration and lights set on the builder itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_ALL);
        }
        // The image is optional: with no URL, or a download that fails or doesn't decode, the
        // notification is posted as text only.
        if (imageUrl != null) {
            Bitmap imageBitmap = loadBitmap(imageUrl);
            if (imageBitmap != null) {
                // The picture serves as the large icon while collapsed, and bigLargeIcon(null)
                // hides it in the expanded view so it isn't shown twice beside the big picture.
                builder.setLargeIcon(imageBitmap)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(imageBitmap)
                                .bigLargeIcon(null));
            }
        }

        // Posting with the tag and a constant id of 0 keys notifications by tag alone.
        notificationManager.notify(tag, 0, builder.build());
    }

    /**
     * Downloads and decodes the image in a blocking call and returns null on any exception;
     * decodeStream also returns null when the bytes aren't an image.
     */
    private static Bitmap loadBitmap(Uri imageUrl) {
        try {
            URLConnection connection = new URL(imageUrl.toString()).openConnection();
            // Try-with-resources closes the stream whether decoding succeeds or throws.
            try (InputStream inputStream = connection.getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            Log.e(TAG_NOTIFICATION_SERVICE, "Failed to load image " + imageUrl, e);
        }
        return null;
    }
}
