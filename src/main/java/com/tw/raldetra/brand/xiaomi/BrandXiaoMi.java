/*
 * Reports a notch when the system property ro.miui.notch is 1, and an unset property counts as 0.
 * The notch height is taken to be the platform status bar height.
 */
package com.tw.raldetra.brand.xiaomi;

import android.app.Activity;
import android.os.SystemProperties;

import com.tw.raldetra.brand.BrandNotch;

public class BrandXiaoMi extends BrandNotch {
    @Override
    public boolean HasNotch(Activity activity) {
        return SystemProperties.getInt("ro.miui.notch", 0) == 1;
    }

    @Override
    public NotchSize GetNotchSize(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        // getIdentifier returns 0 when the dimension is not found, which yields a height of 0.
        return NotchSize.withHeight(resourceId > 0
                ? activity.getResources().getDimensionPixelSize(resourceId) : 0);
    }
}
