/*
 * Robolectric tests of the launcher's path from switching Bluetooth on through scanning, pairing
 * and connecting, under the BoxLink shadows. Each test resets BoxLink and grants fine location. It
 * then changes BoxLink fields such as inRange, box or scanMillis to shape what the scan and the
 * pairing meet. scan opens the launcher and the discovery screen, and pickAndPair picks the first
 * row and confirms pairing.
 */
package cn.ixbenix.instrument.blue.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;
import cn.ixbenix.instrument.bluetoothcommon.actDiscovery;
import cn.ixbenix.instrument.hart.MainMenuActivity;
import hartbox.BoxLink;
import hartbox.Screens;

/** Jobs J1-J4: start, find the HART box, pair, connect (and the failures on that path). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BoxLink.DeviceShadow.class, BoxLink.AdapterShadow.class, BoxLink.RealTimeClock.class})
public class ConnectTest {

    // Set by scan; pickAndPair and the assertions read the launcher through it, so scan must run
    // first.
    private ActivityController<actMain> launcher;

    @Before
    public void setUp() {
        BoxLink.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private actDiscovery scan() {
        launcher = Robolectric.buildActivity(actMain.class).setup();
        // Waits up to 20 s for the launcher to open actDiscovery, then 1.5 s more so the scan can
        // list what it finds.
        actDiscovery scan = Screens.opened(launcher.get(), actDiscovery.class, 20000);
        Screens.settle(1500);
        return scan;
    }

    /** Picks the first listed device and confirms the pairing dialog. */
    private void pickAndPair(actDiscovery scan) {
        ListView list = (ListView) scan.findViewById(R.id.deviceList);
        // Position getHeaderViewsCount is the first device row, since header views come before the
        // adapter's rows.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        // Hands the discovery screen's result back to the launcher with result code 1, before the
        // pairing dialog is confirmed.
        Screens.returnResult(launcher, scan, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @After
    public void leave() {
        Screens.closeAll();
    }

    @Test
    public void startSwitchesBluetoothOnAndScans() {
        actDiscovery scan = scan();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(Screens.texts(scan).contains("HARTBOX_01"));
    }

    /** Scanning again while a scan runs: the end of the cancelled scan does not end the new one. */
    @Test
    public void scanningAgainDuringAScanListsWhatTheNewScanFinds() {
        // A 3 s scan makes the menu scan start while the first one still runs; settling 4.5 s
        // covers the end of both.
        BoxLink.scanMillis = 3000;
        actDiscovery scan = scan();
        shadowOf(scan).clickMenuItem(R.id.menuScan);
        Screens.settle(4500);
        assertTrue(Screens.texts(scan), Screens.texts(scan).contains("HARTBOX_01"));
    }

    @Test
    public void otherDevicesAreListedOnlyOnRequest() {
        // Adds a second device, which must stay hidden until Show other is chosen.
        BoxLink.inRange.put("66:55:44:33:22:11", "Headset");
        actDiscovery scan = scan();
        assertFalse(Screens.texts(scan).contains("Headset"));
        shadowOf(scan).clickMenuItem(R.id.menuShowOther);
        Screens.settle(200);
        assertTrue(Screens.texts(scan).contains("Headset"));
    }

    @Test
    public void nothingFoundOffersRescanOrBonded() {
        BoxLink.inRange.clear();
        scan();
        // With no device in range, the extra settle lets the empty scan end and show its dialog.
        Screens.settle(1500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No device found", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void pairingThenConnectingOpensTheMainMenu() {
        pickAndPair(scan());
        Screens.opened(launcher.get(), MainMenuActivity.class, 20000);
        assertTrue(Screens.texts(launcher.get()).contains("Bonded"));
        assertEquals(BoxLink.BOX_MAC, BluetoothApp.getInstance().getLastConnectMac());
    }

    @Test
    public void aRefusedPairingFailsAtOnce() {
        actDiscovery scan = scan();
        // Cleared after the box was listed, so pairing with the picked row is refused.
        BoxLink.inRange.clear();
        pickAndPair(scan);
        Screens.settle(1000);
        assertTrue(Screens.texts(launcher.get()).contains("Pair failed"));
    }

    @Test
    public void aBoxThatIsOffFailsToConnect() {
        actDiscovery scan = scan();
        // The box stays listed but is gone at connect time; after the failure no activity may be
        // started.
        BoxLink.box = null;
        pickAndPair(scan);
        Screens.settle(3000);
        String shown = Screens.texts(launcher.get());
        assertTrue(shown, shown.contains("Connect failed"));
        assertEquals(null, shadowOf(launcher.get()).peekNextStartedActivityForResult());
    }
}
