/*
 * Checks that tab 4 shows and writes the device-specific settings of several device families, each
 * picked by manufacturer id and device type. Every test builds its box through device(), then
 * reads tab 4 with shows() and saves a chain of choices with saveAll(choose(...)). After that it
 * checks the codes the box stored and that the tab shows the new choice after reading it back. The
 * box's identity fields and version must be set before open() connects, because the app reads them
 * during the connection. leave() closes every screen so that the next test starts with none open.
 */
package cn.ixbenix.instrument.hart;

import static hartbox.Tabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hartbox.Screens;
import hartbox.BoxLink;
import hartbox.HartBox;

/** Job J8, device-specific settings on tab 4: one device of each family the code knows (protocol.md §3.5). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = {BoxLink.DeviceShadow.class, BoxLink.AdapterShadow.class, BoxLink.RealTimeClock.class})
public class DeviceFamiliesTest {

    /** The stand-in set to the device of that manufacturer and type, connected, tab 4 showing. */
    private static HartBox device(int manufacturerId, int deviceType, int boxVersion) {
        // reset() comes first and hands back the fresh box, so the fields set below are the ones
        // the connection will read.
        HartBox box = BoxLink.reset();
        box.manufacturerId = manufacturerId;
        box.deviceType = deviceType;
        // The version is 213 everywhere except the old-box test, which uses 104 to reach the
        // firmware refusal.
        box.version = boxVersion;
        // 3 selects the fourth tab, matching the tab numbering in the method's comment.
        open(3);
        return box;
    }

    @After
    public void leave() {
        Screens.closeAll();
    }

    @Test
    public void temperatureSensorOfA248ByCommands140And141() {
        HartBox box = device(0x26, 248, 213);
        shows("PT100 A 385,Connection three wire");
        saveAll(choose(StringIds.rangeCategory, "PT1000 A 385", "Connection four wire"));
        // Choosing "PT1000 A 385" with a four-wire connection must reach the box as sensor code 7
        // and connection code 4.
        assertEquals("7 4", box.sensorType + " " + box.connectionType);
        shows("PT1000 A 385,Connection four wire");
        saveAll(choose(StringIds.rangeCategory, "TC K", "Connection two wire"));
        // The second choice, a type K thermocouple on two wires, must arrive as codes 132 and 2.
        assertEquals("132 2", box.sensorType + " " + box.connectionType);
        shows("TC K,Connection two wire");
    }

    @Test
    public void temperatureSensorOfAnotherMfr26TransmitterByCommands130And131() {
        HartBox box = device(0x26, 8, 213);
        shows("PT100 A 385,Connection three wire");
        saveAll(choose(StringIds.rangeCategory, "PT1000 A 385", "Connection four wire"));
        // The message shows the whole list of received commands if either of the two is missing.
        assertTrue(String.valueOf(box.received), box.received.contains(130) && box.received.contains(131));
        assertEquals("7 4", box.sensorType + " " + box.connectionType);
        shows("PT1000 A 385,Connection four wire");
    }

    @Test
    public void displayUnitOfAnMfr2ADeviceByCommands150And151() {
        HartBox box = device(0x2A, 10, 213);
        shows("Display variable\ndegC");
        saveAll(choose(StringIds.variableSelect, "degF"));
        // Choosing degF must leave unit code 33 in the box.
        assertEquals(33, box.displayUnit);
        shows("Display variable\ndegF");
    }

    @Test
    public void localDisplayOfAnMfr17DeviceByCommands206To209() {
        HartBox box = device(0x17, 0x20, 213);
        shows("Pressure,kPa,X.XX");
        List<Activity> chain = choose(StringIds.variableSelect, "Percent Output", "X.X");
        type(next(chain, ContentTextEditActivity.class), "loop a");
        saveAll(chain);
        // The typed "loop a" is stored in upper case: bytes 1 to 6 of displayView read "LOOP A",
        // while display slots 2 and 5 hold 4 and 1 for the two list picks.
        assertEquals("4 1 LOOP A", box.display[2] + " " + box.display[5] + " " + new String(box.displayView, 1, 6));
        shows("Percent Output,kPa,X.X");
        // the display tag editor opens with the device's tag
        chain = choose(StringIds.variableSelect, "Percent Output", "X.X");
        // Opening the same chain again shows that the tag editor is filled from the device and not
        // left empty.
        assertTrue(Screens.texts(next(chain, ContentTextEditActivity.class)).contains("LOOP A"));
    }

    @Test
    public void sensorOfAnMfr17Type7DeviceByCommands99999And99998() {
        HartBox box = device(0x17, 7, 213);
        shows("Sensor type\npt100 IEC 751", "100.000");
        saveAll(choose(StringIds.rangeCategory, "Ohms", "Connection four wire"));
        assertEquals("0 15", box.sensorType + " " + box.connectionType);
        shows("Ohms Connection four wire");
    }

    @Test
    public void displayAndSensorOfAnMfr17Type22DeviceByCommands99988To99997() {
        HartBox box = device(0x17, 0x22, 213);
        shows("RTD Pt 100 Connection three wire", "PV,degC");
        saveAll(choose(StringIds.variableSelect, "PV & Bar Graph", "Sensor", "degF", "X.XXX"));
        // All seven extended values written by the four picks are checked at once through their
        // array text.
        assertEquals("[2, 3, 0, 33, 3, 0, 2]", Arrays.toString(box.ext));
        shows("PV & Bar Graph,degF");
        saveAll(choose(StringIds.rangeCategory, "RTD Pt 500", "Connection four wire"));
        shows("RTD Pt 500 Connection four wire");
    }

    @Test
    public void tabFourRefusesAnEmptyRangeValueAndTheDisplayTagOnAnOldBox() {
        HartBox box = device(0x17, 0x20, 104);
        shows("Pressure,kPa,X.XX");
        ContentTextEditActivity range = tap(menu, StringIds.upperLabel, ContentTextEditActivity.class);
        refuses(range, "", "Invalid number");
        // The refused editor is finished by hand so that the menu can go on to the next chooser.
        range.finish();
        done(menu, range);
        List<Activity> chain = choose(StringIds.variableSelect, "Loop Output", "X.XX");
        refuses(next(chain, ContentTextEditActivity.class), "loop a", "The box firmware is too old for this function.");
        // Neither refusal may send anything: no command 35 and no 0xCA reaches the box.
        assertFalse(box.received.contains(35) || box.received.contains(0xCA));
    }
}
