package com.calririx.openid.facebooklogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    private ActivityController<Activity> controller;

    @Before
    public void setUp() {
        FacebookLogin.instance = null;
        LoginManager.getInstance().logOut();
        UnityPlayer.sentMessages.clear();
        controller = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = controller.get();
    }

    private static void runActivity() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the plug-in as Unity does, then answers the sign-in screen that startAuth opened. */
    private void signIn(int resultCode, Intent answer) {
        FacebookLogin.start("Player");
        runActivity();
        FacebookLogin.instance.startAuth();
        Intent screen = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.LOGIN_ACTION, screen.getAction());
        shadowOf(controller.get()).receiveResult(screen, resultCode, answer);
    }

    @Test
    public void signInSendsSuccessAndGivesTokenUntilLogout() {
        signIn(Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token")
                .putExtra("user_id", "1001").putExtra("expires_in", 3600L));

        assertEquals(Arrays.asList("Player.OnReady()", "Player.OnAuthorized(AUTH_SUCCESS)"),
                UnityPlayer.sentMessages);
        FacebookLogin login = FacebookLogin.instance;
        assertTrue(login.isAuthorized());
        assertEquals("fb-token", login.getAccessToken());
        assertEquals("1001", login.getUserId());

        login.logout();
        assertFalse(login.isAuthorized());
        assertEquals("", login.getAccessToken());
    }

    @Test
    public void cancelAndErrorAreReported() {
        signIn(Activity.RESULT_CANCELED, null);
        FacebookLogin.instance.startAuth();
        Intent screen = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(screen, Activity.RESULT_OK,
                new Intent().putExtra("error", "network down"));

        assertEquals(Arrays.asList("Player.OnReady()", "Player.OnAuthorized(AUTH_CANCELED)",
                "Player.OnAuthorized(AUTH_INVALID)"), UnityPlayer.sentMessages);
        assertFalse(FacebookLogin.instance.isAuthorized());
    }

    @Test
    public void secondStartRetargetsAtOnce() {
        FacebookLogin.start("Player");
        runActivity();
        FacebookLogin.start("Menu");
        assertEquals(Arrays.asList("Player.OnReady()", "Menu.OnReady()"), UnityPlayer.sentMessages);
    }

    @Test
    public void gameObjectNameSurvivesSavedState() {
        FacebookLogin.start("Player");
        runActivity();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        UnityPlayer.sentMessages.clear();

        Robolectric.buildActivity(Activity.class).setup(saved);

        assertEquals(Arrays.asList("Player.OnReady()"), UnityPlayer.sentMessages);
    }
}
