/*
 * Fallback strategy that reports no notch and a zero-by-zero size.
 */
package com.tw.raldetra.brand;

import android.app.Activity;

public class BrandEmpty extends BrandNotch {
  @Override
  public boolean HasNotch(Activity activity) {
    return false;
  }

  @Override
  public NotchSize GetNotchSize(Activity activity) {
    return NotchSize.empty();
  }
}
