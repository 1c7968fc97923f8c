// Plain stand-in for the Facebook SDK's com.facebook.AccessToken (the sign-in service is not
// rebuilt): the token that the last signed-in answer gave, until it expires or the user logs out.
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final long expirationTimeMillis;

    public AccessToken(String token, String userId, long expirationTimeMillis) {
        this.token = token;
        this.userId = userId;
        this.expirationTimeMillis = expirationTimeMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * This stub only keeps the token in memory; the Facebook SDK's setter also caches it and
     * broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expirationTimeMillis;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
