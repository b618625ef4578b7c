/*
 * Tests saved records in four parts. Saving the connected device through the menu's extra item
 * writes it into ParamDatabase. HartDeviceListActivity pages the records, and export writes them
 * as a UTF-16, tab-separated file shown in PreviewActivity after a storage permission request. The
 * menu's share sends the bundled QR asset. The store is a process-wide singleton, so emptyStore()
 * clears its static instance before each test, and leave() closes screens afterwards. Some tests
 * connect to the box and save through the menu; others put records straight into the store with
 * seed(). All of them read the records back through getAllParams(), the list rows or the exported
 * file.
 */
package cn.ixbenix.instrument.hart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixbenix.instrument.bluetoothcommon.IdRes;
import cn.ixbenix.instrument.hart.database.DeviceInfo;
import cn.ixbenix.instrument.hart.database.ParamDatabase;
import hartbox.BoxLink;
import hartbox.Screens;

/** Jobs J12-J15: save the device as a record, list and open records, export and preview them, share the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BoxLink.DeviceShadow.class, BoxLink.AdapterShadow.class, BoxLink.RealTimeClock.class})
public class SavedRecordsTest {

    /** The store is one per process; each test starts with an empty one of its own. */
    @Before
    public void emptyStore() throws Exception {
        // The private static field is reached by reflection and set to null, so the next
        // getInstance call builds a new store.
        Field instance = ParamDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first null is the receiver, which a static field ignores.
        instance.set(null, null);
    }

    @After
    public void leave() {
        Screens.closeAll();
    }

    /**
     * J12: saving is refused while the identity (tab 3) or the configuration (tab 4) is still unread; once both are
     * read, one record holds the values, each shown under its own label on the record screen and in the CSV, and a
     * later save updates it.
     */
    @Test
    public void savingStoresTheDeviceOnceAndRefusesUnreadValues() throws Exception {
        BoxLink.reset();
        MainMenuActivity menu = Screens.connect();
        until(() -> Screens.texts(menu).contains("25.000"));
        // The identity check comes first: with only tab 1 read, the refusal names the identity.
        assertEquals("Identity: values still being read", refusal(menu));
        menu.tabHost.setCurrentTab(2);
        until(() -> Screens.texts(menu).contains("1234"));
        Screens.settle(500);
        // Once tab 3 has read its values, the next refusal names the unread range values of the
        // configuration.
        assertEquals("Configuration: range values not read yet", refusal(menu));
        menu.tabHost.setCurrentTab(3);
        // Showing tab 4 starts its reads, and command 14 reaching the box marks them as under way.
        // The settle then lets the replies be handled.
        until(() -> BoxLink.box.received.contains(14));
        Screens.settle(500);

        shadowOf(menu).clickMenuItem(R.id.menu_extra);
        assertEquals("Record saved", ShadowToast.getTextOfLatestToast());
        List<DeviceInfo> saved = ParamDatabase.getInstance(menu).getAllParams();
        assertEquals(1, saved.size());
        DeviceInfo r = saved.get(0);
        // All text fields are joined into one string, so a mismatch shows every field at once.
        assertEquals("Rosemount 3051|70000|PT101|1234|LINE PRESSURE|2026-12-16|HART BOX STAND-IN|56789|kPa|kPa|Linear|High",
                String.join("|", r.getModel(), r.getDeviceId(), r.getTag(), r.getFinalAssemblyNumber(), r.getDescriptor(), r.getDate(),
                        r.getMessage(), r.getSerialNumber(), r.getSensorLimitUnit(), r.getPvUnit(), r.getTransferFunction(),
                        r.getAlarmType()));
        // The numeric fields are compared as one array within 0.001.
        assertArrayEquals(new float[] {-100, 200, 1, 100, 0, 0.5f, 25, 8}, new float[] {r.getSensorLowerLimit(), r.getSensorUpperLimit(),
                r.getMinimumSpan(), r.getUpperRangeValue(), r.getLowerRangeValue(), r.getDamping(), r.getPvValue(),
                r.getLoopCurrent()}, 0.001f);
        // A successful save also opens the record list, which the test picks up here.
        HartDeviceListActivity list = Screens.opened(menu, HartDeviceListActivity.class, 5000);
        Screens.settle(300);
        assertTrue(Screens.texts(list), Screens.texts(list).contains("PT101"));
        // The first record is at position 1, as in tags(), which reads records from 1 to
        // getCount() - 2.
        shadowOf((ListView) list.findViewById(ViewIds.listView)).performItemClick(1);
        String shown = Screens.texts(Screens.opened(list, HartDeviceParamActivity.class, 3000));
        assertTrue(shown, shown.contains("Final assembly number\n1234") && shown.contains("Descriptor\nLINE PRESSURE")
                && shown.contains("Date\n2026-12-16"));
        // Answer 0 is PackageManager.PERMISSION_GRANTED, so the export goes ahead and opens the
        // preview.
        askExport(list, 0);
        List<String> lines = Files.readAllLines(new File(Screens.opened(list, PreviewActivity.class, 5000).filePath).toPath(),
                StandardCharsets.UTF_16);
        // Columns are found by their header names, so the check does not depend on column order.
        List<String> head = Arrays.asList(lines.get(0).split("\t")), row = Arrays.asList(lines.get(1).split("\t"));
        assertEquals("1234|LINE PRESSURE|2026-12-16", String.join("|", row.get(head.indexOf("Final assembly number")),
                row.get(head.indexOf("Descriptor")), row.get(head.indexOf("Date"))));

        menu.tabHost.setCurrentTab(0);
        BoxLink.box.pv = 50f;
        until(() -> Screens.texts(menu).contains("50.000"));
        // Saving the same device again must update its record: the count stays 1 and the PV
        // becomes the new 50.
        shadowOf(menu).clickMenuItem(R.id.menu_extra);
        saved = ParamDatabase.getInstance(menu).getAllParams();
        assertEquals(1, saved.size());
        assertEquals(50f, saved.get(0).getPvValue(), 0.001f);
    }

    /** J13: records newest first, 10 a page, "load more" until no more; a row opens that record's values. */
    @Test
    public void listPagesNewestFirstAndARowOpensItsRecord() {
        // Twelve records fill one page of 10, so the first page runs from TAG12 to TAG3. One "load
        // more" reaches TAG1, and the next finds nothing more.
        seed(12);
        HartDeviceListActivity list = Robolectric.buildActivity(HartDeviceListActivity.class).setup().get();
        Screens.settle(300);
        ListView rows = (ListView) list.findViewById(ViewIds.listView);
        assertEquals("TAG12 TAG3 Load more", tags(list));
        shadowOf(rows).performItemClick(rows.getCount() - 1);
        Screens.settle(300);
        assertEquals("TAG12 TAG1 Load more", tags(list));
        shadowOf(rows).performItemClick(rows.getCount() - 1);
        Screens.settle(300);
        assertEquals("TAG12 TAG1 No more data", tags(list));

        // Position 2 is the second-newest record, TAG11.
        shadowOf(rows).performItemClick(2);
        HartDeviceParamActivity record = Screens.opened(list, HartDeviceParamActivity.class, 3000);
        Screens.settle(300);
        String shown = Screens.texts(record);
        assertTrue(shown, shown.contains("TAG11") && shown.contains("ID11") && shown.contains("FAN11"));
    }

    /**
     * J14: export asks for storage (103); refused, nothing is written; allowed but the folder can't be made, the
     * failure is told and nothing previewed; else the CSV and its preview hold every record.
     */
    @Test
    public void exportWritesEveryRecordOnceAllowedAndThePreviewShowsThem() throws Exception {
        seed(2);
        HartDeviceListActivity list = Robolectric.buildActivity(HartDeviceListActivity.class).setup().get();
        Screens.settle(300);
        // Answer -1 is PackageManager.PERMISSION_DENIED, so no preview is started.
        askExport(list, -1);
        Screens.settle(500);
        assertNull(shadowOf(list).getNextStartedActivityForResult());

        // A plain file takes the folder's name, so the export folder cannot be made.
        File blocked = new File(Environment.getExternalStorageDirectory(), "HARTConfig");
        assertTrue(blocked.createNewFile());
        askExport(list, 0);
        Screens.settle(1000);
        assertEquals("The CSV file could not be written.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        assertTrue(blocked.delete());

        // The permission granted by the earlier askExport call still holds, so the button and its
        // confirm lead straight to the preview.
        list.findViewById(IdRes.saveButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PreviewActivity preview = Screens.opened(list, PreviewActivity.class, 5000);
        assertTrue(preview.filePath, preview.filePath.startsWith(Environment.getExternalStorageDirectory() + "/HARTConfig/HartDevice"));
        List<String> lines = Files.readAllLines(new File(preview.filePath).toPath(), StandardCharsets.UTF_16);
        List<DeviceInfo> records = ParamDatabase.getInstance(list).getAllParams();
        // One header line plus one line per seeded record gives 3 lines.
        assertEquals(3, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("Model\t") && lines.get(0).endsWith("Updated\t"));
        String html = shadowOf((WebView) preview.findViewById(ViewIds.webView)).getLastLoadDataWithBaseURL().data;
        for (int i = 0; i < 2; i++) {
            // The Updated column uses this pattern, so each row must end with its record's update
            // time.
            String updated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(records.get(i).getUpdateTime());
            assertTrue(lines.get(i + 1), lines.get(i + 1).startsWith("Rosemount 3051\tID" + (i + 1) + "\tTAG" + (i + 1) + "\t"));
            assertTrue(lines.get(i + 1), lines.get(i + 1).endsWith("\t" + updated));
            // The preview's HTML puts each value inside single quotes in its cell.
            assertTrue(html, html.contains("<td>'TAG" + (i + 1) + "'</td>") && html.contains("<td>'" + updated + "'</td>"));
        }
        assertTrue(html, html.contains("<th>'Updated'</th>"));
    }

    /** J15: the main menu's share sends the bundled QR image through a chooser. */
    @Test
    public void shareSendsTheQrImageThroughAChooser() throws Exception {
        BoxLink.reset();
        MainMenuActivity menu = Screens.connect();
        shadowOf(menu).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/*", send.getAction() + " " + send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The asset's bytes are read whole, and the shared file must match them byte for byte.
        byte[] asset = new byte[menu.getAssets().open("HARTLinkQRCode.png").available()];
        menu.getAssets().open("HARTLinkQRCode.png").read(asset);
        assertArrayEquals(asset, Files.readAllBytes(new File(image.getPath()).toPath()));
    }

    /** Chooses "save record" and returns the refusal the alert shows; nothing is stored. */
    private static String refusal(MainMenuActivity menu) {
        shadowOf(menu).clickMenuItem(R.id.menu_extra);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The store is checked while the alert still shows, so the refusal must not store
        // anything.
        assertTrue(ParamDatabase.getInstance(menu).getAllParams().isEmpty());
        alert.dismiss();
        // The title and message are still read from the shadow after the dismiss.
        assertEquals("Notice", shadowOf(alert).getTitle().toString());
        return shadowOf(alert).getMessage().toString();
    }

    /** Chooses export, confirms, and gives the storage permission request the user's answer. */
    private static void askExport(HartDeviceListActivity list, int answer) {
        list.findViewById(IdRes.saveButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(50);
        // The export asks for storage with request code 103.
        assertEquals(103, shadowOf(list).getLastRequestedPermission().requestCode);
        Intent ask = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        // The app's permission state is granted only when the answer is 0, so it agrees with the
        // result delivered below.
        if (answer == 0) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The result carries the permission names and results in the extras the platform's
        // permission request uses.
        shadowOf(list).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {answer}));
    }

    /** Saves records TAG1..TAGn one after another, so TAGn is the newest. */
    private static void seed(int n) {
        // The application context is used because no activity exists yet when seeding.
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= n; i++) {
            DeviceInfo d = new DeviceInfo();
            d.setModel("Rosemount 3051");
            d.setDeviceId("ID" + i);
            d.setTag("TAG" + i);
            d.setFinalAssemblyNumber("FAN" + i);
            ParamDatabase.getInstance(app).insertParam(d);
            // Time passes between inserts, so each later record is newer than the one before.
            Screens.settle(5);
        }
    }

    /** First and last row's tags and the footer's text. */
    private static String tags(HartDeviceListActivity list) {
        ListView rows = (ListView) list.findViewById(ViewIds.listView);
        // Positions 1 and getCount() - 2 are the first and last records; the footer text tells
        // whether more can load.
        return tag(rows, 1) + " " + tag(rows, rows.getCount() - 2) + " " + list.statusText.getText();
    }

    private static String tag(ListView rows, int position) {
        // The list rows hold DeviceSummary items, each carrying its record's tag.
        return ((cn.ixbenix.instrument.hart.database.DeviceSummary) rows.getItemAtPosition(position)).getTag();
    }

    private static void until(BooleanSupplier done) {
        // Waits up to 10 s and fails the test with "waited 10 s" if the condition never holds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Screens.settle(100);
        }
        assertTrue("waited 10 s", done.getAsBoolean());
    }
}
