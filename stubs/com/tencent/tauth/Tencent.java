// Plain stand-in for QQ's SDK com.tencent.tauth.Tencent. QQ's sign-in service is not rebuilt:
// login opens QQ's login screen (an intent with action LOGIN_ACTION in the QQ app's package) for a
// result with request code 11101, and whoever plays that screen answers it:
//   RESULT_OK with extra "response", the login answer as a JSON string: onComplete(JSONObject);
//   RESULT_OK with extras "error_code" (int) and "error_message": onError;
//   RESULT_CANCELED: onCancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String LOGIN_ACTION = "com.tencent.tauth.LOGIN";
    public static final int REQUEST_LOGIN = 11101;

    private final String appId;
    private String openId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * This always targets the QQ app's package; the SDK can fall back to a web login when QQ is
     * missing.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(LOGIN_ACTION).setPackage(QQ_PACKAGE)
                .putExtra("app_id", appId).putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("error_code")) {
            listener.onError(new UiError(data.getIntExtra("error_code", -1),
                    data.getStringExtra("error_message")));
        } else {
            JSONObject response;
            try {
                response = new JSONObject(String.valueOf(data.getStringExtra("response")));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "unreadable login answer"));
                return true;
            }
            listener.onComplete(response);
        }
        return true;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * expiresIn is ignored here; the SDK keeps it to know when the token expires.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public QQToken getQQToken() {
        return new QQToken(openId, accessToken);
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
    }
}
