/*
 * Starts the demo MainActivity and checks the Google Play platform through its buttons: config and
 * inventory at init, login and logout text, and a pay flow that orders on the server and then
 * fails in the store step. start() resets the static platform instance and the log before each
 * activity, and unpaid() restores the billing service's unpaid answer after each test. Outcomes
 * are read from views, log lines under the platform tag, toasts, and lines appended to the stub
 * server's log file.
 */
package com.vellavik.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.peltetro.sdk.R;
import com.vellavik.commonsdk.platform.KZConfig;
import com.vellavik.commonsdk.platform.googlePlay.Constants;
import com.vellavik.commonsdk.platform.googlePlay.GooglePlayPlatform;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PLATFORM = "vellavik///GooglePlayPlatform";
    private final MainActivity activity = start();

    private static MainActivity start() {
        // The static instance is reset so that the activity does not pick up a platform left over
        // from an earlier test.
        GooglePlayPlatform.instance = null;
        ShadowLog.clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void unpaid() {
        // answerPaid is static state, so a test that sets it to true must not leave it set for the
        // next test.
        InAppBillingService.answerPaid(false);
    }

    /** Init reads config.xml and sets billing up; an empty inventory sends nothing. */
    @Test
    public void initReadsConfigAndQueriesTheInventory() {
        assertEquals("10001", GooglePlayPlatform.getInstance().configInfo.get("GooglePlay_RC_REQUEST"));
        assertEquals(10001, Constants.RC_REQUEST);
        assertTrue(logged(PLATFORM, "Query inventory was successful."));
        assertTrue(!logged(PLATFORM, "===doRequestOrderStatus"));
    }

    /** Login then loginSuccess shows the session and channel values; loginFaild and logout reach the listener. */
    @Test
    public void loginShowsTheUserAndLogoutClearsIt() {
        // Buttons and fields are found by R.string constants used as view ids in the demo layout.
        click(R.string.abc_action_bar_home_description);
        // Calling loginSuccess directly with uid 1001 and an ID token makes the token text embed
        // both, with type googlenew and a sign field.
        GooglePlayPlatform.getInstance().loginSuccess("1001", "id-token");
        assertEquals("Token={\"type\":\"googlenew\",\"uid\":\"1001\",\"token\":\"id-token\",\"sign\":\"d61\"}",
                text(R.string.abc_activitychooserview_choose_application));
        assertEquals("ChannelID=kongzhongwang", text(R.string.abc_capital_off));
        assertEquals("ChannelLabel===googleplay", text(R.string.abc_capital_on));

        GooglePlayPlatform.getInstance().loginFaild();
        assertTrue(logged(KZConfig.TAG, "===onLoginFailed"));
        click(R.string.abc_action_bar_home_description_format);
        assertEquals("", text(R.string.abc_activitychooserview_choose_application));
        assertEquals("", text(R.string.abc_capital_off));
        assertEquals("", GooglePlayPlatform.getInstance().getToken());
    }

    /** Pay orders on the server (price in yuan), the purchase flow ends unpaid, the demo shows its failure toast. */
    @Test
    public void payOrdersOnTheServerAndEndsUnpaid() throws Exception {
        String log = payAndReadServerLog();
        assertTrue(log, log.contains("/pay/googleplay model=1 uid=12321144221 productid=android.test.purchased"
                + " name=宝石 price=1.5 cburl=http://textPay channel=googleplay"));
        // The server answered 200 with a payId starting "GP", so the later failure happens in the
        // purchase flow, not in ordering.
        assertTrue(log, log.contains("-> 200 {\"payId\":\"GP"));
        assertTrue(logged(PLATFORM, "Purchase finished: IabResult: Purchase not paid"));
    }

    /** A purchase the store answers paid is still refused: no key is made, so its signature can't verify. */
    @Test
    public void paidPurchaseIsRefusedBySignatureCheck() throws Exception {
        InAppBillingService.answerPaid(true);
        payAndReadServerLog();
        assertTrue(logged(PLATFORM, "Purchase finished: IabResult: Signature verification failed."));
    }

    /** Clicks pay, waits for the demo's toast (the failure one) and gives the server log lines written meanwhile. */
    private String payAndReadServerLog() throws Exception {
        try (RandomAccessFile file = new RandomAccessFile("target/stub-server.log", "r")) {
            // Only bytes appended after this offset are returned, which ignores lines from earlier
            // tests or runs.
            long start = file.length();
            click(R.string.abc_action_bar_home_subtitle_description_format);
            // Polls at most 100 times at 100 ms each, about ten seconds, because the result
            // arrives while the test sleeps. Each pass idles the main looper so posted callbacks
            // and the toast can run.
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // If no toast appeared, the text is null and this assertion fails.
            assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
            byte[] added = new byte[(int) (file.length() - start)];
            file.seek(start);
            file.readFully(added);
            return new String(added, StandardCharsets.UTF_8);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted to the main looper before the test
        // reads views or logs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) return true;
        }
        return false;
    }
}
