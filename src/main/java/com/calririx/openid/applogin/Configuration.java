/*
 * Validates and holds one set of OAuth/OpenID client settings given as strings, and keeps the
 * first validation failure's message instead of throwing it. It also records in SharedPreferences
 * which OpenID key was saved last, so callers can detect a switch to a different provider. The
 * constructor runs each value through getConfigString and the getRequired* checks in a fixed
 * order. updateConfigurationPrefs must run before saveLastOpenIdKey or hasConfigurationChanged,
 * because both use mPrefs and it is null until then. Instances travel as Parcelables; the parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and mPrefs is not
 * parceled.
 */
package com.calririx.openid.applogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

public final class Configuration implements Parcelable {
    private static final String TAG = "Configuration";

    private static final String PREFS_NAME = "com.calririx.openid.applogin:config";
    private static final String KEY_LAST_OPENID_KEY = "lastOpenIdKey";

    public static final Parcelable.Creator<Configuration> CREATOR =
            new Parcelable.Creator<Configuration>() {
                @Override
                public Configuration createFromParcel(Parcel parcel) {
                    return new Configuration(parcel);
                }

                @Override
                public Configuration[] newArray(int size) {
                    return new Configuration[size];
                }
    };
    
    private String mOpenIdKey;
    /**
     * Null means every check passed; otherwise it holds the message of the first failing check,
     * and the fields assigned after that check stay null.
     */
    private String mConfigError;

    private String mClientId;

    private String mClientSecret;

    private String mScope;

    private Uri mRedirectUri;

    private Uri mAuthEndpointUri;

    private Uri mTokenEndpointUri;

    private Uri mEndSessionEndpointUri;

    private SharedPreferences mPrefs;
    
    public Configuration(String openIdKey,
                         String clientId,
                         String clientSecret,
                         String redirectUri,
                         String scope,
                         String authorizationUri,
                         String tokenUri,
                         String endSessionUri) {
        try {
            // Trimmed and lowercased so that " Google " and "google" compare equal in
            // hasConfigurationChanged.
            mOpenIdKey = openIdKey.trim().toLowerCase();
            // Client id and secret are optional; null, empty or whitespace-only input becomes null
            // rather than an error.
            mClientId = getConfigString(clientId);
            mClientSecret = getConfigString(clientSecret);
            // The checks run in this order and the first failure stops the rest; for example, a
            // blank scope leaves the redirect, auth, token and end-session URIs all null.
            mScope = getRequiredConfigString("authorization_scope",scope);
            mRedirectUri = getRequiredConfigUri("redirect_uri",redirectUri);
            mAuthEndpointUri = getRequiredConfigWebUri("authorization_endpoint_uri", authorizationUri);
            mTokenEndpointUri = getRequiredConfigWebUri("token_endpoint_uri", tokenUri);
            // The end-session URI is optional: a blank or null value yields null, but any
            // non-blank value must pass the full web URI checks.
            mEndSessionEndpointUri = (getConfigString(endSessionUri) == null) ? null
                    : getRequiredConfigWebUri("end_session_uri",endSessionUri);
        } catch (InvalidConfigurationException ex) {
            mConfigError = ex.getMessage();
        }
    }

