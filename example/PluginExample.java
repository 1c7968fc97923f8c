import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.bravavia.notification.NotificationService;
import com.bravavia.notification.NotifyPermissionUtil;
import com.calririx.openid.applogin.Configuration;
import com.calririx.openid.facebooklogin.FacebookLogin;
import com.calririx.openid.qqlogin.QQAuthActivity;
import com.calririx.openid.qqlogin.QQLogin;
import com.google.firebase.messaging.RemoteMessage;
import com.huawei.android.util.HwNotchSizeUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.tw.raldetra.NotchDeviceUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Does Unity's part: makes an activity the current Unity activity and calls the plug-in as a game
 * script would. Robolectric plays Android; this class also plays the FCM client, the sign-in
 * screens and the phone. It prints what the game objects receive and what the plug-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    /** The game's activity, as Unity's player activity would be. */
    public static class GameActivity extends Activity {
    }

    private Activity game;

    @Test
    public void run() throws Exception {
        game = Robolectric.setupActivity(GameActivity.class);
        UnityPlayer.currentActivity = game;
        pushNotification();
        openIdSettings();
        facebookSignIn();
        qqSignIn();
        notch();
    }

    private static void print(String line) {
        System.out.println(line);
    }

    /** Prints, then forgets, what the game objects have received. */
    private static void printUnityMessages() {
        for (String message : UnityPlayer.sentMessages) {
            print("  UnitySendMessage " + message);
        }
        UnityPlayer.sentMessages.clear();
    }

    private static void runUntilIdle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pushNotification() {
        print("== 1. Push notification (the FCM client hands the service a message)");
        Bundle fcm = new Bundle();
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.n.tag", "42");
        fcm.putString("gcm.n.title", "Your crops are ready");
        fcm.putString("gcm.n.body", "Harvest them before the storm");
        fcm.putString("gcm.n.image", new File("example/picture.png").toURI().toString());
        fcm.putString("notification_id", "harvest-7");
        Robolectric.setupService(NotificationService.class).onMessageReceived(new RemoteMessage(fcm));

        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification("42", 0);
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        print("  posted under tag 42: title \"" + posted.extras.getString(Notification.EXTRA_TITLE)
                + "\", text \"" + posted.extras.getString(Notification.EXTRA_TEXT) + "\"");
        print("  opens " + opens.getComponent().getClassName() + " with notification_id="
                + opens.getStringExtra("notification_id"));
        print("  picture: " + (posted.extras.get(Notification.EXTRA_PICTURE) != null));
        print("== 2. Notification permission");
        // Robolectric plays the system; its notification service answers false for every package.
        print("  isNotifyEnabled: " + NotifyPermissionUtil.isNotifyEnabled(game));
    }

    private void openIdSettings() {
        print("== 3. OpenID provider settings");
        Configuration google = new Configuration(" Google ", "client-1", null, "com.example.game:/oauth",
                " openid email ", "https://id.example/auth", "https://id.example/token",
                "https://id.example/logout");
        Configuration broken = new Configuration("line", "client-2", null, "com.example.game:/oauth",
                "openid", "https://id.example/auth?prompt=login", "https://id.example/token", null);
        print("  valid one: isValid " + google.isValid() + ", error " + google.getConfigurationError());
        print("  broken one: isValid " + broken.isValid() + ", error " + broken.getConfigurationError());
        google.updateConfigurationPrefs(game);
        print("  hasConfigurationChanged before saving: " + google.hasConfigurationChanged());
        google.saveLastOpenIdKey();
        print("  hasConfigurationChanged after saving: " + google.hasConfigurationChanged());
        Parcel parcel = Parcel.obtain();
        google.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Configuration copy = Configuration.CREATOR.createFromParcel(parcel);
        print("  restored from a Parcel: auth " + copy.getAuthEndpointUri() + ", token "
                + copy.getTokenEndpointUri() + ", end session " + copy.getEndSessionEndpointUri());
    }

    private void facebookSignIn() {
        print("== 4. Facebook sign-in");
        FacebookLogin.start("FacebookLogin");
        runUntilIdle();
        FacebookLogin.instance.startAuth();
        // The user signs in on the sign-in screen.
        Intent screen = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "EAAB-example").putExtra("user_id", "10001")
                .putExtra("expires_in", 5_184_000L));
        printUnityMessages();
        printGetters(FacebookLogin.instance.isAuthorized(), FacebookLogin.instance.getAccessToken(),
                FacebookLogin.instance.getUserId());
        FacebookLogin.instance.logout();
        print("  after logout():");
        printGetters(FacebookLogin.instance.isAuthorized(), FacebookLogin.instance.getAccessToken(),
                FacebookLogin.instance.getUserId());
        // The user opens the sign-in screen again and backs out of it.
        FacebookLogin.instance.startAuth();
        screen = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(screen, Activity.RESULT_CANCELED, null);
        printUnityMessages();
    }

    private static void printGetters(boolean authorized, String token, String userId) {
        print("  isAuthorized " + authorized + ", getAccessToken \"" + token + "\", getUserId \"" + userId + "\"");
    }

    private void qqSignIn() throws Exception {
        print("== 5. QQ sign-in");
        PackageInfo qqApp = new PackageInfo();
        qqApp.packageName = Tencent.QQ_PACKAGE;
        shadowOf(game.getPackageManager()).installPackage(qqApp);
        UserInfo.QQ_PROFILES.put("8A3F-openid", new JSONObject().put("nickname", "Little Dragon"));

        QQLogin.start("QQLogin", "1101234567", "get_user_info");
        runUntilIdle();
        QQLogin qq = QQLogin.instance;
        print("  isQQAppInstalled: " + qq.isQQAppInstalled());
        qq.startAuth();
        // Android starts the QQAuthActivity asked for; it opens QQ's login screen, which answers.
        Intent authIntent = shadowOf(game).getNextStartedActivityForResult().intent;
        QQAuthActivity auth = Robolectric.buildActivity(QQAuthActivity.class, authIntent).setup().get();
        Intent qqScreen = shadowOf(auth).getNextStartedActivityForResult().intent;
        shadowOf(auth).receiveResult(qqScreen, Activity.RESULT_OK, new Intent().putExtra("response",
                "{\"access_token\":\"QQ-example-token\",\"openid\":\"8A3F-openid\",\"expires_in\":7776000}"));
        // Android hands the finished activity's result back to the game's activity.
        shadowOf(game).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        printUnityMessages();
        printGetters(qq.isAuthorized(), qq.getAccessToken(), qq.getUserId());
        print("  getUserName \"" + qq.getUserName() + "\"");
        qq.logout();
        print("  after logout():");
        printGetters(qq.isAuthorized(), qq.getAccessToken(), qq.getUserId());
    }

    private void notch() {
        print("== 6. Notch");
        HwNotchSizeUtil.notchInScreen = true;
        HwNotchSizeUtil.notchSize = new int[] {540, 90};
        printNotch("HUAWEI");
        shadowOf(game.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        printNotch("OPPO");
        printNotch("Google");
    }

    private static void printNotch(String manufacturer) {
        // Each phone runs the game anew, so the plug-in has detected no brand yet.
        ReflectionHelpers.setStaticField(NotchDeviceUtils.class, "brandNotch", null);
        ShadowBuild.setManufacturer(manufacturer);
        NotchDeviceUtils.DetectDeviceBrand();
        print("  " + manufacturer + ": IsNeedNativeNotchDetect " + NotchDeviceUtils.IsNeedNativeNotchDetect()
                + ", HasNotch " + NotchDeviceUtils.HasNotch() + ", GetNotchHeight "
                + NotchDeviceUtils.GetNotchHeight() + ", GetNotchWidth " + NotchDeviceUtils.GetNotchWidth());
    }
}
