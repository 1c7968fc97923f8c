// Plain stand-in for QQ's SDK com.tencent.connect.UserInfo. QQ's server is not rebuilt: the
// profiles that QQ's side holds, per openid, are put in QQ_PROFILES by whoever plays QQ (the
// example or a test); getUserInfo answers with the profile of the token's openid, and with an
// error for a token whose openid QQ's side does not know.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    public static final Map<String, JSONObject> QQ_PROFILES = new HashMap<>();

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * This answers at once on the calling thread; the SDK's call goes to QQ's server and answers
     * later.
     */
    public void getUserInfo(IUiListener listener) {
        JSONObject profile = token.getOpenId() == null ? null : QQ_PROFILES.get(token.getOpenId());
        if (profile == null || token.getAccessToken() == null) {
            listener.onError(new UiError(100016, "unknown token"));
        } else {
            listener.onComplete(profile);
        }
    }
}
