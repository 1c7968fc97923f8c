/*
 * A process-wide holder of QQ login state and the Tencent SDK handle. The auth state is cached in
 * an AtomicReference and persisted as JSON in private SharedPreferences, with a lock around each
 * read and write. Every update reads the current state, changes it and passes it to replace, which
 * writes to prefs first and then updates the cache. setup must run before login-related calls,
 * because it creates the Tencent instance used by getQQToken, loginWithActivity, logout and
 * updateAfterAuthorization. The singleton is held weakly, so if it is collected a new instance
 * re-reads the stored state.
 */
package com.calririx.openid.qqlogin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class QQManager {
    public static final String TAG = "QQManager";

    // Weakly held singleton instance.
    private static final AtomicReference<WeakReference<QQManager>> INSTANCE_REF =
            new AtomicReference<>(new WeakReference<QQManager>(null));

    /**
     * A new manager is built only when the weak reference is empty; it starts with an empty cache
     * and no Tencent api until setup runs on it.
     */
    public static QQManager getInstance(Context context) {
        QQManager manager = INSTANCE_REF.get().get();
        if (manager == null) {
            Context appContext = context.getApplicationContext();
            manager = new QQManager(appContext);
            INSTANCE_REF.set(new WeakReference<QQManager>(manager));
        }
        return manager;
    }

    private static final String PREFS_NAME = "com.calririx.openid.qq:authState";
    private static final String KEY_STATE = "state";

    private final Context mContext;
    private final ReentrantLock mPrefsLock;
    private final AtomicReference<QQAuthState> mCurrentAuthState;
    private SharedPreferences mPrefs;
    private Tencent api;
    private String appId;
    private String scope;

    private QQManager(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mPrefsLock = new ReentrantLock();
        mCurrentAuthState = new AtomicReference<>();
    }

    public QQToken getQQToken(){
        return api.getQQToken();
    }

    public QQAuthState getCurrentState() {
        if (mCurrentAuthState.get() != null) {
            return mCurrentAuthState.get();
        }

        QQAuthState state = readState();
        // If two threads load at the same time, compareAndSet makes both return the one object
        // that was stored first.
        if (mCurrentAuthState.compareAndSet(null, state)) {
            return state;
        } else {
            return mCurrentAuthState.get();
        }
    }

    public QQAuthState replace(QQAuthState state) {
        // Persists before updating the cache; if commit fails, the IllegalStateException leaves
        // the cached state unchanged.
        writeState(state);
        mCurrentAuthState.set(state);
        return state;
    }

    private QQAuthState readState() {
        mPrefsLock.lock();
        try {
            String currentState = mPrefs.getString(KEY_STATE, null);
            // No stored value and unreadable JSON both give a fresh empty state, so callers never
            // receive null.
            if (currentState == null) {
                return new QQAuthState();
            }

            try {
                return QQAuthState.jsonDeserialize(currentState);
            } catch (JSONException ex) {
                Log.w(TAG, "Failed to deserialize stored auth state - discarding");
                return new QQAuthState();
            }
        } finally {
            mPrefsLock.unlock();
        }
    }

    private void writeState(QQAuthState state) {
        mPrefsLock.lock();
        try {
            SharedPreferences.Editor editor = mPrefs.edit();
            // A null state deletes the stored entry.
            if (state == null) {
                editor.remove(KEY_STATE);
            } else {
                editor.putString(KEY_STATE, state.jsonSerializeString());
            }
            // commit writes synchronously and returns false on failure, which is turned into an
            // exception here.
            if (!editor.commit()) {
                throw new IllegalStateException("Failed to write state to shared prefs");
            }
        } finally {
            mPrefsLock.unlock();
        }
    }

    public boolean isQQAppInstalled(){
        // Returns false before setup has created the api, even if QQ is installed.
        if (api != null) {
            return api.isQQInstalled(mContext);
        }
        else{
            return false;
        }
    }

    public void setup(String appId,String scope){
        this.appId = appId;
        this.scope = scope;

        QQAuthState state = getCurrentState();
        // The scope is written into the persisted state as well as the field.
        state.setScope(this.scope);
        replace(state);

        // The Tencent instance is created once per manager, so a later setup call with a different
        // appId keeps the first instance.
        setupApi();
    }

    /**
     * Starts the QQ authorization activity.
     */
    public void login(Fragment fragment){
        Intent intent = new Intent(fragment.getActivity(), QQAuthActivity.class);
        // The result returns to the fragment's onActivityResult with request code QQ_AUTH.
        fragment.startActivityForResult(intent, QQLogin.QQ_AUTH);
    }

    public void loginWithActivity(Activity activity, IUiListener listener){
        if (!isQQAppInstalled()) {
            // no QQ app installed
            return;
        }
        api.login(activity, this.scope, listener);
    }

    public void logout(){
        // Clears the stored state before asking the SDK to log out.
        replace(new QQAuthState());
        api.logout(mContext);
    }

    public void updateAuthorizationError(String error,String msg){
        QQAuthState state = getCurrentState();
        state.setAuthError(error, msg);
        replace(state);
    }

    public void updateAfterAuthorization(String accessToken, String openId, Long expiresIn){
        QQAuthState state = getCurrentState();
        state.setAccessToken(accessToken);
        state.setOpenId(openId);
        state.setTokenExpireTime(expiresIn);
        api.setOpenId(openId);
        // The SDK receives the expiry as a string, converted from the same value stored in the
        // state.
        api.setAccessToken(accessToken, expiresIn.toString());
        replace(state);
    }

    public void updateAfterUserInfo(String userName){
        QQAuthState state = getCurrentState();
        state.setUserName(userName);
        replace(state);
    }

    private void setupApi() {
        if (api == null) {
            api = Tencent.createInstance(appId, mContext);
        }
    }
}
