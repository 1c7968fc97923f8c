package com.bravavia.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        notificationManager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A notification message as the FCM client hands it over; null values are left out. */
    private static RemoteMessage message(String tag, String image, String notificationId) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.tag", tag);
        bundle.putString("gcm.n.title", "Daily reward");
        bundle.putString("gcm.n.body", "Your chest is ready");
        if (image != null) {
            bundle.putString("gcm.n.image", image);
        }
        if (notificationId != null) {
            bundle.putString("notification_id", notificationId);
        }
        return new RemoteMessage(bundle);
    }

    /** Hands the message to the service that the manifest registers for FCM, as the FCM client does. */
    private Notification receive(RemoteMessage message) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(1, services.size());
        Class<? extends FirebaseMessagingService> service = Class.forName(services.get(0).serviceInfo.name)
                .asSubclass(FirebaseMessagingService.class);
        Robolectric.setupService(service).onMessageReceived(message);
        return shadowOf(notificationManager).getNotification(message.getNotification().getTag(), 0);
    }

    @Test
    public void messagePostsNotificationThatReopensCurrentActivity() throws Exception {
        Notification notification = receive(message("42", null, "n-7"));

        assertEquals(1, shadowOf(notificationManager).size());
        assertEquals("Daily reward", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chest is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("n-7", opened.getStringExtra("notification_id"));
        assertEquals(42, shadowOf(notification.contentIntent).getRequestCode());
    }

    @Test
    public void messageWithoutNotificationIdCarriesEmptyId() throws Exception {
        Notification notification = receive(message("42", null, null));
        assertEquals("", shadowOf(notification.contentIntent).getSavedIntent()
                .getStringExtra("notification_id"));
    }

    @Test
    public void tagThatIsNotANumberPostsNothing() {
        assertThrows(NumberFormatException.class, () -> receive(message("news", null, "1")));
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void dataOnlyMessagePostsNothing() {
        Bundle bundle = new Bundle();
        bundle.putString("notification_id", "n-7");
        Robolectric.setupService(NotificationService.class).onMessageReceived(new RemoteMessage(bundle));
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void imageIsAttachedWhenItLoadsAndLeftOutWhenItDoesNot() throws Exception {
        File png = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Notification withPicture = receive(message("42", png.toURI().toString(), "1"));
        assertNotNull(withPicture.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(withPicture.getLargeIcon());

        Notification withoutPicture = receive(message("43", new File(png.getParentFile(), "none.png")
                .toURI().toString(), "1"));
        assertEquals("Daily reward", withoutPicture.extras.getString(Notification.EXTRA_TITLE));
        assertNull(withoutPicture.extras.get(Notification.EXTRA_PICTURE));
        assertNull(withoutPicture.getLargeIcon());
    }
}
