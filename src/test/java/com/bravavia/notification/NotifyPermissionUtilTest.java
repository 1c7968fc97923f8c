package com.bravavia.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.INotificationManager;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class NotifyPermissionUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Stands in for the system's notification service, which NotificationManager caches. */
    private static void systemService(InvocationHandler answers) {
        Object service = Proxy.newProxyInstance(INotificationManager.class.getClassLoader(),
                new Class<?>[] {INotificationManager.class}, answers);
        ReflectionHelpers.setStaticField(NotificationManager.class, "sService", service);
    }

    private static void systemAnswers(String enabledPackage) {
        systemService((proxy, method, args) -> {
            if (!method.getName().equals("areNotificationsEnabledForPackage")) {
                throw new UnsupportedOperationException(method.getName());
            }
            return args[0].equals(enabledPackage);
        });
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(NotificationManager.class, "sService", null);
    }

    @Test
    public void answersAsTheSystemDoesForThisPackage() {
        systemAnswers(context.getPackageName());
        assertTrue(NotifyPermissionUtil.isNotifyEnabled(context));

        systemAnswers("some.other.game");
        assertFalse(NotifyPermissionUtil.isNotifyEnabled(context));
    }

    @Test
    public void trueWhenTheHiddenQueryFails() {
        systemService((proxy, method, args) -> {
            throw new SecurityException("hidden API refused");
        });
        assertTrue(NotifyPermissionUtil.isNotifyEnabled(context));
    }
}
