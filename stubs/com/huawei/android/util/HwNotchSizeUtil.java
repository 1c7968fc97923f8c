// Plain stand-in for the Huawei phone ROM's com.huawei.android.util.HwNotchSizeUtil. The device is
// not rebuilt: it answers with the notch that the example or a test says the phone has.
package com.huawei.android.util;

public class HwNotchSizeUtil {

    public static boolean notchInScreen;
    /** Width, then height, in pixels. */
    public static int[] notchSize = {0, 0};

    public static boolean hasNotchInScreen() {
        return notchInScreen;
    }

    public static int[] getNotchSize() {
        return notchSize;
    }
}
