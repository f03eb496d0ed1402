/*
 * Robolectric tests that click a MainActivity's buttons and check the calls it logs under the tag
 * "ReYun". Each logged line has the form "Name.method [arg, arg]". click gathers the lines for one
 * run of clicks, and args splits one line after checking its method name. Fixed values are
 * compared as text; generated ones are checked by range or by agreement between lines.
 */
package com.example.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vellavik.android.w8.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One activity, already taken through create, start and resume, is shared by each test
     * method's clicks.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private List<String> click(int... ids) {
        // The log is cleared first, so the result holds only the lines these clicks produced, in
        // order.
        ShadowLog.clear();
        for (int id : ids) activity.findViewById(id).performClick();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReYun")) calls.add(item.msg);
        return calls;
    }

    /**
     * Account ids must parse as ints from 1000000 to 1999999; a non-number fails with
     * NumberFormatException.
     */
    private static void assertAccountId(String id) {
        int value = Integer.parseInt(id);
        assertTrue(id, value >= 1000000 && value <= 1999999);
    }

    /** The game-tracking buttons, and the heartbeat on resume. */
    @Test
    public void gameTrackingButtonsSendTheirValues() {
        // The views are clicked in this order.
        List<String> calls = click(com.peltetro.sdk.R.bool.abc_action_bar_embed_tabs,
                com.peltetro.sdk.R.bool.abc_allow_stacked_button_bar,
                com.peltetro.sdk.R.bool.abc_config_actionMenuItemAllCaps,
                com.peltetro.sdk.R.bool.abc_config_showMenuShortcutsWhenKeyboardPresent,
                com.peltetro.sdk.R.bool.abc_config_closeDialogWhenTouchOutside,
                io.rong.imlib.R.bool.rc_extension_history,
                io.rong.imlib.R.bool.rc_typing_status,
                R.id.Btn_Exit);
        // Eight clicks must produce nine lines, so at least one click logs more than one call.
        assertEquals(9, calls.size());
        assertEquals("ReYunGame.initWithKeyAndChannelId [YOUR_REYUN_APP_KEY, 320110]", calls.get(0));
        String[] login = args(calls.get(1), "ReYunGame.setLoginWithAccountID");
        assertAccountId(login[0]);
        // Login's second argument must parse as an int below 60; its last four arguments are
        // compared as fixed text.
        assertTrue(Integer.parseInt(login[1]) < 60);
        assertEquals("servid, name, F, 18", String.join(", ", login[2], login[3], login[4], login[5]));
        assertAccountId(args(calls.get(2), "ReYunGame.setRegisterWithAccountID")[0]);
        String[] start = args(calls.get(3), "ReYunGame.setPaymentStart");
        String[] pay = args(calls.get(4), "ReYunGame.setPayment");
        assertAccountId(start[0]);
        // The payment-start and payment lines must share the account id and the value at index 3.
        assertEquals(start[0], pay[0]);
        assertEquals(start[3], pay[3]);
        // Index 7 of the payment line must be start[3] truncated: "6.0" would give 6, and "6.9"
        // would also give 6.
        assertEquals((int) Float.parseFloat(start[3]), Integer.parseInt(pay[7]));
        assertEquals("ReYunGame.setQuest [3001, a, daily]", calls.get(5));
        assertEquals("ReYunGame.setEconomy [testItem, 10, 200.0]", calls.get(6));
        assertEquals("ReYunGame.setEvent [testEvent, null]", calls.get(7));
        assertEquals("ReYunGame.exitSdk []", calls.get(8));

        ShadowLog.clear();
        // A fresh activity resumes in setup and again after pause, and exactly two "ReYun" lines
        // are expected across those steps.
        Robolectric.buildActivity(MainActivity.class).setup().pause().resume();
        assertEquals(2, ShadowLog.getLogsForTag("ReYun").size());
    }

    /** The track buttons. */
    @Test
    public void trackButtonsSendTheirValues() {
        List<String> calls = click(R.id.Btn_Track_Init, R.id.Btn_Track_Register, R.id.Btn_Track_Login,
                R.id.Btn_Track_Pay, R.id.Btn_Track_Event, R.id.Btn_Track_Exit);
        // Six clicks must produce seven lines.
        assertEquals(7, calls.size());
        assertEquals("ReYunTrack.initWithKeyAndChannelId [YOUR_REYUN_APP_KEY, 320110]", calls.get(0));
        assertAccountId(args(calls.get(1), "ReYunTrack.setRegisterWithAccountID")[0]);
        assertAccountId(args(calls.get(2), "ReYunTrack.setLoginSuccessBusiness")[0]);
        String[] start = args(calls.get(3), "ReYunTrack.setPaymentStart");
        String[] pay = args(calls.get(4), "ReYunTrack.setPayment");
        assertAccountId(start[0]);
        // Payment must repeat payment-start's arguments exactly, in the same order.
        assertEquals(String.join(",", start), String.join(",", pay));
        // start[3] must parse as a float below 648.
        assertTrue(Float.parseFloat(start[3]) < 648);
        assertEquals("ReYunTrack.setEvent [test]", calls.get(5));
        assertEquals("ReYunTrack.exitSdk []", calls.get(6));
    }

    private static String[] args(String call, String name) {
        assertTrue(call, call.startsWith(name + " ["));
        // This cuts off the name and " [" and the final "]", then splits on ", ".
        // "ReYunGame.setQuest [3001, a, daily]" gives 3001, a and daily, while "[]" gives a single
        // empty string.
        return call.substring(name.length() + 2, call.length() - 1).split(", ");
    }
}
