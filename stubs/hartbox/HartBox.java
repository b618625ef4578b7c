// Stand-in for the HART box and its field device (see the class comment).
package hartbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HART box and the field device on its loop (a device, not rebuilt). It sits on the other end
 * of the app's SPP link, reads the frames the app sends ("HART" pass-through frames and "NIYA" box frames) and
 * answers each from its own state: writes change what later reads return. Nothing is canned.
 */
public class HartBox
{
    /** Short (polling) address the device answers command 0 at. */
    public int pollAddress = 0;
    public int manufacturerId = 0x26;
    public int deviceType = 0x06;
    public byte[] deviceId = {0x01, 0x11, 0x70};
    /** Flags byte of the command 0 reply. */
    public int flags = 0;

    /** Box status: model/level, firmware version, 24 V loop supply. */
    public int level = 80;
    public int version = 213;
    public boolean output24V;
    public boolean supports24V = true;
    /** Switched off: the box answers nothing (the app's link has not noticed yet). */
    public volatile boolean switchedOff;

    public String tag = "PT101";
    public String descriptor = "LINE PRESSURE";
    public String message = "HART BOX STAND-IN";
    public int day = 16, month = 12, year = 2026;
    public int finalAssemblyNumber = 1234;
    public int sensorSerialNumber = 56789;

