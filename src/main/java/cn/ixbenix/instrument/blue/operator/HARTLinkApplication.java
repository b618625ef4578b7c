/*
 * Application subclass that configures the shared HART base for this app: it reports neither
 * legacy mode nor Bluetooth, launches into the actAbout screen, and exposes a static enabled flag
 * starting false.
 */
package cn.ixbenix.instrument.blue.operator;

import android.app.Activity;
import android.content.Intent;

import cn.ixbenix.instrument.hart.HartApplication;

public class HARTLinkApplication
        extends HartApplication
{
    private static boolean enabled = false;

    public static boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public boolean usesLegacyMode() {
        return false;
    }

    @Override
    public boolean requiresBluetooth() {
        return false;
    }

    @Override
    public Intent createLaunchIntent(Activity activity) {
        return new Intent(activity, actAbout.class);
    }


}
