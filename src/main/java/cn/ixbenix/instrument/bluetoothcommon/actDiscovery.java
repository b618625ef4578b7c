/*
 * Runs one Bluetooth discovery at a time and lists the devices it reports. ScanTask.onPreExecute
 * calls startScan, which clears the two device tables, registers foundReceiver and
 * finishedReceiver and starts discovery, while doInBackground waits about ten seconds for the
 * scanFinished flag. foundReceiver files each reported device under its address in mainDevices or
 * otherDevices and calls finishIfLastConnected, which rebuilds the list through refreshDeviceList
 * and may end the activity at once. finishedReceiver unregisters both receivers and reports the
 * outcome, offering a rescan or the bonded list when nothing was found.
 */
package cn.ixbenix.instrument.bluetoothcommon;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import cn.ixbenix.instrument.bluetooth.common.ui.BaseActivity;

/**
 * Lists nearby Bluetooth devices and returns the one the user picks. The result carries the extras
 * MAC, NAME, BOND, RSSI, COD and DEVICE_TYPE. A device known to the tables is returned with result
 * code RESULT_OK.
 */
public class actDiscovery extends BaseActivity {
    private static String logTag = "actDiscovery";
    private BluetoothAdapter bluetoothAdapter;
    private ListView deviceListView;
    /**
     * Keyed by device address; each entry holds RSSI, NAME, COD, BOND and DEVICE_TYPE as strings.
     * Both tables stay null until the first startScan.
     */
    private Hashtable<String, Hashtable<String, String>> mainDevices;
    private Hashtable<String, Hashtable<String, String>> otherDevices;
    /**
     * The rows behind listAdapter; refreshDeviceList empties and refills this same list so the
     * adapter keeps pointing at it.
     */
    private ArrayList<HashMap<String, Object>> deviceRows;
    private SimpleAdapter listAdapter;
    /**
     * Taken from the launching intent and also set by the dialog's rescan button; when true,
     * finding the last connected device only updates the status text.
     */
    boolean rescan;
    boolean showOtherDevices;
    boolean showBonded;
    /**
     * Set only by finishedReceiver and polled by ScanTask.doInBackground; startScan clears it for
     * each new scan.
     */
    private boolean scanFinished;
    /** Set when a scan cancels a running discovery, whose end is still reported after that. */
    private boolean cancelledScanPending;
    private ProgressBar progressBar;
    TextView statusText;

    public actDiscovery() {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.deviceListView = null;
        this.mainDevices = null;
        this.otherDevices = null;
        this.deviceRows = null;
        this.listAdapter = null;
        this.rescan = false;
        this.showOtherDevices = false;
        this.showBonded = false;
    }

    private BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strBondFlag;
            Log.i(actDiscovery.logTag, ">>Scan for Bluetooth devices");
            BluetoothDevice btDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            Bundle bundle = intent.getExtras();
            // Cleared only for a device with a name that isPrimaryDevice accepts, so nameless
            // devices always go to otherDevices.
            boolean isOtherDevice = true;
            String strDeviceType = "";
            byte[] byteS2 = {0x30};
            String strCODclass = "";
            String strS2 = new String(byteS2);

            Object objCOD = bundle.get("android.bluetooth.device.extra.CLASS");
            // String.valueOf turns a missing extra into the text "null", so this never throws even
            // when the class extra is absent.
            strCODclass = String.valueOf(objCOD);
            Log.i(logTag, ">>class of device is " + strCODclass);
            String byteS4Str = new String(new byte[]{0x31, 0x66, 0x30, 0x30});
            // A class string equal to either of these two fixed strings is dropped before anything
            // is stored.
            if (strCODclass.compareTo(byteS4Str) == 0 || strCODclass.compareTo(strS2) == 0) {
                Log.i(logTag, "===Ignore wrong class name:" + strCODclass);
                return;
            }

