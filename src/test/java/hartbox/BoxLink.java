// Robolectric glue for the HART box stand-in (see the class comment).
package hartbox;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric glue for the HART box stand-in: a scan reports the devices in range, the box among them, and
 * the RFCOMM socket the app opens to the box has the stand-in on its other end.
 */
public final class BoxLink
{
    public static final String BOX_MAC = "00:11:22:33:44:55";
    public static HartBox box = new HartBox();
    /** Devices a scan finds, MAC to name. */
    public static final Map<String, String> inRange = new LinkedHashMap<String, String>();

    /** The box ends of the links opened so far. */
    private static final List<ShadowBluetoothSocket> links = new ArrayList<ShadowBluetoothSocket>();

    /** A fresh box in range under the name HARTBOX_01; links to an earlier box drop. */
    public static HartBox reset()
    {
        for (ShadowBluetoothSocket end : links) {
            try {
                end.getInputStreamFeeder().close();
            } catch (IOException e) {
                // already closed
            }
        }
        links.clear();
        box = new HartBox();
        scanMillis = 0;
        inRange.clear();
        inRange.put(BOX_MAC, "HARTBOX_01");
        return box;
    }

    @Implements(BluetoothDevice.class)
    public static class DeviceShadow extends ShadowBluetoothDevice
    {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException
        {
            // a socket of its own for each connection: the platform shadow hands out one, closed after the first
            ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            ShadowBluetoothSocket end = Shadow.extract(socket);
            if (box == null) {
                socket.close();
            } else {
                box.attach(end.getOutputStreamSink(), end.getInputStreamFeeder());
                links.add(end);
            }
            return socket;
        }

        @RealObject
        private BluetoothDevice device;

        /** Pairing with a device in range succeeds at once and is announced like the platform does. */
        @Implementation
        protected boolean createBond()
        {
            if (!inRange.containsKey(device.getAddress())) {
                return false;
            }
            setBondState(BluetoothDevice.BOND_BONDED);
            Intent changed = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            changed.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            RuntimeEnvironment.getApplication().sendBroadcast(changed);
            return true;
        }
    }

    /** The app waits with SystemClock.sleep on its worker threads; under the stand-in that wait takes real time. */
    @Implements(SystemClock.class)
    public static class RealTimeClock extends ShadowPausedSystemClock
    {
        @Implementation
        protected static void sleep(long millis)
        {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** How long a scan goes on after reporting the devices in range before it ends. */
    public static long scanMillis = 0;

    @Implements(BluetoothAdapter.class)
    public static class AdapterShadow extends ShadowBluetoothAdapter
    {
        private final Handler main = new Handler(Looper.getMainLooper());
        /** The end of the running scan, as the platform reports it. */
        private final Runnable end = () -> {
            super.cancelDiscovery();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        };

        @Implementation
        protected boolean startDiscovery()
        {
            boolean started = super.startDiscovery();
            main.post(() -> {
                for (Map.Entry<String, String> e : inRange.entrySet()) {
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(e.getKey());
                    ((ShadowBluetoothDevice) Shadow.extract(device)).setName(e.getValue());
                    Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
                    found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                    found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60);
                    RuntimeEnvironment.getApplication().sendBroadcast(found);
                }
            });
            main.postDelayed(end, scanMillis);
            return started;
        }

        /** A cancelled scan reports its end too, a moment later, as the platform does. */
        @Implementation
        protected boolean cancelDiscovery()
        {
            if (isDiscovering()) {
                main.removeCallbacks(end);
                main.post(() -> RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)));
            }
            return super.cancelDiscovery();
        }
    }
}
