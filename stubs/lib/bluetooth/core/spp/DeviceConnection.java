// Stand-in for the maker's missing library lib.bluetooth.core.spp: the live connection to the box.
package lib.bluetooth.core.spp;

/**
 * The connection BluetoothApp.getConnection hands out; SppClient is the one implementation (also
 * the DevicePort HartReceiver casts it to).
 */
public interface DeviceConnection {
}
