package cn.ixbenix.instrument.hart;

import static hartbox.Tabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.DatePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import hartbox.Screens;
import hartbox.BoxLink;
import hartbox.HartBox;

/** Jobs J7 and J8: tabs 3 and 4 read the device's identity and configuration, and their editors write it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = {BoxLink.DeviceShadow.class, BoxLink.AdapterShadow.class, BoxLink.RealTimeClock.class})
public class IdentityConfigTest {

    @After
    public void leave() {
        Screens.closeAll();
    }

    @Test
    public void tabThreeEditsTheIdentityAndShowsItBack() {
        HartBox box = BoxLink.reset();
        open(2);
        shows("PT101", "LINE PRESSURE", "2026-12-16", "HART BOX STAND-IN", "1234");
        edit(StringIds.tagLabel, "tt-42");
        assertEquals("TT-42", box.tag);
        assertEquals(2026, box.year);
        edit(StringIds.unitLabel, "new descriptor");
        edit(StringIds.statusLabel, "a new message");
        edit(StringIds.shortLabel, "654321");
        ContentDateEditActivity date = tap(menu, StringIds.dateLabel, ContentDateEditActivity.class);
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(2027, 0, 31);
        save(date);
        done(menu, date);
        assertEquals("TT-42 NEW DESCRIPTOR A NEW MESSAGE 654321 31.1.2027", box.tag + " " + box.descriptor + " "
                + box.message + " " + box.finalAssemblyNumber + " " + box.day + "." + box.month + "." + box.year);
        shows("TT-42", "NEW DESCRIPTOR", "A NEW MESSAGE", "654321", "2027-01-31");
    }

    @Test
    public void tabFourEditsTheConfigurationAndShowsItBack() {
        HartBox box = BoxLink.reset();
        // a device of manufacturer 0xE3 shows the PV unit locked; the 3051 connected after it can change it
        box.manufacturerId = 0xE3;
        open(3);
        shows("PV unit\nkPa");
        box.manufacturerId = 0x26;
        // a PV unit the list lacks: saving before a unit is picked sends nothing and the list stays open
        box.rangeUnit = 240;
        reconnect(3);
        shows("LINE PRESSURE", "200.000", "100.000", "0.500 s", "Linear", "High");
        ContentListEditActivity units = tap(menu, StringIds.unitMain, ContentListEditActivity.class);
        save(units);
        Screens.settle(500);
        assertFalse(units.isFinishing() || box.received.contains(44));
        tap(units, "bar", null);
        save(units);
        done(menu, units);
        shows("PV unit\nbar");
        edit(StringIds.upperLabel, "250");
        ContentTextEditActivity damping = tap(menu, StringIds.pvLabel, ContentTextEditActivity.class);
        refuses(damping, "", "Invalid number");
        type(damping, "2.5");
        save(damping);
        done(menu, damping);
        saveAll(choose(StringIds.levelMode, "Square root"));
        assertEquals("7 250.0 2.5 1", box.rangeUnit + " " + box.upperRange + " " + box.damping + " " + box.transferFunction);
        shows("bar", "250.000", "2.500 s", "Square root");
    }

    @Test
    public void aWriteProtectedDeviceRefusesWritesAndALongTagIsCut() {
        HartBox box = BoxLink.reset();
        box.writeProtect = 1;
        // tab 3 shows write protect once tab 4 has read it (command 15)
        open(3);
        shows("0.500 s");
        menu.tabHost.setCurrentTab(2);
        shows("Write protect\nON", "1234");
        ContentTextEditActivity editor = tap(menu, StringIds.tagLabel, ContentTextEditActivity.class);
        type(editor, "tt-42");
        save(editor);
        until(() -> "The device is write protected".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("PT101", box.tag);
        // The command's wait for a good reply then runs out, and the editor offers to send it again.
        until(() -> alert().equals("Command 18 failed. Retry?"), 10000);
        assertFalse(editor.isFinishing());
        editor.finish();
        done(menu, editor);
        box.writeProtect = 0;
        edit(StringIds.tagLabel, "toolongtag");
        assertEquals("TOOLONGT", box.tag);
    }
}
