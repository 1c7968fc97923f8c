/*
 * Checks, under Robolectric, which notch query NotchDeviceUtils picks for each phone manufacturer
 * and what HasNotch, GetNotchWidth and GetNotchHeight then answer. Before each detection, newPhone
 * sets the fake ROM answers (HwNotchSizeUtil, FtFeature and the ro.miui.notch property) and a new
 * Unity current activity. detect then sets the manufacturer, runs DetectDeviceBrand and joins the
 * three answers into one string. NotchDeviceUtils keeps its detection in the static field
 * brandNotch, so newPhone clears it and must run between two detections in one test.
 */
package com.tw.raldetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.FtFeature;

import com.huawei.android.util.HwNotchSizeUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotchDeviceUtilsTest {

    /** A phone without the ROM's own classes: its class loader finds none of them. */
    public static class PlainRomActivity extends Activity {
        @Override
        public ClassLoader getClassLoader() {
            return new ClassLoader(null) { };
        }
    }

    @Before
    public void newPhone() {
        // Forgets the earlier detection; without this, the first detection keeps answering, as the
        // last test shows.
        ReflectionHelpers.setStaticField(NotchDeviceUtils.class, "brandNotch", null);
        HwNotchSizeUtil.notchInScreen = true;
        // Width 120, height 70, which the Huawei case expects back as "120 x 70".
        HwNotchSizeUtil.notchSize = new int[] {120, 70};
        FtFeature.supportedFeatures.clear();
        // With 0x20 in the set, the vivo case reports a notch; once the set is cleared, it reports
        // none.
        FtFeature.supportedFeatures.add(0x20);
        // "1" makes the Xiaomi case report a notch; with "0", a later test expects none.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
    }

    /** Detects a phone of the given manufacturer and answers "has notch, width x height". */
    private static String detect(String manufacturer) {
        ShadowBuild.setManufacturer(manufacturer);
        NotchDeviceUtils.DetectDeviceBrand();
        // For example, "true, 120 x 70".
        return NotchDeviceUtils.HasNotch() + ", " + NotchDeviceUtils.GetNotchWidth() + " x "
                + NotchDeviceUtils.GetNotchHeight();
    }

    @Test
    public void eachBrandAnswersWithItsOwnQuery() {
        // This is the status_bar_height dimension, looked up by name in the android package; the
        // Xiaomi and Samsung cases expect it as notch height, so it must be positive for those
        // checks to mean anything.
        int statusBarHeight = UnityPlayer.currentActivity.getResources().getDimensionPixelSize(
                UnityPlayer.currentActivity.getResources()
                        .getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBarHeight > 0);
        assertFalse(NotchDeviceUtils.IsNeedNativeNotchDetect());
        // Surrounding spaces and letter case in the manufacturer are expected not to matter.
        assertEquals("true, 120 x 70", detect(" HUAWEI "));
        newPhone();
        assertEquals("true, 0 x " + statusBarHeight, detect("Xiaomi"));
        newPhone();
        // OPPO's size stays 324 x 80 either way, but it reports a notch only once the
        // heteromorphism system feature is set.
        assertEquals("false, 324 x 80", detect("oppo"));
        newPhone();
        shadowOf(UnityPlayer.currentActivity.getPackageManager())
                .setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals("true, 324 x 80", detect("OPPO"));
        newPhone();
        assertEquals("true, 0 x 32", detect("vivo"));
        newPhone();
        // Samsung reports no notch, yet it still gives the status bar height.
        assertEquals("false, 0 x " + statusBarHeight, detect("samsung"));
        newPhone();
        assertEquals("false, 0 x 0", detect("Nokia"));
    }

    @Test
    public void brandQueriesAnswerNoWhenThePhoneSaysNo() {
        HwNotchSizeUtil.notchInScreen = false;
        // Huawei's size is still reported when the phone says it has no notch.
        assertEquals("false, 120 x 70", detect("huawei"));
        newPhone();
        FtFeature.supportedFeatures.clear();
        assertEquals("false, 0 x 32", detect("vivo"));
        newPhone();
        ShadowSystemProperties.override("ro.miui.notch", "0");
        assertTrue(detect("xiaomi").startsWith("false"));
    }

    @Test
    public void romClassesMissingMeansNoNotch() {
        // The activity's class loader finds none of the ROM classes, so Huawei must answer false
        // with a 0 x 0 size.
        UnityPlayer.currentActivity = Robolectric.setupActivity(PlainRomActivity.class);
        assertEquals("false, 0 x 0", detect("huawei"));
        newPhone();
        UnityPlayer.currentActivity = Robolectric.setupActivity(PlainRomActivity.class);
        // vivo's height is fixed, not asked of the ROM
        assertEquals("false, 0 x 32", detect("vivo"));
    }

    @Test
    public void beforeDetectionNoNotchAndFirstDetectionIsKept() {
        // Before any detection, each query answers no notch and 0, even with a manufacturer set.
        ShadowBuild.setManufacturer("huawei");
        assertFalse(NotchDeviceUtils.HasNotch());
        assertEquals(0, NotchDeviceUtils.GetNotchWidth());
        assertEquals(0, NotchDeviceUtils.GetNotchHeight());

        assertEquals("true, 120 x 70", detect("huawei"));
        // There is no newPhone before this call, so the stored Huawei result still answers for an
        // oppo phone.
        assertEquals("true, 120 x 70", detect("oppo"));
    }
}
