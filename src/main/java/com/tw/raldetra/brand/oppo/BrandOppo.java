package com.tw.raldetra.brand.oppo;

import android.app.Activity;

import com.tw.raldetra.brand.BrandNotch;

public class BrandOppo extends BrandNotch {
  // System feature that OPPO phones with a notch declare
  private static final String OPPO_NOTCH_FEATURE = "com.oppo.feature.screen.heteromorphism";

  @Override
  public boolean HasNotch(Activity activity) {
    return activity.getPackageManager().hasSystemFeature(OPPO_NOTCH_FEATURE);
  }

  @Override
  public NotchSize GetNotchSize(Activity activity) {
    // OPPO's published notch size, 324 x 80 px, not queried from the device.
    return NotchSize.withSize(324, 80);
  }
}
