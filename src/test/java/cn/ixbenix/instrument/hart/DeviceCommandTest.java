package cn.ixbenix.instrument.hart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.ixbenix.instrument.bluetoothcommon.IdRes;
import cn.ixbenix.instrument.hart.adapter.SettingItem;
import cn.ixbenix.instrument.hart.device.DeviceUtils;
import hartbox.BoxLink;
import hartbox.HartBox;
import hartbox.Screens;

/** Jobs J6 and J9: tab 2's device commands and polling, run against the stand-in box. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BoxLink.DeviceShadow.class, BoxLink.AdapterShadow.class, BoxLink.RealTimeClock.class})
public class DeviceCommandTest {

    private MainMenuActivity menu;

    /** Taps the list row of the given string id on the screen and opens what it starts, the screen pausing meanwhile. */
    private <T extends Activity> T tap(Activity from, ListView list, int id, Class<T> type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SettingItem) list.getAdapter().getItem(i)).getId() == id) {
                shadowOf(list).performItemClick(i);
            }
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        return Screens.opened(from, type, 5000);
    }

    /** Closes a screen opened by {@link #tap} and brings its caller back with the result. */
    private static void close(Activity from, Activity child) {
        deliver(from, child);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(from);
        Screens.settle(100);
    }

    /** Hands a finished child's result to a screen that stays in front (no pause). */
    private static void deliver(Activity to, Activity child) {
        shadowOf(to).receiveResult(new Intent(to, child.getClass()), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** Waits for a dialog saying the text and confirms it. */
    private static void confirm(String text) {
        ok(shown(text, 15000));
    }

    /** Waits for a dialog saying the text. */
    private static AlertDialog shown(String text, long millis) {
        long end = System.currentTimeMillis() + millis;
        AlertDialog dialog = null;
        while (System.currentTimeMillis() < end) {
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && String.valueOf(shadowOf(dialog).getMessage()).contains(text)) {
                return dialog;
            }
            Screens.settle(100);
        }
        throw new AssertionError("no dialog \"" + text + "\"; last: " + (dialog == null ? null : shadowOf(dialog).getMessage()));
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
    }

    /** Waits for a toast starting with the text and ending with the other. */
    private static void waitToast(String text, String end) {
        long until = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < until && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text)) {
            Screens.settle(100);
        }
        String shown = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertTrue(shown, shown.startsWith(text) && shown.endsWith(end));
    }

    /** Lets time pass until the condition holds (at most the given time). */
    private static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Screens.settle(100);
        }
        return condition.getAsBoolean();
    }

    private static void start(ContentCommandActivity command) {
        command.findViewById(R.id.start_button).performClick();
        Screens.settle(100);
    }

    private static void save(Activity editor) {
        editor.findViewById(IdRes.saveButton).performClick();
        Screens.settle(100);
    }

    private ListView tabTwo() {
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Screens.settle(1000);
        return (ListView) menu.findViewById(ViewIds.item_list);
    }

    @After
    public void leave() {
        Screens.closeAll();
    }

    @Test
    public void tabTwoRunsLoopTestTrimAndDeviceCommands() {
        // The loading dialog's dots animate while it shows; their frames then follow the clock.
        ShadowChoreographer.setPaused(true);
        HartBox box = BoxLink.reset();
        menu = Screens.connect();
        assertTrue(until(() -> Screens.texts(menu).contains("PT101"), 8000));
        ListView rows = tabTwo();

        // loop test: a current outside 0-20 mA is refused, then 12.5 mA typed as "other value" is fixed
        ContentCommandActivity command = tap(menu, rows, R.string.loop_test, ContentCommandActivity.class);
        for (String typed : new String[] {"25", "12.5"}) {
            start(command);
            confirm("loop current will be fixed");
            ContentListControlActivity choice = Screens.opened(command, ContentListControlActivity.class, 5000);
            ListView options = (ListView) choice.findViewById(R.id.option_list);
            shadowOf(options).performItemClick(2);
            Screens.settle(200);
            ((EditText) options.getChildAt(3).findViewById(ViewIds.itemEdit)).setText(typed);
            save(choice);
            deliver(command, choice);
            if (typed.equals("25")) {
                confirm("Invalid number");
                assertFalse(box.received.contains(40));
            }
        }
        AlertDialog fixed = shown("Loop current fixed at 12.500 mA", 15000);
        assertEquals(12.5f, box.fixedCurrent, 0f);
        ok(fixed);
        confirm("Loop test completed.");
        assertEquals(0f, box.fixedCurrent, 0f);
        assertTrue(command.findViewById(R.id.start_button).isEnabled());
        command.findViewById(R.id.back_button).performClick();
        close(menu, command);

        // D/A trim at 4 mA: fixed at 4 mA, the measured current goes with 45
        command = tap(menu, rows, R.string.output_4ma, ContentCommandActivity.class);
        start(command);
        confirm("loop current will be fixed");
        fixed = shown("Loop current fixed at 4.000 mA", 15000);
        assertEquals(4f, box.fixedCurrent, 0f);
        ok(fixed);
        ContentTextEditActivity measured = Screens.opened(command, ContentTextEditActivity.class, 5000);
        ((EditText) measured.findViewById(ViewIds.contentInput)).setText("4.012");
        save(measured);
        assertTrue(until(measured::isFinishing, 8000));
        assertEquals(4.012f, box.lastTrim, 0f);
        deliver(command, measured);
        confirm("D/A trim 4 mA completed.");
        assertEquals(0f, box.fixedCurrent, 0f);
        command.findViewById(R.id.back_button).performClick();
        close(menu, command);

        // D/A trim at 20 mA cancelled at the measured value: back leaves fixed mode before the screen closes
        command = tap(menu, rows, R.string.output_20ma, ContentCommandActivity.class);
        start(command);
        confirm("loop current will be fixed");
        confirm("Loop current fixed at 20.000 mA");
        measured = Screens.opened(command, ContentTextEditActivity.class, 5000);
        measured.findViewById(IdRes.backButton).performClick();
        deliver(command, measured);
        command.findViewById(R.id.back_button).performClick();
        confirm("D/A trim 20 mA completed.");
        assertEquals(0f, box.fixedCurrent, 0f);
        assertFalse(box.received.contains(46));
        assertTrue(command.isFinishing());
        close(menu, command);

        // the single commands: each is confirmed, reaches the box and is reported done
        int[][] single = {{R.string.set_lower_range, 37}, {R.string.set_zero, 43}, {R.string.device_reset, 42},
                {R.string.self_test, 41}};
        for (int[] c : single) {
            command = tap(menu, rows, c[0], ContentCommandActivity.class);
            start(command);
            if (c[1] != 41) {
                confirm("?");
            }
            waitToast(command.getString(c[0]), "completed");
            assertTrue(box.received.contains(c[1]));
            command.findViewById(R.id.back_button).performClick();
            close(menu, command);
        }
        assertEquals(25f, box.lowerRange, 0f);
        assertEquals(0f, box.pv, 0f);
        // the loading dots stop with their dialog
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing() || ((Animator) ReflectionHelpers.getField(loading, "dotAnimator")).isStarted());

        // a command the device does not answer is reported when the wait runs out
        box.silent = true;
        command = tap(menu, rows, R.string.set_upper_range, ContentCommandActivity.class);
        start(command);
        confirm("?");
        waitToast("Error code 36", "");
        assertEquals(100f, box.upperRange, 0f);
        assertTrue(command.findViewById(R.id.start_button).isEnabled());
    }

    @Test
    public void scanFindsTheDeviceAtAddress5AndTheNextSessionPollsIt() {
        HartBox box = BoxLink.reset();
        menu = Screens.connect();
        assertTrue(until(() -> Screens.texts(menu).contains("PT101"), 8000));
        box.pollAddress = 5;

        // menu polling -> scan 0-15: addresses 0-4 time out, 5 answers and is stored
        shadowOf(menu).clickMenuItem(ViewIds.menu_polling);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        Screens.settle(2000);
        PollingActivity polling = Screens.opened(menu, PollingActivity.class, 5000);
        ListView options = (ListView) polling.findViewById(ViewIds.list);
        ContentCommandActivity scan = tap(polling, options, R.string.poll_addresses, ContentCommandActivity.class);
        start(scan);
        ok(shown("Device found at address 5", 70000));
        assertEquals(5, DeviceUtils.loadLastPollingAddress(menu));
        deliver(polling, scan);
        assertTrue(polling.isFinishing());
        close(menu, polling);
        assertTrue(Screens.texts(menu), until(() -> Screens.texts(menu).contains("Polling address:   5"), 8000));

        // the next session (close and reconnect) polls address 5 first and identifies the device
        shadowOf(menu).clickMenuItem(ViewIds.menu_confirm_close);
        confirm("reconnect");
        Screens.returnResult(Screens.launcher, menu, 6);
        menu = Screens.opened(Screens.launcher.get(), MainMenuActivity.class, 20000);
        assertEquals(5, menu.getProcessor().getPollAddress());
        assertTrue(Screens.texts(menu), until(() -> Screens.texts(menu).contains("PT101"), 8000));

        // one typed address: none at 7 is reported and 5 stays; back sends nothing
        shadowOf(menu).clickMenuItem(ViewIds.menu_polling);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        Screens.settle(2000);
        polling = Screens.opened(menu, PollingActivity.class, 5000);
        options = (ListView) polling.findViewById(ViewIds.list);
        ContentTextEditActivity address = tap(polling, options, R.string.pollingAddressTitle, ContentTextEditActivity.class);
        save(address);
        ok(shown("Invalid number", 5000));
        ((EditText) address.findViewById(ViewIds.contentInput)).setText("7");
        save(address);
        ok(shown("No device at address 7", 20000));
        assertEquals(5, menu.getProcessor().getPollAddress());
        assertEquals(5, DeviceUtils.loadLastPollingAddress(menu));
        address.findViewById(IdRes.backButton).performClick();
        assertTrue(address.isFinishing());
        deliver(polling, address);
        assertFalse(polling.isFinishing());
    }
}
