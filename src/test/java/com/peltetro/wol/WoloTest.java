package com.peltetro.wol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.peltetro.sdk.SDKDelegate;
import com.peltetro.sdkInterface.GoodItemInfo;
import com.vellavik.usercentersdk.KZSdkPlatform;
import com.zennobex.android.appsflyer.AFPlatform;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import launch.Start;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The Lua game's calls on its SDK delegate; each Lua function is a list that keeps what it is called with. */
@RunWith(RobolectricTestRunner.class)
public class WoloTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Wolo wolo;
    private SDKDelegate sdk;

    @Before
    public void startGame() {
        // Done before the activity is built, so its setup already sees it.
        Start.signed(app);
        // A random device id for each test, so no account left over from an earlier run belongs to
        // this device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        // Cleared before the activity starts, so startup lines such as startTracking stay visible
        // to the tests.
        ShadowLog.clear();
        wolo = Robolectric.buildActivity(Wolo.class).setup().get();
        // The static delegate is set while the activity is set up.
        sdk = Wolo.sdkDelegate;
    }

    /** Login gives Lua the user centre's JSON; a binding in the user centre gives "success"; logout, and not login, calls Lua's logout function. */
    @Test
    public void loginBindAndLogoutReachLua() throws Exception {
        List<String> login = new ArrayList<>(), bound = new ArrayList<>(), loggedOut = new ArrayList<>();
        // Set before login, so the empty check below shows that login alone does not call it.
        sdk.setLogoutCallBackFunc(loggedOut::add);
        sdk.doSdkLogin(login::add, 0, 0);
        await(() -> login.size() == 1);
        assertEquals("kongzhongpaycenter", new JSONObject(login.get(0)).getString("type"));
        assertTrue(loggedOut.isEmpty());
        sdk.showFloatingBar(1);
        assertTrue(KZSdkPlatform.getInstance().floatingBarIsShowing());
        sdk.showFloatingBar(0);
        assertFalse(KZSdkPlatform.getInstance().floatingBarIsShowing());

        sdk.bindLoginCallback(bound::add);
        sdk.showUserCenter(null);
        // The guest's path to binding: the prompt, the binding choice, then the existing-account
        // form.
        click(dialog("VistorPromptDialog"), "kz_sdk_register_button");
        click(dialog("OverseasBinding"), "kz_sdk_existing_binding_button");
        View form = dialog("ExistingAccountBinding").getWindow().getDecorView();
        String[] fields = {"kz_sdk_login_dialog_userid_edittext", "kz_sdk_login_dialog_password_edittext",
                "kz_sdk_login_dialog_confirm_password_edittext"};
        // A name from the hex of nanoTime, so each run binds a name the server has not seen; the
        // password is typed twice for the confirmation field.
        String[] values = {"l" + Long.toHexString(System.nanoTime()), "pass123", "pass123"};
        for (int i = 0; i < 3; i++) ((EditText) form.findViewWithTag(fields[i])).setText(values[i]);
        form.findViewWithTag("kz_sdk_immediately_binding_button").performClick();
        await(() -> bound.size() == 1);
        assertEquals("success", bound.get(0));

        sdk.showUserCenter(null);
        // Once bound, the user centre opens the account info dialog instead of the guest prompt.
        click(dialog("AccountInfoDialog"), "kz_sdk_logout_button");
        await(() -> loggedOut.size() == 1);
        // Lua's logout function is called with an empty string.
        assertEquals("", loggedOut.get(0));
    }

    /** Buy: an order on the pay server at the item's price; the store answers unpaid and Lua gets that result. */
    @Test
    public void buyOrdersAtTheItemsPriceAndLuaGetsTheUnpaidResult() throws Exception {
        List<String> result = new ArrayList<>();
        try (RandomAccessFile log = new RandomAccessFile("target/stub-server.log", "r")) {
            // Only lines appended to the server log after this point are checked.
            long start = log.length();
            sdk.buy(new GoodItemInfo("gem", "Gems", "60 gems", "19.99", "u1", "http://cb"), result::add);
            await(() -> result.size() == 1);
            // The cast to int assumes fewer than 2^31 bytes were appended.
            byte[] added = new byte[(int) (log.length() - start)];
            log.seek(start);
            log.readFully(added);
            String lines = new String(added, StandardCharsets.UTF_8);
            // The price reaches the server as the item's own string, unchanged.
            assertTrue(lines, lines.contains("productid=gem name=Gems price=19.99 cburl=http://cb"));
        }
        // The result Lua gets when the store answers unpaid.
        assertEquals("0:::", result.get(0));
        assertTrue(logs("AppsFlyer").contains("trackEvent StartPay {StartPay=StartPay}"));
    }

    /** setUserInfo: tracking starts with the config's key, OpenGame follows, a created role and the new-user task are sent. */
    @Test
    public void trackingFollowsTheGame() {
        // Logged during activity setup, with the key from the config.
        assertTrue(logs("AppsFlyer").contains("startTracking w8-appsflyer-key"));
        // OpenGame is sent after a delay; idling two seconds of looper time lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(sent().contains("trackEvent OpenGame {OpenGame=OpenGame}"));
        // A levelUp sends no tracking event: after it, only the three events below are sent.
        sdk.setUserInfo("s1", "1", "r1", "hero", "a1", "0", "10", "party", "t0", "levelUp");
        sdk.setUserInfo("s1", "1", "r1", "hero", "a1", "0", "10", "party", "t0", "createRole");
        sdk.setNewUserGuideFinished();
        // Read before sent() clears the log.
        List<String> role = logs("vellavik///GooglePlayPlatform");
        assertEquals(List.of("trackEvent StartCreateRole {StartCreateRole=StartCreateRole}",
                "trackEvent EndCreateRole {EndCreateRole=EndCreateRole}", "trackEvent new_task {new_task=new_task}"), sent());
        // The first setInfo line is the levelUp one; index 1 is createRole.
        assertTrue(role.get(1).startsWith("======setInfo///java_id=createRole;roleId=r1;roleName=hero"));
    }

    /** Pay events: the purchase carries price, product id, product name and currency. */
    @Test
    public void purchaseEventCarriesTheProduct() {
        AFPlatform af = new AFPlatform(wolo);
        // Drains and clears what setup sent, so only this platform's calls are compared.
        sent();
        // Price, product id, name and currency become af_revenue, af_content_id, af_content_type
        // and af_currency.
        af.afPay("19.99", "gem", "Gems", "USD");
        af.afEndPay();
        assertEquals(List.of("trackEvent af_purchase {af_currency=USD, af_revenue=19.99, af_content_id=gem, af_content_type=Gems}",
                "trackEvent EndPay {EndPay=EndPay}"), sent());
    }

    /** gameExit, the pay code names and the login JSON check, which the game reads without a server. */
    @Test
    public void exitPayCodesAndLoginJson() throws Exception {
        List<String> exit = new ArrayList<>();
        // Answered at once: the list holds "success" without any waiting.
        sdk.gameExit(exit::add);
        assertEquals(List.of("success"), exit);
        assertEquals("PAY_SUCCESS", sdk.getPayCodeDes("0"));
        assertEquals("PAY_CHECK_FAIL", sdk.getPayCodeDes("12"));
        assertEquals("PAY_CHECK_TIME_OUT", sdk.getPayCodeDes("13"));
        // Any code it does not know gives this fixed string.
        assertEquals("unkowncodex", sdk.getPayCodeDes("x"));
        // An empty accessToken passes as long as uid is present; without uid, or when data is not
        // an object, the check fails.
        assertTrue(sdk.checkLoginJson(new JSONObject("{\"data\":{\"accessToken\":\"\",\"uid\":\"7\"}}")));
        assertFalse(sdk.checkLoginJson(new JSONObject("{\"data\":{\"accessToken\":\"\",\"sessionId\":\"\"}}")));
        assertFalse(sdk.checkLoginJson(new JSONObject("{\"data\":\"7\"}")));
    }

    /** The latest dialog, once it is the one named. */
    private Dialog dialog(String name) throws Exception {
        // Dialogs are matched by class simple name, so renaming a dialog class breaks these waits.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals(name));
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, String tag) {
        dialog.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    /** Runs the main looper while requests finish, opening the screens the SDK asks for, until the condition holds. */
    private void await(BooleanSupplier condition) {
        Start.await(condition, null);
    }

    /** The AppsFlyer calls made once the queued tracking messages have run; the log is cleared. */
    private static List<String> sent() {
        // Tracking calls are queued on the main looper, so it is idled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = logs("AppsFlyer");
        ShadowLog.clear();
        return calls;
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }
}