    /**
     * Must be called before saveLastOpenIdKey or hasConfigurationChanged, and again after
     * unparceling, since mPrefs is not written to the parcel.
     */
    public void updateConfigurationPrefs(Context context){
        mPrefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    /**
     * Updates the SharedPreferences entry for the last known OpenId via this configuration.
     */
    public void saveLastOpenIdKey(){
        mPrefs.edit().putString(KEY_LAST_OPENID_KEY, mOpenIdKey).apply();
    }

    /**
     * Indicates whether the configuration has changed from the last known valid configuration.
     */
    public boolean hasConfigurationChanged() {
        String lastKnownOpenId = getLastKnownOpenIdKey();
        // Returns true when nothing has been stored yet, because equals(null) is false.
        return !mOpenIdKey.equals(lastKnownOpenId);
    }

    /**
     * Indicates whether the configuration is valid.
     */
    public boolean isValid() {
        return mConfigError == null;
    }

    /**
     * Returns the configuration error if {@link #isValid()} returns {@code false}.
     */
    public String getConfigurationError() {
        return mConfigError;
    }

    /**
     * The OAuth2 client ID.
     */
    public String getClientId(){
        return mClientId;
    }

    /**
     * The OAuth2 client secret. May be null if not configured.
     */
    public String getClientSecret(){
        return mClientSecret;
    }

    /**
     * The scope to request.
     */
    public String getScope(){
        return mScope;
    }

    /**
     * The redirect URI for the authorization response.
     */
    public Uri getRedirectUri(){
        return mRedirectUri;
    }

    /**
     * The end-point to initiate /authorize calls.
     */
    public Uri getAuthEndpointUri(){
        return mAuthEndpointUri;
    }

    /**
     * The end-point to initiate /token calls.
     */
    public Uri getTokenEndpointUri(){
        return mTokenEndpointUri;
    }

    /**
     * The end-point to end session.
     */
    public Uri getEndSessionEndpointUri(){
        return mEndSessionEndpointUri;
    }

    private String getPrefsName() {
        return PREFS_NAME;
    }

    private String getLastKnownOpenIdKey() {
        return mPrefs.getString(KEY_LAST_OPENID_KEY, null);
    }

    /**
     * Trims the value and maps null, "" and whitespace-only input to null; for example, "  abc "
     * gives "abc" and "   " gives null.
     */
    String getConfigString(String configValue) {
        if (configValue == null) {
            return null;
        }
        configValue = configValue.trim();
        if (TextUtils.isEmpty(configValue)) {
            return null;
        }
        return configValue;
    }

    private String getRequiredConfigString(String propName, String propValue)
            throws InvalidConfigurationException {
        String configValue = getConfigString(propValue);
        if (configValue == null) {
            throw new InvalidConfigurationException(
                    propName + " is required but not specified in the configuration");
        }
        return configValue;
    }

    Uri getRequiredConfigUri(String propName, String propValue)
            throws InvalidConfigurationException {
        String config = getRequiredConfigString(propName, propValue);

        // validate that the URI is well-formed
        Uri uri;
        try {
            // Any Throwable from parsing is wrapped, so it ends up in mConfigError rather than
            // escaping the constructor.
            uri = Uri.parse(config);
        } catch (Throwable ex) {
            throw new InvalidConfigurationException(propName + " could not be parsed", ex);
        }

        // validate the URI
        if (!uri.isHierarchical() || !uri.isAbsolute()) {
            throw new InvalidConfigurationException(propName + " must be hierarchical and absolute");
        }

        if (!TextUtils.isEmpty(uri.getEncodedUserInfo())) {
            throw new InvalidConfigurationException(propName + " must not have user info");
        }

        if (!TextUtils.isEmpty(uri.getEncodedQuery())) {
            throw new InvalidConfigurationException(propName + " must not have query parameters");
        }

        if (!TextUtils.isEmpty(uri.getEncodedFragment())) {
            throw new InvalidConfigurationException(propName + " must not have a fragment");
        }

        return uri;
    }

    Uri getRequiredConfigWebUri(String propName, String propValue)
            throws InvalidConfigurationException {
        Uri uri = getRequiredConfigUri(propName, propValue);

        String scheme = uri.getScheme();
        // The list check uses String.equals, so case matters: only a scheme returned exactly as
        // "http" or "https" passes.
        if (TextUtils.isEmpty(scheme) || !Arrays.asList("http", "https").contains(scheme)) {
            throw new InvalidConfigurationException(
                    propName + " must have an http or https scheme");
        }

        return uri;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field; mPrefs is not included.
        parcel.writeString(mOpenIdKey);
        parcel.writeString(mConfigError);
        parcel.writeString(mClientId);
        parcel.writeString(mClientSecret);
        parcel.writeString(mScope);
        // Uri.writeToParcel accepts null, which lets an absent URI, such as a missing end-session
        // endpoint, round-trip.
        Uri.writeToParcel(parcel, mRedirectUri);
        Uri.writeToParcel(parcel, mAuthEndpointUri);
        Uri.writeToParcel(parcel, mTokenEndpointUri);
        Uri.writeToParcel(parcel, mEndSessionEndpointUri);
    }
    public Configuration(Parcel parcel){
        mOpenIdKey = parcel.readString();
        mConfigError = parcel.readString();
        mClientId = parcel.readString();
        mClientSecret = parcel.readString();
        mScope = parcel.readString();
        mRedirectUri = Uri.CREATOR.createFromParcel(parcel);
        mAuthEndpointUri = Uri.CREATOR.createFromParcel(parcel);
        mTokenEndpointUri = Uri.CREATOR.createFromParcel(parcel);
        // Reads back null when the end-session URI was null at write time.
        mEndSessionEndpointUri = Uri.CREATOR.createFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A checked exception used only inside the constructor path to carry the first failure message
     * into mConfigError.
     */
    public static final class InvalidConfigurationException extends Exception{
        InvalidConfigurationException(String reason) {
            super(reason);
        }
        InvalidConfigurationException(String reason, Throwable cause) {
            super(reason, cause);
        }
    }
}
