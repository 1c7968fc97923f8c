package com.calririx.openid.applogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    private static final int REDIRECT = 0, SCOPE = 1, AUTH = 2, TOKEN = 3, END_SESSION = 4;

    /** Valid settings, with the value at {@code index} replaced when {@code value} is given. */
    private static Configuration config(String key, int index, String value) {
        String[] v = {" com.example.game:/oauth ", " openid email ", " https://id.example/auth ",
                "https://id.example/token", "https://id.example/logout"};
        if (index >= 0) {
            v[index] = value;
        }
        return new Configuration(key, " client-1 ", "  ", v[REDIRECT], v[SCOPE], v[AUTH], v[TOKEN],
                v[END_SESSION]);
    }

    private static Configuration valid(String key) {
        return config(key, -1, null);
    }

    /** The values of valid(), trimmed. */
    private static void assertValidSettings(Configuration config) {
        assertTrue(config.isValid());
        assertNull(config.getConfigurationError());
        assertEquals("client-1", config.getClientId());
        assertNull(config.getClientSecret());
        assertEquals("openid email", config.getScope());
        assertEquals(Uri.parse("com.example.game:/oauth"), config.getRedirectUri());
        assertEquals(Uri.parse("https://id.example/auth"), config.getAuthEndpointUri());
        assertEquals(Uri.parse("https://id.example/token"), config.getTokenEndpointUri());
        assertEquals(Uri.parse("https://id.example/logout"), config.getEndSessionEndpointUri());
    }

    @Test
    public void validSettingsAreKeptTrimmed() {
        assertValidSettings(valid(" Google "));
    }

    private static void assertFirstError(String expected, int index, String value) {
        Configuration config = config("google", index, value);
        assertFalse(config.isValid());
        assertEquals(expected, config.getConfigurationError());
    }

    @Test
    public void firstInvalidValueIsReported() {
        assertFirstError("authorization_scope is required but not specified in the configuration",
                SCOPE, " ");
        assertFirstError("redirect_uri must be hierarchical and absolute", REDIRECT, "oauth/callback");
        assertFirstError("redirect_uri must be hierarchical and absolute", REDIRECT, "mailto:a@b.example");
        assertFirstError("authorization_endpoint_uri must not have user info", AUTH,
                "https://me:secret@id.example/auth");
        assertFirstError("token_endpoint_uri must not have query parameters", TOKEN,
                "https://id.example/token?x=1");
        assertFirstError("redirect_uri must not have a fragment", REDIRECT, "com.example.game:/oauth#top");
        assertFirstError("authorization_endpoint_uri must have an http or https scheme", AUTH,
                "ftp://id.example/auth");
        assertFirstError("end_session_uri must be hierarchical and absolute", END_SESSION, "logout");

        // checking stops at the first invalid value
        Configuration config = config("google", REDIRECT, "oauth/callback");
        assertEquals("openid email", config.getScope());
        assertNull(config.getAuthEndpointUri());
        assertNull(config.getTokenEndpointUri());
    }

    @Test
    public void blankEndSessionUriIsLeftOut() {
        Configuration config = config("google", END_SESSION, "  ");
        assertTrue(config.isValid());
        assertNull(config.getEndSessionEndpointUri());
    }

    @Test
    public void remembersTheLastSavedProviderKey() {
        Context context = RuntimeEnvironment.getApplication();
        Configuration google = valid("google");
        google.updateConfigurationPrefs(context);
        assertTrue(google.hasConfigurationChanged());
        google.saveLastOpenIdKey();

        Configuration sameProvider = valid(" GOOGLE ");
        sameProvider.updateConfigurationPrefs(context);
        assertFalse(sameProvider.hasConfigurationChanged());

        Configuration other = valid("line");
        other.updateConfigurationPrefs(context);
        assertTrue(other.hasConfigurationChanged());
    }

    private static Configuration parcelRoundTrip(Configuration config) {
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Configuration.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        Configuration restored = parcelRoundTrip(valid("google"));
        assertValidSettings(restored);
        // the provider key too: the restored object saves the one a new "google" reads back
        restored.updateConfigurationPrefs(RuntimeEnvironment.getApplication());
        restored.saveLastOpenIdKey();
        Configuration google = valid("google");
        google.updateConfigurationPrefs(RuntimeEnvironment.getApplication());
        assertFalse(google.hasConfigurationChanged());

        assertNull(parcelRoundTrip(config("google", END_SESSION, null)).getEndSessionEndpointUri());
    }

    @Test
    public void invalidConfigurationParcelsWithItsError() {
        Configuration restored = parcelRoundTrip(config("google", SCOPE, null));
        assertFalse(restored.isValid());
        assertEquals("authorization_scope is required but not specified in the configuration",
                restored.getConfigurationError());
        assertNull(restored.getRedirectUri());
    }
}
