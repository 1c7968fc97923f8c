/*
 * Detects a cutout from the framework's config_mainBuiltInDisplayCutout string resource and
 * reports the notch size as the status bar height, with width left at 0.
 */
package com.tw.raldetra.brand.samsung;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.tw.raldetra.brand.BrandNotch;

public class BrandSamsung extends BrandNotch {

  @Override
  public boolean HasNotch(Activity activity) {
    boolean hasDisplayCutout = false;
    try {
      Resources res = activity.getResources();
      // getIdentifier returns 0 when the resource doesn't exist, which leaves spec null and the
      // result false.
      int resId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
      String spec = resId > 0 ? res.getString(resId) : null;
      // null or empty mean no cutout
      hasDisplayCutout = spec != null && !TextUtils.isEmpty(spec);
    } catch (Exception exception) {
      Log.e("RaldeTra", "Can not update hasDisplayCutout. " + exception.toString());
    }

    return hasDisplayCutout;
  }

  @Override
  public NotchSize GetNotchSize(Activity activity) {
    // Stays 0 when the status_bar_height dimen isn't found; otherwise getDimensionPixelSize
    // converts it to whole pixels for the device's density.
    int statusBarHeight = 0;
    int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
    }
    return NotchSize.withHeight(statusBarHeight);
  }
}
