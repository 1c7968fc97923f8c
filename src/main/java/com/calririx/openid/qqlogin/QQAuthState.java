package com.calririx.openid.qqlogin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QQ authorization state that QQManager keeps in memory and, as JSON, in SharedPreferences.
 * An error recorded after the access token makes the state unauthorized; a new access token
 * clears it.
 */
public class QQAuthState {

    private static final String KEY_SCOPE = "scope";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_OPEN_ID = "openId";
    private static final String KEY_TOKEN_EXPIRE_TIME = "tokenExpireTime";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_AUTH_ERROR = "authError";
    private static final String KEY_AUTH_ERROR_MESSAGE = "authErrorMessage";

    private String mScope;
    private String mAccessToken;
    private String mOpenId;
    /** When the access token expires, in milliseconds since the epoch. */
    private Long mTokenExpireTime;
    private String mUserName;
    private String mAuthError;
    private String mAuthErrorMessage;

    /**
     * Reads a state written by jsonSerializeString(); throws JSONException for anything else.
     */
    public static QQAuthState jsonDeserialize(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        QQAuthState state = new QQAuthState();
        state.mScope = getString(json, KEY_SCOPE);
        state.mAccessToken = getString(json, KEY_ACCESS_TOKEN);
        state.mOpenId = getString(json, KEY_OPEN_ID);
        state.mTokenExpireTime = json.has(KEY_TOKEN_EXPIRE_TIME) ? json.getLong(KEY_TOKEN_EXPIRE_TIME) : null;
        state.mUserName = getString(json, KEY_USER_NAME);
        state.mAuthError = getString(json, KEY_AUTH_ERROR);
        state.mAuthErrorMessage = getString(json, KEY_AUTH_ERROR_MESSAGE);
        return state;
    }

    private static String getString(JSONObject json, String key) throws JSONException {
        return json.has(key) ? json.getString(key) : null;
    }

    /**
     * Null fields are left out.
     */
    public String jsonSerializeString() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt(KEY_SCOPE, mScope);
            json.putOpt(KEY_ACCESS_TOKEN, mAccessToken);
            json.putOpt(KEY_OPEN_ID, mOpenId);
            json.putOpt(KEY_TOKEN_EXPIRE_TIME, mTokenExpireTime);
            json.putOpt(KEY_USER_NAME, mUserName);
            json.putOpt(KEY_AUTH_ERROR, mAuthError);
            json.putOpt(KEY_AUTH_ERROR_MESSAGE, mAuthErrorMessage);
        } catch (JSONException ex) {
            // putOpt only throws for non-finite numbers, which no field holds
            throw new IllegalStateException(ex);
        }
        return json.toString();
    }

    public void setScope(String scope) {
        mScope = scope;
    }

    public void setAuthError(String error, String message) {
        mAuthError = error;
        mAuthErrorMessage = message;
    }

    /**
     * A new token clears any error recorded before it.
     */
    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
        setAuthError(null, null);
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    /**
     * @param expiresIn QQ's expires_in: seconds from now, the moment of authorization.
     */
    public void setTokenExpireTime(Long expiresIn) {
        mTokenExpireTime = (expiresIn == null) ? null : System.currentTimeMillis() + expiresIn * 1000;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public boolean isAuthorized() {
        return mAccessToken != null && mAuthError == null
                && mTokenExpireTime != null && System.currentTimeMillis() < mTokenExpireTime;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getUserName() {
        return mUserName;
    }
}
