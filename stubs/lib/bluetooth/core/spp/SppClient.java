// Stand-in for the maker's missing library lib.bluetooth.core.spp: an SPP client over Android's RFCOMM socket.
package lib.bluetooth.core.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import common.app.base.io.DevicePort;

/**
 * Connects to one device over the SPP service. Once startReceiving has run, a reader thread copies
 * the socket's input into a buffer that available() and readAll() serve; write sends a frame. It is
 * the DeviceConnection BluetoothApp hands out and the DevicePort/DataChannel HartReceiver uses.
 */
public class SppClient implements DeviceConnection, DevicePort {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private String macAddress;
    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;
    private volatile boolean connected = false;
    private Thread reader;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public SppClient(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /** Opens the SPP socket to mac; false if that fails. */
    public boolean connect(String mac) {
        disconnect(false);
        macAddress = mac;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            adapter.cancelDiscovery();
            socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            input = socket.getInputStream();
            output = socket.getOutputStream();
            connected = true;
        } catch (Exception e) {
            disconnect(false);
        }
        return connected;
    }

    /** Closes the socket; the MAC is kept so connect can be called again. */
    public void disconnect(boolean force) {
        connected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        socket = null;
        input = null;
        output = null;
        reader = null;
    }

    @Override
    public void setInputMode(byte mode) {
    }

    @Override
    public void setOutputMode(byte mode) {
    }

    /** Starts the reader thread once per connection. */
    @Override
    public synchronized void startReceiving() {
        if (reader != null || input == null) {
            return;
        }
        final InputStream in = input;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[256];
                try {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        synchronized (received) {
                            received.write(buf, 0, n);
                        }
                    }
                } catch (IOException e) {
                }
                if (in == input) {
                    connected = false;
                }
            }
        }, "SppClient-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** Number of bytes received and not yet read. */
    @Override
    public int available() {
        synchronized (received) {
            return received.size();
        }
    }

    /** Returns and removes every byte received so far; never null. */
    @Override
    public byte[] readAll() {
        synchronized (received) {
            byte[] bytes = received.toByteArray();
            received.reset();
            return bytes;
        }
    }

    /** Sends frame; returns its length, -2 when not connected, -1 when the write fails. */
    @Override
    public int write(byte[] frame) {
        OutputStream out = output;
        if (!connected || out == null) {
            return -2;
        }
        try {
            out.write(frame);
            out.flush();
            return frame.length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public String toString() {
        return "SppClient[" + macAddress + (connected ? ", connected]" : "]");
    }
}
