/*
 * Connects QQ login to a Unity game, built like the Facebook one: a retained headless Fragment, a
 * single static instance, and messages sent to a named GameObject. start stores the GameObject
 * name, app id and scope. On the first call it attaches the fragment, whose onActivityCreated
 * obtains QQManager, runs setup and sends OnReady; later calls reconfigure the existing manager
 * directly. startAuth launches QQAuthActivity with request code QQ_AUTH, and that activity's
 * result returns to onActivityResult, where it is mapped to an OnAuthorized status. The state
 * queries read QQManager's current auth state.
 */
package com.calririx.openid.qqlogin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class QQLogin extends Fragment {

    public static final String TAG = "QQLogin";

    /**
     * This intent extra key and the three status values below are shared with QQAuthActivity,
     * which sets one of them as its result.
     */
    public static final String QQ_AUTH_RESULT_KEY = "QQAuthResult";
    public static final String QQ_AUTH_SUCCESS = "QQAuthSuccess";
    public static final String QQ_AUTH_CANCELED = "QQAuthCanceled";
    public static final String QQ_AUTH_ERROR = "QQAuthError";

    public static QQLogin instance;

    /** Callback interface names for Unity. */
    private static final String UNITY_CALLBACK_ON_READY = "OnReady";
    private static final String UNITY_CALLBACK_ON_AUTHORIZED = "OnAuthorized";

    /** Callback values of authorization status. */
    private static final String UNITY_AUTH_STATUS_SUCCESS = "AUTH_SUCCESS";
    private static final String UNITY_AUTH_STATUS_CANCELED = "AUTH_CANCELED";
    private static final String UNITY_AUTH_STATUS_INVALID = "AUTH_INVALID";

    /**
     * The request code QQManager.login uses for QQAuthActivity; handleResult ignores results with
     * any other code.
     */
    public static final int QQ_AUTH = 1;

    /** Name of the Unity GameObject to send callbacks. */
    String gameObjectName;

    String appId;
    String scope;

    private QQManager mQQManager;

    public static void start(String gameObjectName,String appid,String scope){
        Log.i(TAG, "Starting QQLogin with gameObject: " + gameObjectName);
        if (instance == null) {
            instance = new QQLogin();
            instance.gameObjectName = gameObjectName;
            instance.appId = appid;
            instance.scope = scope;
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction()
                    .add(instance, TAG).commit();
        } else {
            instance.gameObjectName = gameObjectName;
            instance.appId = appid;
            instance.scope = scope;
            // Reconfigures the manager that onActivityCreated obtained, then announces readiness
            // again.
            instance.mQQManager.setup(appid,scope);
            instance.sendUnityMessage(UNITY_CALLBACK_ON_READY, "");
        }
    }

    public boolean isQQAppInstalled(){
        return mQQManager.isQQAppInstalled();
    }

    /**
     * Should be called manually after instance Fragment is created.
     */
    public void startAuth() {
        mQQManager.login(this);
    }

    /**
     * @return {@code true} if the current access token has not expired and {@code false} otherwise.
     */
    public boolean isAuthorized() {
        // The first access loads the state from SharedPreferences; later calls return the cached
        // object.
        return mQQManager.getCurrentState().isAuthorized();
    }

    public String getAccessToken() {
        return mQQManager.getCurrentState().getAccessToken();
    }

    public String getUserId() {
        // The user id returned here is the QQ openid stored after authorization.
        return mQQManager.getCurrentState().getOpenId();
    }

    public String getUserName() {
        return mQQManager.getCurrentState().getUserName();
    }

    public void logout() {
        mQQManager.logout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across activity recreation; onActivityCreated still runs each time and calls
        // setup again.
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
        handleResult(requestCode, resultCode, results);
        super.onActivityResult(requestCode, resultCode, results);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        Log.i(TAG, "Saving instance state");
        super.onSaveInstanceState(outState);
        outState.putString("gameObjectName", gameObjectName);
        // appId and scope are saved with the GameObject name so setup can run with the same values
        // after a restore.
        outState.putString("appId", appId);
        outState.putString("scope", scope);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "Restoring instance state");
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            gameObjectName = savedInstanceState.getString("gameObjectName");
            appId = savedInstanceState.getString("appId");
            scope = savedInstanceState.getString("scope");
        }
        // Passing the activity is harmless here, because QQManager keeps only the application
        // context.
        mQQManager = QQManager.getInstance(getActivity());
        mQQManager.setup(appId, scope);

        // Manually activate Unity's onReady callback once Fragment is ready.
        sendUnityMessage(UNITY_CALLBACK_ON_READY, "");
    }

    private void handleResult(int requestCode, int resultCode, Intent results) {
        if(requestCode == QQ_AUTH) {
            // RESULT_CANCELED covers both an explicit cancel from QQAuthActivity and that activity
            // closing without calling setResult.
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "Authorize Canceled");
                sendUnityMessage(UNITY_CALLBACK_ON_AUTHORIZED, UNITY_AUTH_STATUS_CANCELED);
            } else {
                // Any value other than QQ_AUTH_SUCCESS, including QQ_AUTH_ERROR, is reported to
                // Unity as AUTH_INVALID.
                String result = results.getStringExtra(QQ_AUTH_RESULT_KEY);
                if (result.equals(QQ_AUTH_SUCCESS)){
                    Log.i(TAG, "Authorize Success");
                    sendUnityMessage(UNITY_CALLBACK_ON_AUTHORIZED, UNITY_AUTH_STATUS_SUCCESS);
                }else {
                    Log.i(TAG, "Authorize Failed");
                    sendUnityMessage(UNITY_CALLBACK_ON_AUTHORIZED, UNITY_AUTH_STATUS_INVALID);
                }
            }
        }
    }

    private void sendUnityMessage(String methodName, String message) {
        Log.i(TAG, "sendUnityMessage(" + methodName + ", " + message + ") to " + gameObjectName);
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
    }
}
