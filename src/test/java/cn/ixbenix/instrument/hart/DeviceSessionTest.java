/*
 * Drives the connected main menu against the box and checks several things. Tab 1 must follow
 * changes made to BoxLink.box, and the action item must switch the box's 24 V supply. The alarm
 * icon's long press must send a box command, and exit or close must leave the menu. Refused,
 * missing and failed replies must be reported while polling goes on. Every test starts with
 * BoxLink.reset() and Screens.connect(), then changes the shared static BoxLink.box between waits.
 * The helpers advance the main looper with Screens.settle until the expected text or state
 * appears. pauseFrames() must run first wherever the animated loading dialog may show.
 */
package cn.ixbenix.instrument.hart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import hartbox.BoxLink;
import hartbox.Screens;

/** Jobs J5, J10, J11: tab 1's live values, the box's 24 V supply and alarm clear, leaving the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BoxLink.DeviceShadow.class, BoxLink.AdapterShadow.class, BoxLink.RealTimeClock.class})
public class DeviceSessionTest {

    /** The latest dialog's message, after pressing its positive button. */
    private static String confirm() {
        // The message is read before the click because pressing the positive button closes the
        // dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A short settle lets the button's handler run before the caller checks the result.
        Screens.settle(20);
        return message;
    }

    private static MenuItem supplyItem(MainMenuActivity menu) {
        // The options menu is rebuilt so that the item's visibility and icon match the supply
        // state the session has read.
        menu.invalidateOptionsMenu();
        Screens.settle(50);
        return shadowOf(menu).getOptionsMenu().findItem(ViewIds.menu_action);
    }

    /**
     * Frames then come only as time passes: the app's loading dialog animates without end, and Robolectric's
     * unpaused choreographer would run its frames at once, forever.
     */
    private static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    private static int icon(MenuItem item) {
        // Gives the resource id the icon was created from, which is compared with the DrawableIds
        // values.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @After
    public void leave() {
        Screens.closeAll();
    }

    @Test
    public void tabOneShowsTheDeviceAndFollowsItsValues() {
        // The flags value set on the box must show on tab 1 as "Flags: 11".
        BoxLink.reset().flags = 11;
        MainMenuActivity menu = Screens.connect();
        assertShows(menu, "SV: degC\n21.5");
        String shown = Screens.texts(menu);
        assertTrue(shown, shown.contains("Flags: 11"));
        assertTrue(shown, shown.contains("Rosemount 3051"));
        assertTrue(shown, shown.contains("PT101"));
        assertTrue(shown, shown.contains("25.000") && shown.contains("kPa"));
        // With the range 0 to 100, a PV of 25 is 25 %, and 4 + 16 × 0.25 = 8.000 mA, the pair
        // expected here.
        assertTrue(shown, shown.contains("8.000\n25.000"));
        assertNotNull(((ImageView) menu.findViewById(ViewIds.page_image)).getDrawable());
        BoxLink.box.pv = 75.5f;
        BoxLink.box.upperRange = 200f;
        BoxLink.box.sv = 30f;
        // Waiting for the new SV shows that a fresh poll has run, so the other values read below
        // come from it too.
        assertShows(menu, "SV: degC\n30.0");
        shown = Screens.texts(menu);
        // With an upper range of 200, PV 75.5 is 37.75 %, and 4 + 16 × 0.3775 = 10.040 mA.
        assertTrue(shown, shown.contains("75.500") && shown.contains("10.040\n37.750"));
    }

    @Test
    public void theSupplyItemSwitchesTheBoxSupplyAndShowsItsState() {
        BoxLink.reset().output24V = true;
        MainMenuActivity menu = Screens.connect();
        // Five seconds let the session read the box's supply state before the item is looked at.
        Screens.settle(5000);
        MenuItem item = supplyItem(menu);
        assertTrue(item.isVisible());
        assertEquals(DrawableIds.boxStatusOn, icon(item));
        shadowOf(menu).clickMenuItem(ViewIds.menu_action);
        // With the supply on, the item asks to stop it.
        assertEquals(menu.getString(StringIds.confirmStopBoxStatus), confirm());
        Screens.settle(3000);
        assertFalse(BoxLink.box.output24V);
        assertEquals(DrawableIds.boxStatusOff, icon(supplyItem(menu)));
        assertEquals(menu.getString(StringIds.noResponse), ShadowToast.getTextOfLatestToast());
        shadowOf(menu).clickMenuItem(ViewIds.menu_action);
        assertEquals(menu.getString(StringIds.confirmEnableBoxStatus), confirm());
        Screens.settle(3000);
        assertTrue(BoxLink.box.output24V);
        // Switching the supply back on ends the menu with result code 4, the same code that close
        // gives below.
        assertTrue(menu.isFinishing());
        assertEquals(4, shadowOf(menu).getResultCode());
    }

    @Test
    public void anOldBoxHasNoSupplyItemAndTheAlarmLongPressSendsBoxCommand3() {
        // Version 150 leaves the supply item hidden, which the default box shows.
        BoxLink.reset().version = 150;
        MainMenuActivity menu = Screens.connect();
        Screens.settle(5000);
        assertFalse(supplyItem(menu).isVisible());
        // Frames are paused before the long press so the loading dialog's endless animation does
        // not run all at once.
        pauseFrames();
        menu.findViewById(ViewIds.alarm_icon).performLongClick();
        assertEquals(menu.getString(StringIds.ask_command35), confirm());
        Screens.settle(2000);
        // The list of received commands is the failure message, so a miss shows what did arrive.
        assertTrue(String.valueOf(BoxLink.box.received), BoxLink.box.received.contains(403));
        assertEquals(menu.getString(StringIds.cmd35_confirm), ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());
        assertEquals(4, shadowOf(menu).getResultCode());
    }

    @Test
    public void exitAndCloseLeaveTheMenuAndTheLauncherReconnects() {
        BoxLink.reset();
        MainMenuActivity menu = Screens.connect();
        shadowOf(menu).clickMenuItem(ViewIds.menu_exit);
        assertEquals(menu.getString(StringIds.confirm_exit), confirm());
        // Exit finishes with code 3 and keeps the link, so the launcher still offers Disconnect.
        // Close finishes with code 4, and the launcher then shows Connecting and opens a new menu.
        assertEquals(3, shadowOf(menu).getResultCode());
        Screens.returnResult(Screens.launcher, menu, 6);
        assertTrue(Screens.texts(Screens.launcher.get()).contains("Disconnect")); // the link stays up
        // Pressing the launcher's action button on the live link opens a new main menu.
        Screens.launcher.get().findViewById(cn.ixbenix.instrument.blue.operator.R.id.actionView).performClick();
        menu = Screens.opened(Screens.launcher.get(), MainMenuActivity.class, 5000);
        Screens.settle(5000);
        assertTrue(Screens.texts(menu), Screens.texts(menu).contains("PT101"));
        shadowOf(menu).clickMenuItem(ViewIds.menu_confirm_close);
        assertEquals(menu.getString(StringIds.confirm_close), confirm());
        assertEquals(4, shadowOf(menu).getResultCode());
        Screens.returnResult(Screens.launcher, menu, 6);
        String launcherShows = Screens.texts(Screens.launcher.get());
        assertTrue(launcherShows, launcherShows.contains("Connecting"));
        Screens.opened(Screens.launcher.get(), MainMenuActivity.class, 10000);
        Screens.launcher.get().onBackPressed();
        // Back on the launcher asks for confirmation, and pressing OK finishes it.
        assertEquals(Screens.launcher.get().getString(StringIds.exitConfirm), confirm());
        assertTrue(Screens.launcher.get().isFinishing());
    }

    @Test
    public void refusedMissingAndFailedRepliesAreShownAndTheSessionGoesOn() {
        // A box without 24 V support refuses the switch: the supply stays off, msgBoxStatusError
        // is shown and the icon stays off.
        BoxLink.reset().supports24V = false;
        MainMenuActivity menu = Screens.connect();
        pauseFrames();
        Screens.settle(5000);
        shadowOf(menu).clickMenuItem(ViewIds.menu_action);
        confirm();
        Screens.settle(2000);
        assertFalse(BoxLink.box.output24V);
        assertEquals(menu.getString(StringIds.msgBoxStatusError), ShadowToast.getTextOfLatestToast());
        assertEquals(DrawableIds.boxStatusOff, icon(supplyItem(menu)));
        // The session is held right after the box answers command 3, so the switchedOff change
        // lands at a known point between replies.
        answered(3);
        BoxLink.box.switchedOff = true;
        // While the device is switched off, the value shows as "---" with an empty unit.
        assertShows(menu, "---\nUnit: ");
        BoxLink.box.switchedOff = false;
        BoxLink.box.pv = 60f;
        assertShows(menu, "60.000\nUnit: kPa");
        // Counts the commands so far, then answers with code 32 until at least one more command
        // has arrived, for at most 15 s.
        int sent = received(BoxLink.box);
        BoxLink.box.responseCode = 32;
        long deadline = System.currentTimeMillis() + 15000;
        while (received(BoxLink.box) == sent && System.currentTimeMillis() < deadline) {
            Screens.settle(10);
        }
        // Answers turn normal again, and the session must report the busy reply and go on to show
        // the new PV of 70.
        BoxLink.box.responseCode = 0;
        Screens.settle(1000);
        assertEquals(menu.getString(StringIds.msgDeviceBusy), ShadowToast.getTextOfLatestToast());
        BoxLink.box.pv = 70f;
        assertShows(menu, "70.000\nUnit: kPa");
    }

    /** Waits up to 15 s (a timeout takes about 6) for the screen to show the text. */
    private static void assertShows(MainMenuActivity menu, String text) {
        // 30 rounds of 500 ms give the 15 s limit.
        for (int i = 0; i < 30 && !Screens.texts(menu).contains(text); i++) {
            Screens.settle(500);
        }
        assertTrue(Screens.texts(menu), Screens.texts(menu).contains(text));
    }

    /** How many commands the box has received, counted between two of them. */
    private static int received(hartbox.HartBox box) {
        // The count is read while holding the box's monitor; answered() also uses it to find the
        // newest entry.
        synchronized (box) {
            return box.received.size();
        }
    }

    /**
     * Lets the session go on one reply at a time until the box has answered the given command and the app
     * has not yet handled that reply (it waits on the main thread). The clock moves with each step, so the
     * paused frames that hold the main thread's messages back still come.
     */
    private static void answered(int command) {
        // There are at most 40 steps of 300 ms, about 12 s, before the session counts as stopped.
        int i = 0;
        do {
            assertTrue("the session stopped: " + BoxLink.box.received, i++ < 40);
            // Both the looper and the system clock move forward 300 ms, so the paused frames that
            // hold the main thread's messages back still come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            SystemClock.sleep(300);
        } while (BoxLink.box.received.get(received(BoxLink.box) - 1) != command);
    }
}
