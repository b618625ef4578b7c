/*
 * Keeps one application-wide SPP client and the Bluetooth adapter, reachable through the static
 * instance that onCreate sets. connectTo creates the client on first use and keeps it when it is
 * already connected to the requested MAC. Otherwise it closes the client and connects again.
 * closeConnection, resetConnection and releaseAll tear the client down, and releaseAll also
 * switches the adapter off unless keepBluetoothOn is set. The last connected MAC and sensor name
 * are stored under the SYSTEM group, and startDeviceScan opens actDiscovery for a result with
 * request code 1.
 */
package cn.ixbenix.instrument.bluetoothcommon;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Log;

import lib.bluetooth.core.prefs.NamedPreferences;
import lib.bluetooth.core.prefs.Preferences;
import lib.bluetooth.core.prefs.PreferencesEditor;
import lib.bluetooth.core.spp.DeviceConnection;
import lib.bluetooth.core.spp.SppClient;
import lib.bluetooth.core.spp.SppConnection;

public class BluetoothApp extends Application {
    private static String logTag = "BlueTooth";
    /**
     * Assigned in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    protected static BluetoothApp instance;
    private SppClient sppClient;
    public Preferences storage;
    private SppConnection activeConnection;
    private boolean keepBluetoothOn;
    protected BluetoothAdapter bluetoothAdapter;
    private boolean debugLogging;

    public BluetoothApp() {
        this.sppClient = null;
        this.storage = null;
        this.activeConnection = null;
        this.keepBluetoothOn = false;
        // getDefaultAdapter gives null on hardware without Bluetooth, which is why
        // disableBluetoothIfNeeded checks for null.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.debugLogging = false;
    }

    public static BluetoothApp getInstance()
    {
        return instance;
    }

    public  void releaseAll()
    {
        // The connection is closed before the adapter may be switched off.
        resetConnection();
        disableBluetoothIfNeeded();
    }

    public void closeConnection()
    {
        if (this.sppClient != null) {
            this.sppClient.disconnect(true);
            String curMac = this.sppClient.getMacAddress();
            Log.i(logTag, "close connection:" + (curMac == null ? "NULL" : curMac));
        }
    }

    public void resetConnection()
    {
        closeConnection();
        // closeConnection alone keeps the client object; clearing it makes the next connectTo
        // build a new SppClient.
        this.sppClient = null;
    }

  public  boolean connectTo(String curMac)
    {
        boolean needClose = false;
        if (this.sppClient == null)
        {
            this.sppClient = new SppClient(curMac);
            needClose = true;
        }
        else
        {
            String oldMac = this.sppClient.getMacAddress();
            Log.i(logTag, "oldMac is " + oldMac + " new Mac:" + curMac);
            // The comparison ignores case, so a MAC that differs only in letter case keeps the
            // open link and the method returns true without reconnecting.
            if (curMac.equalsIgnoreCase(oldMac)) {
                needClose = false;
            } else {
                needClose = true;
            }
        }

        if (this.sppClient.isConnected())
        {
            if (needClose)
            {
                Log.i(logTag, "==try to close old connection");
                closeConnection();
           }
        }

        // Reached when not connected, including after the close above. connect is tried a second
        // time if the first attempt fails, and false means both attempts failed.
        if (!this.sppClient.isConnected())
        {
            if (this.sppClient.connect(curMac))
            {
                Log.i(logTag, "this.btSppClient.mbConectOk is " + this.sppClient.isConnected() + " for:" + curMac);
                return true;
            }

            if (this.sppClient.connect(curMac))
            {
                Log.i(logTag, "this.btSppClient.mbConectOk is " + this.sppClient.isConnected() + " for:" + curMac);
                return true;
            }

            return false;
        }

        // Only a client that is already connected, with no change of MAC, gets here.
        Log.i(logTag, "this.btSppClient is exist== " + this.sppClient.toString());
        return true;
    }

    public void disableBluetoothIfNeeded()
    {
        if ((this.bluetoothAdapter != null) && (!isKeepBluetoothOn()))
        {
            this.bluetoothAdapter.disable();
            Log.i(logTag, " onDestroy:Disable BT ,back to original state.");
        }
    }

    /**
     * Null before the first connectTo and after resetConnection.
     */
    public DeviceConnection getConnection() {
        return this.sppClient;
    }

    public int getLogoResId()
    {
        return MiscRes.appLogo;
    }

    public int getUserLogoResId()
    {
        return -1;
    }

    public BluetoothAdapter getBluetoothAdapter()
    {
        return this.bluetoothAdapter;
    }

    public boolean requiresBluetooth()
    {
        throw null;
    }

    public boolean supportsFeature()
    {
        return false;
    }

    public boolean isConnected()
    {
        return (this.sppClient != null) && (this.sppClient.isConnected());
    }

    public boolean isKeepBluetoothOn()
    {
        return this.keepBluetoothOn;
    }

    public String getLastConnectMac()
    {
        // Read through a fresh PreferencesEditor, the same way saveLastConnected writes it;
        // actDiscovery compares the result with discovered addresses.
        Preferences storage = new PreferencesEditor(this);
        return storage.getValue("SYSTEM", "LAST_CONNECT_MAC");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.storage = new NamedPreferences(this, getString(StringRes.preferencesName));
        instance = this;
        // Read once at start-up; isDebugLogging only returns this value.
        this.debugLogging = getResources().getBoolean(BoolRes.configFlag);
    }

    public boolean isDebugLogging() {
        return this.debugLogging;
    }

    public void saveLastConnected(String lastMac, String sensorName)
    {
        Preferences storage = new PreferencesEditor(this);
        // Each value is committed on its own.
        storage.putValue("SYSTEM", "LAST_CONNECT_MAC", lastMac).commit();
        storage.putValue("SYSTEM", "LAST_CONNECT_SENSOR_NAME", sensorName).commit();
    }

    public boolean isPrimaryDevice(String deviceName) {
        // Accepts every name, so actDiscovery files each named discovered device as a main device.
        return true;
    }

    public void startDeviceScan(Activity act, boolean rescan)
    {
        Intent intent = new Intent(act, actDiscovery.class);
        // actDiscovery reads this as rescan; true makes it pause before scanning and stay open
        // when the last connected device is found.
        intent.putExtra("rescan", Boolean.valueOf(rescan));
        act.startActivityForResult(intent, 1);
    }

    public void setKeepBluetoothOn(boolean newValue) {
        this.keepBluetoothOn = newValue;
    }
    public boolean usesLegacyMode() {
        return false;
    }

    public boolean allowsScan() {
        return true;
    }
}