            String strName = btDevice.getName();
            Log.i(logTag, ">>name of device is " + (strName == null ? "Null" : strName));
            if (strName != null) {
                Log.i(logTag, ">>lower case name of device is " + strName.toLowerCase());
                Log.i(logTag, ">>name of device is " + strName.toLowerCase());
            }

            Log.i(logTag, ">>name of device is " + (strName == null ? "Null" : strName));

            if (strName != null && BluetoothApp.getInstance().isPrimaryDevice(strName)) {
                isOtherDevice = false;
            }

            // Short.MIN_VALUE is the fallback, so a report without signal strength is stored as
            // "-32768".
            Object objRSSI = intent.getShortExtra("android.bluetooth.device.extra.RSSI", Short.MIN_VALUE);
            Hashtable<String, String> deviceEntry = new Hashtable<String, String>();
            deviceEntry.put("RSSI", String.valueOf(objRSSI));
            String deviceName = "";
            if (strName == null) {
                deviceName = "Null";
            } else {
                deviceName = strName;
            }

            deviceEntry.put("NAME", deviceName);
            deviceEntry.put("COD", String.valueOf(bundle.get("android.bluetooth.device.extra.CLASS")));
            if (btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                strBondFlag = getString(StringRes.bonded);
            } else {
                strBondFlag = getString(StringRes.notBonded);
            }

            deviceEntry.put("BOND", strBondFlag);
            strDeviceType = String.valueOf(bundle.get("android.bluetooth.device.extra.DEVICE_TYPE"));
            // A missing type also comes out as the text "null"; storing "-1" instead lets
            // deviceTypeLabel match it as an integer and fall to its default label.
            if (strDeviceType.equals("null")) {
                strDeviceType = "-1";
            }

            deviceEntry.put("DEVICE_TYPE", strDeviceType);
            // put replaces any entry for the same address, so repeated reports of one device
            // update it rather than add a row.
            if (isOtherDevice) {
                otherDevices.put(btDevice.getAddress(), deviceEntry);
            } else {
                mainDevices.put(btDevice.getAddress(), deviceEntry);
            }

