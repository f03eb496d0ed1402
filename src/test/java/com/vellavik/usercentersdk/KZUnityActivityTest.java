package com.vellavik.usercentersdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.linekong.util.Base64;
import com.vellavik.usercentersdk.db.DBManager;
import com.vellavik.usercentersdk.db.UserHistory;
import com.vellavik.usercentersdk.listener.KZRegisterListener;
import com.vellavik.usercentersdk.widget.WrapperActivity;

import java.net.HttpURLConnection;
import java.net.URL;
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
import org.robolectric.shadows.ShadowToast;

/** The user centre as Unity drives it, against the replacement account server. */
@RunWith(RobolectricTestRunner.class)
public class KZUnityActivityTest {
    private static final String LOGGED_IN = "VELLAVIK onLoginFinish 1";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Start.signed(app);
        ShadowLog.clear();
    }

    /** J8: init succeeds with the GameID meta-data and fails with -1 without it. */
    @Test
    public void initNeedsTheGameId() {
        start();
        assertTrue(logs("tordevan///KZUnityActivity").contains("初始化成功;msg===1"));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("GameID");
        start();
        assertTrue(logs("tordevan///KZUnityActivity").contains("初始化失败;msg===-1"));
    }

    /** J9: the first start registers a guest; the next start logs the same guest in by its cookie. */
    @Test
    public void firstStartRegistersAGuestAndTheNextLogsItIn() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        List<String> registered = new ArrayList<>();
        KZUnityActivity activity = start();
        KZSdkPlatform.getInstance().setRegisterListener(new KZRegisterListener() {
            public void onSuccess(String json) { registered.add(json); }
            public void onFailed(int code) { }
        });
        String token = loggedIn(activity).getToken();
        assertEquals(1, registered.size());
        assertEquals("kongzhongpaycenter", new JSONObject(token).getString("type"));
        String cookie = prefs().getString("cookie", "");

        loggedIn(start());
        assertEquals(1, registered.size());
        assertEquals(cookie, prefs().getString("cookie", ""));
        assertNotEquals(token, activity.getToken());
    }

    /** J10: the login dialog's messages, and a login that saves the account with its password encoded. */
    @Test
    public void loginDialogShowsErrorsAndSavesTheAccount() throws Exception {
        String name = newAccount();
        Dialog dialog = loginDialog();
        assertEquals("Account and password cannot be empty", submit(dialog, "kz_sdk_login_dialog_login_button", name, ""));
        assertEquals("Account and password do not match", submit(dialog, "kz_sdk_login_dialog_login_button", name, "wrong12"));
        assertTrue(dialog.isShowing());
        assertEquals("Account does not exist", submit(dialog, "kz_sdk_login_dialog_login_button", name + "x", "pass123"));
        assertEquals("Login successful", submit(dialog, "kz_sdk_login_dialog_login_button", name, "pass123"));
        await(() -> logs("Unity").size() == 2);
        assertEquals(LOGGED_IN, logs("Unity").get(1));
        DBManager db = new DBManager(app);
        String password = null;
        for (UserHistory row : db.queryAll()) {
            if (row.getUsername().equals(name)) password = row.getPassword();
        }
        db.closeDB();
        assertEquals("pass123", Base64.decodeToObject(password));
    }

    /** J11: the register dialog's checks, an account that exists, and a new account logged in. */
    @Test
    public void registerChecksInputAndLogsTheNewAccountIn() throws Exception {
        String taken = newAccount();
        loginDialog().getWindow().getDecorView().findViewWithTag("kz_sdk_login_dialog_register_button").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String button = "kz_sdk_quick_register_button";
        assertEquals("Account must be 6-30 characters", submit(dialog, button, "abc", "pass123", "pass123"));
        assertEquals("Passwords do not match", submit(dialog, button, "abcdefg", "pass123", "pass124"));
        assertEquals("Account already exists", submit(dialog, button, taken, "pass123", "pass123"));
        assertEquals("Registration successful", submit(dialog, button, "n" + taken, "pass123", "pass123"));
        await(() -> logs("Unity").size() == 2);
        assertEquals(LOGGED_IN, logs("Unity").get(1));
        assertEquals("2", prefs().getString("userType", ""));
    }

    /** J21: Unity's isLogin, getChannelCode, and setInfo / payPurchase, which only log. */
    @Test
    public void unityCallsAnswer() {
        KZUnityActivity activity = start();
        assertEquals(0, activity.isLogin());
        assertEquals("kongzhongwang", activity.getChannelCode());
        activity.setInfo("1", "r1", "hero", "9", "s1", "server", "10", "2", "party", "t0");
        activity.payPurchase("p1", "gem", "desc", "1", "100", "u1", "http://cb", "data");
        List<String> log = logs("tordevan///KZUnityActivity");
        assertTrue(log.stream().anyMatch(line -> line.contains("roleId=r1;roleName=hero")));
        assertTrue(log.stream().anyMatch(line -> line.contains("productid=p1name=gem")));
        assertEquals(1, loggedIn(activity).isLogin());
    }

    private KZUnityActivity start() {
        return Robolectric.buildActivity(KZUnityActivity.class).setup().get();
    }

    /** Unity's login(), until Unity hears that it is logged in. */
    private KZUnityActivity loggedIn(KZUnityActivity activity) {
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

    /** Types the values into the dialog's form fields and clicks the button: the toast shown. */
    private String submit(Dialog dialog, String button, String... values) {
        View view = dialog.getWindow().getDecorView();
        String[] fields = {"kz_sdk_login_dialog_userid_edittext", "kz_sdk_login_dialog_password_edittext",
                "kz_sdk_login_dialog_confirm_password_edittext"};
        for (int i = 0; i < values.length; i++) ((EditText) view.findViewWithTag(fields[i])).setText(values[i]);
        int shown = ShadowToast.shownToastCount();
        view.findViewWithTag(button).performClick();
        await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper, opening the screens the SDK asks for, until the condition holds. */
    private void await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) Robolectric.buildActivity(WrapperActivity.class, next).setup();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** An account with password pass123, made on the server as the register dialog makes one. */
    private static String newAccount() throws Exception {
        String name = "u" + Long.toHexString(System.nanoTime());
        HttpURLConnection c = (HttpURLConnection) new URL("http://accounts.example/PayCenter/user/register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("registerType=office&password=pass123&account=" + name).getBytes());
        assertTrue(new String(c.getInputStream().readAllBytes()).contains("\"isSuccess\":true"));
        return name;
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
