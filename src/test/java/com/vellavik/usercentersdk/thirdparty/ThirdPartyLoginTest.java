/*
 * Robolectric tests that drive the SDK from a KZUnityActivity the way Unity does. Each test works
 * through logins, logouts, the user centre and taps on dialog views found by tag, then checks the
 * result from logged messages and the SDK's shared preferences. Every wait goes through await,
 * which hands the activity in front to Start.await and keeps the one it returns. newUsers runs
 * before each test and gives every test unused Facebook and Google user names and a fresh device.
 */
package com.vellavik.usercentersdk.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.vellavik.usercentersdk.KZSdkPlatform;
import com.vellavik.usercentersdk.KZUnityActivity;
import com.vellavik.usercentersdk.listener.KZBindingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import launch.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Facebook and Google sign-in in the user centre as Unity drives it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    /**
     * Unity logs this line once per login, so the guest login in loginDialog brings the count to 1
     * and a first third-party sign-in brings it to 2.
     */
    private static final String LOGGED_IN = "VELLAVIK onLoginFinish 1";
    private final Application app = RuntimeEnvironment.getApplication();
    private KZUnityActivity unity;
    /**
     * This is the activity that receives sign-in results. It must carry over between waits,
     * because Start.await may change it.
     */
    private Activity front;

    @Before
    public void newUsers() {
        // nanoTime keeps these names unused, so each test's first sign-in meets an unregistered
        // account, as the 201 check expects.
        FacebookActivity.user = "f" + System.nanoTime();
        SignInActivity.user = "g" + System.nanoTime();
        // This step is split out so the binding test can call it again for its second device.
        setUp();
    }

    /** A device with a new id, and the game started on it. */
    private void setUp() {
        Start.signed(app);
        // A new ANDROID_ID for each call makes the second device in the binding test distinct from
        // the first.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d" + System.nanoTime());
        // Drops any Facebook session left over from an earlier test.
        LoginManager.getInstance().logOut();
        // Clearing the logs restarts timesLoggedIn at zero for this device.
        ShadowLog.clear();
        unity = Robolectric.buildActivity(KZUnityActivity.class).setup().get();
        front = unity;
    }

    /** A first Facebook sign-in registers and logs in; the next login() goes to Facebook and logs in. */
    @Test
    public void facebookFirstSignInRegistersAndTheNextLoginUsesFacebook() {
        firstSignInRegistersAndTheNextLoginUsesIt("kz_sdk_login_facebook_button", "facebook");
    }

    /** The same through Google. */
    @Test
    public void googleFirstSignInRegistersAndTheNextLoginUsesGoogle() {
        firstSignInRegistersAndTheNextLoginUsesIt("kz_sdk_login_google_button", "google");
    }

    private void firstSignInRegistersAndTheNextLoginUsesIt(String button, String type) {
        loginDialog().getWindow().getDecorView().findViewWithTag(button).performClick();
        // The count of 2 is the guest login plus the sign-in. The server first answers 201, and
        // then the sign-in registers the account.
        await(() -> timesLoggedIn() == 2);
        assertTrue(logs().contains("loginResult:false;mMessage=third-party account not registered;statusCode=201"));
        assertTrue(logs().contains("loginResult:true;mMessage=registered;statusCode=0"));
        assertEquals(type, prefs().getString("thirdPartyType", ""));

        unity.login();
        // The third login must come back from the server as a plain login, not as a registration.
        await(() -> timesLoggedIn() == 3);
        assertTrue(logs().contains("loginResult:true;mMessage=login;statusCode=0"));
    }

    /** A guest binds to Facebook and the binding listener hears it; a guest on another device can't take the same account. */
    @Test
    public void facebookBindsAGuestToAnAccountNoOneHas() {
        bindsAGuestToAnAccountNoOneHas("kz_sdk_facebook_binding_button");
    }

    /** The same through Google. */
    @Test
    public void googleBindsAGuestToAnAccountNoOneHas() {
        bindsAGuestToAnAccountNoOneHas("kz_sdk_google_binding_button");
    }

    private void bindsAGuestToAnAccountNoOneHas(String button) {
        List<String> heard = new ArrayList<>();
        KZSdkPlatform.getInstance().setBindingListener(new KZBindingListener() {
            public void onSuccess(String msg) { heard.add(msg); }
            public void onFailed(int code) { heard.add(String.valueOf(code)); }
        });
        // Both devices reuse the same Facebook and Google user names, because newUsers does not
        // run again, so the second bind asks for an account the first device already holds.
        for (int device = 1; device <= 2; device++) {
            if (device == 2) {
                assertEquals("4", prefs().getString("userType", ""));
                // userType is checked before the first device's prefs are wiped. Wiping them and
                // rerunning setUp makes the second login a new guest.
                prefs().edit().clear().commit();
                setUp();
            }
            unity.login();
            // setUp cleared the logs, so the count starts again at 1 on the second device.
            await(() -> timesLoggedIn() == 1);
            KZSdkPlatform.getInstance().userCenter(unity);
            await(() -> dialogOnTop("VistorPromptDialog"));
            // The user centre shows a visitor prompt to a guest. Register opens the dialog that
            // holds the binding button.
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("kz_sdk_register_button").performClick();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(button).performClick();
            // The lambda needs an effectively final copy of the loop variable.
            int count = device;
            await(() -> heard.size() == count);
        }
        // The listener records either a message or a code as a string, so this check covers both
        // devices' outcomes in order.
        assertEquals(List.of("1", "-1"), heard);
    }

    /** A cancelled or failed sign-in asks nothing of the server and leaves the user logged out. */
    @Test
    public void cancelledOrFailedSignInLeavesTheUserLoggedOut() {
        Dialog dialog = loginDialog();
        // The sign-in activity finishes with this code, and Start.await returns it to the front
        // activity.
        FacebookActivity.nextResult = Activity.RESULT_CANCELED;
        dialog.getWindow().getDecorView().findViewWithTag("kz_sdk_login_facebook_button").performClick();
        await(() -> logs().contains("===LoginManager.onCancel"));
        FacebookActivity.nextResult = Activity.RESULT_FIRST_USER;
        dialog.getWindow().getDecorView().findViewWithTag("kz_sdk_login_facebook_button").performClick();
        await(() -> logs().contains("===LoginManager.onError"));
        SignInActivity.nextResult = Activity.RESULT_CANCELED;
        dialog.getWindow().getDecorView().findViewWithTag("kz_sdk_login_google_button").performClick();
        await(() -> logs().contains("===获取失败！！！"));
        // After all three failures the dialog is still up and only the guest login has counted. No
        // request has been logged.
        assertTrue(dialog.isShowing());
        assertEquals(1, timesLoggedIn());
        assertEquals(0, unity.isLogin());
        assertTrue(!logs().contains("===HttpPostRequest"));
    }

    /** Facebook share, invite, events and ads reach Facebook with the game's values after a Facebook login, not before. */
    @Test
    public void facebookFeaturesRunAfterAFacebookLogin() {
        Dialog dialog = loginDialog();
        KZSdkPlatform sdk = KZSdkPlatform.getInstance();
        // The same calls run in two rounds: round 1 runs before the Facebook login and must reach
        // nothing, and round 2 runs after it.
        for (int round = 1; round <= 2; round++) {
            sdk.invite(unity, "http://game.example/app", "http://game.example/invite.png");
            sdk.logPurchase(4.99, "USD");
            sdk.logEvent("level_up");
            sdk.loadBannerAd("banner1");
            sdk.loadInterstitialAd("inter1");
            sdk.loadNativeAd("native1");
            if (round == 1) {
                assertTrue(messages("FacebookAds").isEmpty());
                assertTrue(messages("Facebook").stream().noneMatch(m -> m.startsWith("invite") || m.startsWith("log")));
                dialog.getWindow().getDecorView().findViewWithTag("kz_sdk_login_facebook_button").performClick();
                await(() -> timesLoggedIn() == 2);
            }
        }
        sdk.share(unity, "Gem sale", "Two for one", "http://game.example/sale", "http://game.example/sale.png");
        sdk.loadInstreamVideoAd("video1");
        sdk.hideAd();
        assertTrue(messages("Facebook").containsAll(List.of(
                "share title=Gem sale description=Two for one contentUrl=http://game.example/sale imageUrl=http://game.example/sale.png",
                "invite applinkUrl=http://game.example/app previewImageUrl=http://game.example/invite.png",
                "logPurchase 4.99 USD", "logEvent level_up")));
        // logEvent appears exactly once, so the round-1 call was dropped rather than held and
        // replayed after login.
        assertEquals(List.of("logEvent level_up"), messages("Facebook").stream().filter(m -> m.startsWith("logEvent")).toList());
        assertTrue(messages("FacebookAds").containsAll(List.of("AdView.loadAd banner1 -1x50", "InterstitialAd.show inter1",
                "AdView.loadAd native1 300x250", "InstreamVideoAdView.show video1", "AdView.destroy banner1")));
    }

    /** Unity's login() as a guest, then its logout(): the login dialog. */
    private Dialog loginDialog() {
        // A guest login is needed before logout() will bring up the login dialog.
        unity.login();
        await(() -> timesLoggedIn() == 1);
        unity.logout();
        await(() -> dialogOnTop("LoginDialog"));
        return ShadowDialog.getLatestDialog();
    }

    private boolean dialogOnTop(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialogs are matched by simple class name, and only while they are showing.
        return dialog != null && dialog.isShowing() && dialog.getClass().getSimpleName().equals(name);
    }

    /** Runs the main looper, opening the screens asked for and handing sign-in answers back, until the condition holds. */
    private void await(BooleanSupplier condition) {
        // Start.await asserts the condition after about 5 s, so a wait that never succeeds fails
        // the test.
        front = Start.await(condition, front);
    }

    private android.content.SharedPreferences prefs() {
        // This is the preferences file the SDK writes userType and thirdPartyType to.
        return app.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);
    }

    /** How often Unity has heard that the player is logged in. */
    private long timesLoggedIn() {
        return messages("Unity").stream().filter(LOGGED_IN::equals).count();
    }

    private List<String> logs() {
        return messages("tordevan");
    }

    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        // Only the message text is kept, in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }
}
