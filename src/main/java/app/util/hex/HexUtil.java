package app.util.hex;

import java.util.Locale;

public class HexUtil {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /** Formats the first {@code count} bytes as upper-case hex pairs separated by spaces. */
    public static String toHexString(byte[] buf,int count) {
        StringBuilder sb = new StringBuilder();
        for (int byteIndex = 0; byteIndex < count; byteIndex++) {
            // Masking with 0xff stops sign extension, so a byte such as -1 (0xFF) gives high index
            // 15, never a negative one.
            sb.append(HEX_DIGITS[(buf[byteIndex] & 0xff) >> 4]);
            sb.append(HEX_DIGITS[buf[byteIndex] & 0xf]);
            sb.append(' ');
        }
        // Trim drops the trailing space; a count of 0 gives an empty string.
        return sb.toString().trim().toUpperCase(Locale.US);
    }

}