    public float pv = 25.0f;
    public int pvUnit = 12;
    public float sv = 21.5f, tv = 0, qv = 0;
    public int svUnit = 32, tvUnit = 250, qvUnit = 250;
    public int alarmSelection = 0, transferFunction = 0, rangeUnit = 12, writeProtect = 0, privateLabel = 0;
    public float upperRange = 100f, lowerRange = 0f, damping = 0.5f;
    public float upperSensorLimit = 200f, lowerSensorLimit = -100f, minimumSpan = 1f;
    /** Temperature sensor type and wiring (130/131, 140/141, 99999/99998) and the three sensor values of 99998. */
    public int sensorType = 1, connectionType = 3;
    public float[] sensorValues = {0f, 100f, 1f};
    /** Local display unit of mfr 0x2A devices (150/151). */
    public int displayUnit = 32;
    /**
     * Local display of mfr 0x17 devices, kept as sent: 206/202 (id, flags, variable, unit hi, lo, decimals,
     * format, range flag), 209/205 (view id, 32-byte custom tag), and for type 0x22 the 99993/99992 data (class,
     * variable, unit hi, lo, flag, decimals hi, lo), 99989/99991 (two floats) and 99988/99990 (30-byte text).
     */
    public byte[] display = {0x3E, 0, 1, 0, 12, 2, 1, 0};
    public byte[] displayView = new byte[33];
    public byte[] ext = {1, 1, 0, 32, 0, 0, 2};
    public byte[] extValues = new byte[8];
    public byte[] extText = new byte[30];
    /** Sensor of mfr 0x17 type 0x22 devices: 99997 (category, code, wiring, two floats), 99996 the second one. */
    public byte[] primarySensor = {2, 11, 1, 0, 0, 0, 0, 0, 0, 0, 0};
    public byte[] secondarySensor = new byte[11];
    /** Sensor codes of each category: 191 writes a category and a position in it, 136 reads back the code. */
    private static final int[][] SENSOR_CODES = {{0, 1}, {2, 3, 4, 5, 6, 7, 8, 9, 18}, {10, 11, 12, 13, 14, 19, 20},
            {15, 16, 17}};
    /** Loop current fixed by command 40; 0 = not fixed. */
    public float fixedCurrent;
    public float lastTrim;
    /** Every command number the box has been sent, box commands as 400 + n. */
    public final List<Integer> received = new ArrayList<Integer>();
    /** When non-zero, HART replies carry this response code instead of success. */
    public int responseCode;
    /** When set, the field device is off the loop: HART frames go unanswered (the box itself still answers). */
    public boolean silent;

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /** Pumps requests from the app's output into replies on the app's input until the link closes. */
    public Thread attach(final InputStream fromApp, final OutputStream toApp)
    {
        Thread t = new Thread("hart-box") {
            @Override
            public void run() {
                byte[] buf = new byte[256];
                try {
                    int n;
                    while ((n = fromApp.read(buf)) > 0) {
                        byte[] reply = accept(buf, n);
                        if (reply.length > 0) {
                            Thread.sleep(60);
                            if (switchedOff) {
                                continue;
                            }
                            toApp.write(reply);
                            toApp.flush();
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    // link closed
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Takes received bytes and returns the replies to every complete frame among them. */
    public synchronized byte[] accept(byte[] data, int length)
    {
        pending.write(data, 0, length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            byte[] b = pending.toByteArray();
            int start = find(b);
            if (start < 0 || b.length < start + 5) {
                break;
            }
            int end;
            byte[] reply;
            if (b[start] == 'H') {
                int p = start + 5;
                while (p < b.length && (b[p] & 0xFF) == 0xFF) {
                    p++;
                }
                end = p + (b[start + 4] & 0xFF) - 5;
                if (end > b.length) {
                    break;
                }
                reply = hart(b, p);
            } else {
                end = start + 5 + (b[start + 4] & 0xFF);
                if (end > b.length) {
                    break;
                }
                reply = box(b[start + 5] & 0xFF, b, start + 7, b[start + 6] & 0xFF);
            }
            out.write(reply, 0, reply.length);
            pending.reset();
            pending.write(b, end, b.length - end);
        }
        return out.toByteArray();
    }

    private static int find(byte[] b)
    {
        for (int i = 0; i + 3 < b.length; i++) {
            String s = new String(b, i, 4);
            if (s.equals("HART") || s.equals("NIYA")) {
                return i;
            }
        }
        return -1;
    }

    private byte[] box(int cmd, byte[] b, int dataStart, int len)
    {
        received.add(400 + cmd);
        ByteBuffer d = ByteBuffer.allocate(8);
        if (cmd == 4 && len > 0 && supports24V) {
            output24V = (b[dataStart] & 0xFF) == 0xFF;
        }
        if (cmd == 1 || cmd == 4) {
            d.put((byte) level).putShort((short) version);
            if (version >= 200) {
                d.put((byte) (!supports24V && cmd == 4 ? 0x80 : output24V ? 0xFF : 0x00));
            }
        }
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        r.write(0xFF);
        r.write(0xFF);
        r.write('N');
        r.write('I');
        r.write('Y');
        r.write('A');
        r.write(d.position() + 3);
        r.write(cmd);
        r.write(d.position());
        int chk = cmd ^ d.position();
        for (int i = 0; i < d.position(); i++) {
            r.write(d.get(i));
            chk ^= d.get(i);
        }
        r.write(chk);
        return r.toByteArray();
    }

    private byte[] hart(byte[] b, int p)
    {
        boolean longAddress = (b[p] & 0x80) != 0;
        int addressLength = longAddress ? 5 : 1;
        int cmd = b[p + 1 + addressLength] & 0xFF;
        int len = b[p + 2 + addressLength] & 0xFF;
        ByteBuffer req = ByteBuffer.wrap(b, p + 3 + addressLength, len).slice();
        if (silent) {
            return new byte[0];
        }
        if (!longAddress && (cmd != 0 || (b[p + 1] & 0x3F) != pollAddress)) {
            return new byte[0];
        }
        received.add(cmd);
        ByteBuffer d = ByteBuffer.allocate(64);
        // A write-protected device refuses writes with response code 7.
        int rc = responseCode != 0 || writeProtect == 0 || !(cmd == 17 || cmd == 18 || cmd == 19 || cmd == 34
                || cmd == 35 || cmd == 44 || cmd == 47) ? responseCode : 7;
        if (rc == 0 && (cmd == 45 || cmd == 46) && fixedCurrent == 0) {
            rc = 9; // a trim needs the loop current fixed first
        }
        if (rc == 0) {
            execute(cmd, req, len, d);
        }
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        for (int i = 0; i < 5; i++) {
            r.write(0xFF);
        }
        int start = r.size();
        r.write(longAddress ? 0x86 : 0x06);
        if (longAddress) {
            r.write(b, p + 1, 5);
        } else {
            r.write((b[p + 1] & 0x80) | pollAddress);
        }
        r.write(cmd);
        r.write(d.position() + 2);
        r.write(rc);
        r.write(0);
        r.write(d.array(), 0, d.position());
        byte[] frame = r.toByteArray();
        int chk = 0;
        for (int i = start; i < frame.length; i++) {
            chk ^= frame[i];
        }
        r.write(chk);
        return r.toByteArray();
    }

    private float loopCurrent()
    {
        return fixedCurrent != 0 ? fixedCurrent : 4f + 16f * percent() / 100f;
    }

    private float percent()
    {
        return (pv - lowerRange) * 100f / (upperRange - lowerRange);
    }

    private void execute(int cmd, ByteBuffer q, int len, ByteBuffer d)
    {
        switch (cmd) {
        case 0:
            d.put((byte) 0xFE).put((byte) manufacturerId).put((byte) deviceType).put((byte) 5).put((byte) 5)
                    .put((byte) 1).put((byte) 1).put((byte) 8).put((byte) flags).put(deviceId);
            break;
        case 1:
            d.put((byte) pvUnit).putFloat(pv);
            break;
        case 2:
            d.putFloat(loopCurrent()).putFloat(percent());
            break;
        case 3:
            d.putFloat(loopCurrent()).put((byte) pvUnit).putFloat(pv).put((byte) svUnit).putFloat(sv)
                    .put((byte) tvUnit).putFloat(tv).put((byte) qvUnit).putFloat(qv);
            break;
        case 17:
            message = unpack(q, 24);
        case 12:
            d.put(pack(message, 32));
            break;
        case 18:
            tag = unpack(q, 6);
            descriptor = unpack(q, 12);
            day = q.get() & 0xFF;
            month = q.get() & 0xFF;
            year = 1900 + (q.get() & 0xFF);
        case 13:
            d.put(pack(tag, 8)).put(pack(descriptor, 16)).put((byte) day).put((byte) month).put((byte) (year - 1900));
            break;
        case 14:
            putInt24(d, sensorSerialNumber);
            d.put((byte) pvUnit).putFloat(upperSensorLimit).putFloat(lowerSensorLimit).putFloat(minimumSpan);
            break;
        case 34:
            damping = q.getFloat();
            d.putFloat(damping);
            break;
        case 35:
            rangeUnit = q.get() & 0xFF;
            upperRange = q.getFloat();
            lowerRange = q.getFloat();
            d.put((byte) rangeUnit).putFloat(upperRange).putFloat(lowerRange);
            break;
        case 36:
            upperRange = pv;
            break;
        case 37:
            lowerRange = pv;
            break;
        case 40:
            fixedCurrent = q.getFloat();
            d.putFloat(fixedCurrent);
            break;
        case 43:
            pv = 0;
            break;
        case 44:
            rangeUnit = q.get() & 0xFF;
            pvUnit = rangeUnit;
            d.put((byte) rangeUnit);
            break;
        case 45:
        case 46:
            lastTrim = q.getFloat();
            d.putFloat(lastTrim);
            break;
        case 47:
            transferFunction = q.get() & 0xFF;
            d.put((byte) transferFunction);
            break;
        case 15:
            d.put((byte) alarmSelection).put((byte) transferFunction).put((byte) rangeUnit).putFloat(upperRange)
                    .putFloat(lowerRange).putFloat(damping).put((byte) writeProtect).put((byte) privateLabel);
            break;
        case 19:
            finalAssemblyNumber = ((q.get() & 0xFF) << 16) | ((q.get() & 0xFF) << 8) | (q.get() & 0xFF);
        case 16:
            putInt24(d, finalAssemblyNumber);
            break;
        case 131:
            sensorType = q.get() & 0xFF;
            connectionType = q.get() & 0xFF;
        case 130:
            d.put((byte) sensorType).put((byte) connectionType);
            break;
        case 141:
            if (len == 16) {
                // 99998 of mfr 0x17 type 7: type, wiring, two spare bytes, three floats.
                sensorType = q.get() & 0xFF;
                connectionType = q.get() & 0xFF;
                q.getShort();
                for (int i = 0; i < 3; i++) {
                    sensorValues[i] = q.getFloat();
                }
            } else {
                q.get();
                sensorType = q.get() & 0xFF;
                connectionType = q.get() & 0xFF;
            }
        case 140:
            if (len == 0 || len == 16) {
                // 99999/99998 (mfr 0x17 type 7); 140/141 of the 248 carry one or three bytes.
                d.put((byte) sensorType).put((byte) connectionType).putShort((short) 0);
                for (float v : sensorValues) {
                    d.putFloat(v);
                }
            } else {
                d.put((byte) 0).put((byte) sensorType).put((byte) connectionType);
            }
            break;
        case 151:
            q.position(2);
            displayUnit = q.get() & 0xFF;
        case 150:
            d.put((byte) 0x16).put((byte) 0).put((byte) displayUnit);
            break;
        case 202:
            q.get(display);
        case 206:
            d.put(display);
            break;
        case 205:
            q.get(displayView);
        case 209:
            d.put(displayView);
            break;
        case 31: {
            // mfr 0x17 type 0x22: FD, sub-command, 3E; reads 03/04/05 and writes 00/01/02 of the same data.
            byte[] head = new byte[3];
            q.get(head);
            byte[] data = head[1] % 3 == 0 ? ext : head[1] % 3 == 1 ? extValues : extText;
            if (len > 3) {
                q.get(data);
            }
            d.put(head).put(data);
            break;
        }
        case 136:
            d.put(primarySensor);
            break;
        case 188:
            d.put(secondarySensor);
            break;
        case 100:
            alarmSelection = q.get() & 0xFF;
            d.put((byte) alarmSelection);
            break;
        case 191:
        case 193:
            // 99995 writes the sensor's category and position and those of the second sensor, 99994 the
            // sensor's wiring; both are echoed like the rest.
            if (cmd == 191) {
                primarySensor[0] = q.get(0);
                primarySensor[1] = (byte) SENSOR_CODES[q.get(0)][q.get(1)];
                secondarySensor[0] = q.get(2);
                secondarySensor[1] = q.get(3);
            } else {
                primarySensor[2] = q.get(0);
            }
        default:
            // Commands with no data (41 self test, 42 reset) and the rest: echo what was sent.
            byte[] echo = new byte[len];
            q.get(echo);
            d.put(echo);
            break;
        }
    }

    private static void putInt24(ByteBuffer d, int v)
    {
        d.put((byte) (v >> 16)).put((byte) (v >> 8)).put((byte) v);
    }

    /** HART packed ASCII: four 6-bit characters in three bytes. */
    static byte[] pack(String s, int chars)
    {
        byte[] out = new byte[chars * 3 / 4];
        for (int i = 0; i < chars; i++) {
            int c = (i < s.length() ? s.charAt(i) : ' ') & 0x3F;
            int bit = i * 6;
            for (int k = 0; k < 6; k++) {
                if ((c & (0x20 >> k)) != 0) {
                    out[(bit + k) / 8] |= 0x80 >> ((bit + k) % 8);
                }
            }
        }
        return out;
    }

    static String unpack(ByteBuffer q, int bytes)
    {
        StringBuilder s = new StringBuilder();
        byte[] b = new byte[bytes];
        q.get(b);
        for (int i = 0; i < bytes * 8 / 6; i++) {
            int c = 0;
            for (int k = 0; k < 6; k++) {
                int bit = i * 6 + k;
                c = (c << 1) | ((b[bit / 8] >> (7 - bit % 8)) & 1);
            }
            s.append((char) (c < 0x20 ? c + 0x40 : c));
        }
        return s.toString().trim();
    }
}
