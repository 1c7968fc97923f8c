/*
 * Queries a vendor notch utility class that exists only on some devices. It loads the class by
 * name through the activity's class loader and invokes its no-argument methods with the Class
 * object as the receiver, which works for static methods. A missing class, a missing method or a
 * failed call makes HasNotch return false and GetNotchSize return an empty size.
 */
package com.tw.raldetra.brand.huawei;

import android.app.Activity;
import android.util.Log;

import com.tw.raldetra.brand.BrandNotch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BrandHuaWei extends BrandNotch {

  @Override
  public boolean HasNotch(Activity activity) {
    try {
      Object ret = InvokeHuaWeiNotchSizeUtilMethod(activity, "hasNotchInScreen");
      // A null result, from a missing class or method, counts as no notch.
      return ret != null ? (boolean) ret : false;
    }catch (Exception e){
      Log.e("RaldeTra","HuaWei HasNotch Exception");
      return false;
    }
  }

  @Override
  public NotchSize GetNotchSize(Activity activity) {
    try {
      Object ret = InvokeHuaWeiNotchSizeUtilMethod(activity, "getNotchSize");
      if (ret == null){
        return NotchSize.empty();
      }
      // Expects an int array with width at index 0 and height at index 1; any other type, or a
      // shorter array, throws and is caught as an empty size.
      int[] sizes = (int[]) ret;
      return NotchSize.withSize(sizes[0], sizes[1]);
    }catch (Exception e){
      Log.e("RaldeTra","HuaWei GetNotchSize Exception");
      return NotchSize.empty();
    }
  }

  /**
   * Returns null rather than throwing when the class is absent, and the callers treat that as no
   * notch.
   */
  private Class GetHuaWeiNotchSizeUtilClass(Activity activity) {
    try {
      ClassLoader classLoader = activity.getClassLoader();
      return classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
    } catch (ClassNotFoundException e) {
      Log.e("RaldeTra","GetHuaWeiNotchSizeUtilClass ClassNotFoundException");
      return null;
    }
  }

  private Object InvokeHuaWeiNotchSizeUtilMethod(Activity activity ,String methodName) {
    Class clazz = GetHuaWeiNotchSizeUtilClass(activity);

    if (clazz == null) {
      return null;
    }

    try  {
      Method method = clazz.getMethod(methodName);
      // Exceptions other than the three caught here, such as IllegalArgumentException, go on to
      // the catch blocks in HasNotch and GetNotchSize.
      return method.invoke(clazz);
    } catch (NoSuchMethodException e) {
      Log.e("RaldeTra","InvokeHuaWeiNotchSizeUtilMethod NoSuchMethodException");
      return null;
    } catch (IllegalAccessException e) {
      Log.e("RaldeTra","InvokeHuaWeiNotchSizeUtilMethod IllegalAccessException");
      return null;
    } catch (InvocationTargetException e) {
      Log.e("RaldeTra","InvokeHuaWeiNotchSizeUtilMethod InvocationTargetException");
      return null;
    }
  }
}
