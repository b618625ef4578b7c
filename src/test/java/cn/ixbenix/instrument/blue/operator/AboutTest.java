/*
 * Robolectric tests of the about screen, the version check and the serial-number editor, run with
 * the BoxLink device, adapter and clock shadows. The version tests run a VersionServer and hand
 * its address to the app through the version.url property. check clicks the button and polls for a
 * new alert dialog. The @After methods stop the server, clear that property and close every
 * screen.
 */
package cn.ixbenix.instrument.blue.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.prefs.PreferencesEditor;
import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;
import cn.ixbenix.instrument.bluetoothcommon.IdRes;
import cn.ixbenix.instrument.hart.MainMenuActivity;
import cn.ixbenix.instrument.hart.ViewIds;
import hartbox.BoxLink;
import hartbox.Screens;
import versionserver.VersionServer;

/** Jobs J16-J18: the about screen with app and box versions and help, the update check, the box serial. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BoxLink.DeviceShadow.class, BoxLink.AdapterShadow.class, BoxLink.RealTimeClock.class})
public class AboutTest {

    // Set only by the version tests; null otherwise, or once a test has stopped the server itself.
    private VersionServer server;

    @After
    public void stopServer() {
        // Cleared after every test so a later test never finds the address of an earlier server.
        System.clearProperty("version.url");
        if (server != null) {
            server.stop();
        }
    }

    @After
    public void leave() {
        Screens.closeAll();
    }

    /** J16: the main menu's select item opens the about screen; its help button and help menu open the help. */
    @Test
    public void aboutShowsAppAndBoxVersionsAndOpensHelp() {
        // Resets BoxLink before connecting, so this test does not inherit box state that other
        // tests changed.
        BoxLink.reset();
        MainMenuActivity menu = Screens.connect();
        Screens.settle(3000);
        shadowOf(menu).clickMenuItem(ViewIds.menu_select);
        actAbout about = Screens.opened(menu, actAbout.class, 5000);
        String shown = Screens.texts(about);
        assertTrue(shown, shown.contains("This app configures HART field instruments"));
        // Exact match, including the two spaces after each colon and the newlines, so any change
        // in the about text format fails here.
        assertTrue(shown, shown.contains("HARTLink Version:  1.0\nHARTBox Version:  2.1.3\n"));
        about.findViewById(R.id.helpBtn).performClick();
        actHelp help = Screens.opened(about, actHelp.class, 2000);
        assertTrue(Screens.texts(help).contains("Help\n1. Switch on"));
        shadowOf(about).clickMenuItem(R.id.menu_help);
        Screens.opened(about, actHelp.class, 2000);
    }

    /** J17: a newer version on the server is offered with its download address; the same version is the latest. */
    @Test
    public void checkVersionOffersNewerVersionOrSaysLatest() throws Exception {
        server = new VersionServer();
        System.setProperty("version.url", server.start(0));
        // This entry is for another package and has a higher code, yet the offer checked below is
        // 1.1, so the check must ignore entries that are not for this app's package.
        server.versions.add(new VersionServer.Release("other.app", 9, "9.0", "http://127.0.0.1/other.apk"));
        VersionServer.Release release = new VersionServer.Release(
                "cn.ixbenix.instrument.blue.operator", 2, "1.1", "http://127.0.0.1/app-1.1.apk");
        server.versions.add(release);
        actAbout about = Robolectric.setupActivity(actAbout.class);

        // null as before means any alert dialog counts as the answer.
        AlertDialog offer = check(about, null);
        assertEquals("Version 1.1 is available. Upgrade?", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the main looper run so the view intent started by the button is recorded before it
        // is read.
        Screens.settle(50);
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/app-1.1.apk", view.getDataString());

        // Lowering the server's code to 1 makes the same check report the running app as the
        // latest, which the next line asserts.
        release.versionCode = 1;
        // The offer is passed as before, so check waits for a dialog other than the offer.
        assertEquals("This is the latest version.", shadowOf(check(about, offer)).getMessage().toString());
    }

    /** J17: with the version server out of reach the check says it could not get the version information. */
    @Test
    public void unreachableServerShowsTheFailure() throws Exception {
        server = new VersionServer();
        System.setProperty("version.url", server.start(0));
        // The server is stopped before the activity starts, so the address leads nowhere; nulling
        // the field keeps stopServer from stopping it a second time.
        server.stop();
        server = null;
        actAbout about = Robolectric.setupActivity(actAbout.class);
        assertEquals("Could not get the version information.", shadowOf(check(about, null)).getMessage().toString());
    }

    /** J18: the serial number is recorded with the last connected box's MAC in the file and the preferences. */
    @Test
    public void serialNumberIsRecordedWithTheLastMac() throws Exception {
        // Saves the MAC that the editor then names in its prompt and writes into the record.
        BluetoothApp.getInstance().saveLastConnected("00:11:22:33:44:55", "HARTBOX_01");
        MacAddressEditActivity edit = Robolectric.setupActivity(MacAddressEditActivity.class);
        assertTrue(Screens.texts(edit).contains("Enter the serial number of the box 00:11:22:33:44:55"));
        ((EditText) edit.findViewById(R.id.content_edit_result)).setText("HB2024A");
        edit.findViewById(IdRes.saveButton).performClick();

        File record = new File(Environment.getExternalStorageDirectory(), "HART Configurator/HARTboxInfo.txt");
        List<String> lines = Files.readAllLines(record.toPath());
        // Only the last line is checked, so lines already in the file do not affect the result.
        assertEquals("00:11:22:33:44:55,HB2024A", lines.get(lines.size() - 1));
        assertEquals("HB2024A", new PreferencesEditor(edit).getString("SYSTEM", "LAST_CONNECT_SERIAL_NUMBER"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved.", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(50);
        assertTrue(edit.isFinishing());
    }

    /** J18: an empty serial number is refused with an alert; nothing is recorded. */
    @Test
    public void emptySerialNumberIsRefused() {
        MacAddressEditActivity edit = Robolectric.setupActivity(MacAddressEditActivity.class);
        edit.findViewById(IdRes.saveButton).performClick();
        assertEquals("Enter the serial number.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The file must not exist at all, so this relies on the test's external storage starting
        // without that record.
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "HART Configurator/HARTboxInfo.txt").exists());
        assertTrue(!edit.isFinishing());
    }

    /** Clicks the check-version button and waits for the answer's dialog. */
    private static AlertDialog check(actAbout about, AlertDialog before) {
        about.findViewById(R.id.checkVersionBtn).performClick();
        // Polls for up to 10 s. The comparison is by identity, so a new dialog is detected even if
        // its text equals the previous one, and assertNotSame fails if the time ran out.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowAlertDialog.getLatestAlertDialog() == before && System.currentTimeMillis() < end) {
            Screens.settle(50);
        }
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, answer);
        return answer;
    }
}
