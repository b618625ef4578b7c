// Stand-in for the maker's missing library com.app.bluetooth.util: pairing through Android's BluetoothDevice.
package com.app.bluetooth.util;

import android.bluetooth.BluetoothDevice;

/**
 * Starts and removes bonds. The result of pairing arrives later as ACTION_BOND_STATE_CHANGED.
 */
public class BondHelper {
    /** Throws when the platform refuses to start bonding. */
    public static boolean createBond(BluetoothDevice device) throws Exception {
        if (!device.createBond()) throw new Exception("createBond refused");
        return true;
    }

    /** removeBond is hidden in the platform API, so it is called by reflection. */
    public static boolean removeBond(BluetoothDevice device) throws Exception {
        return (Boolean) BluetoothDevice.class.getMethod("removeBond").invoke(device);
    }
}
