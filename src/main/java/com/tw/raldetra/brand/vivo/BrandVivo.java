/*
 * Detects a notch on Vivo devices by loading android.util.FtFeature through the activity's class
 * loader and reflectively calling its isFeatureSupport with the notch feature id. A missing class,
 * a missing method or a failed call all count as no notch. The notch size is not read from the
 * device; it is a fixed 32 dp converted to pixels.
 */
package com.tw.raldetra.brand.vivo;

import android.app.Activity;
import android.util.Log;

import com.tw.raldetra.brand.BrandNotch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BrandVivo extends BrandNotch {
    // Feature id passed to android.util.FtFeature.isFeatureSupport
    private static final int VIVO_NOTCH = 0x00000020;

    @Override
    public boolean HasNotch(Activity activity) {
        try {
            // A null result means the class or method could not be reached or the call threw.
            // Other runtime errors land in the catch below, such as a non-boolean result failing
            // the cast.
            Object object = InvokeVivoFtFeatureMethod(activity, "isFeatureSupport");
            if (object == null) {
                return false;
            }
            return (boolean) object;
        }catch (Exception ex){
            Log.e("RaldeTra", "Vivo HasNotch Exception");
        }
        return false;
    }

    @Override
    public NotchSize GetNotchSize(Activity activity) {
        return NotchSize.withHeight(dp2px(activity,32));
    }

    private Class GetVivoFtFeatureClass(Activity activity) {
        try {
            ClassLoader cl = activity.getClassLoader();
            return cl.loadClass("android.util.FtFeature");
        }catch (ClassNotFoundException ex){
            Log.e("RaldeTra", "GetVivoFtFeatureClass ClassNotFoundException");
            return null;
        }
    }

    private Object InvokeVivoFtFeatureMethod(Activity activity,String methodName) {
        Class clazz = GetVivoFtFeatureClass(activity);
        if (clazz == null) {
            return null;
        }
        try {
            // Only a public method taking exactly one int matches, so a different signature ends
            // in the NoSuchMethodException branch and returns null.
            Method method = clazz.getMethod(methodName, int.class);
            return method.invoke(clazz, VIVO_NOTCH);
        }  catch (NoSuchMethodException ex){
            Log.e("RaldeTra", "InvokeVivoFtFeatureMethod NoSuchMethodException");
        } catch (IllegalAccessException ex){
            Log.e("RaldeTra", "InvokeVivoFtFeatureMethod IllegalAccessException");
        }catch (InvocationTargetException ex){
            Log.e("RaldeTra", "InvokeVivoFtFeatureMethod InvocationTargetException");
        }
        return null;
    }

    private int dp2px(Activity activity, float dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 32 dp at density 1.33 gives
        // 42.56 + 0.5 = 43.06, so 43 rather than 42.
        return (int) (dpValue * scale + 0.5f);
    }
}
