package cn.ixbenix.instrument.hart;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hartbox.BoxLink;
import hartbox.Screens;

/** Job J5: after connecting, tab 1 identifies the device and shows its live values. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BoxLink.DeviceShadow.class, BoxLink.AdapterShadow.class, BoxLink.RealTimeClock.class})
public class DeviceSessionTest {

    @Test
    public void tabOneShowsTheDeviceAndFollowsItsValues() {
        BoxLink.reset();
        MainMenuActivity menu = Screens.connect();
        Screens.settle(8000);
        String shown = Screens.texts(menu);
        assertTrue(shown, shown.contains("Rosemount 3051"));
        assertTrue(shown, shown.contains("PT101"));
        assertTrue(shown, shown.contains("25.000") && shown.contains("kPa"));
        BoxLink.box.pv = 75.5f;
        Screens.settle(4000);
        shown = Screens.texts(menu);
        assertTrue(shown, shown.contains("75.500"));
    }
}
