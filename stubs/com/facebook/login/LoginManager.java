// Plain stand-in for the Facebook SDK's com.facebook.login.LoginManager. The sign-in service is not
// rebuilt: logInWithReadPermissions opens the sign-in screen (an intent with action LOGIN_ACTION)
// for a result, and whoever plays that screen answers it:
//   RESULT_OK with extras "access_token", "user_id" and "expires_in" (seconds): signed in;
//   RESULT_OK with extra "error" (a message): the sign-in failed;
//   RESULT_CANCELED: the user cancelled.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            // Any result other than RESULT_OK, or a missing intent, counts as a cancel here.
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
            } else if (data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                        data.getStringExtra("user_id"),
                        System.currentTimeMillis() + data.getLongExtra("expires_in", 0) * 1000);
                AccessToken.setCurrentAccessToken(token);
                // The SDK's LoginResult carries the new token and the granted permissions; this
                // one is empty.
                callback.onSuccess(new LoginResult());
            }
        });
    }

    public void logOut() {
        // This clears only the token; the SDK's logOut also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
