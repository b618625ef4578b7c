/*
 * Helpers for the device screens. They pack and unpack 6-bit packed text, supply Android input
 * filters for text fields, pick command codes from a frame's manufacturerId and deviceType, store
 * and load the last polling address, and describe a device's local display setting. packAscii and
 * unpackAscii undo each other on whole groups, four characters to three bytes. The two
 * polling-address methods share the static lastPollingAddress cache: loading sets it, and saving
 * compares against it to skip needless writes.
 */
package cn.ixbenix.instrument.hart.device;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

import common.util.shared.prefs.PreferencesEditor;
import cn.ixbenix.instrument.hart.HartOptions;
import cn.ixbenix.instrument.hart.StringIds;

import java.nio.ByteBuffer;

public class DeviceUtils {

    /**
     * Starts at 0 until a load or save sets it, so saving address 0 before any load writes
     * nothing.
     */
    static int lastPollingAddress; // last polling address read from the preferences

    /**
     * Reverses unpackAscii. Each character keeps only its low 6 bits, so '@'..'_' and ' '..'?'
     * fold back to 0..63. The input's byte length must not exceed charCount; charCount 16
     * yields 12 bytes.
     */
    public static byte[] packAscii(String input, int charCount) {

        // Pad input with spaces to the given length
        byte[] inputBytes = padToLength(input, charCount);

        // Integer division drops a partial group, so this length matches the number of groups the
        // loop writes.
        byte[] output = new byte[(charCount / 4) * 3];
        int outIndex = 0;

        // Only whole groups of four are read. With charCount 10, eight characters fill 6 bytes
        // and the last two are ignored.
        for (int i = 0; i < inputBytes.length - 3; i += 4) { // -3 causes incomplete word to be skipped
            // Join four 6-bit values into one 24-bit value
            int value = ((inputBytes[i    ] & 0x000000FF & 0x0000003F) << 18)
                + ((inputBytes[i + 1] & 0x000000FF & 0x0000003F) << 12)
                + ((inputBytes[i + 2] & 0x000000FF & 0x0000003F) << 6)
                + ((inputBytes[i + 3] & 0x000000FF & 0x0000003F));

            // Writing the int big-endian puts the 24-bit value in bytes 1 to 3, with byte 0 zero.
            // For "ABCD" the values are 1, 2, 3 and 4, giving 0x0420C4 and the bytes 04 20 C4.
            byte[] outputBuffer = ByteBuffer.allocate(4).putInt(value).array();

            // Copies bytes 1 to 3 and drops the zero top byte.
            for (int j = 1; j < 4; j++) {
                if(j > outputBuffer.length - 1) {
                    output[outIndex++] = 0;
                } else {
                    output[outIndex++] = outputBuffer[j];
                }
            }

        }

        return output;

    }

    /**
     * Takes three bytes per step and turns them into four characters through toPrintableChar. The
     * input length must be a multiple of three, because a short last group makes data[index + 1]
     * or data[index + 2] throw ArrayIndexOutOfBoundsException. An empty array gives "".
     */
    public static String unpackAscii(byte[] data) {

        StringBuffer outputBuffer = new StringBuffer();
        int index = 0;

        // Split every three bytes into four 6-bit characters
        for(int i = 0; i < data.length; i += 3) {

            // For the bytes 04 20 C4 the four values are 1, 2, 3 and 4, which toPrintableChar
            // turns into "ABCD", reversing the packAscii example.
            int firstChar = toPrintableChar((data[index] & 0x000000FF & 0x000000FF) >> 2);
            int secondChar = toPrintableChar(((data[index] & 0x000000FF & 0x00000003) << 4)
                    + ((data[index + 1] & 0x000000FF & 0x000000F0) >> 4));
            int thirdChar = toPrintableChar(((data[index + 1] & 0x000000FF & 0x0000000F) << 2)
                    + ((data[index + 2] & 0x000000FF & 0x000000C0) >> 6));
            int fourthChar = toPrintableChar((data[index + 2] & 0x000000FF & 0x0000003F));

            outputBuffer.append((char) firstChar);
            outputBuffer.append((char) secondChar);
            outputBuffer.append((char) thirdChar);
            outputBuffer.append((char) fourthChar);

            // index grows in step with i, so the two are always equal.
            index += 3;

        }

        return outputBuffer.toString();
    }

