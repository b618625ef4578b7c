package hartbox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ixbenix.instrument.blue.operator.actMain;
import cn.ixbenix.instrument.bluetoothcommon.IdRes;
import cn.ixbenix.instrument.bluetoothcommon.actDiscovery;
import cn.ixbenix.instrument.hart.MainMenuActivity;

/** Drives screens under Robolectric the way a user's device would: time passes, started screens open. */
public final class Screens
{
    /** Lets the given time pass, running what the main thread has been handed meanwhile. */
    public static void settle(long millis)
    {
        long end = System.currentTimeMillis() + millis;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher screen of the last {@link #connect()}. */
    public static ActivityController<actMain> launcher;

    /**
     * Starts the app with the box stand-in in range ({@link BoxLink#box}), picks, pairs and connects the box,
     * and returns the main menu that opens, its device session running. Needs the shadows of {@link BoxLink}.
     */
    public static MainMenuActivity connect()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launcher = Robolectric.buildActivity(actMain.class).setup();
        actDiscovery scan = opened(launcher.get(), actDiscovery.class, 20000);
        settle(1500);
        ListView list = (ListView) scan.findViewById(IdRes.deviceList);
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        returnResult(launcher, scan, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return opened(launcher.get(), MainMenuActivity.class, 20000);
    }

    /** The screens {@link #opened} opened, until they are finished and handed back. */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /**
     * Leaves the app at the end of a test: the screens still open are destroyed, the launcher last, so that no
     * session of this test goes on talking (its worker threads and the main looper outlive the test).
     */
    public static void closeAll()
    {
        for (ActivityController<? extends Activity> open : controllers.values()) {
            open.pause().stop().destroy();
        }
        controllers.clear();
        if (launcher != null) {
            launcher.pause().stop().destroy();
            launcher = null;
        }
    }

    /** Waits up to the given time for the screen to start another one, and opens it. */
    public static <T extends Activity> T opened(Activity from, Class<T> type, long millis)
    {
        ShadowActivity shadow = shadowOf(from);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
            if (next != null && next.intent.getComponent().getClassName().equals(type.getName())) {
                shadow.getNextStartedActivityForResult();
                ActivityController<T> controller = Robolectric.buildActivity(type, next.intent).setup();
                controllers.put(controller.get(), controller);
                return controller.get();
            } else if (next != null) {
                shadow.getNextStartedActivityForResult();
            }
            settle(50);
        }
        throw new AssertionError(type.getSimpleName() + " was not opened; the screen shows:\n" + texts(from));
    }

    /**
     * Hands a finished screen's result back to the screen that started it, which then comes to the front again;
     * the finished screen (if {@link #opened} opened it) is then destroyed, as Android does.
     */
    public static void returnResult(ActivityController<? extends Activity> to, Activity from, int requestCode)
    {
        ShadowActivity child = shadowOf(from);
        to.pause();
        shadowOf(to.get()).receiveResult(new Intent(to.get(), from.getClass()), child.getResultCode(), child.getResultIntent());
        to.resume();
        ActivityController<? extends Activity> finished = controllers.remove(from);
        if (finished != null && from.isFinishing()) {
            finished.pause().stop().destroy();
        }
        settle(50);
    }

    /** The texts a user sees on the screen, one per line. */
    public static String texts(Activity activity)
    {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out)
    {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