            // Each reported device refreshes the list and checks again for the last connected
            // device.
            finishIfLastConnected();
        }
    };

    protected void finishIfLastConnected() {
        // Runs after each reported device and once at scan start. The list is rebuilt first, then
        // the stored last MAC is looked up in mainDevices only.
        refreshDeviceList();
        String lastMac = BluetoothApp.getInstance().getLastConnectMac();
        // An exact key match, so unlike connectTo the case of the stored MAC matters here.
        if (lastMac != null && mainDevices.containsKey(lastMac)) {
            Hashtable<String, String> lastDevice = mainDevices.get(lastMac);
            Intent result = new Intent();
            result.putExtra("MAC", lastMac);
            result.putExtra("RSSI", lastDevice.get("RSSI"));
            result.putExtra("NAME", lastDevice.get("NAME"));
            result.putExtra("COD", lastDevice.get("COD"));
            result.putExtra("BOND", lastDevice.get("BOND"));
            result.putExtra("DEVICE_TYPE", deviceTypeLabel(lastDevice.get("DEVICE_TYPE")));
            if (!rescan) {
                // Discovery is cancelled before finishing so it does not keep running after the
                // activity ends.
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                setResult(RESULT_OK, result);
                finish();
            } else {
                statusText.setText(StringRes.lastDeviceFound);
            }
        } else if (mainDevices.size() > 0) {
            // Reached when main devices exist but none is the last connected one.
            String strText = getString(StringRes.scanning) + getString(StringRes.selectDevicePrompt);
            statusText.setText(strText);
        }
    }

    // Called from ScanTask.onPreExecute
    private void startScan() {
        // Cleared so the new ScanTask waits for this scan's own end, not a previous one.
        this.scanFinished = false;
        // Any discovery still running is stopped first. An exception from that is swallowed so the
        // new scan still starts. Its end is reported after this scan has begun, so that report is
        // marked to be skipped, and its receivers are registered anew below.
        try {
            if (this.bluetoothAdapter.isDiscovering()) {
                this.bluetoothAdapter.cancelDiscovery();
                this.cancelledScanPending = true;
                // Unregistering here pairs with the registrations below, since the cancelled
                // scan's finished report is skipped and does not unregister them.
                unregisterReceiver(this.foundReceiver);
                unregisterReceiver(this.finishedReceiver);
            }
        } catch (Throwable e) {
        }

        if (mainDevices == null) {
            // Created on the first scan and reused afterwards; refreshDeviceList and the row click
            // handler read both tables.
            mainDevices = new Hashtable();
            otherDevices = new Hashtable();
        } else {
            mainDevices.clear();
            otherDevices.clear();
        }

        IntentFilter intentFilterFinished = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        registerReceiver(finishedReceiver, intentFilterFinished);
        IntentFilter intentFilterFound = new IntentFilter("android.bluetooth.device.action.FOUND");
        registerReceiver(foundReceiver, intentFilterFound);
        bluetoothAdapter.startDiscovery();
        // With showBonded on, refreshDeviceList puts matching bonded devices back into mainDevices
        // right away, so a bonded last device can end the activity before any discovery report.
        finishIfLastConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.activityDiscovery);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Read with a false default; set by BluetoothApp.startDeviceScan.
        this.rescan = bundle.getBoolean("rescan", false);
        super.enableBackNavigation();
        this.deviceListView = (ListView) findViewById(IdRes.deviceList);
        this.deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int location, long id)
            {
                // The values are read back from the tapped row's text views, so only NAME, MAC and
                // BOND come from the row itself.
                String btDeviceName = ((TextView) view.findViewById(IdRes.deviceName)).getText().toString();
                String btDeviceBondStatus = ((TextView) view.findViewById(IdRes.deviceBond)).getText().toString();
                String btMacAddress = ((TextView) view.findViewById(IdRes.deviceMac)).getText().toString();
                Intent result = new Intent();
                result.putExtra("MAC", btMacAddress);
                result.putExtra("NAME", btDeviceName);
                result.putExtra("BOND", btDeviceBondStatus);
                // mainDevices is checked first; the other three extras are taken from whichever
                // table holds the address.
                if (actDiscovery.this.mainDevices.containsKey(btMacAddress)) {
                    result.putExtra("RSSI", actDiscovery.this.mainDevices.get(btMacAddress).get("RSSI"));
                    result.putExtra("COD", actDiscovery.this.mainDevices.get(btMacAddress).get("COD"));
                    result.putExtra("DEVICE_TYPE", deviceTypeLabel(actDiscovery.this.mainDevices.get(btMacAddress).get("DEVICE_TYPE")));
                    actDiscovery.this.setResult(RESULT_OK, result);
                } else if (actDiscovery.this.otherDevices.containsKey(btMacAddress)) {
                    result.putExtra("RSSI", actDiscovery.this.otherDevices.get(btMacAddress).get("RSSI"));
                    result.putExtra("COD", actDiscovery.this.otherDevices.get(btMacAddress).get("COD"));
                    result.putExtra("DEVICE_TYPE", deviceTypeLabel(actDiscovery.this.otherDevices.get(btMacAddress).get("DEVICE_TYPE")));
                    actDiscovery.this.setResult(RESULT_OK, result);
                } else {
                    Log.e(actDiscovery.logTag, "Unable found  mac in the mhtFDS or other_mhtFDS.");
                    // The MAC, NAME and BOND extras are still attached.
                    actDiscovery.this.setResult(RESULT_CANCELED, result);
                }

                if (actDiscovery.this.bluetoothAdapter.isDiscovering()) {
                    actDiscovery.this.bluetoothAdapter.cancelDiscovery();
                }

                // Each tap ends the activity, whether the result code is RESULT_OK or
                // RESULT_CANCELED.
                actDiscovery.this.finish();
            }
        });
        LayoutInflater layoutInflaterHeader = LayoutInflater.from(this);
        // The spacer is inflated twice because one view cannot be both header and footer; the
        // header shifts row positions, but the click handler reads the row views and not the
        // position.
        View spacerView = layoutInflaterHeader.inflate(LayoutRes.listSpacer, null);
        this.deviceListView.addHeaderView(spacerView);
        LayoutInflater layoutInflaterFooter = LayoutInflater.from(this);
        spacerView = layoutInflaterFooter.inflate(LayoutRes.listSpacer, null);
        this.deviceListView.addFooterView(spacerView);
        this.statusText = ((TextView) findViewById(IdRes.statusText));
        this.progressBar = ((ProgressBar) findViewById(IdRes.progressBar));
        this.progressBar.setVisibility(View.INVISIBLE);
        // The first scan starts as soon as the views are ready.
        ScanTask scanTask = new ScanTask();
        scanTask.execute(new String[]{""});
    }

    /**
     * Maps a string of an optional sign and digits to a type label, and returns any other string
     * unchanged. For example, "2" (DEVICE_TYPE_LE) gives the LE label, "-1" gives the classic
     * label through the default branch, and "abc" comes back as "abc".
     */
    private String deviceTypeLabel(String deviceTypeStr) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        boolean isInteger = pattern.matcher(deviceTypeStr).matches();
        if (isInteger) {
            int deviceType = Integer.valueOf(deviceTypeStr);
            switch (deviceType) {
                case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                    deviceTypeStr = getString(StringRes.deviceTypeClassic);
                    break;
                case BluetoothDevice.DEVICE_TYPE_LE:
                    deviceTypeStr = getString(StringRes.deviceTypeLe);
                    break;
                case BluetoothDevice.DEVICE_TYPE_DUAL:
                    deviceTypeStr = getString(StringRes.deviceTypeDual);
                    break;
                default:
                    deviceTypeStr = getString(StringRes.deviceTypeClassic);
                    break;
            }
        }
        return deviceTypeStr;
    }

    protected void refreshDeviceList() {
        if (this.deviceRows == null) {
            this.deviceRows = new ArrayList();
        }

        if (this.listAdapter == null) {
            // Only NAME, MAC and BOND are bound to row views; RSSI, COD and DEVICE_TYPE are kept
            // in each row map but not shown.
            this.listAdapter = new SimpleAdapter(this, this.deviceRows, LayoutRes.deviceItem, new String[]{"NAME", "MAC", "BOND"}, new int[]{IdRes.deviceName, IdRes.deviceMac, IdRes.deviceBond});
            this.deviceListView.setAdapter(this.listAdapter);
        }

        // Rows are rebuilt from the tables on every call, so their order follows Hashtable
        // enumeration and not the order of discovery.
        this.deviceRows.clear();
        if (this.showBonded) {
            // Bonded devices get placeholder RSSI and COD values and type "-1". A name is
            // lowercased and checked against the four prefixes, so "STH-01" becomes "sth-01" and
            // goes to mainDevices, while a nameless device becomes "null" and goes to
            // otherDevices.
            Set<BluetoothDevice> btDevices = bluetoothAdapter.getBondedDevices();
            Iterator<BluetoothDevice> iterBdd = btDevices.iterator();
            while (iterBdd.hasNext()) {
                BluetoothDevice device = iterBdd.next();
                Hashtable<String, String> deviceEntry = new Hashtable<String, String>();
                deviceEntry.put("RSSI", "Null");
                String deviceName = "";
                if (device.getName() == null) {
                    deviceName = "Null";
                } else {
                    deviceName = device.getName();
                }

                String lowerCaseName;
                if (device.getName() == null) {
                    lowerCaseName = "null";
                } else {
                    lowerCaseName = device.getName().toLowerCase();
                }

                deviceEntry.put("NAME", deviceName);
                deviceEntry.put("COD", "Null");
                deviceEntry.put("BOND", getString(StringRes.bonded));
                deviceEntry.put("DEVICE_TYPE", "-1");

                if (lowerCaseName.startsWith("hartbox_") || lowerCaseName.startsWith("dualspp") || lowerCaseName.toLowerCase().startsWith("sth") || lowerCaseName.toLowerCase().startsWith("vt")) {
                    // This replaces any discovered entry for the same address, so its RSSI and COD
                    // become the placeholders.
                    this.mainDevices.put(device.getAddress(), deviceEntry);
                } else {
                    this.otherDevices.put(device.getAddress(), deviceEntry);
                }
            }
        }

        for (Enumeration<String> mainEnum = this.mainDevices.keys(); mainEnum.hasMoreElements(); ) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            String curMac = mainEnum.nextElement();
            item.put("MAC", curMac);
            item.put("NAME", this.mainDevices.get(curMac).get("NAME"));
            item.put("RSSI", this.mainDevices.get(curMac).get("RSSI"));
            item.put("COD", this.mainDevices.get(curMac).get("COD"));
            item.put("BOND", this.mainDevices.get(curMac).get("BOND"));
            item.put("DEVICE_TYPE", deviceTypeLabel(this.mainDevices.get(curMac).get("DEVICE_TYPE")));
            this.deviceRows.add(item);
        }

        // Other devices follow the main ones, and only while the show-other flag is on.
        if (this.showOtherDevices) {
            for (Enumeration<String> otherEnum = this.otherDevices.keys(); otherEnum.hasMoreElements(); ) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                String curMac = otherEnum.nextElement();
                item.put("MAC", curMac);
                item.put("NAME", this.otherDevices.get(curMac).get("NAME"));
                item.put("RSSI", this.otherDevices.get(curMac).get("RSSI"));
                item.put("COD", this.otherDevices.get(curMac).get("COD"));
                item.put("BOND", this.otherDevices.get(curMac).get("BOND"));
                item.put("DEVICE_TYPE", deviceTypeLabel(this.otherDevices.get(curMac).get("DEVICE_TYPE")));
                this.deviceRows.add(item);
            }
        }
        this.listAdapter.notifyDataSetChanged();
    }

    private BroadcastReceiver finishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(actDiscovery.logTag, ">>Bluetooth scanning is finished");
            // The end of a discovery that startScan cancelled belongs to no running scan.
            if (actDiscovery.this.cancelledScanPending) {
                // The flag covers one skipped report and is reset, so the next report ends the
                // current scan.
                actDiscovery.this.cancelledScanPending = false;
                return;
            }
            actDiscovery.this.scanFinished = true;
            // Both receivers are released here; startScan registers them again for the next scan.
            actDiscovery.this.unregisterReceiver(actDiscovery.this.foundReceiver);
            actDiscovery.this.unregisterReceiver(actDiscovery.this.finishedReceiver);
            // The progress bar is hidden only in the not-found branch.
            if (actDiscovery.this.mainDevices != null && actDiscovery.this.mainDevices.size() > 0) {
                String strText = actDiscovery.this.getString(StringRes.scanCompleted) + "," + actDiscovery.this.getString(StringRes.selectDevicePrompt);
                ViewPropertyAnimator animator = actDiscovery.this.progressBar.animate();
                animator.cancel();
                actDiscovery.this.statusText.setText(strText);
            } else {
                actDiscovery.this.progressBar.setVisibility(View.INVISIBLE);
                String strText = actDiscovery.this.getString(StringRes.noDeviceFound);
                actDiscovery.this.statusText.setText(strText);
                // If only other devices were found, a toast is shown; if nothing at all was found,
                // a dialog offers cancel, rescan or the bonded list.
                if (actDiscovery.this.otherDevices != null && actDiscovery.this.otherDevices.size() > 0) {
                    String warningMessage = actDiscovery.this.getString(StringRes.otherDevicesFound);
                    Toast.makeText(actDiscovery.this, warningMessage, Toast.LENGTH_LONG).show();
                } else {
                    String alertMessage;
                    alertMessage = strText + "\n" + actDiscovery.this.getString(StringRes.noDeviceHint);
                    new AlertDialog.Builder(actDiscovery.this).setTitle(StringRes.noDeviceTitle).setMessage(alertMessage).setCancelable(true).setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNeutralButton(StringRes.rescan, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Setting rescan makes the new ScanTask pause before scanning and
                            // stops the last connected device from ending the activity.
                            actDiscovery.this.rescan = true;
                            ScanTask scanTask = new ScanTask();
                            scanTask.execute(new String[]{""});
                        }
                    }).setPositiveButton(StringRes.showBonded, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            actDiscovery.this.showBonded = true;
                            // The bonded list is filled into the tables and shown without a new
                            // discovery.
                            actDiscovery.this.refreshDeviceList();
                        }
                    }).show();
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuRes.discoveryMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.bluetoothAdapter.isDiscovering()) {
            this.bluetoothAdapter.cancelDiscovery();
        }
        // The receivers stay registered after a discovery that ended without its finished report
        // (a device picked, the adapter switched off), so they are released here either way.
        try {
            unregisterReceiver(this.foundReceiver);
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(this.finishedReceiver);
        } catch (Exception e) {
        }

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        if (id == IdRes.menuScan) {
            // A menu scan does not change rescan; startScan cancels any discovery still running
            // first.
            ScanTask scanTask = new ScanTask();
            scanTask.execute(new String[]{""});
            return true;
        }

        if (id == android.R.id.home) {
            // Back navigation returns RESULT_CANCELED with no extras.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        if (id == IdRes.menuShowOther) {
            boolean checked = item.isChecked();
            item.setChecked(!checked);
            // The flag follows the new check state: an unchecked item becomes checked and turns
            // the flag on.
            this.showOtherDevices = !checked;
            this.refreshDeviceList();
            return true;
        } else if (id == IdRes.menuShowBonded) {
            boolean checked = item.isChecked();
            item.setChecked(!checked);
            this.showBonded = !checked;
            this.refreshDeviceList();
            return true;
        }

        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread. doInBackground returns 1 when the adapter is off and otherwise returns 2. It returns
     * as soon as scanFinished is set, or after 67 sleeps of 150 ms, which is about 10 s (10000
     * minus 67 × 150 leaves -50).
     */
    private class ScanTask extends AsyncTask<String, String, Integer> {
        private ScanTask() {
        }

        @Override
        protected Integer doInBackground(String... param) {
           if (!bluetoothAdapter.isEnabled()) {
              return 1;
           }

            int wait = 10000;
            while (wait > 0) {
                if (scanFinished) {
                    return 2;
                }

                wait = wait - 150;
                SystemClock.sleep(150L);
            }

            return 2;
        }

        @Override
        public void onProgressUpdate(String... values) {
        }

        @Override
        public void onPostExecute(Integer result) {
            // A finished scan keeps the outcome the finished receiver has shown.
            if (!scanFinished) {
                // After a timeout the scanning text is cleared.
                actDiscovery.this.statusText.setText("");
            }
            actDiscovery.this.progressBar.setVisibility(View.INVISIBLE);
            if (bluetoothAdapter.isDiscovering()) {
                // Cancelling ends a discovery that outlived the wait, and its end still reaches
                // finishedReceiver, which then shows the outcome.
                bluetoothAdapter.cancelDiscovery();
            }

            // Only a disabled adapter, result 1, shows the toast.
            if (2 != result && 1 == result) {
                Toast.makeText(actDiscovery.this, actDiscovery.this.getString(StringRes.bluetoothDisabled), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute() {
            actDiscovery.this.progressBar.setVisibility(View.VISIBLE);
            actDiscovery.this.statusText.setText(StringRes.scanning);
            if (actDiscovery.this.rescan) {
                // This one-second pause runs on the UI thread before a rescan starts.
                SystemClock.sleep(1000L);
            }

            actDiscovery.this.startScan();
        }
    }
}