    /**
     * Any code of 0 or less returns "..." without a table lookup, so both the unset -1 and 0 show
     * as "...".
     */
    public static String formatVariable(int code, String deviceType) {

        if(code > 0) {
            return UnitTable.getUnitName(code, deviceType);
        }
        return "...";

    }

    /**
     * Rejects the whole inserted chunk if any character lies outside 32 to 126, so pasting "ab\tc"
     * inserts nothing. Returning null keeps the input as typed, following the InputFilter
     * contract.
     */
    public static InputFilter printableAsciiFilter() {

        return new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                
                for(int i = start; i < end; i++) {
                    char value = source.charAt(i);
                    if(value < 32 || value > 126) {
                        return "";
                    }
                }
                
                return null;
                
            }
            
        };

    }

    /**
     * Uses the same all-or-nothing rule but accepts only 0-9, A-Z and a-z, so "A1 b" is rejected
     * because of the space.
     */
    public static InputFilter alphanumericFilter() {
        
        return new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                
                for(int i = start; i < end; i++) {
                    char value = source.charAt(i);
                    if((value < 48 || value > 57) &&    // not a decimal digit
                        (value < 65 || value > 90) &&   // not a capital letter
                        (value < 97 || value > 122)) {  // not a lowercase letter
                        return "";
                    }
                }
                
                return null;

            }
            
        };

    }

    /**
     * Maps the frame's manufacturerId/deviceType pair to a code, returning -1 when no pair
     * matches.
     */
    public static int displayReadCommand(HartFrameProcessor hartFrame) {

        if(hartFrame.manufacturerId == 42/*0x2a*/ &&
                (hartFrame.deviceType == 10/*0x0a*/ || hartFrame.deviceType == 11/*0x0b*/ || hartFrame.deviceType == 12/* 0x0c*/)) {
            return 150;
        }

        if(hartFrame.manufacturerId == 23/*0x17*/) {
            if(hartFrame.deviceType == 33/*0x21*/) {
                // For deviceType 33 the result depends on extendedStatus: 4 or more gives 64768,
                // and anything below gives 206.
                return (hartFrame.hartData.extendedStatus >= 4) ? 64768 : 206;
            }
            if (hartFrame.deviceType == 32/*0x20*/) {
                return 206;
            }
            if (hartFrame.deviceType == 34/*0x22*/) {
                return 99993;
            }
        }

        return -1;


    }

    /**
     * Uses the same pairs as displayReadCommand, except that deviceType 34 has no entry here and
     * yields -1.
     */
    public static int displayWriteCommand(HartFrameProcessor hartFrame) {

        if(hartFrame.manufacturerId == 42 &&
                (hartFrame.deviceType == 10 || hartFrame.deviceType == 11 || hartFrame.deviceType == 12)) {
            return 151;
        }

        if(hartFrame.manufacturerId == 23) {
            if(hartFrame.deviceType == 33) {
                return (hartFrame.hartData.extendedStatus >= 4) ? 64769 : 202;
            }
            if (hartFrame.deviceType == 32) {
                return 202;
            }
        }

        return -1;


    }

    /**
     * For manufacturer 38 this checks the type text that DeviceInfo.setIdentity stored, not the
     * frame's numeric deviceType. A model containing "248" gives 140, and any other model gives
     * 130. Both deviceType and deviceModel must be non-null here. For manufacturer 23 only
     * deviceType 7 and 34 give a code.
     */
    public static int sensorTypeReadCommand(HartFrameProcessor hartFrame) {

        if(hartFrame.manufacturerId == 38/*0x26*/) {
            if(hartFrame.getHartData().deviceType.equalsIgnoreCase(MeasureType.TEMP.toString())) {
                return (hartFrame.getHartData().deviceModel.contains("248")) ? 140 : 130;
            }
        }

        if(hartFrame.manufacturerId == 23/*0x17*/) {
            if(hartFrame.deviceType == 7) {
                return 99999;
            }
            if (hartFrame.deviceType == 34) {
                return 99997;
            }
        }

        return -1;

    }

    /**
     * Matches sensorTypeReadCommand for manufacturer 38 only, with each code one higher (141 or
     * 131). Manufacturer 23 has no write code here and gets -1.
     */
    public static int sensorTypeWriteCommand(HartFrameProcessor hartFrame) {

        if(hartFrame.manufacturerId == 38) {
            if(hartFrame.getHartData().deviceType.equalsIgnoreCase(MeasureType.TEMP.toString())) {
                return (hartFrame.getHartData().deviceModel.contains("248")) ? 141 : 131;
            }
        }

        return -1;


    }

    /**
     * Values 32..63 pass through unchanged, so every output character lies in 32..95 and
     * packAscii recovers the value with & 0x3F.
     */
    public static int toPrintableChar(int value) {
        // Value 1 gives 65 ('A'), and value 33 stays 33 ('!').
        return (value < 32) ? value + 64 : value; // maps 0..31 to '@'..'_'
    }

    public static boolean isManufacturer23(HartFrameProcessor hartFrame) {
        if(hartFrame.manufacturerId == 23/*0x17*/) {
            return true;
        }
        return false;
    }

    /**
     * Compares the number against three ids from StringIds; any other value counts as unsupported.
     */
    public static boolean isSupportedVersion(int version) {
        return (version == StringIds.version_current) || (version == StringIds.version_previous) || (version == StringIds.version_legacy);
    }

    /**
     * Writes only when the result differs from the cached value, which then follows the saved
     * value. A failed write is logged and dropped.
     */
    public static void saveLastPollingAddress(Activity mainActivity, HartFrameProcessor hartFrame) {
        if(hartFrame.getPollAddress() != lastPollingAddress) {
            try {
                new PreferencesEditor(mainActivity).putInt("HART",
                        "LAST_POLLING_ADDRESS",
                        hartFrame.getPollAddress()).commit();
                lastPollingAddress = hartFrame.getPollAddress();
                Log.i("LAST_POLLING_ADDRESS", "==== last polling address saved.");
            } catch (Throwable th) {
                Log.e("CSharedPreferences", th.getMessage());
            }
        }
    }

    /**
     * Returns the stored value when it is a polling address (0 to 63), else 0. A read error gives
     * 0 and leaves the cached value unchanged.
     */
    public static int loadLastPollingAddress(Activity mainActivity) {

        int addr = 0;
        try {
            addr = new PreferencesEditor(mainActivity).getInt("HART",
                    "LAST_POLLING_ADDRESS", 0);
            lastPollingAddress = addr;
        } catch (Throwable th) {
            addr = 0;
            Log.e("CSharedPreferences", th.getMessage());
        }
        // Only the result is limited. lastPollingAddress keeps the raw stored value, so a stored
        // 70 returns 0 while a later save of address 0 still writes, because 0 differs from 70.
        return addr <= 63 ? addr : 0;

    }

    /**
     * For manufacturer 23, joins the available parts with commas. displayViewId takes precedence
     * over displayPvSelection, then rangeIndex. Other manufacturers show only the variable's unit
     * name, and an empty result becomes "...".
     */
    public static String describeLocalDisplay(HartFrameProcessor hartFrame, boolean withCustomTag) {

        DeviceInfo hartData = hartFrame.getHartData();

        if(isManufacturer23(hartFrame)) {
            String description = "";
            // A full result looks like "<variable name>,<unit name>,<decimal format>,<tag>". A
            // displayMode that matches no code shows as "unKnown:<code>" through
            // variableNameByCode.
            if(hartData.displayViewId >= 0) {
                if(hartData.displayMode >= 0) {
                    description += variableNameByCode(hartData.displayMode);
                }
                if(description.length() > 0) {
                    description += ",";
                }
                // The unit part is always appended in this branch; when displayUnitCode is -1,
                // formatVariable supplies "...".
                description += formatVariable(hartData.displayUnitCode, hartData.deviceType);

                if(hartData.displayDecimals >= 0 && hartData.displayDecimals < HartOptions.decimalFormats.length) {
                    if(description.length() > 0) {
                        description += ",";
                    }
                    description += HartOptions.decimalFormats[hartData.displayDecimals];
                }

                // withCustomTag decides whether the tag is added, and an empty tag adds nothing.
                if(withCustomTag && hartData.displayCustomTag.length() > 0) {
                    if(description.length() > 0) {
                        description += ",";
                    }
                    description += hartData.displayCustomTag;
                }

            } else if(hartData.displayPvSelection >= 0) {
                // An index past the end of the name table gives the fixed text "Unkown" instead of
                // throwing.
                if(hartData.displayPvSelection < HartOptions.outputVariableNames.length) {
                    description += HartOptions.outputVariableNames[hartData.displayPvSelection];
                } else {
                    description += "Unkown";
                }
                if(description.length() > 0) {
                    description += ",";
                }
                // A displayUnitCode of 0 passes this check, and formatVariable turns it into
                // "...".
                if(hartData.displayUnitCode > -1) {
                    description += formatVariable(hartData.displayUnitCode,
                            hartData.deviceType);
                }
            } else if(hartData.rangeIndex >= 0) {
                // rangeIndex is used as an array index with no upper bound check, so it must be
                // below barGraphModes.length.
                description = HartOptions.barGraphModes[hartData.rangeIndex];
                if(hartData.rangeSubCode >= 0) {
                    // Appends the name from the first unitCodes row whose second column equals
                    // rangeSubCode as text; if no row matches, only the mode name is returned.
                    for(String[] str : HartOptions.unitCodes) {
                        if(str[1].equals(String.valueOf(hartData.rangeSubCode))) {
                            description += "," + str[0];
                            break;
                        }
                    }
                }
            }

            return description.length() == 0 ? "..." : description;

        } else {

            // formatVariable returns "..." itself for codes of 0 or less, so this check only
            // changes an empty unit name from the table.
            String data = formatVariable(hartData.displayUnitCode, hartData.deviceType);
            return data.length() == 0 ? "..." : data;

        }

    }

    /**
     * Scans the code table in order and parses each code string as an int, so every entry must be
     * numeric. The first match wins, and no match gives "unKnown:" plus the code, for example
     * "unKnown:-1".
     */
    public static String variableNameByCode(int variableCode) {
        for(int i = 0; i < HartOptions.outputVariableCodes.length; i++) {
            if(variableCode == Integer.parseInt(HartOptions.outputVariableCodes[i][1])) {
                return HartOptions.outputVariableCodes[i][0];
            }
        }
        return "unKnown:" + variableCode;
    }

    public static byte[] padToLength(String s, int size) {

        // getBytes uses the platform default charset (UTF-8 on Android), so a non-ASCII character
        // takes several bytes of the size.
        byte[] b = s.getBytes();
        byte[] result = new byte[size];
        int i;
        for(i = 0; i < b.length; i++) {
            result[i] = b[i];
        }
        // "AB" with size 4 gives the bytes 'A', 'B', ' ', ' '.
        for(; i < size; i++) {
            result[i] = (byte) (' '); // pad field with spaces
        }
        return result;

    }

}
