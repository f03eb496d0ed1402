package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.peltetro.sdk.SDKDelegate;
import com.peltetro.sdkInterface.CallFunctionInterface;
import com.peltetro.wol.Wolo;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README): Robolectric is the Android host here. It launches the activity named
 * by -Dstart, makes the engine's first call (-Dcall: a public no-argument method of the activity, as
 * Unity calls them; for Wolo a method of its SDK delegate,
 * as Lua calls doSdkLogin), clicks the views named by -Dclick (e.g. id/Btn_Track_Init,bool/rc_typing_status,
 * or tag/NAME in the dialog on top; tag/NAME=TEXT types into that field),
 * starts the activities the program asks for, prints the log and saves PNGs of each screen and
 * dialog under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private int shots;
    private Activity front;

    @Test
    public void start() throws Exception {
        // The Robolectric log is printed to the console.
        ShadowLog.stream = System.out;
        new java.io.File("target/start").mkdirs();
        // Signed before the activity starts, so anything that reads the package signature at
        // launch finds one.
        signed(RuntimeEnvironment.getApplication());
        Class<? extends Activity> type = Class.forName(System.getProperty("start")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        front = activity;
        settle();
        String call = System.getProperty("call", "");
        if (!call.isEmpty()) {
            if (activity instanceof Wolo) { // the Lua game calls its SDK delegate (doSdkLogin) with a Lua function
                // Delegate methods take a Lua callback and two floats; the floats are passed as 0.
                SDKDelegate.class.getMethod(call, CallFunctionInterface.class, float.class, float.class).invoke(Wolo.sdkDelegate,
                        (CallFunctionInterface) result -> System.out.println("start: lua callback " + result), 0f, 0f);
            } else type.getMethod(call).invoke(activity);
            settle();
        }
        // An empty -Dclick splits to [""], which the next line skips.
        for (String name : System.getProperty("click", "").split(",")) {
            if (name.isEmpty()) continue;
            if (name.startsWith("host/")) {
                // substring(5) drops "host/"; the rest splits on ':' into method and arguments.
                host(name.substring(5).split(":"));
                settle();
                continue;
            }
            // Limit 2 keeps any '=' inside TEXT.
            String[] typed = name.split("=", 2); // tag/NAME=TEXT types TEXT into that field
            View view = name.startsWith("tag/") ? ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(typed[0].substring(4))
                    : activity.findViewById(activity.getResources().getIdentifier(name, null, activity.getPackageName()));
            if (typed.length == 2) {
                ((android.widget.TextView) view).setText(typed[1]);
                continue;
            }
            System.out.println("start: click " + name);
            view.performClick();
            settle();
        }
        shoot(activity);
    }

    /** The app as installed: signed (here with a placeholder certificate). */
    public static void signed(Application app) {
        // A one-byte certificate: any non-empty signature array will do here.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1})};
    }

    /**
     * A call the host makes, named in -Dclick as host/Class.method:arg:...: the method of
     * Class.getInstance() with those string arguments (e.g. the game's loginSuccess after its sign-in).
     */
    private static void host(String[] call) throws Exception {
        // lastIndexOf keeps package dots in the class name: "a.b.C.m" gives class a.b.C and method
        // m. A name with no dot throws.
        int dot = call[0].lastIndexOf('.');
        Class<?> type = Class.forName(call[0].substring(0, dot));
        // Every argument is a String, so host/X.m:a:b looks up m(String, String).
        Class<?>[] strings = new Class<?>[call.length - 1];
        Arrays.fill(strings, String.class);
        System.out.println("start: call " + String.join(":", call));
        type.getMethod(call[0].substring(dot + 1), strings)
                .invoke(type.getMethod("getInstance").invoke(null), (Object[]) Arrays.copyOfRange(call, 1, call.length));
    }

    /** Runs the main looper while background requests finish, and opens the activities asked for. */
    private void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs 40 rounds of about 100 ms. Resetting i after each opened activity means it returns
        // only after 40 rounds in a row with nothing new started.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            // Sleeping gives background threads real time, and idleFor moves the looper clock so
            // delayed posts run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent with no component names no activity class; it is printed nowhere and
            // dropped.
            if (next != null && next.getComponent() != null) {
                System.out.println("start: open " + next.getComponent().getClassName());
                front = open(next, front);
                shoot(front);
                i = 0;
            }
        }
    }

    /**
     * Opens a started activity as the system does. One that finishes at once with a result (a
     * sign-in screen) hands it back to the activity in front, which asked for it. Returns the
     * activity now in front.
     */
    public static Activity open(Intent intent, Activity front) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity opened = Robolectric.buildActivity(type, intent).setup().get();
        // An activity still running becomes the one in front.
        if (!opened.isFinishing()) return opened;
        // receiveResult calls onActivityResult on the activity that asked, using the request code
        // recorded for this intent.
        shadowOf(front).receiveResult(intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        return front;
    }

    /**
     * For tests: runs the main looper, opening the activities asked for as {@link #open} does, until
     * condition holds (or 5 s pass), and asserts it. Returns the activity now in front.
     */
    public static Activity await(BooleanSupplier condition, Activity front) {
        try {
            // Up to 100 rounds: about 5 s of real sleep and 10 s of looper time.
            for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) front = open(next, front);
            }
        } catch (Exception e) {
            // Checked exceptions from open() become test failures.
            throw new AssertionError(e);
        }
        // Checked once more after the loop, so a timeout fails here.
        Assert.assertTrue(condition.getAsBoolean());
        return front;
    }

    private void shoot(Activity activity) throws Exception {
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) save(dialog.getWindow().getDecorView(), dialog.getClass().getSimpleName());
        }
    }

    private void save(View view, String name) throws Exception {
        // A dialog view that was never laid out has width 0. It is measured 480 wide and up to 800
        // high.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The counter prefix keeps the screenshots in the order they were taken.
        String file = "target/start/" + (++shots) + "-" + name + ".png";
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screenshot " + file);
    }
}
