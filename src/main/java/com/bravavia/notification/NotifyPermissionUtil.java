/*
 * Answers whether the app may post notifications by calling hidden framework methods through
 * reflection, with the route picked by API level. Below Android O it uses the app-ops check, and
 * from O onward it uses the notification service's check for this package. Both routes return true
 * when the reflection throws, so false comes only from a check that actually ran.
 */
package com.bravavia.notification;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotifyPermissionUtil {

    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    public static boolean isNotifyEnabled(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return isEnabledV26(context);
        }
        return isEnabledV19(context);
    }


    /**
     * Looks up checkOpNoThrow(int, int, String) and the OP_POST_NOTIFICATION constant on
     * AppOpsManager, then asks for the op's mode for this uid and package. Only MODE_ALLOWED
     * counts as enabled, so any other mode gives false.
     */
    private static boolean isEnabledV19(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(
                    CHECK_OP_NO_THROW,
                    Integer.TYPE,
                    Integer.TYPE, String.class
                    );
            Field opPostNotificationField =
                    appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // The field is static, so the argument passed to get is ignored.
            int value = (Integer) opPostNotificationField.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reaches the backing service through the manager's private getService, then calls
     * areNotificationsEnabledForPackage(pkg, uid) on it; setAccessible is needed for both calls.
     */
    private static boolean isEnabledV26(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        try {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Method getServiceMethod = notificationManager.getClass().getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);
            Object sService = getServiceMethod.invoke(notificationManager);

            Method method = null;
            // When the service is null, method stays null, the invoke below throws, and the catch
            // turns that into true.
            if (sService != null) {
                method = sService.getClass().getDeclaredMethod("areNotificationsEnabledForPackage"
                        , String.class, Integer.TYPE);
                method.setAccessible(true);
            }

            return (Boolean) method.invoke(sService, pkg, uid);

        } catch (Exception e) {
            // Hidden API unavailable; assume notifications are enabled
        }
        return true;
    }
}
