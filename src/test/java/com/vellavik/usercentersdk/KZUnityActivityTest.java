package com.vellavik.usercentersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.linekong.util.Base64;
import com.vellavik.android.w8.R;
import com.vellavik.usercentersdk.db.DBHelperForNoSDcard;
import com.vellavik.usercentersdk.db.DBManager;
import com.vellavik.usercentersdk.db.UserHistory;
import com.vellavik.usercentersdk.listener.KZBindingListener;
import com.vellavik.usercentersdk.listener.KZRegisterListener;
import com.vellavik.usercentersdk.platform.AccountLoginingDialog;
import com.vellavik.usercentersdk.platform.floatingbar.function.OfficialWebsiteActivity;
import com.vellavik.usercentersdk.util.FunctionConfig;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.widget.WrapperActivity;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The user centre as Unity drives it, against the replacement account server. */
@RunWith(RobolectricTestRunner.class)
public class KZUnityActivityTest {
    /**
     * What Unity hears on login; "VELLAVIK onLoginFinish 2" is what it hears on logout.
     */
    private static final String LOGGED_IN = "VELLAVIK onLoginFinish 1";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Start.signed(app);
        ShadowLog.clear();
    }

    /** Init succeeds with the GameID meta-data and fails with -1 without it. */
    @Test
    public void initNeedsTheGameId() {
        start();
        // Init reports its result in this log line.
        assertTrue(logs("tordevan///KZUnityActivity").contains("初始化成功;msg===1"));
        // Later activities read the changed package info, so the next init runs without GameID.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("GameID");
        start();
        assertTrue(logs("tordevan///KZUnityActivity").contains("初始化失败;msg===-1"));
    }

    /** The first start registers a guest; the next start logs the same guest in by its cookie. */
    @Test
    public void firstStartRegistersAGuestAndTheNextLogsItIn() throws Exception {
        // A device id no earlier run used, so there is no guest for this device yet and the first
        // login registers one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        List<String> registered = new ArrayList<>();
        KZUnityActivity activity = start();
        // Set before login, so the guest registration on this start is counted.
        KZSdkPlatform.getInstance().setRegisterListener(new KZRegisterListener() {
            public void onSuccess(String json) { registered.add(json); }
            public void onFailed(int code) { }
        });
        String token = loggedIn(activity).getToken();
        assertEquals(1, registered.size());
        assertEquals("kongzhongpaycenter", new JSONObject(token).getString("type"));
        // The guest's cookie is kept in the SDK's preferences.
        String cookie = prefs().getString("cookie", "");

        // The second start logs the same guest in by its cookie: nothing new is registered and the
        // cookie stays the same.
        loggedIn(start());
        assertEquals(1, registered.size());
        assertEquals(cookie, prefs().getString("cookie", ""));
        // Each login gives a new token, and the first activity now returns the new one.
        assertNotEquals(token, activity.getToken());
    }

    /** The login dialog's messages, and a login over https that saves the account with its password encoded. */
    @Test
    public void loginDialogShowsErrorsAndSavesTheAccount() throws Exception {
        String name = newAccount();
        // Logs in as a guest, then logs out, which shows the login dialog.
        Dialog dialog = loginDialog();
        assertEquals("Account and password cannot be empty", submit(dialog, "kz_sdk_login_dialog_login_button", name, ""));
        assertEquals("Account and password do not match", submit(dialog, "kz_sdk_login_dialog_login_button", name, "wrong12"));
        // A refused login leaves the dialog open, so the next attempts use the same one.
        assertTrue(dialog.isShowing());
        assertEquals("Account does not exist", submit(dialog, "kz_sdk_login_dialog_login_button", name + "x", "pass123"));
        assertEquals("Login successful", submit(dialog, "kz_sdk_login_dialog_login_button", name, "pass123"));
        // The login reached the server over https and named the account.
        assertTrue(overHttps("usercenter.example/PayCenter/user/userload", name));
        // Unity has heard three things by now: the guest login, the logout and this login.
        await(() -> logs("Unity").size() == 3);
        assertEquals(LOGGED_IN, logs("Unity").get(2));
        DBManager db = new DBManager(app);
        String password = null;
        // Account names from newAccount are unique, so at most one row matches.
        for (UserHistory row : db.queryAll()) {
            if (row.getUsername().equals(name)) password = row.getPassword();
        }
        db.closeDB();
        // The saved password is encoded; decoding it gives back what was typed.
        assertEquals("pass123", Base64.decodeToObject(password));
    }

    /** The register dialog's checks, an account that exists, and a new account logged in. */
    @Test
    public void registerChecksInputAndLogsTheNewAccountIn() throws Exception {
        String taken = newAccount();
        // The register dialog opens on the click itself, so it is the latest dialog without
        // waiting.
        loginDialog().getWindow().getDecorView().findViewWithTag("kz_sdk_login_dialog_register_button").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String button = "kz_sdk_quick_register_button";
        // Three characters, below the six the form asks for.
        assertEquals("Account must be 6-30 characters", submit(dialog, button, "abc", "pass123", "pass123"));
        assertEquals("Passwords do not match", submit(dialog, button, "abcdefg", "pass123", "pass124"));
        assertEquals("Account already exists", submit(dialog, button, taken, "pass123", "pass123"));
        // Prefixing the taken name gives one the server does not have yet.
        assertEquals("Registration successful", submit(dialog, button, "n" + taken, "pass123", "pass123"));
        await(() -> logs("Unity").size() == 3);
        assertEquals(LOGGED_IN, logs("Unity").get(2));
        // After registering, the saved user type is "2".
        assertEquals("2", prefs().getString("userType", ""));
    }

    /** Unity's isLogin, getChannelCode, and setInfo / payPurchase, which only log. */
    @Test
    public void unityCallsAnswer() {
        KZUnityActivity activity = start();
        // 0 before any login; the same call gives 1 once logged in, below.
        assertEquals(0, activity.isLogin());
        assertEquals("kongzhongwang", activity.getChannelCode());
        activity.setInfo("1", "r1", "hero", "9", "s1", "server", "10", "2", "party", "t0");
        activity.payPurchase("p1", "gem", "desc", "1", "100", "u1", "http://cb", "data");
        List<String> log = logs("tordevan///KZUnityActivity");
        assertTrue(log.stream().anyMatch(line -> line.contains("roleId=r1;roleName=hero")));
        // Matched as it is logged, with no separator between the product id and name.
        assertTrue(log.stream().anyMatch(line -> line.contains("productid=p1name=gem")));
        assertEquals(1, loggedIn(activity).isLogin());
    }

    /** Forgot password: a wrong code shows its message; the code the server sent lets a new password be set, which logs in. */
    @Test
    public void forgotPasswordSetsANewOneWithTheCodeSent() throws Exception {
        String name = newAccount();
        view(loginDialog(), "kz_sdk_login_dialog_retrievepassword_textview").performClick();
        Dialog dialog = onTop("GetMessageVerificationCode");
        // newAccount gave the account this e-mail address.
        type(dialog, "kz_modify_password_lkid", name + "@mail.example", "kz_sdk_modify_password_message", "x");
        assertEquals("Verification code sent", toast(dialog, "kz_sdk_register_getmessage_button"));
        // "x" is never a code the server sends.
        assertEquals("Verification code is wrong", toast(dialog, "kz_sdk_next_step_button"));
        // The code the server logged for this address.
        type(dialog, "kz_sdk_modify_password_message", sentCode(name + "@mail.example"));
        assertEquals("Verification succeeded", toast(dialog, "kz_sdk_next_step_button"));
        assertTrue(overHttps("usercenter.example/PayCenter/user/validateVerifyCode", name + "@mail.example"));
        dialog = onTop("ResetPassword");
        type(dialog, "kz_sdk_modify_password2_newpassword", "new1234", "kz_sdk_modify_password2_confirm_password", "new1234");
        assertEquals("Password changed", toast(dialog, "kz_sdk_modify_password2_confrim_button"));
        // The login dialog that follows accepts the new password.
        assertEquals("Login successful", submit(onTop("LoginDialog"), "kz_sdk_login_dialog_login_button", name, "new1234"));
    }

    /** Account info changes the password on the server (a wrong old one is refused); logout shows the login dialog,
     * Unity hears "2", and the next login() is the guest login the logout flag asks for. */
    @Test
    public void accountInfoChangesThePasswordAndLogsOut() throws Exception {
        String name = newAccount();
        submit(loginDialog(), "kz_sdk_login_dialog_login_button", name, "pass123");
        bar(R.id.kz_sdk_floating_user_center);
        Dialog dialog = onTop("AccountInfoDialog");
        assertEquals(name, ((TextView) view(dialog, "kz_sdk_account_info_account_text")).getText().toString());
        view(dialog, "kz_sdk_modifyPassword_button").performClick();
        dialog = onTop("ModifyPassword");
        // The old password is wrong, so the server refuses the change.
        type(dialog, "kz_sdk_old_password", "wrong12", "kz_sdk_modify_password2_newpassword", "new1234",
                "kz_sdk_modify_password2_confirm_password", "new1234");
        assertEquals("Old password is wrong", toast(dialog, "kz_sdk_modify_password2_confrim_button"));
        type(dialog, "kz_sdk_old_password", "pass123");
        assertEquals("Password changed", toast(dialog, "kz_sdk_modify_password2_confrim_button"));
        // The server now accepts the account with the new password.
        assertTrue(server("userload", "userType=2&password=new1234&account=" + name));

        bar(R.id.kz_sdk_floating_user_center);
        view(onTop("AccountInfoDialog"), "kz_sdk_logout_button").performClick();
        onTop("LoginDialog");
        // Guest login, its logout, the account login and this logout.
        assertEquals(List.of(LOGGED_IN, "VELLAVIK onLoginFinish 2", LOGGED_IN, "VELLAVIK onLoginFinish 2"), logs("Unity"));
        assertFalse(barShown());
        KZUnityActivity game = (KZUnityActivity) KZSdkPlatform.getInstance().getActivity();
        assertEquals(0, game.isLogin());
        game.login();
        // The logout leaves a flag, so the next login() starts the guest login.
        assertEquals(FunctionConfig.FUNCTION_CODE_VISITOR_LOGIN, shadowOf(app).getNextStartedActivity().getIntExtra(FunctionConfig.FUNCTION_CODE, 0));
    }

    /** The guest prompt binds the guest to a new account on the server and fires the binding listener. */
    @Test
    public void guestPromptBindsTheGuestToAnAccount() throws Exception {
        List<String> bound = new ArrayList<>();
        // Set before binding, so the binding's result is heard.
        KZSdkPlatform.getInstance().setBindingListener(new KZBindingListener() {
            public void onSuccess(String msg) { bound.add(msg); }
            public void onFailed(int code) { bound.add(String.valueOf(code)); }
        });
        loggedIn(start());
        bar(R.id.kz_sdk_floating_user_center);
        view(onTop("VistorPromptDialog"), "kz_sdk_register_button").performClick();
        view(onTop("OverseasBinding"), "kz_sdk_existing_binding_button").performClick();
        String name = "b" + Long.toHexString(System.nanoTime());
        assertEquals("Binding successful", submit(onTop("ExistingAccountBinding"), "kz_sdk_immediately_binding_button", name, "pass123", "pass123"));
        await(() -> !bound.isEmpty());
        // The binding listener gets "1".
        assertEquals(List.of("1"), bound);
        // The guest is now an account with the typed name and password.
        assertTrue(server("userload", "userType=2&password=pass123&account=" + name));
    }

    /** After a Facebook login the user centre shows the third-party account info, whose logout tells Unity. */
    @Test
    public void thirdPartyAccountInfoShowsTheProviderAndLogsOut() {
        view(loginDialog(), "kz_sdk_login_facebook_button").performClick();
        // Three Unity lines: the guest login, its logout and the Facebook login.
        await(() -> logs("Unity").size() == 3);
        bar(R.id.kz_sdk_floating_user_center);
        Dialog dialog = onTop("ThirdPartyAccountInfoDialog");
        assertEquals("facebook", ((TextView) view(dialog, "kz_sdk_login_type_text")).getText().toString());
        view(dialog, "kz_sdk_logout_button").performClick();
        onTop("LoginDialog");
        assertEquals(List.of(LOGGED_IN, "VELLAVIK onLoginFinish 2", LOGGED_IN, "VELLAVIK onLoginFinish 2"), logs("Unity"));
    }

    /** The floating bar shows after login and hides on Unity's hideFloatingBar(); its close dialog hides it until the next login. */
    @Test
    public void floatingBarShowsAfterLoginAndItsCloseDialogHidesIt() {
        KZUnityActivity game = start();
        assertFalse(barShown());
        loggedIn(game);
        assertTrue(barShown());
        game.hideFloatingBar();
        assertFalse(barShown());
        game.showFloatingBar();
        bar(R.id.kz_sdk_floating_hide);
        // Confirming the close dialog hides the bar and finishes the wrapper screen.
        view(onTop("CloseFloatingBarDialog"), "kz_sdk_register_button").performClick();
        assertFalse(barShown());
        assertTrue(WrapperActivity.getInstance().isFinishing());
        game.showFloatingBar();
        // showFloatingBar() does not bring the bar back until the next login.
        assertFalse(barShown());
        loggedIn(game);
        assertTrue(barShown());
    }

    /** The bar's website button opens the official website with its page loaded; its close button closes it. */
    @Test
    public void websiteShowsItsPageAndCloses() {
        loggedIn(start());
        bar(R.id.kz_sdk_floating_official_website);
        // A started activity is only recorded, so it is built here from the intent the click sent.
        Activity site = Robolectric.buildActivity(OfficialWebsiteActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View page = site.getWindow().getDecorView();
        assertEquals("http://www.official-site.example", shadowOf((WebView) page.findViewWithTag("kz_sdk_webview_content")).getLastLoadedUrl());
        page.findViewWithTag("kz_sdk_webview_close_btn").performClick();
        assertTrue(site.isFinishing());
    }

    /** At a new start the saved account's auto-login fails on a password changed elsewhere: the login dialog lets the user retry. */
    @Test
    public void savedAccountWithAChangedPasswordGetsTheLoginDialog() throws Exception {
        String name = newAccount();
        Dialog dialog = loginDialog();
        // Makes this login's saved time the newest in the history, so the next start picks this
        // account.
        nextSecond();
        assertEquals("Login successful", submit(dialog, "kz_sdk_login_dialog_login_button", name, "pass123"));
        // The password changes on the server by the saved cookie, while the history still holds
        // the old one.
        assertTrue(server("resetPasswordByAccount", "oldPassword=pass123&password=new1234&rePassword=new1234&cookie=" + prefs().getString("cookie", "")));
        AccountLoginingDialog.mShowDialog = true;
        // The new start logs in with the saved password, which the server now refuses.
        start().login();
        assertEquals("Login successful", submit(onTop("LoginDialog"), "kz_sdk_login_dialog_login_button", name, "new1234"));
    }

    private KZUnityActivity start() {
        return Robolectric.buildActivity(KZUnityActivity.class).setup().get();
    }

    /** Unity's login(), until Unity hears that it is logged in. */
    private KZUnityActivity loggedIn(KZUnityActivity activity) {
        // Counted first, so the next line Unity hears must be the login.
        int heard = logs("Unity").size();
        activity.login();
        await(() -> logs("Unity").size() > heard);
        assertEquals(LOGGED_IN, logs("Unity").get(heard));
        return activity;
    }

    /** Unity's logout() after a guest login: the login dialog. */
    private Dialog loginDialog() {
        loggedIn(start()).logout();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("LoginDialog"));
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the wall clock's next second: the history's login times count whole seconds, so the next login saved is the newest. */
    private static void nextSecond() throws InterruptedException {
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) Thread.sleep(10);
    }

    /** Types the values into the dialog's form fields and clicks the button: the toast shown. */
    private String submit(Dialog dialog, String button, String... values) {
        View view = dialog.getWindow().getDecorView();
        String[] fields = {"kz_sdk_login_dialog_userid_edittext", "kz_sdk_login_dialog_password_edittext",
                "kz_sdk_login_dialog_confirm_password_edittext"};
        // Values fill the fields in this order; fields beyond the values given keep their text.
        for (int i = 0; i < values.length; i++) ((EditText) view.findViewWithTag(fields[i])).setText(values[i]);
        return toast(dialog, button);
    }

    /** Clicks the dialog's view with this tag: the toast it shows. */
    private String toast(Dialog dialog, String tag) {
        // Counting toasts catches a new one even when its text repeats the last one.
        int shown = ShadowToast.shownToastCount();
        view(dialog, tag).performClick();
        await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** After a saved account is deleted, the same history still reads and stores accounts. */
    @Test
    public void historyStaysOpenAfterAnAccountIsDeleted() {
        DBManager db = new DBManager(app);
        UserHistory user = new UserHistory();
        user.setUsername("gone01");
        db.add(user);
        // The same DBManager stays usable after a delete, with no reopening.
        db.deleteByUserName("gone01");
        assertFalse(db.isExist(user));
        db.add(user);
        assertTrue(db.isExist(user));
        db.closeDB();
    }

    /** Without an SD card, a version 1 history is upgraded and then stores accounts and download records. */
    @Test
    public void historyUpgradedWithoutAnSdCardStillStores() {
        // Storage is removed first, so the history is the one kept without an SD card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SQLiteDatabase v1 = app.openOrCreateDatabase("kz_userinfor.db", 0, null);
        new DBHelperForNoSDcard(app).onCreate(v1);
        // Version 1, so opening it next runs the upgrade.
        v1.setVersion(1);
        v1.close();
        DBManager db = new DBManager(app);
        // A download record for the URL, stored in the upgraded database.
        db.save("http://files.example/a.apk", Map.of(1, 10), "1");
        assertTrue(db.findpath("http://files.example/a.apk"));
        UserHistory user = new UserHistory();
        user.setUsername("old01");
        db.add(user);
        assertTrue(db.isExist(user));
        db.closeDB();
    }

    /** Init resolves the ticked and unticked images of the register dialogs' terms box. */
    @Test
    public void initResolvesTheTermsBoxImages() {
        start();
        assertEquals(R.drawable.kz_sdk_remember_account, ResourceManager.kz_sdk_remember_account_imagebutton);
        assertEquals(R.drawable.kz_sdk_unremember_account, ResourceManager.kz_sdk_unremember_account_imagebutton);
    }

    /** The website page closes its screen through the "Unity" bridge, whose methods a WebView offers to the page. */
    @Test
    public void websitePageClosesItsScreenThroughTheBridge() throws Exception {
        loggedIn(start());
        bar(R.id.kz_sdk_floating_official_website);
        Activity site = Robolectric.buildActivity(OfficialWebsiteActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The bridge is offered to the page under the name "Unity".
        Object bridge = shadowOf((WebView) site.getWindow().getDecorView().findViewWithTag("kz_sdk_webview_content")).getJavascriptInterface("Unity");
        // A WebView offers the page only public methods marked @JavascriptInterface.
        Method close = bridge.getClass().getMethod("finishActivity");
        assertTrue(close.isAnnotationPresent(JavascriptInterface.class));
        close.invoke(bridge);
        assertTrue(site.isFinishing());
    }

    /** Types each value into the dialog's field with the tag before it. */
    private static void type(Dialog dialog, String... tagsAndValues) {
        // Tags and values alternate; an odd count throws when the last tag has no value.
        for (int i = 0; i < tagsAndValues.length; i += 2) ((EditText) view(dialog, tagsAndValues[i])).setText(tagsAndValues[i + 1]);
    }

    private static View view(Dialog dialog, String tag) {
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** The dialog on top once it is the named screen. */
    private Dialog onTop(String screen) {
        // The latest dialog may already be dismissed, so it must also be showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals(screen));
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the game's floating toolbar and clicks its button. */
    private static void bar(int button) {
        Activity game = KZSdkPlatform.getInstance().getActivity();
        // The bar's buttons exist only once the toggle has opened it.
        game.findViewById(R.id.kz_sdk_floating_toggle).performClick();
        game.findViewById(button).performClick();
    }

    private static boolean barShown() {
        // The toggle is in the view tree only while the bar is shown.
        return KZSdkPlatform.getInstance().getActivity().findViewById(R.id.kz_sdk_floating_toggle) != null;
    }

    /** Runs the main looper, opening the screens the SDK asks for, until the condition holds. */
    private void await(BooleanSupplier condition) {
        // The wrapper activity is passed so the screens the SDK asks for are opened while waiting.
        Start.await(condition, WrapperActivity.getInstance());
    }

    /** An account with password pass123 and e-mail NAME@mail.example, made on the server as the register dialog makes one. */
    private static String newAccount() throws Exception {
        // The hex of nanoTime makes a name no earlier run used.
        String name = "u" + Long.toHexString(System.nanoTime());
        assertTrue(server("register", "registerType=office&password=pass123&email=" + name + "@mail.example&account=" + name));
        return name;
    }

    /** Whether the account server answers this form with success. */
    private static boolean server(String call, String form) throws Exception {
        // Posts straight to the account server, not through the SDK.
        HttpURLConnection c = (HttpURLConnection) new URL("http://accounts.example/PayCenter/user/" + call).openConnection();
        c.setDoOutput(true);
        // setDoOutput makes this a POST with the form as its body.
        c.getOutputStream().write(form.getBytes());
        // Success is judged only by "isSuccess":true appearing in the answer.
        return new String(c.getInputStream().readAllBytes()).contains("\"isSuccess\":true");
    }

    /** The last verification code the server sent to the address (its log). */
    private static String sentCode(String address) throws Exception {
        String code = null;
        for (String line : Files.readAllLines(Paths.get("target/stub-server.log"))) {
            // The last matching line wins, so this is the newest code; the code is the line's last
            // word.
            if (line.contains(" CODE " + address + " ")) code = line.substring(line.lastIndexOf(' ') + 1);
        }
        // null when no code was sent to the address.
        return code;
    }

    /** Whether the server's log shows a request to this address over https that names the account. */
    private static boolean overHttps(String address, String account) throws Exception {
        return Files.readAllLines(Paths.get("target/stub-server.log")).stream()
                .anyMatch(line -> line.contains(" REQ https://" + address + " ") && line.contains("=" + account + " "));
    }

    private List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);
    }
}
