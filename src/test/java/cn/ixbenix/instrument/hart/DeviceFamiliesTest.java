package cn.ixbenix.instrument.hart;

import static hartbox.Tabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hartbox.BoxLink;
import hartbox.HartBox;
import hartbox.Screens;

/** Job J8, device-specific settings on tab 4: one device of each family the code knows (protocol.md §3.5). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = {BoxLink.DeviceShadow.class, BoxLink.AdapterShadow.class, BoxLink.RealTimeClock.class})
public class DeviceFamiliesTest {

    private static HartBox device(int manufacturerId, int deviceType) {
        HartBox box = BoxLink.reset();
        box.manufacturerId = manufacturerId;
        box.deviceType = deviceType;
        return box;
    }

    /** Saves the list editor's choice, which opens the next editor of its chain. */
    private static <T extends android.app.Activity> T next(android.app.Activity editor, Class<T> type) {
        save(editor);
        return Screens.opened(editor, type, 5000);
    }

    @Test
    public void temperatureSensorOfA248ByCommands140And141() {
        HartBox box = device(0x26, 248);
        open(3);
        shows("PT100 A 385,Connection three wire");
        ContentListEditActivity types = tap(menu, StringIds.listLabel, ContentListEditActivity.class);
        pick(types, "PT1000 A 385");
        ContentListEditActivity wiring = next(types, ContentListEditActivity.class);
        pick(wiring, "Connection four wire");
        save(wiring);
        done(types, wiring);
        done(menu, types);
        assertEquals("7 4", box.sensorType + " " + box.connectionType);
        shows("PT1000 A 385,Connection four wire");
        types = tap(menu, StringIds.listLabel, ContentListEditActivity.class);
        pick(types, "TC K");
        save(types);
        done(menu, types);
        assertEquals("132 2", box.sensorType + " " + box.connectionType);
        shows("TC K,Connection two wire");
    }

    @Test
    public void displayUnitOfAnMfr2ADeviceByCommands150And151() {
        HartBox box = device(0x2A, 10);
        open(3);
        shows("Display variable\ndegC");
        ContentListEditActivity units = tap(menu, StringIds.infoLabel, ContentListEditActivity.class);
        pick(units, "degF");
        save(units);
        done(menu, units);
        assertEquals(33, box.displayUnit);
        shows("Display variable\ndegF");
    }

    @Test
    public void localDisplayOfAnMfr17DeviceByCommands206To209() {
        HartBox box = device(0x17, 0x20);
        open(3);
        shows("Pressure,kPa,X.XX");
        ContentListEditActivity variable = tap(menu, StringIds.infoLabel, ContentListEditActivity.class);
        pick(variable, "Percent Output");
        ContentListEditActivity decimals = next(variable, ContentListEditActivity.class);
        pick(decimals, "X.X");
        ContentTextEditActivity tag = next(decimals, ContentTextEditActivity.class);
        type(tag, "loop a");
        save(tag);
        done(decimals, tag);
        done(variable, decimals);
        done(menu, variable);
        assertEquals("4 1 LOOP A", box.display[2] + " " + box.display[5] + " " + new String(box.displayView, 1, 6));
        shows("Percent Output,kPa,X.X");
    }

    @Test
    public void sensorOfAnMfr17Type7DeviceByCommands99999And99998() {
        HartBox box = device(0x17, 7);
        open(3);
        shows("Sensor type\npt100 IEC 751", "100.000");
        ContentListEditActivity types = tap(menu, StringIds.listLabel, ContentListEditActivity.class);
        pick(types, "Ohms");
        ContentListEditActivity wiring = next(types, ContentListEditActivity.class);
        pick(wiring, "Connection four wire");
        save(wiring);
        done(types, wiring);
        done(menu, types);
        assertEquals("0 15", box.sensorType + " " + box.connectionType);
        shows("Ohms Connection four wire");
    }

    @Test
    public void displayOfAnMfr17Type22DeviceByCommands99988To99997() {
        HartBox box = device(0x17, 0x22);
        open(3);
        shows("RTD Pt 100 Connection three wire", "PV,degC");
        ContentListEditActivity variable = tap(menu, StringIds.infoLabel, ContentListEditActivity.class);
        pick(variable, "Loop Output");
        ContentListEditActivity source = next(variable, ContentListEditActivity.class);
        pick(source, "Sensor");
        ContentListEditActivity unit = next(source, ContentListEditActivity.class);
        pick(unit, "degF");
        ContentListEditActivity decimals = next(unit, ContentListEditActivity.class);
        pick(decimals, "X.XXX");
        save(decimals);
        done(unit, decimals);
        done(source, unit);
        done(variable, source);
        done(menu, variable);
        assertEquals("[2, 3, 0, 33, 3, 0, 2]", java.util.Arrays.toString(box.ext));
        shows("PV & Bar Graph,degF");
    }

    @Test
    public void tabFourRefusesAnEmptyDampingAndTheDisplayTagOnAnOldBox() {
        HartBox box = device(0x17, 0x20);
        box.version = 104;
        open(3);
        shows("Pressure,kPa,X.XX");
        ContentTextEditActivity damping = tap(menu, StringIds.pvLabel, ContentTextEditActivity.class);
        refuses(damping, "", "Invalid number");
        damping.finish();
        done(menu, damping);
        ContentListEditActivity variable = tap(menu, StringIds.infoLabel, ContentListEditActivity.class);
        pick(variable, "Loop Output");
        ContentListEditActivity decimals = next(variable, ContentListEditActivity.class);
        ContentTextEditActivity tag = next(decimals, ContentTextEditActivity.class);
        refuses(tag, "loop a", "The box firmware is too old for this function.");
        assertFalse(box.received.contains(34) || box.received.contains(0xCA));
    }
}
