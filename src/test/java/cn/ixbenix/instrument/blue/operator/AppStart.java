package cn.ixbenix.instrument.blue.operator;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ixbenix.instrument.bluetoothcommon.actDiscovery;
import cn.ixbenix.instrument.hart.MainMenuActivity;
import hartbox.BoxLink;
import hartbox.Screens;

/**
 * The README's start command: runs the app under Robolectric with the HART box stand-in in range. It opens
 * the launcher, lets the scan find the box, pairs and connects, opens the main menu, lets the device session
 * run, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BoxLink.DeviceShadow.class, BoxLink.AdapterShadow.class, BoxLink.RealTimeClock.class})
public class AppStart {

    @Test
    public void start() {
        BoxLink.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<actMain> launcher = Robolectric.buildActivity(actMain.class).setup();
        actMain main = launcher.get();
        show("Launcher", main);
        actDiscovery scan = Screens.opened(main, actDiscovery.class, 20000);
        Screens.settle(1500);
        show("Scan", scan);
        ListView list = (ListView) scan.findViewById(R.id.deviceList);
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Screens.returnResult(launcher, scan, 1);
        show("Launcher, pairing asked", main);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainMenuActivity menu = Screens.opened(main, MainMenuActivity.class, 20000);
        show("Launcher after connecting", main);
        Screens.settle(Long.getLong("session.millis", 12000));
        show("Main menu, tab 1", menu);
    }

    private static void show(String title, Activity screen) {
        System.out.println("==== " + title + " (" + screen.getTitle() + ")");
        System.out.print(Screens.texts(screen));
    }
}
