/*
 * Connects Facebook login to a Unity game through a headless, retained Fragment attached to
 * Unity's current activity, which reports results to a named GameObject through UnitySendMessage.
 * start creates and attaches the single static instance once; later calls only retarget the
 * GameObject and resend OnReady. onActivityCreated builds the CallbackManager, registers the login
 * callback and then sends OnReady, so startAuth should wait for that message. Login results arrive
 * in onActivityResult, pass into the CallbackManager, and come out as onSuccess, onCancel or
 * onError, each mapped to an OnAuthorized status string. Token queries read the SDK's current
 * access token directly.
 */
package com.calririx.openid.facebooklogin;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

public class FacebookLogin extends Fragment {
    public static final String TAG = "FacebookLogin";

    /**
     * Assigned before the fragment transaction runs, so a first start call returns before
     * onActivityCreated has set up callbackManager; Unity should wait for OnReady.
     */
    public static FacebookLogin instance;
    /** Callback interface names for Unity. */
    private static final String UNITY_CALLBACK_ON_READY = "OnReady";
    private static final String UNITY_CALLBACK_ON_AUTHORIZED = "OnAuthorized";

    /** Callback values of authorization status. */
    private static final String UNITY_AUTH_STATUS_SUCCESS = "AUTH_SUCCESS";
    private static final String UNITY_AUTH_STATUS_CANCELED = "AUTH_CANCELED";
    private static final String UNITY_AUTH_STATUS_INVALID = "AUTH_INVALID";

    /** Name of the Unity GameObject to send callbacks. */
    String gameObjectName;

    /** The native callback handler of Facebook SDK. */
    private CallbackManager callbackManager;

    public static void start(String gameObjectName){
        Log.i(TAG, "Starting FacebookLogin with gameObject: " + gameObjectName);
        if (instance == null) {
            instance = new FacebookLogin();
            instance.gameObjectName = gameObjectName;
            // The commit is asynchronous, and the fragment is added without a view, identified
            // only by TAG.
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction()
                    .add(instance, TAG).commit();
        } else {
            instance.gameObjectName = gameObjectName;
            instance.sendUnityMessage(UNITY_CALLBACK_ON_READY, "");
        }
    }

    /**
     * Should be called manually after instance Fragment is created.
     */
    public void startAuth() {
        // Passing this fragment makes the login result return to this fragment's onActivityResult,
        // where callbackManager picks it up.
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile", "email"));
    }

    /**
     * @return {@code true} if the current access token has not expired and {@code false} otherwise.
     */
    public boolean isAuthorized() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    public String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Returns an empty string instead of null when there is no token, so Unity always receives
        // a string; the same applies to getUserId.
        return accessToken != null ? accessToken.getToken() : "";
    }

    public String getUserId() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null ? accessToken.getUserId() : "";
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment object across activity recreation; onCreate is not repeated, but
        // onActivityCreated runs again and rebuilds callbackManager.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent results) {
        Log.i(TAG, "Receiving activity result: requestCode = " + requestCode
                + ", resultCode = " + resultCode);
        // Result forwarding depends on onActivityCreated having set callbackManager before any
        // result arrives.
        super.onActivityResult(requestCode, resultCode, results);

        // Forward the result to the Facebook SDK callback handler.
        callbackManager.onActivityResult(requestCode, resultCode, results);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        Log.i(TAG, "Saving instance state");
        super.onSaveInstanceState(outState);
        // Only the GameObject name is saved; onActivityCreated restores it when a saved state
        // bundle is present.
        outState.putString("gameObjectName", gameObjectName);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "Restoring instance state");
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            gameObjectName = savedInstanceState.getString("gameObjectName");
        }
        // A fresh manager is built and registered each time the activity is created, so results
        // after a recreation go through the newest one.
        callbackManager = CallbackManager.Factory.create();
        registerCallbackManager(callbackManager);

        // Manually activate Unity's onReady callback once Fragment is ready.
        sendUnityMessage(UNITY_CALLBACK_ON_READY, "");
    }

    private void registerCallbackManager(CallbackManager c) {
        LoginManager.getInstance().registerCallback(
                c,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i(TAG, "Authorize Success");
                        sendUnityMessage(UNITY_CALLBACK_ON_AUTHORIZED, UNITY_AUTH_STATUS_SUCCESS);
                    }

                    @Override
                    public void onCancel() {
                        sendUnityMessage(UNITY_CALLBACK_ON_AUTHORIZED, UNITY_AUTH_STATUS_CANCELED);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // The message is appended with no separator, and a null exception adds
                        // nothing.
                        Log.i(TAG, "Authorize Failed"
                                + ((exception != null) ? exception.getMessage() : ""));
                        sendUnityMessage(UNITY_CALLBACK_ON_AUTHORIZED, UNITY_AUTH_STATUS_INVALID);
                    }
                });
    }

    /**
     * gameObjectName is the target of every callback, so it must be set by start or restored
     * before any message is sent.
     */
    private void sendUnityMessage(String methodName, String message) {
        Log.i(TAG, "sendUnityMessage(" + methodName + ", " + message + ") to " + gameObjectName);
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
    }
}
