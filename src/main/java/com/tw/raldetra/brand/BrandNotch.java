/*
 * Base class for notch strategies: subclasses supply HasNotch and GetNotchSize. The width and
 * height getters each call GetNotchSize again and read one field, so a subclass's lookup runs once
 * per getter call. NotchSize is an immutable pair made only through its factories, and any
 * dimension not given stays 0.
 */
package com.tw.raldetra.brand;

import android.app.Activity;

public abstract class BrandNotch {
  public abstract boolean HasNotch(Activity activity);

  public abstract NotchSize GetNotchSize(Activity activity);

  public int GetNotchWidth(Activity activity) {
    return GetNotchSize(activity).width;
  }

  public int GetNotchHeight(Activity activity) {
    return GetNotchSize(activity).height;
  }

  public static class NotchSize {
    private final int width;
    private final int height;

    private NotchSize(int width, int height) {
      this.width = width;
      this.height = height;
    }

    public static NotchSize withSize(int width, int height) {
      return new NotchSize(width, height);
    }

    public static NotchSize withWidth(int width) {
      return new NotchSize(width, 0);
    }

    public static NotchSize withHeight(int height) {
      return new NotchSize(0, height);
    }

    public static NotchSize empty() {
      return new NotchSize(0, 0);
    }
  }
}
