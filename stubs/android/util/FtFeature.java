// Plain stand-in for the vivo phone ROM's android.util.FtFeature. The device is not rebuilt: it
// answers with the features that the example or a test says the phone supports.
package android.util;

import java.util.HashSet;
import java.util.Set;

public class FtFeature {

    public static final Set<Integer> supportedFeatures = new HashSet<>();

    public static boolean isFeatureSupport(int feature) {
        return supportedFeatures.contains(feature);
    }
}
