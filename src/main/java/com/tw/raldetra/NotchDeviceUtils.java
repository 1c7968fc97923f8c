/*
 * Static entry points that choose one notch strategy per process, cache it in brandNotch, and pass
 * each notch query for UnityPlayer.currentActivity to it. DetectDeviceBrand must run first; until
 * it does, HasNotch reports false and both size getters report 0.
 */
package com.tw.raldetra;

import android.os.Build;

import com.tw.raldetra.brand.BrandEmpty;
import com.tw.raldetra.brand.BrandNotch;
import com.tw.raldetra.brand.huawei.BrandHuaWei;
import com.tw.raldetra.brand.oppo.BrandOppo;
import com.tw.raldetra.brand.samsung.BrandSamsung;
import com.tw.raldetra.brand.vivo.BrandVivo;
import com.tw.raldetra.brand.xiaomi.BrandXiaoMi;
import com.unity3d.player.UnityPlayer;

public class NotchDeviceUtils {

  /**
   * Set once by DetectDeviceBrand and never reset, so later calls keep the first choice.
   */
  private static BrandNotch brandNotch;

  public static void DetectDeviceBrand() {
    if (!hasBrandNotch()) {
      brandNotch = getBrandNotch();
    }
  }

  /**
   * True below Android P, the same range in which getBrandNotch falls back to BrandEmpty.
   */
  public static boolean IsNeedNativeNotchDetect() {
    return !isBuildSdkOverP();
  }

  public static boolean HasNotch() {
    return hasBrandNotch() && brandNotch.HasNotch(UnityPlayer.currentActivity);
  }

  public static int GetNotchHeight() {
    return hasBrandNotch() ? brandNotch.GetNotchHeight(UnityPlayer.currentActivity) : 0;
  }

  public static int GetNotchWidth() {
    return hasBrandNotch() ? brandNotch.GetNotchWidth(UnityPlayer.currentActivity) : 0;
  }

  private static boolean hasBrandNotch() {
    return brandNotch != null;
  }

  private static BrandNotch getBrandNotch() {
    // Below P every device gets BrandEmpty, and from P on, any manufacturer outside the five cases
    // gets it too.
    if (!isBuildSdkOverP()) {
      return new BrandEmpty();
    }

    switch (getDeviceBrand()) {
      case "huawei":
        return new BrandHuaWei();
      case "xiaomi":
        return new BrandXiaoMi();
      case "oppo":
        return new BrandOppo();
      case "vivo":
        return new BrandVivo();
      case "samsung":
        return new BrandSamsung();
      default:
        return new BrandEmpty();
    }
  }

  private static String getDeviceBrand() {
    // Trimming and lower-casing lets a manufacturer string with different case or stray spaces
    // still match the switch labels.
    return Build.MANUFACTURER.trim().toLowerCase();
  }

  private static boolean isBuildSdkOverP() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
  }
}
