package com.calririx.openid.qqlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class QQLoginTest {

    private Activity unityActivity;

    @Before
    public void setUp() throws Exception {
        QQLogin.instance = null;
        forgetQQManager();
        UnityPlayer.sentMessages.clear();
        UserInfo.QQ_PROFILES.clear();
        UserInfo.QQ_PROFILES.put("openid-1", new JSONObject().put("nickname", "Alice"));
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        unityActivity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = unityActivity;
        QQLogin.start("Player", "app-1", "get_user_info");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drops the process-wide manager, as when it has been collected. */
    private static void forgetQQManager() {
        AtomicReference<WeakReference<QQManager>> ref =
                ReflectionHelpers.getStaticField(QQManager.class, "INSTANCE_REF");
        ref.set(new WeakReference<>(null));
    }

    /**
     * startAuth, then plays Android and QQ: starts the QQAuthActivity asked for, answers QQ's login
     * screen, and hands the activity's result back to the Unity activity.
     */
    private void signIn(int resultCode, Intent loginAnswer) {
        QQLogin.instance.startAuth();
        Intent authIntent = shadowOf(unityActivity).getNextStartedActivityForResult().intent;
        QQAuthActivity auth = Robolectric.buildActivity(QQAuthActivity.class, authIntent).setup().get();
        Intent qqScreen = shadowOf(auth).getNextStartedActivityForResult().intent;
        assertEquals(Tencent.QQ_PACKAGE, qqScreen.getPackage());
        shadowOf(auth).receiveResult(qqScreen, resultCode, loginAnswer);
        assertTrue(auth.isFinishing());
        shadowOf(unityActivity).receiveResult(authIntent, shadowOf(auth).getResultCode(),
                shadowOf(auth).getResultIntent());
    }

    private static Intent loginAnswer(String json) {
        return new Intent().putExtra("response", json);
    }

    private String lastMessage() {
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    @Test
    public void fullSignInGivesTokenOpenIdAndNickname() {
        assertTrue(QQLogin.instance.isQQAppInstalled());
        signIn(Activity.RESULT_OK, loginAnswer(
                "{\"access_token\":\"qq-token\",\"openid\":\"openid-1\",\"expires_in\":7776000}"));

        assertEquals(Arrays.asList("Player.OnReady()", "Player.OnAuthorized(AUTH_SUCCESS)"),
                UnityPlayer.sentMessages);
        QQLogin login = QQLogin.instance;
        assertTrue(login.isAuthorized());
        assertEquals("qq-token", login.getAccessToken());
        assertEquals("openid-1", login.getUserId());
        assertEquals("Alice", login.getUserName());

        // A new manager reads the same state back from preferences.
        forgetQQManager();
        QQAuthState stored = QQManager.getInstance(unityActivity).getCurrentState();
        assertTrue(stored.isAuthorized());
        assertEquals("qq-token", stored.getAccessToken());
        assertEquals("Alice", stored.getUserName());

        login.logout();
        assertFalse(login.isAuthorized());
        assertNull(login.getAccessToken());
    }

    @Test
    @Config(instrumentedPackages = "com.calririx.openid.qqlogin") // so that the clock can be moved
    public void tokenExpiresAfterExpiresIn() {
        signIn(Activity.RESULT_OK, loginAnswer(
                "{\"access_token\":\"qq-token\",\"openid\":\"openid-1\",\"expires_in\":60}"));
        assertTrue(QQLogin.instance.isAuthorized());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        assertFalse(QQLogin.instance.isAuthorized());
    }

    @Test
    public void loginAnswerWithoutOpenIdIsInvalid() {
        signIn(Activity.RESULT_OK, loginAnswer("{\"access_token\":\"qq-token\",\"expires_in\":60}"));

        assertEquals("Player.OnAuthorized(AUTH_INVALID)", lastMessage());
        assertFalse(QQLogin.instance.isAuthorized());
        assertTrue(QQManager.getInstance(unityActivity).getCurrentState().jsonSerializeString()
                .contains("LOGIN_QQ_001"));
    }

    @Test
    public void userInfoErrorIsInvalid() {
        signIn(Activity.RESULT_OK, loginAnswer(
                "{\"access_token\":\"qq-token\",\"openid\":\"stranger\",\"expires_in\":60}"));

        assertEquals("Player.OnAuthorized(AUTH_INVALID)", lastMessage());
        assertFalse(QQLogin.instance.isAuthorized());
        assertNull(QQLogin.instance.getUserName());
    }

    @Test
    public void cancelIsReported() {
        signIn(Activity.RESULT_CANCELED, null);
        assertEquals("Player.OnAuthorized(AUTH_CANCELED)", lastMessage());
    }

    @Test
    public void unreadableStoredStateIsEmpty() {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.calririx.openid.qq:authState", Context.MODE_PRIVATE)
                .edit().putString("state", "{not json").commit();
        forgetQQManager();

        QQAuthState state = QQManager.getInstance(unityActivity).getCurrentState();
        assertNull(state.getAccessToken());
        assertFalse(state.isAuthorized());
    }
}
