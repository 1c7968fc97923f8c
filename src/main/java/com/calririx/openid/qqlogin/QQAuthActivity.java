/*
 * A short-lived activity that runs the QQ login with the Tencent SDK and returns a status string
 * to QQLogin's fragment through setResult. onCreate asks QQManager to launch the SDK login with a
 * QQLoginListener, and the SDK's result comes back into onActivityResult, which passes it to that
 * listener. On success the listener stores the token, openid and expiry in QQManager and then
 * fetches the nickname asynchronously. Each final branch calls handleResult, which puts a QQLogin
 * status into the launching intent and finishes; errors also record a code and message in
 * QQManager's state.
 */
package com.calririx.openid.qqlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuthActivity extends Activity {

    public static final String TAG = "QQAuthActivity";

    private QQLoginListener mLoginListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoginListener = new QQLoginListener();
        QQManager.getInstance(getApplicationContext()).loginWithActivity(this, mLoginListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent results) {
        Log.i(TAG, "Receiving activity result: requestCode = " + requestCode
                + ", resultCode = " + resultCode);
        // Request code of the Tencent SDK login flow
        if (requestCode == 11101) {
            // Lets the SDK parse the result and call back into mLoginListener's onComplete,
            // onCancel or onError.
            Tencent.onActivityResultData(requestCode, resultCode, results, mLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, results);
    }

    private void handleOpenIdAndToken(Object response) throws JSONException {
        // A missing key makes getString or getLong throw JSONException, which
        // QQLoginListener.onComplete reports as LOGIN_QQ_001.
        JSONObject jsonObj = (JSONObject)response;

        String accessToken = jsonObj.getString("access_token");
        String openId = jsonObj.getString("openid");
        Long expiresIn = jsonObj.getLong("expires_in");
        QQManager.getInstance(getApplicationContext()).updateAfterAuthorization(accessToken, openId, expiresIn);
    }

    private void handleResult(int resultCode, String resultMessage) {
        // Reuses the launching intent as result data; QQLogin.handleResult reads the
        // QQ_AUTH_RESULT_KEY extra from it.
        Intent result = getIntent();
        result.putExtra(QQLogin.QQ_AUTH_RESULT_KEY, resultMessage);
        // Errors are returned with RESULT_OK plus QQ_AUTH_ERROR; only cancellation uses
        // RESULT_CANCELED, which QQLogin handles without reading the extra.
        setResult(resultCode, result);
        finish();
    }

    private void getUserInfo(){
        QQToken token = QQManager.getInstance(getApplicationContext()).getQQToken();
        UserInfo info = new UserInfo(getApplicationContext(), token);
        // The request is asynchronous, and the activity stays open until one of these callbacks
        // calls handleResult.
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject)response;
                try {
                    String nickName = json.getString("nickname");
                    QQManager.getInstance(getApplicationContext()).updateAfterUserInfo(nickName);
                    handleResult(Activity.RESULT_OK, QQLogin.QQ_AUTH_SUCCESS);
                }catch (Exception ex){
                    // A missing nickname or a failed cast is reported as LOGIN_QQ_002, which
                    // separates this second-stage failure from LOGIN_QQ_001 in the token stage.
                    QQManager.getInstance(getApplicationContext()).updateAuthorizationError("LOGIN_QQ_002", ex.getMessage());
                    handleResult(Activity.RESULT_OK, QQLogin.QQ_AUTH_ERROR);
                }
            }

            @Override
            public void onError(UiError uiError) {
                QQManager.getInstance(getApplicationContext()).updateAuthorizationError(Integer.toString(uiError.errorCode),uiError.errorMessage);
                handleResult(Activity.RESULT_OK, QQLogin.QQ_AUTH_ERROR);
            }

            @Override
            public void onCancel() {
                handleResult(Activity.RESULT_CANCELED, QQLogin.QQ_AUTH_CANCELED);
            }
        });
    }

    /**
     * Handles the first stage, the login itself; success chains into the user-info request rather
     * than finishing the activity.
     */
    private class QQLoginListener implements IUiListener{

        public void onComplete(Object response) {
            try {
                // Get OpenID and Token
                handleOpenIdAndToken(response);
                // Get More User Info
                getUserInfo();
            }catch (Exception ex){
                QQManager.getInstance(getApplicationContext()).updateAuthorizationError("LOGIN_QQ_001", ex.getMessage());
                handleResult(Activity.RESULT_OK, QQLogin.QQ_AUTH_ERROR);
            }
        }

        public void onCancel() {
            handleResult(Activity.RESULT_CANCELED, QQLogin.QQ_AUTH_CANCELED);
        }

        public void onError(UiError uiError) {
            QQManager.getInstance(getApplicationContext()).updateAuthorizationError(Integer.toString(uiError.errorCode),uiError.errorMessage);
            handleResult(Activity.RESULT_OK, QQLogin.QQ_AUTH_ERROR);
        }
    }
}
