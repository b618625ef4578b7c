package cn.ixbenix.instrument.hart.device;

import android.os.SystemClock;
import android.util.Log;

import cn.ixbenix.instrument.bluetoothcommon.StringRes;
import cn.ixbenix.instrument.hart.HartApplication;
import cn.ixbenix.instrument.hart.StringIds;
import common.bluetooth.core.channel.DataChannel;
import app.util.hex.HexUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * HART frame builder and parser.
 * Also builds and parses the frames of the NIYA box protocol.
 */
public class HartFrameProcessor {
    /**
     * Length of rxBuffer, txBuffer and the default request body; resetReceiveState and
     * clearTxBuffer zero exactly this many entries, so none of those arrays may be shorter.
     */
    static int BUFFER_SIZE = 80;
    /**
     * Frame type added to the address flag in buildFrame; requests carry type 2, while
     * receiveHartByte accepts only replies whose low three delimiter bits are 6.
     */
    static byte FRAME_TYPE = 2;
    /**
     * Defaults to 0; used for command 0 and for the NIYA requests, whose frame builder never reads
     * the flag.
     */
    static byte FLAG_SHORT_ADDRESS;
    /**
     * 0x80 as a signed byte; buildFrame compares the request's flag with this value to choose
     * between the five-byte long address and the one-byte short one.
     */
    static byte FLAG_LONG_ADDRESS = -128;
    /**
     * 0x80, the master bit OR-ed into the first address byte; the secondary master address below
     * defaults to 0, so with it that bit is clear.
     */
    static byte PRIMARY_MASTER_ADDRESS = -128;
    static byte SECONDARY_MASTER_ADDRESS;
    /**
     * Next free index in rxBuffer; because it is a byte, the receivers compare it with
     * buffer.length before storing.
     */
    static byte rxIndex;
    /**
     * Set to 1 by the receivers when a whole frame, or one that filled rxBuffer, has been
     * collected; decodeHartFrame and decodeNiyaFrame decode nothing until then.
     */
    static byte frameReady;
    /**
     * Length returned by the last buildFrame or buildNiyaFrame call, which is how many txBuffer
     * bytes were sent.
     */
    static byte lastFrameLength;
    /**
     * Computed once the byte count has arrived: the index of the checksum byte in HART frames, or
     * the number of bytes to store in NIYA frames; 0 means not yet known.
     */
    static byte frameAmount;
    /**
     * 0 while hunting for preamble and delimiter (or the NIYA header), 1 while storing frame
     * bytes.
     */
    static byte rxState;
    /**
     * 0 idle, so the next HART transmit sends command 0; 2 after command 0 was built, so the next
     * good reply is read as its answer; 1 while requests may go out directly.
     */
    static byte sessionState;
    /**
     * Set to 1 inside decodeHartFrame when a reply passed all checks and is to be decoded; cleared
     * again before that method returns.
     */
    static byte frameOk;
    /**
     * Count of consecutive 0xFF preamble bytes; at least two are required before a delimiter or
     * the "NIYA" header letters are accepted.
     */
    static byte syncCount;
    /**
     * 1 when no reply is pending and a new request may be sent; the transmit methods and sendPoll
     * clear it, and accepted frames, waitForCommand and endSession set it.
     */
    static byte readyFlag;
    /**
     * Command id of the request in flight, compared with the received command byte by
     * checkCommand.
     */
    static int expectedCommand;
    static int waitCount;
    static double[] pressureUnitFactors = {1.0, 4.014629309, 0.2952997144, 0.095586412, 101.9716212, 7.500637554,
            0.14503768079, 0.01, 10.0, 10.19716213, 0.01019716213, 1000.0, 1.0, 7.500637554, 0.00986923266};
    static String LOG_TAG = "HART";

    /**
     * State machine constants for NIYA frame parsing.
     */
    static int STATE_INIT = 0;
    /**
     * Values of commandState for the NIYA receiver: INIT waits for 'N', HEADER for 'I', SECOND for
     * 'Y', THIRD for 'A', and DATA marks that the header matched and payload bytes are being
     * stored.
     */
    static int STATE_HEADER = 1;
    static int STATE_SECOND = 2;
    static int STATE_THIRD = 3;
    static int STATE_DATA = 4;
    static int STATE_FINAL = 5;

    /**
     * Device type from byte 8 of the command 0 reply; written after the manufacturer byte in every
     * long-address request and compared with byte 2 of each long reply.
     */
    public byte deviceType;
    /**
     * Low three bits of the accepted reply delimiter, which can only be 6; reset to 0 by
     * resetReceiveState.
     */
    int receivedFrameType;
    /**
     * Manufacturer id from byte 7 of the command 0 reply; only its low six bits are used, in the
     * first long-address byte and in checkAddress.
     */
    public byte manufacturerId;
    /**
     * Transport for sendFrame; while it is null every send returns msgNotConnected without writing
     * anything.
     */
    protected DataChannel dataChannel = null;
    /**
     * Number of 0xFF bytes buildFrame writes after "HART" and before the delimiter.
     */
    int preambleLength = 5;
    /**
     * Short address used by command 0 and checked on short replies; only its low six bits reach
     * the frame, so 0 to 63 are the distinct values.
     */
    int pollAddress = 0;
    /**
     * Copy kept by savePollAddress and put back by restorePollAddress.
     */
    int savedPollAddress = 0;
    /**
     * When 1, buildFrame sets bit 6 (0x40) of the first address byte in addition to the master
     * bit.
     */
    int burstFlag = 0;
    /**
     * Either PRIMARY_MASTER_ADDRESS or SECONDARY_MASTER_ADDRESS; setMasterType switches it and
     * checkAddress compares replies with it.
     */
    byte masterAddress = PRIMARY_MASTER_ADDRESS;
    FrameBuffer headerBuffer = new FrameBuffer();
    /**
     * Running XOR of the received bytes from the delimiter onward; since a HART frame ends with
     * the XOR of all its earlier bytes, a complete intact frame leaves 0 here.
     */
    int checksum = 0;
    /**
     * Index in rxBuffer of the byte count: 3 for short replies, 7 for long ones, 0 for NIYA frames
     * where the count is the first stored byte.
     */
    int byteCountPosition = 0;
    /**
     * Index in rxBuffer of the command byte: 2 for short replies, 6 for long ones; receiveHartByte
     * returns no command while it is 1 or less.
     */
    int commandPosition = 0;
    /**
     * Staging area filled by one buildCommandN and read by buildFrame or buildNiyaFrame. Some
     * builders give it a fresh zeroed body and others reuse the current one, so in the latter
     * unused body bytes may still hold earlier data; only the first length bytes are sent.
     */
    FrameBuffer requestFrame = new FrameBuffer();

    /** 3-byte device identifier from the command 0 response */
    byte[] pidBytes = new byte[3];
    /**
     * Reply bytes stored from the delimiter on, preamble excluded: in a long reply index 0 is the
     * delimiter, 1 to 5 the address, 6 the command, 7 the byte count, 8 and 9 the status, and
     * command data starts at 10; a short reply has its count at 3 and data at 6.
     */
    byte[] rxBuffer;
    /**
     * Output of buildFrame and buildNiyaFrame; sendFrame copies its first lastFrameLength bytes.
     */
    byte[] txBuffer;
    byte[] extraBuffer;
    int[] tempBuffer;
    byte dataStatus;
    byte arrayLength;
    /**
     * Receives the raw data bytes of the last command 1, 2 or 3 reply as sign-extended ints:
     * entries 0 to 3 from commands 2 and 3, entries 4 to 7 from command 1.
     */
    int[] fieldBuffer;
    /**
     * -1 in HART mode, where receiveNiyaByte ignores every byte; 0 to 4 in NIYA mode, following
     * the STATE_ constants while the header is matched.
     */
    int commandState;

    /** Collected device data from parsed response frames */
    DeviceInfo hartData;

    /** Pending request parameters before command build */
    DeviceInfo requestData;
    /**
     * Box model, firmware version and 24 V output state as last reported in a NIYA reply.
     */
    PollState pollState;
    /**
     * Output state that buildNiyaCommand4 asks for, kept apart from pollState, which holds what
     * the box reported.
     */
    PollState requestedPollState;

    /** Debug logging toggle */
    private boolean debugLogging;
    /**
     * Set when a command 0 reply has been decoded; cleared only by clearReceivedFlags.
     */
    private boolean frameReceived;
    /**
     * Set by the NIYA command 1 and 4 decoders; cleared only by clearReceivedFlags.
     */
    private boolean boxReady;

    /**
     * Allocates the per-instance buffers only; the static receive and session fields are not
     * touched, so a new instance continues with whatever state an earlier one left, while
     * commandState -1 starts it in HART mode.
     */
    public HartFrameProcessor() {
        rxBuffer = new byte[BUFFER_SIZE];
        txBuffer = new byte[BUFFER_SIZE];
        extraBuffer = new byte[30];
        tempBuffer = new int[30];
        dataStatus = 0;
        arrayLength = 28;
        fieldBuffer = new int[28];
        commandState = -1;
        hartData = new DeviceInfo();
        requestData = new DeviceInfo();
        pollState = new PollState();
        requestedPollState = new PollState();
        debugLogging = false;
        frameReceived = false;
        boxReady = false;
    }

    /** Extended command 31 frames carry 0xFD, a sub-command and 0x3E. */
    private void buildCommand99993() {
        // The reply to sub-command 3 is read by decodeCommand99993 starting at byte 13, three
        // bytes past the usual data start of 10.
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 31;
        fb.length = 3;
        byte[] body = fb.body;
        body[0] = -3;
        body[1] = 3;
        body[2] = 62;
    }

    /**
     * Same header as buildCommand99993 with sub-command 4; decodeCommand99989 reads the two floats
     * of its reply at bytes 13 and 17.
     */
    private void buildCommand99989() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 31;
        fb.length = 3;
        byte[] body = fb.body;
        body[0] = -3;
        body[1] = 4;
        body[2] = 62;
    }

    /**
     * Sub-command 5; decodeCommand99988 turns 30 reply bytes from index 13 into extText.
     */
    private void buildCommand99988() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 31;
        fb.length = 3;
        byte[] body = fb.body;
        body[0] = -3;
        body[1] = 5;
        body[2] = 62;
    }

    /**
     * Command byte -120 is 0x88, 136 on the wire, with no data; checkCommand accepts its reply
     * whatever command byte comes back, and decodeCommand99997 reads it.
     */
    private void buildCommand99997() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -120;
        fb.length = 0;
    }

    /**
     * -68 is command byte 0xBC (188), sent with no data; decodeCommand99996 reads the reply.
     */
    private void buildCommand99996() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -68;
        fb.length = 0;
    }

    /**
     * -116 is command byte 0x8C (140), here without a data byte, whereas buildCommand140 sends the
     * same command with one zero byte; replies to 99998 and 99999 both go through
     * decodeCommand99998.
     */
    private void buildCommand99999() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -116;
        fb.length = 0;
    }

    /** Unset (-1) request values are taken from the last read data. */
    private void buildCommand99998() {
        // Command byte -115 is 0x8D (141), here with a 16-byte body: type code, sub-type code, two
        // zero bytes, then three big-endian floats; the fresh body keeps the unused tail at zero.
        FrameBuffer fb = requestFrame;
        byte[] body = new byte[BUFFER_SIZE];
        fb.body = body;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -115;
        fb.length = 16;
        DeviceInfo request = requestData;
        body[0] = (byte) request.typeCode;
        body[1] = (byte) request.subTypeCode;
        body[2] = 0;
        body[3] = 0;
        // The substitution is written back into requestData, so a later build sends the copied
        // value rather than -1.
        if (request.sensorRangeLow == -1.0F) {
            request.sensorRangeLow = hartData.sensorRangeLow;
        }
        // Each pass shifts the float bits by 24, 16, 8 and 0, writing big-endian: 1.0f, bits
        // 0x3F800000, becomes 3F 80 00 00 at indexes 4 to 7.
        for (int i = 4; i < 8; i++) {
            requestFrame.body[i] = (byte) (Float.floatToIntBits(requestData.sensorRangeLow) >> 24 - (i - 4) * 8);
        }
        if (request.sensorRangeHigh == -1.0F) {
            request.sensorRangeHigh = hartData.sensorRangeHigh;
        }
        int i = 8;
        int j;
        // Fills indexes 8 to 11 with the high value and leaves j at 12, where the span bytes
        // start.
        while (true) {
            j = 12;
            if (i >= 12) {
                break;
            }
            requestFrame.body[i] = (byte) (Float.floatToIntBits(requestData.sensorRangeHigh) >> 24 - (i - 8) * 8);
            i++;
        }
        if (request.sensorSpan == -1.0F) {
            request.sensorSpan = hartData.sensorSpan;
        }
        // Indexes 12 to 15 hold the span, matching the frame length of 16.
        for (; j < 16; j++) {
            requestFrame.body[j] = (byte) (Float.floatToIntBits(requestData.sensorSpan) >> 24 - (j - 12) * 8);
        }
    }

    /**
     * Sub-command 0 writes the fields in the order decodeCommand99993 reads them from byte 13:
     * single bytes at 3 and 4, a big-endian short at 5 and 6, a flag at 7 and the decimals at 8
     * and 9.
     */
    private void buildCommand99992() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 31;
        fb.length = 10;
        byte[] body = fb.body;
        body[0] = -3;
        body[1] = 0;
        body[2] = 62;
        DeviceInfo request = requestData;
        body[3] = (byte) request.rangeIndex;
        body[4] = (byte) request.extVariable;
        // The short is written high byte first, so 300 becomes 01 2C.
        System.arraycopy(ByteBuffer.allocate(2).putShort((short) requestData.rangeSubCode).array(), 0,
                requestFrame.body, 5, 2);
        requestFrame.body[7] = (byte) requestData.extFlag;
        // The decimals come from the last read values in hartData, not from requestData, and a
        // value of 0 or less is sent as 2.
        int decimals = hartData.extDecimals;
        System.arraycopy(ByteBuffer.allocate(2).putShort((short) (decimals <= 0 ? 2 : decimals)).array(), 0,
                requestFrame.body, 8, 2);
    }

    /**
     * Sub-command 1 with two big-endian floats at indexes 3 to 6 and 7 to 10, both taken from
     * hartData; the reply has the layout decodeCommand99989 reads.
     */
    private void buildCommand99991() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 31;
        fb.length = 11;
        byte[] body = fb.body;
        int j = 0;
        body[0] = -3;
        body[1] = 1;
        body[2] = 62;
        byte[] value1Bytes = ByteBuffer.allocate(4).putFloat(hartData.extFloatValue1).array();
        for (int i = 0; i < value1Bytes.length; i++) {
            requestFrame.body[i + 3] = value1Bytes[i];
        }
        byte[] value2Bytes = ByteBuffer.allocate(4).putFloat(hartData.extFloatValue2).array();
        for (; j < value2Bytes.length; j++) {
            requestFrame.body[j + 7] = value2Bytes[j];
        }
    }

    /**
     * Sub-command 2 followed by extText in the platform's default charset; the length of 33 sends
     * 30 text bytes, shorter text leaves zeros from the fresh body, and text of more than 77 bytes
     * does not fit the 80-byte body, so arraycopy throws.
     */
    private void buildCommand99990() {
        FrameBuffer fb = requestFrame;
        byte[] body = new byte[BUFFER_SIZE];
        fb.body = body;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 31;
        fb.length = 33;
        body[0] = -3;
        body[1] = 2;
        body[2] = 62;
        byte[] bytes = hartData.extText.getBytes();
        System.arraycopy(bytes, 0, requestFrame.body, 3, bytes.length);
    }

    /**
     * -39 is command byte 0xD9 (217), no data; decodeCommand217 reads a code byte and a float.
     */
    private void buildCommand217() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -39;
        fb.length = 0;
    }

    /**
     * Command byte 0xC1 (193) with one byte, the requested sub-type code; decodeCommand99994
     * stores the sub-type from reply byte 10.
     */
    private void buildCommand99994() {
        FrameBuffer fb = requestFrame;
        byte[] body = fb.body = new byte[BUFFER_SIZE];
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -63;
        fb.length = 1;
        body[0] = (byte) requestData.subTypeCode;
    }

    /**
     * -38 is 0xDA (218), no data; decodeCommand218 reads a code and an 8-byte double.
     */
    private void buildCommand218() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -38;
        fb.length = 0;
    }

    /**
     * Command byte 0xBF (191) with four single-byte codes in a fresh body, in the order
     * decodeCommand99995 reads them back.
     */
    private void buildCommand99995() {
        FrameBuffer fb = requestFrame;
        byte[] body = new byte[BUFFER_SIZE];
        fb.body = body;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -65;
        fb.length = 4;
        DeviceInfo request = requestData;
        body[0] = (byte) request.pvSubCode;
        body[1] = (byte) request.classCode;
        body[2] = (byte) request.secondaryCategory;
        body[3] = (byte) request.secondaryIndex;
    }

    /**
     * -37 is 0xDB (219), no data; the reply is a code and two floats.
     */
    private void buildCommand219() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -37;
        fb.length = 0;
    }

    /**
     * 0xDC (220) sends requestData.cmd219Code as its only byte; decodeCommand220 stores reply byte
     * 10 in the same field of hartData.
     */
    private void buildCommand220() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -36;
        fb.length = 1;
        fb.body[0] = (byte) requestData.cmd219Code;
    }

    /**
     * -35 is 0xDD (221), no data; the reply carries an 11-character number.
     */
    private void buildCommand221() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -35;
        fb.length = 0;
    }

    /**
     * Type and sub-type codes at 10 and 11, then three big-endian floats at 14, 18 and 22 in the
     * order buildCommand99998 writes them; bytes 12 and 13 are skipped, and replies to both 99998
     * and 99999 use this layout.
     */
    private void decodeCommand99998() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.typeCode = bs[10];
        data.subTypeCode = bs[11];
        ByteOrder order = ByteOrder.BIG_ENDIAN;
        data.sensorRangeLow = ByteBuffer.wrap(bs, 14, 4).order(order).getFloat();
        hartData.sensorRangeHigh = ByteBuffer.wrap(rxBuffer, 18, 4).order(order).getFloat();
        hartData.sensorSpan = ByteBuffer.wrap(rxBuffer, 22, 4).order(order).getFloat();
        dataStatus = 1;
    }

    /** Writes the value as 11 ASCII characters, right-aligned and padded with '0'. */
    private void buildCommand222() {
        // -34 is command byte 0xDE (222); the fresh body keeps bytes past index 10 at zero.
        FrameBuffer fb = requestFrame;
        fb.body = new byte[BUFFER_SIZE];
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -34;
        fb.length = 11;
        byte[] padded = new byte[11];
        byte[] bytes = String.format(Locale.US, "%.7f", requestData.cmd221Value).getBytes();
        // Example: 1.5 formats as "1.5000000", nine characters, so padding is 2 and "001.5000000"
        // is sent; text longer than 11 gives a negative padding and only its last 11 characters
        // are kept.
        int padding = 11 - bytes.length;
        for (int i = 10; i >= 0; i--) {
            int src = i - padding;
            if (src >= 0) {
                padded[i] = bytes[src];
            } else {
                padded[i] = 48;
            }
        }
        System.arraycopy(padded, 0, requestFrame.body, 0, 11);
    }

    /**
     * The alarm selection code is the first data byte, stored as a signed value.
     */
    private void decodeCommand100() {
        hartData.alarmSelectionCode = rxBuffer[10];
        dataStatus = 1;
    }

    /**
     * 0xDF (223) with no data; its 10-character reply is parsed by decodeCommand223.
     */
    private void buildCommand223() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -33;
        fb.length = 0;
    }

    /**
     * Code at byte 10 as 0 to 255, then a big-endian float at 11 to 14.
     */
    private void decodeCommand217() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.cmd217Code = bs[10] & 0xff;
        data.cmd217Value = ByteBuffer.wrap(bs, 11, 4).order(ByteOrder.BIG_ENDIAN).getFloat();
        dataStatus = 1;
    }

    /**
     * 0xE0 (224) with cmd223Value in "%.8f" form and no padding: 0.5 gives "0.50000000", exactly
     * the 10 bytes sent; longer text is cut to its first 10 bytes, shorter text leaves zeros from
     * the fresh body.
     */
    private void buildCommand224() {
        FrameBuffer fb = requestFrame;
        fb.body = new byte[BUFFER_SIZE];
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -32;
        fb.length = 10;
        byte[] bytes = String.format(Locale.US, "%.8f", requestData.cmd223Value).getBytes();
        System.arraycopy(bytes, 0, requestFrame.body, 0, bytes.length);
    }

    /**
     * Code at 10, then an 8-byte big-endian double at 11 to 18.
     */
    private void decodeCommand218() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.cmd218Code = bs[10] & 0xff;
        data.cmd218Value = ByteBuffer.wrap(bs, 11, 8).order(ByteOrder.BIG_ENDIAN).getDouble();
        dataStatus = 1;
    }

    /**
     * 0xE1 (225), no data; the 8-character reply goes to decodeCommand225.
     */
    private void buildCommand225() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -31;
        fb.length = 0;
    }

    /**
     * Code at 10 and two big-endian floats at 11 and 15.
     */
    private void decodeCommand219() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.cmd219Code = bs[10] & 0xff;
        ByteOrder order = ByteOrder.BIG_ENDIAN;
        data.cmd219Value1 = ByteBuffer.wrap(bs, 11, 4).order(order).getFloat();
        data.cmd219Value2 = ByteBuffer.wrap(rxBuffer, 15, 4).order(order).getFloat();
        dataStatus = 1;
    }

    /**
     * 0xE2 (226) with cmd225Value as "%.6f" cut to 8 bytes: 1.5 gives "1.500000", which fits
     * exactly.
     */
    private void buildCommand226() {
        FrameBuffer fb = requestFrame;
        fb.body = new byte[BUFFER_SIZE];
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -30;
        fb.length = 8;
        byte[] bytes = String.format(Locale.US, "%.6f", requestData.cmd225Value).getBytes();
        System.arraycopy(bytes, 0, requestFrame.body, 0, bytes.length);
    }

    /**
     * Reply byte 10 is kept as a signed value, whereas decodeCommand219 masks the same field to 0
     * to 255.
     */
    private void decodeCommand220() {
        hartData.cmd219Code = rxBuffer[10];
        dataStatus = 1;
    }

    /**
     * 0xE3 (227), no data; decodeCommand227 reads three codes and a short.
     */
    private void buildCommand227() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -29;
        fb.length = 0;
    }

    /**
     * Builds the number from the 11 ASCII bytes at 10 to 20, the width buildCommand222 sends; text
     * that does not parse is logged and the old cmd221Value kept, and dataStatus is set either
     * way.
     */
    private void decodeCommand221() {
        StringBuilder sb = new StringBuilder();
        for (int i = 10; i < 21; i++) {
            sb.append((char) rxBuffer[i]);
        }
        try {
            hartData.cmd221Value = Double.parseDouble(sb.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        dataStatus = 1;
    }

    /**
     * 0xE4 (228): cmd227Code1 at index 0 and cmd228Value big-endian at 1 to 4; next doubles as the
     * write index, one ahead of the shift counter i.
     */
    private void buildCommand228() {
        FrameBuffer fb = requestFrame;
        byte[] body = fb.body = new byte[BUFFER_SIZE];
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -28;
        fb.length = 5;
        DeviceInfo request = requestData;
        int i = 0;
        body[0] = (byte) request.cmd227Code1;
        int bits = Float.floatToIntBits(request.cmd228Value);
        int next;
        for (; i < 4; i = next) {
            next = i + 1;
            body[next] = (byte) (bits >> 24 - i * 8);
        }
    }

    /**
     * Same 11-character layout as decodeCommand221, but a malformed number throws
     * NumberFormatException out of decodeHartFrame, leaving frameReady already cleared and
     * readyFlag still 0.
     */
    private void decodeCommand222() {
        StringBuilder sb = new StringBuilder();
        for (int i = 10; i < 21; i++) {
            sb.append((char) rxBuffer[i]);
        }
        hartData.cmd221Value = Double.parseDouble(sb.toString());
        dataStatus = 1;
    }

    /**
     * 0xE5 (229): cmd227Code2, then cmd229Value big-endian at 1 to 4.
     */
    private void buildCommand229() {
        FrameBuffer fb = requestFrame;
        byte[] body = fb.body = new byte[BUFFER_SIZE];
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -27;
        fb.length = 5;
        DeviceInfo request = requestData;
        int i = 0;
        body[0] = (byte) request.cmd227Code2;
        int bits = Float.floatToIntBits(request.cmd229Value);
        int next;
        for (; i < 4; i = next) {
            next = i + 1;
            body[next] = (byte) (bits >> 24 - i * 8);
        }
    }

    /**
     * Parses the 10 ASCII bytes at 10 to 19; replies to both 223 and 224 use this layout, and a
     * malformed number throws.
     */
    private void decodeCommand223() {
        StringBuilder sb = new StringBuilder();
        for (int i = 10; i < 20; i++) {
            sb.append((char) rxBuffer[i]);
        }
        hartData.cmd223Value = Double.parseDouble(sb.toString());
        dataStatus = 1;
    }

    /**
     * 0xE6 (230): cmd227Code3, then cmd230Value big-endian at 1 to 4.
     */
    private void buildCommand230() {
        FrameBuffer fb = requestFrame;
        byte[] body = fb.body = new byte[BUFFER_SIZE];
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -26;
        fb.length = 5;
        DeviceInfo request = requestData;
        int i = 0;
        body[0] = (byte) request.cmd227Code3;
        int bits = Float.floatToIntBits(request.cmd230Value);
        int next;
        for (; i < 4; i = next) {
            next = i + 1;
            body[next] = (byte) (bits >> 24 - i * 8);
        }
    }

    /**
     * Reads the 8 ASCII bytes at 10 to 17 as a float; shared by 225 and 226, and a malformed
     * number throws.
     */
    private void decodeCommand225() {
        StringBuilder sb = new StringBuilder();
        for (int i = 10; i < 18; i++) {
            sb.append((char) rxBuffer[i]);
        }
        hartData.cmd225Value = Float.parseFloat(sb.toString());
        dataStatus = 1;
    }

    /**
     * 0xE7 (231) with one byte, cmd231Code; the body is reused, so only index 0 is overwritten.
     */
    private void buildCommand231() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -25;
        fb.length = 1;
        fb.body[0] = (byte) requestData.cmd231Code;
    }

    /**
     * Three single-byte codes at 10 to 12, then a signed big-endian short at 13 and 14.
     */
    private void decodeCommand227() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.cmd227Code1 = bs[10];
        data.cmd227Code2 = bs[11];
        data.cmd227Code3 = bs[12];
        data.cmd227Value = ByteBuffer.wrap(bs, 13, 2).order(ByteOrder.BIG_ENDIAN).getShort();
        dataStatus = 1;
    }

    /**
     * 0xE8 (232): the code, then the int cmd232Value big-endian at 1 to 4, so 258 is sent as 00 00
     * 01 02.
     */
    private void buildCommand232() {
        FrameBuffer fb = requestFrame;
        byte[] body = fb.body = new byte[BUFFER_SIZE];
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -24;
        fb.length = 5;
        int i = 0;
        body[0] = (byte) requestData.cmd231Code;
        int next;
        for (; i < 4; i = next) {
            next = i + 1;
            body[next] = (byte) (requestData.cmd232Value >> 24 - i * 8);
        }
    }

    /**
     * Reply to 228: first code at 10, float at 11 to 14.
     */
    private void decodeCommand228() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.cmd227Code1 = bs[10];
        data.cmd228Value = ByteBuffer.wrap(bs, 11, 4).order(ByteOrder.BIG_ENDIAN).getFloat();
        dataStatus = 1;
    }

    /**
     * 0xE9 (233) with one byte, cmd233Code.
     */
    private void buildCommand233() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -23;
        fb.length = 1;
        fb.body[0] = (byte) requestData.cmd233Code;
    }

    /**
     * Reply to 229: second code at 10, float at 11 to 14.
     */
    private void decodeCommand229() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.cmd227Code2 = bs[10];
        data.cmd229Value = ByteBuffer.wrap(bs, 11, 4).order(ByteOrder.BIG_ENDIAN).getFloat();
        dataStatus = 1;
    }

    /**
     * 0xEA (234): cmd233Code, then cmd234Value in "%.6f" form from index 1; the length of 9 sends
     * 8 characters, so 2.0 goes out as "2.000000".
     */
    private void buildCommand234() {
        FrameBuffer fb = requestFrame;
        byte[] body = fb.body = new byte[BUFFER_SIZE];
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -22;
        fb.length = 9;
        DeviceInfo request = requestData;
        body[0] = (byte) request.cmd233Code;
        byte[] bytes = String.format(Locale.US, "%.6f", request.cmd234Value).getBytes();
        System.arraycopy(bytes, 0, requestFrame.body, 1, bytes.length);
    }

    /**
     * Same field layout as decodeCommand99993, starting at byte 13.
     */
    private void decodeCommand99992() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.rangeIndex = bs[13];
        data.extVariable = bs[14];
        ByteOrder order = ByteOrder.BIG_ENDIAN;
        data.rangeSubCode = ByteBuffer.wrap(bs, 15, 2).order(order).getShort();
        data.extFlag = bs[17];
        data.extDecimals = ByteBuffer.wrap(bs, 18, 2).order(order).getShort();
        // displayUnitCode is set to -1 here, while decodeCommand99993 copies rangeSubCode into it.
        hartData.displayUnitCode = -1;
        dataStatus = 1;
    }

    /**
     * Reply to 230: third code at 10, float at 11 to 14.
     */
    private void decodeCommand230() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.cmd227Code3 = bs[10];
        data.cmd230Value = ByteBuffer.wrap(bs, 11, 4).order(ByteOrder.BIG_ENDIAN).getFloat();
        dataStatus = 1;
    }

    /**
     * 0xEB (235), no data; decodeCommand235 reads three codes and two ints.
     */
    private void buildCommand235() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -21;
        fb.length = 0;
    }

    /**
     * Two big-endian floats at 13 and 17; used for replies to 99989 and 99991.
     */
    private void decodeCommand99989() {
        DeviceInfo data = hartData;
        ByteOrder order = ByteOrder.BIG_ENDIAN;
        data.extFloatValue1 = ByteBuffer.wrap(rxBuffer, 13, 4).order(order).getFloat();
        hartData.extFloatValue2 = ByteBuffer.wrap(rxBuffer, 17, 4).order(order).getFloat();
        dataStatus = 1;
    }

    /**
     * Code at 10, then a signed big-endian int at 11 to 14; shared by 231 and 232.
     */
    private void decodeCommand231() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.cmd231Code = bs[10];
        data.cmd232Value = ByteBuffer.wrap(bs, 11, 4).order(ByteOrder.BIG_ENDIAN).getInt();
        dataStatus = 1;
    }

    /**
     * 0xEC (236), no data; decodeCommand236 reads two single bytes.
     */
    private void buildCommand236() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -20;
        fb.length = 0;
    }

    /**
     * Copies 30 bytes from index 13 into extText with the platform's default charset; trailing
     * zero bytes stay in the string as NUL characters, and 99988 and 99990 share this layout.
     */
    private void decodeCommand99988() {
        byte[] bytes = new byte[30];
        System.arraycopy(rxBuffer, 13, bytes, 0, 30);
        hartData.extText = new String(bytes);
        dataStatus = 1;
    }

    /**
     * Code at 10, then 8 ASCII bytes at 11 to 18 parsed as a float, the layout buildCommand234
     * sends; a malformed number throws.
     */
    private void decodeCommand233() {
        hartData.cmd233Code = rxBuffer[10];
        StringBuilder sb = new StringBuilder();
        for (int i = 11; i < 19; i++) {
            sb.append((char) rxBuffer[i]);
        }
        hartData.cmd234Value = Float.parseFloat(sb.toString());
        dataStatus = 1;
    }

    /**
     * 0xED (237) with the two single-byte values decodeCommand236 reads back.
     */
    private void buildCommand237() {
        FrameBuffer fb = requestFrame;
        byte[] body = new byte[BUFFER_SIZE];
        fb.body = body;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -19;
        fb.length = 2;
        DeviceInfo request = requestData;
        body[0] = (byte) request.cmd236Value1;
        body[1] = (byte) request.cmd236Value2;
    }

    /**
     * Fields start at 13: single bytes at 13 and 14, a short at 15 and 16, a flag at 17 and a
     * short at 18 and 19.
     */
    private void decodeCommand99993() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.rangeIndex = bs[13];
        data.extVariable = bs[14];
        ByteOrder order = ByteOrder.BIG_ENDIAN;
        data.rangeSubCode = ByteBuffer.wrap(bs, 15, 2).order(order).getShort();
        data.extFlag = bs[17];
        data.extDecimals = ByteBuffer.wrap(bs, 18, 2).order(order).getShort();
        data.displayUnitCode = data.rangeSubCode;
        dataStatus = 1;
    }

    /**
     * Three codes at 10 to 12, then signed big-endian ints at 13 and 17.
     */
    private void decodeCommand235() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.cmd235Code1 = bs[10];
        data.cmd235Code2 = bs[11];
        data.cmd235Code3 = bs[12];
        ByteOrder order = ByteOrder.BIG_ENDIAN;
        data.cmd235Value1 = ByteBuffer.wrap(bs, 13, 4).order(order).getInt();
        hartData.cmd235Value2 = ByteBuffer.wrap(rxBuffer, 17, 4).order(order).getInt();
        dataStatus = 1;
    }

    /** Writes the value as 10 ASCII characters, right-aligned and padded with '0'. */
    private void buildCommand238() {
        FrameBuffer fb = requestFrame;
        fb.body = new byte[BUFFER_SIZE];
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -18;
        fb.length = 10;
        byte[] padded = new byte[10];
        byte[] bytes = String.format(Locale.US, "%.5f", requestData.cmd238Value).getBytes();
        // -18 is 0xEE (238). Example: 12.5 gives "12.50000", eight characters, so two '0' bytes
        // lead and "0012.50000" is sent; longer text keeps its last 10 characters.
        int padding = 10 - bytes.length;
        for (int i = 9; i >= 0; i--) {
            int src = i - padding;
            if (src >= 0) {
                padded[i] = bytes[src];
            } else {
                padded[i] = 48;
            }
        }
        System.arraycopy(padded, 0, requestFrame.body, 0, 10);
    }

    /**
     * Stores reply byte 10 as the sub-type code.
     */
    private void decodeCommand99994() {
        hartData.subTypeCode = rxBuffer[10];
        dataStatus = 1;
    }

    /**
     * Two single bytes at 10 and 11, for replies to both 236 and 237.
     */
    private void decodeCommand236() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.cmd236Value1 = bs[10];
        data.cmd236Value2 = bs[11];
        Log.i("command236", hartData.cmd236Value1 + "=====" + hartData.cmd236Value2);
        dataStatus = 1;
    }

    /** Writes the value as 4 ASCII characters, padded with '0' when shorter. */
    private void buildCommand239() {
        FrameBuffer fb = requestFrame;
        fb.body = new byte[BUFFER_SIZE];
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -17;
        fb.length = 4;
        byte[] padded = new byte[4];
        byte[] bytes = String.format(Locale.US, "%.1f", requestData.cmd239Value).getBytes();
        // -17 is 0xEF (239). 5.0 gives "5.0", so one '0' is prefixed to make "05.0"; 25.0 gives
        // "25.0" and is copied as is; 100.0 gives "100.0", all five bytes are copied, but only the
        // first four, "100.", are sent.
        int padding = 4 - bytes.length;
        if (padding > 0) {
            for (int i = 3; i >= 0; i--) {
                int src = i - padding;
                if (src >= 0) {
                    padded[i] = bytes[src];
                } else {
                    padded[i] = 48;
                }
            }
            System.arraycopy(padded, 0, requestFrame.body, 0, 4);
        } else {
            System.arraycopy(bytes, 0, requestFrame.body, 0, bytes.length);
        }
    }

    /**
     * Four codes at 10 to 13; typeCode and displayUnitCode are set to -1 rather than read.
     */
    private void decodeCommand99995() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.pvSubCode = bs[10];
        data.classCode = bs[11];
        data.secondaryCategory = bs[12];
        data.secondaryIndex = bs[13];
        data.typeCode = -1;
        data.displayUnitCode = -1;
        dataStatus = 1;
    }

    /**
     * The 10 ASCII bytes at 10 to 19, the width buildCommand238 sends, parsed as a float; a
     * malformed number throws.
     */
    private void decodeCommand238() {
        StringBuilder sb = new StringBuilder();
        for (int i = 10; i < 20; i++) {
            sb.append((char) rxBuffer[i]);
        }
        hartData.cmd238Value = Float.parseFloat(sb.toString());
        dataStatus = 1;
    }

    /**
     * 0xF0 (240), no data; decodeCommand240 reads a big-endian int.
     */
    private void buildCommand240() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -16;
        fb.length = 0;
    }

    /**
     * Byte 10 is stored twice, as pvSubCode and typeCode, and together with byte 11 is mapped by
     * toSensorIndex into classCode, so bytes 1 and 18 give 8; byte 12 and two floats at 13 and 17
     * follow.
     */
    private void decodeCommand99997() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.pvSubCode = bs[10];
        data.classCode = toSensorIndex(bs[10], bs[11]);
        data.unitGroupCode = bs[12];
        ByteOrder order = ByteOrder.BIG_ENDIAN;
        data.primaryLowerValue = ByteBuffer.wrap(bs, 13, 4).order(order).getFloat();
        hartData.primaryUpperValue = ByteBuffer.wrap(rxBuffer, 17, 4).order(order).getFloat();
        hartData.typeCode = rxBuffer[10];
        dataStatus = 1;
    }

    /**
     * Replies to 239 carry nothing that is read; decodeHartFrame reaches this method even when
     * their status byte is nonzero.
     */
    private void decodeCommand239() {
        dataStatus = 1;
    }

    /**
     * 0xF1 (241) with cmd240Value as a big-endian int in a fresh four-byte body.
     */
    private void buildCommand241() {
        FrameBuffer fb = requestFrame;
        fb.body = new byte[BUFFER_SIZE];
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -15;
        fb.length = 4;
        for (int i = 0; i < 4; i++) {
            requestFrame.body[i] = (byte) (requestData.cmd240Value >> 24 - i * 8);
        }
    }

    /**
     * Three codes at 10 to 12 and two floats at 13 and 17.
     */
    private void decodeCommand99996() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.secondaryCategory = bs[10];
        data.secondaryIndex = bs[11];
        data.secondaryCode = bs[12];
        ByteOrder order = ByteOrder.BIG_ENDIAN;
        data.secondaryLowerValue = ByteBuffer.wrap(bs, 13, 4).order(order).getFloat();
        hartData.secondaryUpperValue = ByteBuffer.wrap(rxBuffer, 17, 4).order(order).getFloat();
        dataStatus = 1;
    }

    /**
     * Signed big-endian int at 10 to 13.
     */
    private void decodeCommand240() {
        hartData.cmd240Value = ByteBuffer.wrap(rxBuffer, 10, 4).order(ByteOrder.BIG_ENDIAN).getInt();
        dataStatus = 1;
    }

    /**
     * Reads nothing from the reply: once the reply passes the checks, the value just written is
     * copied from requestData into hartData.
     */
    private void decodeCommand241() {
        hartData.cmd240Value = requestData.cmd240Value;
        dataStatus = 1;
    }

    /** Maps a sensor category and its raw code to the index within that category, or -1. */
    private int toSensorIndex(byte category, byte code) {
        // Category 0 accepts codes 0 and 1; category 1 maps 2 to 9 onto 0 to 7 and 18 onto 8;
        // category 2 maps 10 to 14 onto 0 to 4, 19 onto 5 and 20 onto 6; category 3 maps 15 to 17
        // onto 0 to 2. For example category 2 with code 12 gives 2, and category 0 with code 5
        // falls through to -1.
        if (category == 0) {
            if (code == 0) {
                return 0;
            }
            if (code == 1) {
                return 1;
            }
        } else if (category == 1) {
            if (code == 18) {
                return 8;
            }
            switch (code) {
                case 2:
                    return 0;
                case 3:
                    return 1;
                case 4:
                    return 2;
                case 5:
                    return 3;
                case 6:
                    return 4;
                case 7:
                    return 5;
                case 8:
                    return 6;
                case 9:
                    return 7;
                default:
                    break;
            }
        } else if (category == 2) {
            if (code == 19) {
                return 5;
            }
            if (code == 20) {
                return 6;
            }
            switch (code) {
                case 10:
                    return 0;
                case 11:
                    return 1;
                case 12:
                    return 2;
                case 13:
                    return 3;
                case 14:
                    return 4;
                default:
                    break;
            }
        } else if (category == 3) {
            switch (code) {
                case 15:
                    return 0;
                case 16:
                    return 1;
                case 17:
                    return 2;
                default:
                    break;
            }
        }
        return -1;
    }

    /**
     * Command 100 with the alarm selection code as its one byte; decodeCommand100 reads it back
     * from byte 10.
     */
    private void buildCommand100() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 100;
        fb.length = 1;
        fb.body[0] = (byte) requestData.alarmSelectionCode;
    }

    /**
     * Command 36 replies carry no field this class stores; reaching here means checksum, address
     * and status all passed.
     */
    void decodeCommand36() {
        dataStatus = 1;
    }

    /**
     * -125 is 0x83 (131); type and sub-type codes are followed by a fixed 0xFB byte.
     */
    void buildCommand131() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -125;
        fb.length = 3;
        byte[] body = fb.body;
        DeviceInfo request = requestData;
        body[0] = (byte) request.typeCode;
        body[1] = (byte) request.subTypeCode;
        body[2] = -5;
    }

    /**
     * Command 46 sends measuredCurrent as a big-endian float, the same field buildCommand45 sends.
     */
    void buildCommand46() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 46;
        fb.length = 4;
        byte[] b = ByteBuffer.allocate(4).putFloat(requestData.measuredCurrent).array();
        int i = 0;
        int j = 0;
        while (i < b.length) {
            requestFrame.body[j] = b[i];
            i++;
            j++;
        }
    }

    /** Resets the session state and clears both buffers. */
    public boolean startSession() {
        // Puts session and receiver back to a HART start: sessionState 0 makes the next transmit a
        // command 0 poll, and commandState -1 switches the NIYA receiver off; readyFlag is left as
        // it was.
        sessionState = 0;
        commandState = -1;
        clearTxBuffer();
        resetReceiveState();
        return true;
    }

    /**
     * As with 36, nothing is read from the reply.
     */
    void decodeCommand37() {
        dataStatus = 1;
    }

    /**
     * Command 14, no data; decodeCommand14 reads serial number, limits and minimum span.
     */
    void buildCommand14() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 14;
        fb.length = 0;
    }

    /**
     * Command 47 with the transfer function code in a fresh body.
     */
    void buildCommand47() {
        FrameBuffer fb = requestFrame;
        byte[] body = fb.body = new byte[BUFFER_SIZE];
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 47;
        fb.length = 1;
        body[0] = (byte) requestData.transferFunctionCode;
    }

    /**
     * Fixed current as a big-endian float at 10 to 13.
     */
    void decodeCommand40() {
        hartData.fixedCurrentValue = ByteBuffer.wrap(rxBuffer, 10, 4).order(ByteOrder.BIG_ENDIAN).getFloat();
        Log.i(LOG_TAG, "Decode_Command_40:data.fixedCurrentValue is " + hartData.fixedCurrentValue);
        dataStatus = 1;
    }

    /**
     * 0x8C (140) with a single zero byte; decodeCommand140 skips byte 10 and reads the codes at 11
     * and 12.
     */
    void buildCommand140() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -116;
        fb.length = 1;
        fb.body[0] = 0;
    }

    /**
     * Command 50, no data; decodeCommand50 reads four variable codes.
     */
    void buildCommand50() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 50;
        fb.length = 0;
    }

    /**
     * Nothing is read from a command 41 reply.
     */
    void decodeCommand41() {
        dataStatus = 1;
    }

    /**
     * 0x8D (141): a leading 0, then type and sub-type codes, which decodeCommand141 reads back at
     * 11 and 12.
     */
    void buildCommand141() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -115;
        fb.length = 3;
        byte[] body = fb.body;
        body[0] = 0;
        DeviceInfo request = requestData;
        body[1] = (byte) request.typeCode;
        body[2] = (byte) request.subTypeCode;
    }

    /**
     * Command 31 with 0xFD, sub-command 0 and a 0 byte; checkCommand maps the 31 in the reply back
     * to 64768, and decodeCommand64768 reads contrast and selection at 12 and 13.
     */
    void buildCommand64768() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 31;
        fb.length = 3;
        byte[] body = fb.body;
        body[0] = -3;
        body[1] = 0;
        body[2] = 0;
    }

    /**
     * Nothing is read from a command 42 reply.
     */
    void decodeCommand42() {
        dataStatus = 1;
    }

    /**
     * Command 15, no data; the reply fills the range, damping and protection fields in
     * decodeCommand15.
     */
    void buildCommand15() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 15;
        fb.length = 0;
    }

    /**
     * Command 31, sub-command 1, in a fresh 255-byte body: the contrast is taken from the last
     * read values in hartData, the PV selection from requestData.
     */
    void buildCommand64769() {
        FrameBuffer fb = requestFrame;
        byte[] body = new byte[255];
        fb.body = body;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 31;
        fb.length = 4;
        body[0] = -3;
        body[1] = 1;
        body[2] = (byte) hartData.screenContrast;
        body[3] = (byte) requestData.displayPvSelection;
    }

    /**
     * Nothing is read from a command 43 reply; its error statuses are mapped in mapCommandError.
     */
    void decodeCommand43() {
        dataStatus = 1;
    }

    /**
     * -106 is 0x96 (150) with one data byte of 22; decodeCommand150 reads the unit code at byte
     * 12.
     */
    void buildCommand150() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -106;
        fb.length = 1;
        fb.body[0] = 22;
    }

    /**
     * Command 31, sub-command 2, with no further bytes; the reply goes to decodeCommand64770.
     */
    void buildCommand64770() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 31;
        fb.length = 2;
        byte[] body = fb.body;
        body[0] = -3;
        body[1] = 2;
    }

    /**
     * Reply byte 10 as the range unit, kept signed.
     */
    void decodeCommand44() {
        hartData.rangeUnit = rxBuffer[10];
        dataStatus = 1;
    }

    /**
     * -105 is 0x97 (151): 22, 0xFA, then only the low byte of displayUnitCode, so a code of 300 is
     * sent as 44.
     */
    void buildCommand151() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -105;
        fb.length = 3;
        byte[] body = fb.body;
        body[0] = 22;
        body[1] = -6;
        body[2] = (byte) requestData.displayUnitCode;
    }

    /**
     * Command 31, sub-command 3, 14 bytes: two 16-bit unit codes split into high and low bytes
     * (1234 becomes 4 and 210), then the custom lower and upper values from hartData as big-endian
     * floats at 6 to 9 and 10 to 13.
     */
    void buildCommand64771() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 31;
        fb.length = 14;
        DeviceInfo request = requestData;
        int pvUnit = request.pvDisplayUnitCode;
        int pvHigh = pvUnit / 256;
        int customUnit = request.customDisplayUnitCode;
        int customHigh = customUnit / 256;
        byte[] body = fb.body;
        int j = 0;
        body[0] = -3;
        body[1] = 3;
        body[2] = (byte) pvHigh;
        body[3] = (byte) (pvUnit - pvHigh * 256);
        body[4] = (byte) customHigh;
        body[5] = (byte) (customUnit - customHigh * 256);
        byte[] lowerBytes = ByteBuffer.allocate(4).putFloat(hartData.customLowerValue).array();
        int pos = 6;
        int i = 0;
        while (i < lowerBytes.length) {
            requestFrame.body[pos] = lowerBytes[i];
            i++;
            pos++;
        }
        byte[] upperBytes = ByteBuffer.allocate(4).putFloat(hartData.customUpperValue).array();
        while (j < upperBytes.length) {
            requestFrame.body[pos] = upperBytes[j];
            j++;
            pos++;
        }
    }

    /**
     * True when no reply is pending, so the transmit methods will send.
     */
    public boolean isReadyToSend() {
        return readyFlag == 1;
    }

    /**
     * Measured current as a big-endian float at 10 to 13; command 46 replies use the same layout.
     */
    void decodeCommand45() {
        hartData.measuredCurrent = ByteBuffer.wrap(rxBuffer, 10, 4).order(ByteOrder.BIG_ENDIAN).getFloat();
        dataStatus = 1;
    }

    /**
     * Command 16, no data; decodeCommand16 reads the 3-byte final assembly number.
     */
    void buildCommand16() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 16;
        fb.length = 0;
    }

    /**
     * Command 76, no data; decodeCommand76 reads the lock state.
     */
    void buildCommand76() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 76;
        fb.length = 0;
    }

    /**
     * True while sessionState is 0, in which case the next HART transmit sends command 0 instead
     * of the requested command.
     */
    public boolean isSessionIdle() {
        return sessionState == 0;
    }

    /**
     * Same layout as decodeCommand45.
     */
    void decodeCommand46() {
        hartData.measuredCurrent = ByteBuffer.wrap(rxBuffer, 10, 4).order(ByteOrder.BIG_ENDIAN).getFloat();
        dataStatus = 1;
    }

    /**
     * Command 17 with the message packed by DeviceUtils.packAscii for 32 characters; the length of
     * 24 matches 32 characters at 6 bits each, the width decodeCommand12 unpacks.
     */
    void buildCommand17() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 17;
        fb.length = 24;
        byte[] packed = DeviceUtils.packAscii(requestData.message, 32);
        for (int i = 0; i < packed.length; i++) {
            requestFrame.body[i] = packed[i];
        }
    }

    /**
     * Sets the channel and sends through transmitHartCommand; unlike setDataChannel it does not
     * refresh debugLogging.
     */
    public int sendCommand(DataChannel channel, int command) {
        dataChannel = channel;
        return transmitHartCommand(command);
    }

    public void restorePollAddress() {
        pollAddress = savedPollAddress;
    }

    /**
     * Transfer function code at byte 10.
     */
    void decodeCommand47() {
        hartData.transferFunctionCode = rxBuffer[10];
        dataStatus = 1;
    }

    /** Writes tag (8 chars) and descriptor (16 chars) as packed ASCII, followed by the date. */
    void buildCommand18() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 18;
        fb.length = 21;
        DeviceInfo request = requestData;
        // A null tag or descriptor is replaced in requestData itself by an empty string before
        // packing.
        if (request.tag == null) {
            request.tag = "";
        }
        byte[] tagBytes = DeviceUtils.packAscii(request.tag, 8);
        int j = 0;
        int i;
        for (i = 0; i < tagBytes.length; i++) {
            requestFrame.body[i] = tagBytes[i];
        }
        if (request.descriptor == null) {
            request.descriptor = "";
        }
        byte[] descriptorBytes = DeviceUtils.packAscii(request.descriptor, 16);
        // i continues where the tag stopped, so the descriptor follows it directly; the length of
        // 21 is 6 + 12 + 3 when packAscii returns 6 bytes for 8 characters and 12 for 16.
        while (j < descriptorBytes.length) {
            requestFrame.body[i] = descriptorBytes[j];
            j++;
            i++;
        }
        byte[] body = requestFrame.body;
        // Day and month are sent as they are, and the year as a one-byte offset from 1900, which
        // decodeCommand13 adds back.
        int next = i + 1;
        body[i] = (byte) request.day;
        body[next] = (byte) request.month;
        body[next + 1] = (byte) (request.year - 1900);
    }

    /** Returns the first response status byte. */
    byte readResponseStatus() {
        // byteCountPosition is the index of the byte count, so the first status byte follows it:
        // 8 in a long reply, 4 in a short one.
        return rxBuffer[byteCountPosition + 1];
    }

    /** Stores the transport used for sending frames. */
    public void setDataChannel(DataChannel channel) {
        // Also reloads the debugLogging switch from the application instance.
        dataChannel = channel;
        debugLogging = HartApplication.getHartInstance().isDebugLogging();
    }

    /**
     * Four dynamic variable codes at 10 to 13, each as 0 to 255.
     */
    void decodeCommand50() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.pvVariableCode = bs[10] & 0xff;
        data.svVariableCode = bs[11] & 0xff;
        data.tvVariableCode = bs[12] & 0xff;
        data.fvVariableCode = bs[13] & 0xff;
        Log.i(LOG_TAG, "PVVariableCode: " + hartData.pvVariableCode);
        Log.i(LOG_TAG, "SVVariableCode: " + hartData.svVariableCode);
        Log.i(LOG_TAG, "TVVariableCode: " + hartData.tvVariableCode);
        Log.i(LOG_TAG, "FVVariableCode: " + hartData.fvVariableCode);
        dataStatus = 1;
    }

    /** Writes the final assembly number as 3 bytes. */
    void buildCommand19() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 19;
        fb.length = 3;
        // finalAssemblyNumberText must be a decimal integer or Integer.parseInt throws; the int is
        // written big-endian and its lowest three bytes sent, so 70000, 0x00011170, goes out as 01
        // 11 70 and any higher bits are dropped.
        byte[] intBytes = ByteBuffer.allocate(4).putInt(Integer.parseInt(requestData.finalAssemblyNumberText)).array();
        byte[] lowBytes = new byte[3];
        int j = 0;
        int next;
        for (int i = 0; i < 3; i = next) {
            next = i + 1;
            lowBytes[i] = intBytes[next];
        }
        for (; j < 3; j++) {
            requestFrame.body[j] = lowBytes[j];
        }
    }

    public void savePollAddress() {
        savedPollAddress = pollAddress;
    }

    /**
     * Contrast at byte 12 and PV selection at 13, both as 0 to 255; bytes 10 and 11 are not read.
     */
    void decodeCommand64768() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.screenContrast = bs[12] & 0xff;
        data.displayPvSelection = bs[13] & 0xff;
        Log.i(LOG_TAG, "localDisplayScreenContrast: " + hartData.screenContrast);
        Log.i(LOG_TAG, "localDisplayPVSelection: " + hartData.displayPvSelection);
        dataStatus = 1;
    }

    /**
     * Command 2, no data; decodeCommand2 reads loop current and percent of range.
     */
    void buildCommand2() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 2;
        fb.length = 0;
    }

    /** Sends the first {@code length} bytes of the transmit buffer and maps the result to a message id. */
    int sendFrame(int length) {
        byte[] bs = getTxBuffer();
        // Copies exactly length bytes, so the channel never sees txBuffer contents beyond the
        // frame.
        byte[] frame = new byte[length];
        for (int i = 0; i < length; i++) {
            frame[i] = bs[i];
        }
        DataChannel channel = dataChannel;
        if (channel != null) {
            // A positive write result counts as success and yields 0; -3 and -2 have their own
            // message ids, and any other value, 0 included, maps to msgWriteFailed.
            int result = channel.write(frame);
            Log.e(LOG_TAG, HexUtil.toHexString(frame, length));
            if (result > 0) {
                return 0;
            }
            if (result == -3) {
                return StringRes.msgWriteTimeout;
            }
            if (result == -2) {
                return StringIds.msgSendFailed;
            }
            return StringRes.msgWriteFailed;
        }
        return StringIds.msgNotConnected;
    }

    public void setPollAddress(int address) {
        pollAddress = address;
    }

    /**
     * Same layout as decodeCommand64768.
     */
    void decodeCommand64769() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.screenContrast = bs[12] & 0xff;
        data.displayPvSelection = bs[13] & 0xff;
        dataStatus = 1;
    }

    /**
     * -54 is 0xCA (202). Mode, unit code, decimals and format come from requestData, while the
     * flags and range flag bytes are copied from the last read values in hartData; the unit code
     * is split high and low, so 300 becomes 1 and 44, which decodeCommand202 joins again.
     */
    void buildCommand202() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -54;
        fb.length = 8;
        DeviceInfo request = requestData;
        int unitCode = request.displayUnitCode;
        int high = unitCode / 256;
        byte[] body = fb.body;
        body[0] = 62;
        DeviceInfo data = hartData;
        body[1] = (byte) data.displayFlags;
        body[2] = (byte) request.displayMode;
        body[3] = (byte) high;
        body[4] = (byte) (unitCode - high * 256);
        body[5] = (byte) request.displayDecimals;
        body[6] = (byte) request.displayFormat;
        body[7] = (byte) data.displayRangeFlag;
    }

    /** Waits up to about one second for the previous command to finish. */
    public void waitForCommand() {
        // readyFlag is checked before each of at most four 250 ms sleeps, so the loop ends early
        // once a reply has been decoded; afterwards the session is forced active and ready whether
        // or not a reply came, so the next transmit sends the requested command without a command
        // 0 poll.
        int retry;
        for (retry = 0; readyFlag == 0 && retry <= 3; retry++) {
            SystemClock.sleep(250L);
        }
        if (debugLogging) {
            Log.i(LOG_TAG, "waitForCommand,retry count is " + retry);
        }
        sessionState = 1;
        readyFlag = 1;
    }

    /**
     * Both unit codes arrive high byte first, so bytes 0x01 and 0x2C give 300; the floats at 16
     * and 20 are big-endian.
     */
    void decodeCommand64770() {
        byte[] bs = rxBuffer;
        int pvHigh = bs[12] & 0xff;
        int pvLow = bs[13] & 0xff;
        int customHigh = bs[14] & 0xff;
        int customLow = bs[15] & 0xff;
        DeviceInfo data = hartData;
        data.pvDisplayUnitCode = pvHigh * 256 + pvLow;
        data.customDisplayUnitCode = customHigh * 256 + customLow;
        ByteOrder order = ByteOrder.BIG_ENDIAN;
        hartData.customLowerValue = ByteBuffer.wrap(bs, 16, 4).order(order).getFloat();
        data.customUpperValue = ByteBuffer.wrap(rxBuffer, 20, 4).order(order).getFloat();
        // pvSelection comes from an earlier 64768 or 64769 reply, not from this frame.
        int selection = data.displayPvSelection;
        int unitCode;
        // Selections 1 and 2 use the fixed unit codes 57 and 39; a selection other than 0 to 3
        // leaves displayUnitCode unchanged.
        if (selection == 0) {
            unitCode = data.pvDisplayUnitCode;
            data.displayUnitCode = unitCode;
        } else if (selection == 1) {
            unitCode = 57;
            data.displayUnitCode = unitCode;
        } else if (selection == 2) {
            unitCode = 39;
            data.displayUnitCode = unitCode;
        } else if (selection == 3) {
            unitCode = data.customDisplayUnitCode;
            data.displayUnitCode = unitCode;
        }
        dataStatus = 1;
    }

    /**
     * -51 is 0xCD (205). Index 0 holds the view id; the loop pre-increments, clearing indexes 1 to
     * 32, and the tag's default-charset bytes are then copied from index 1, with the length of 33
     * sending at most 32 of them.
     */
    void buildCommand205() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -51;
        fb.length = 33;
        byte[] body = fb.body;
        byte viewId = (byte) requestData.displayViewId;
        int j = 0;
        body[0] = viewId;
        int i = 0;
        while (i < 32) {
            i++;
            body[i] = 0;
        }
        byte[] bytes = requestData.displayCustomTag.getBytes();
        Log.i(LOG_TAG, "localDisplayCustomTag length is " + bytes.length);
        int next;
        for (; j < bytes.length; j = next) {
            next = j + 1;
            body[next] = bytes[j];
        }
    }

    /** Prepares command frame for HART transmission. */
    byte buildFrame(FrameBuffer frame, byte[] out) {
        // Worked example with preambleLength 5 and a long-address request without data: "HART" at
        // 0 to 3, the count at 4, 0xFF at 5 to 9, delimiter at 10, address 11 to 15, command 16,
        // length 17, checksum 18; total is 19 and the count byte 14, the number of bytes after it.
        byte pos1 = 1;
        int dataIndex = 0;
        out[0] = 72; // H
        byte pos2 = (byte) (pos1 + 1);
        out[pos1] = 65; // A
        byte pos3 = (byte) (pos2 + 1);
        out[pos2] = 82; // R
        byte countPos = (byte) (pos3 + 1);
        out[pos3] = 84; // T
        // index 4 holds the byte count, written last
        byte pos = (byte) (countPos + 1);
        int i = 0;
        while (i < preambleLength) {
            out[pos] = -1;
            i++;
            pos++;
        }
        byte flag = frame.frameFlag;
        // The delimiter is flag plus frame type: 0 + 2 = 0x02 for a short address, 0x80 + 2 = 0x82
        // for a long one.
        byte delimiter = (byte) (flag + frame.frameType);
        byte addressPos = (byte) (pos + 1);
        out[pos] = delimiter;
        byte address = masterAddress;
        // The burst bit 0x40 is OR-ed into whichever first address byte follows, long or short.
        if (burstFlag == 1) {
            address |= 0x40;
        }
        int index;
        byte checksum;
        if (flag == FLAG_LONG_ADDRESS) {
            // long address: manufacturer id, device type and the 3 id bytes
            byte addressByte = (byte) (address | manufacturerId & 0x3f);
            byte typePos = (byte) (addressPos + 1);
            out[addressPos] = addressByte;
            index = (byte) (typePos + 1);
            // The checksum starts as delimiter XOR first address byte XOR device type and then
            // takes in the three id bytes; the byte written at the end makes the XOR of the whole
            // frame from delimiter to checksum 0, the property receiveHartByte's running checksum
            // tests.
            checksum = (byte) (addressByte ^ delimiter ^ (out[typePos] = deviceType));
            for (int j = 0; j < 3; j++) {
                out[index] = pidBytes[j];
                checksum ^= out[index];
                index++;
                index = (byte) index;
            }
        } else {
            // Short address: master and burst bits plus the low six bits of pollAddress, so the
            // primary master with address 3 gives 0x83.
            out[addressPos] = (byte) (address | pollAddress & 0x3f);
            checksum = (byte) (out[addressPos] ^ delimiter);
            index = (byte) (addressPos + 1);
        }
        out[index] = frame.command;
        byte checksum2 = (byte) (checksum ^ out[index]);
        byte lengthPos = (byte) (index + 1);
        out[lengthPos] = frame.length;
        byte checksum3 = (byte) (checksum2 ^ out[lengthPos]);
        int dataPos = (byte) (lengthPos + 1);
        // Body bytes 0 to length-1 are copied and folded into the checksum; bytes beyond length
        // are never sent.
        for (; dataIndex < frame.length; dataIndex++) {
            out[dataPos] = frame.body[dataIndex];
            checksum3 ^= out[dataPos];
            dataPos++;
            dataPos = (byte) dataPos;
        }
        out[dataPos] = checksum3;
        int total = dataPos + 1;
        out[countPos] = (byte) (total - preambleLength);
        return (byte) total;
    }

    void decodeCommand64771() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.screenContrast = bs[12] & 0xff;
        data.displayPvSelection = bs[13] & 0xff;
        dataStatus = 1;
    }

    /**
     * -50 is 0xCE (206) with a single byte 0x3E; decodeCommand206 reads the reply with the
     * decodeCommand202 layout.
     */
    void buildCommand206() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -50;
        fb.length = 1;
        fb.body[0] = 62;
    }

    /**
     * Box command 1 without data; frameType and frameFlag are not read by buildNiyaFrame, which
     * uses only command, length and body.
     */
    public void buildNiyaCommand1() {
        if (debugLogging) {
            Log.i(LOG_TAG, "===NIYA_Command_1 ");
        }
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_SHORT_ADDRESS;
        fb.command = 1;
        fb.length = 0;
    }

    /**
     * Lock state at byte 10 as 0 to 255.
     */
    void decodeCommand76() {
        int lockState = rxBuffer[10] & 0xff;
        hartData.lockState = lockState;
        Log.i(LOG_TAG, "Read lock state: " + Integer.toHexString(lockState));
        dataStatus = 1;
    }

    /**
     * -47 is 0xD1 (209) with one byte 0x3E; its reply has the decodeCommand205 layout.
     */
    void buildCommand209() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -47;
        fb.length = 1;
        fb.body[0] = 62;
    }

    /**
     * Box command 3 without data; decodeNiyaCommand3 reads nothing back.
     */
    public void buildNiyaCommand3() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_SHORT_ADDRESS;
        fb.command = 3;
        fb.length = 0;
    }

    /**
     * Decodes a complete HART response for the given command.
     *
     * @return 0 on success, a message id on error or warning, -1 after the command 0 response
     */
    public int decodeHartFrame(int command) {
        // msgNoValidResponse is returned unchanged when no complete frame is waiting or when the
        // checksum or address check fails.
        int strResId = StringIds.msgNoValidResponse;
        if (frameReady == 1) {
            if (debugLogging) {
                Log.i(LOG_TAG, "Decode_HART_FRAME1:===Enough data received.");
            }
            frameOk = 0;
            // checksum is the XOR of every stored byte including the received checksum byte, so 0
            // means the frame is intact.
            if (checksum == 0) {
                if (debugLogging) {
                    Log.i(LOG_TAG, "Decode_HART_FRAME4:FrameCheck is OK.");
                }
                if (checkAddress() == 1) {
                    if (debugLogging) {
                        Log.i(LOG_TAG, "Decode_HART_FRAME2:ADDR_Check is OK.");
                    }
                    byte status = readResponseStatus();
                    // A nonzero first status byte is mapped to a message id; command 239 is exempt
                    // and decoded as if its status were 0.
                    if (status != 0 && command != 239) {
                        if (debugLogging) {
                            Log.i(LOG_TAG, "HART_RESPONSE_STATUS_Check return error status is "
                                    + Integer.toHexString(status & 0xff));
                        }
                        strResId = mapCommandError(status, command);
                        // When DeviceUtils.isSupportedVersion accepts the mapped id, the reply is
                        // still decoded; otherwise frameOk stays 0, nothing is decoded, readyFlag
                        // stays 0 and the mapped id is returned.
                        if (DeviceUtils.isSupportedVersion(strResId)) {
                            frameOk = 1;
                        }
                    } else {
                        frameOk = 1;
                    }
                } else {
                    if (debugLogging) {
                        Log.i(LOG_TAG, "Decode_HART_FRAME3:===ADDR_Check is NNNNNNNOT ok.");
                    }
                    resetReceiveState();
                }
            } else {
                // Failed checks clear rxBuffer and the checksum but leave readyFlag at 0, so the
                // transmit methods send nothing until a later good reply, waitForCommand or
                // endSession sets it.
                resetReceiveState();
                if (debugLogging) {
                    Log.i(LOG_TAG, "Decode_HART_FRAME4:FrameCheck is NNNNOT ok");
                }
            }
            frameReady = 0;
            if (frameOk == 1) {
                // sessionState 2 means command 0 was the last request, so the reply is decoded as
                // command 0 whatever the command argument; -1 marks that the poll, not the
                // requested command, was answered, and sessionState 1 with readyFlag 1 lets the
                // same request go out on the next transmit.
                if (sessionState == 2) {
                    if (debugLogging) {
                        Log.i(LOG_TAG, "Decode_HART_FRAME5:Decode_Command_0.");
                    }
                    decodeCommand0();
                    strResId = -1;
                    sessionState = 1;
                } else {
                    if (debugLogging) {
                        Log.i(LOG_TAG, "Decode_HART_FRAME6:ucUART_Command is " + command);
                    }
                    // Replies with shared layouts share decoders: 223/224, 225/226, 231/232,
                    // 233/234, 236/237, 99988/99990, 99989/99991 and 99998/99999, and 64771
                    // replies are read with the 64770 layout; ids without a case pass the checks
                    // without storing anything.
                    switch (command) {
                        case 1:
                            decodeCommand1();
                            break;
                        case 2:
                            decodeCommand2();
                            break;
                        case 3:
                            decodeCommand3();
                            break;
                        case 12:
                            decodeCommand12();
                            break;
                        case 13:
                            decodeCommand13();
                            break;
                        case 14:
                            decodeCommand14();
                            break;
                        case 15:
                            decodeCommand15();
                            break;
                        case 16:
                            decodeCommand16();
                            break;
                        case 17:
                            decodeCommand17();
                            break;
                        case 18:
                            decodeCommand18();
                            break;
                        case 19:
                            decodeCommand19();
                            break;
                        case 34:
                            decodeCommand34();
                            break;
                        case 35:
                            decodeCommand35();
                            break;
                        case 36:
                            decodeCommand36();
                            break;
                        case 37:
                            decodeCommand37();
                            break;
                        case 40:
                            decodeCommand40();
                            break;
                        case 41:
                            decodeCommand41();
                            break;
                        case 42:
                            decodeCommand42();
                            break;
                        case 43:
                            decodeCommand43();
                            break;
                        case 44:
                            decodeCommand44();
                            break;
                        case 45:
                            decodeCommand45();
                            break;
                        case 46:
                            decodeCommand46();
                            break;
                        case 47:
                            decodeCommand47();
                            break;
                        case 50:
                            decodeCommand50();
                            break;
                        case 76:
                            decodeCommand76();
                            break;
                        case 100:
                            decodeCommand100();
                            break;
                        case 130:
                            decodeCommand130();
                            break;
                        case 131:
                            decodeCommand131();
                            break;
                        case 140:
                            decodeCommand140();
                            break;
                        case 141:
                            decodeCommand141();
                            break;
                        case 150:
                            decodeCommand150();
                            break;
                        case 151:
                            decodeCommand151();
                            break;
                        case 202:
                            decodeCommand202();
                            break;
                        case 205:
                            decodeCommand205();
                            break;
                        case 206:
                            decodeCommand206();
                            break;
                        case 209:
                            decodeCommand209();
                            break;
                        case 217:
                            decodeCommand217();
                            break;
                        case 218:
                            decodeCommand218();
                            break;
                        case 219:
                            decodeCommand219();
                            break;
                        case 220:
                            decodeCommand220();
                            break;
                        case 221:
                            decodeCommand221();
                            break;
                        case 222:
                            decodeCommand222();
                            break;
                        case 223:
                        case 224:
                            decodeCommand223();
                            break;
                        case 225:
                        case 226:
                            decodeCommand225();
                            break;
                        case 227:
                            decodeCommand227();
                            break;
                        case 228:
                            decodeCommand228();
                            break;
                        case 229:
                            decodeCommand229();
                            break;
                        case 230:
                            decodeCommand230();
                            break;
                        case 231:
                        case 232:
                            decodeCommand231();
                            break;
                        case 233:
                        case 234:
                            decodeCommand233();
                            break;
                        case 235:
                            decodeCommand235();
                            break;
                        case 236:
                        case 237:
                            decodeCommand236();
                            break;
                        case 238:
                            decodeCommand238();
                            break;
                        case 239:
                            decodeCommand239();
                            break;
                        case 240:
                            decodeCommand240();
                            break;
                        case 241:
                            decodeCommand241();
                            break;
                        case 99988:
                        case 99990:
                            decodeCommand99988();
                            break;
                        case 99989:
                        case 99991:
                            decodeCommand99989();
                            break;
                        case 99992:
                            decodeCommand99992();
                            break;
                        case 99993:
                            decodeCommand99993();
                            break;
                        case 99994:
                            decodeCommand99994();
                            break;
                        case 99995:
                            decodeCommand99995();
                            break;
                        case 99996:
                            decodeCommand99996();
                            break;
                        case 99997:
                            decodeCommand99997();
                            break;
                        case 99998:
                        case 99999:
                            decodeCommand99998();
                            break;
                        case 64768:
                            decodeCommand64768();
                            break;
                        case 64769:
                            decodeCommand64769();
                            break;
                        case 64770:
                            decodeCommand64770();
                            break;
                        case 64771:
                            decodeCommand64770();
                            break;
                        default:
                            break;
                    }
                    // sessionState returns to 0, so unless startHartCommand or waitForCommand
                    // marks the session active again, the next transmit sends a command 0 poll.
                    sessionState = 0;
                    // An id that DeviceUtils.isSupportedVersion does not accept becomes 0, so only
                    // ids it accepts come back together with decoded data.
                    if (!DeviceUtils.isSupportedVersion(strResId)) {
                        strResId = 0;
                    }
                }
                frameOk = 0;
                // These run only for frames that passed, the command 0 reply included: readyFlag 1
                // and a reset receiver allow the next request.
                readyFlag = 1;
                resetReceiver();
            }
            frameReady = 0;
        } else if (debugLogging) {
            Log.i(LOG_TAG, "Decode_HART_FRAME7!!!! Received data is NNNNNNOT ENOUGH.");
        }
        return strResId;
    }

    /** Requests the box's 24 V output to be switched on (0xFF) or off (0). */
    public void buildNiyaCommand4() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_SHORT_ADDRESS;
        fb.command = 4;
        fb.length = 1;
        // The request is taken from requestedPollState: 0xFF asks for on, 0 for off. The reply is
        // stored in pollState.
        if (requestedPollState.isOutput24V()) {
            requestFrame.body[0] = -1;
        } else {
            requestFrame.body[0] = 0;
        }
    }

    /**
     * NIYA data starts at rxBuffer index 3, after the count, command and data-length bytes: the
     * model is byte 3 and the version a big-endian 16-bit value, so 0x01 and 0x2C give 300. Byte 6
     * is read only when the version is 200 or more, 255 meaning the 24 V output is on; for older
     * versions the output is recorded as off.
     */
    void decodeNiyaCommand1() {
        if (debugLogging) {
            Log.i(LOG_TAG, "===Decode_NIYA_Command_1 ");
        }
        byte[] bs = rxBuffer;
        pollState.setModel(bs[3] & 0xff);
        pollState.setVersion(((bs[4] & 0xff) << 8) + (bs[5] & 0xff));
        int version = pollState.getVersion();
        boolean output24V = false;
        PollState target;
        if (version >= 200) {
            target = pollState;
            if ((rxBuffer[6] & 0xff) == 255) {
                output24V = true;
            }
        } else {
            target = pollState;
        }
        target.setOutput24V(output24V);
        if (debugLogging) {
            Log.i(LOG_TAG, "HartBox version is " + pollState.getVersion());
            Log.i(LOG_TAG, "24V output  is " + pollState.isOutput24V());
        }
        boxReady = true;
        dataStatus = 1;
    }

    /**
     * Sets the channel and sends through transmitNiyaCommand, which only sends while readyFlag is
     * 1.
     */
    public int sendNiyaCommand(DataChannel channel, int command) {
        dataChannel = channel;
        return transmitNiyaCommand(command);
    }

    /**
     * Nothing is read from the box's reply to command 3.
     */
    void decodeNiyaCommand3() {
        dataStatus = 1;
    }

    /** Builds a NIYA box frame: "NIYA", length, command, data length, data, checksum. */
    byte buildNiyaFrame(FrameBuffer frame, byte[] out) {
        // Example with one data byte: "NIYA" at 0 to 3, the count at 4, command 5, data length 6,
        // data 7, checksum 8; total is 9 and the count byte 4, the bytes after it. The checksum is
        // the XOR of command, data length and data, without the count.
        byte pos1 = 1;
        int dataIndex = 0;
        out[0] = 78; // N
        byte pos2 = (byte) (pos1 + 1);
        out[pos1] = 73; // I
        byte pos3 = (byte) (pos2 + 1);
        out[pos2] = 89; // Y
        byte countPos = (byte) (pos3 + 1);
        out[pos3] = 65; // A
        byte commandPos = (byte) (countPos + 1);
        out[commandPos] = frame.command;
        byte checksum = out[commandPos];
        byte lengthPos = (byte) (commandPos + 1);
        out[lengthPos] = frame.length;
        byte checksum2 = (byte) (checksum ^ out[lengthPos]);
        int dataPos = (byte) (lengthPos + 1);
        for (; dataIndex < frame.length; dataIndex++) {
            out[dataPos] = frame.body[dataIndex];
            checksum2 ^= out[dataPos];
            dataPos++;
            dataPos = (byte) dataPos;
        }
        out[dataPos] = checksum2;
        int total = dataPos + 1;
        out[countPos] = (byte) (total - 5);
        return (byte) total;
    }

    /**
     * Reads model and version like decodeNiyaCommand1. For version 200 or more, byte 6 both sets
     * the output flag (255 on, any other value off) and goes to mapBoxStatus, so 0x80 returns
     * msgBoxStatusError and anything else 0; strResId holds 1 only briefly to compute the flag.
     */
    int decodeNiyaCommand4() {
        if (debugLogging) {
            Log.i(LOG_TAG, "===Decode_NIYA_Command_4 ");
        }
        byte[] bs = rxBuffer;
        pollState.setModel(bs[3] & 0xff);
        pollState.setVersion(((bs[4] & 0xff) << 8) + (bs[5] & 0xff));
        int version = pollState.getVersion();
        int strResId = 0;
        if (version >= 200) {
            if ((rxBuffer[6] & 0xff) == 255) {
                strResId = 1;
            }
            pollState.setOutput24V(strResId != 0);
            strResId = mapBoxStatus(rxBuffer[6], 404);
        } else {
            pollState.setOutput24V(false);
        }
        if (debugLogging) {
            Log.i(LOG_TAG, "HartBox version is " + pollState.getVersion());
            Log.i(LOG_TAG, "24V output  is " + pollState.isOutput24V());
            Log.i(LOG_TAG, "===Decode_NIYA_Command_4 strResId " + strResId);
        }
        boxReady = true;
        dataStatus = 1;
        return strResId;
    }

    /** Maps a command-specific response code to a message id. */
    public int mapCommandError(byte status, int command) {
        // Generic statuses take precedence; only when mapResponseStatus gives -1 is the code
        // looked up per command. Status 9 on command 35 gives msgLowerRangeTooHigh, while status 9
        // on command 1 has no entry and ends as msgUndefinedError.
        int strResId = mapResponseStatus(status);
        Log.e(LOG_TAG, "Hart error!!!!!!!!!!!");
        if (strResId > -1) {
            return strResId;
        }
        switch (command) {
            case 40:
                if (status == 11) {
                    strResId = StringIds.msgMultidropMode;
                }
                break;
            case 43:
                if (status == 9) {
                    strResId = StringIds.msgAppliedProcessTooHigh;
                } else if (status == 10) {
                    strResId = StringIds.msgAppliedProcessTooLow;
                }
                break;
            case 131:
                if (status == 8) {
                    strResId = StringIds.msgSetToNearestValue;
                }
                break;
            // 239 maps to 0, the same value a reply without error gives.
            case 239:
                strResId = 0;
                break;
            case 45:
            case 46:
                if (status == 9) {
                    strResId = StringIds.msgNotInFixedCurrentMode;
                } else if (status == 11) {
                    strResId = StringIds.msgMultidropMode;
                }
                break;
            case 34:
                if (status == 8) {
                    strResId = StringIds.msgSetToNearestValue;
                }
                break;
            case 35:
                if (status == 8) {
                    strResId = StringIds.msgSetToNearestValue;
                } else if (status == 9) {
                    strResId = StringIds.msgLowerRangeTooHigh;
                } else if (status == 10) {
                    strResId = StringIds.msgLowerRangeTooLow;
                } else if (status == 11) {
                    strResId = StringIds.msgUpperRangeTooHigh;
                } else if (status == 12) {
                    strResId = StringIds.msgUpperRangeTooLow;
                } else if (status == 13) {
                    strResId = StringIds.msgRangeOutOfLimits;
                } else if (status == 14) {
                    strResId = StringIds.msgSpanTooSmall;
                } else if (status == 18) {
                    strResId = StringIds.msgInvalidUnits;
                } else if (status == 29) {
                    strResId = StringIds.msgInvalidSpan;
                }
                break;
            case 36:
                if (status == 8) {
                    strResId = StringIds.msgSetToNearestValue;
                } else if (status == 9) {
                    strResId = StringIds.msgAppliedProcessTooHigh;
                } else if (status == 10) {
                    strResId = StringIds.msgAppliedProcessTooLow;
                } else if (status == 11) {
                    strResId = StringIds.msgUpperRangeTooHigh;
                } else if (status == 14) {
                    strResId = StringIds.msgSpanTooSmall;
                } else if (status == 29) {
                    strResId = StringIds.msgInvalidSpan;
                }
                break;
            case 37:
                if (status == 8) {
                    strResId = StringIds.msgSetToNearestValue;
                } else if (status == 9) {
                    strResId = StringIds.msgAppliedProcessTooHigh;
                } else if (status == 10) {
                    strResId = StringIds.msgAppliedProcessTooLow;
                } else if (status == 11) {
                    strResId = StringIds.msgUpperRangeTooHigh;
                } else if (status == 14) {
                    strResId = StringIds.msgRangePushedOverLimit;
                } else if (status == 29) {
                    strResId = StringIds.msgInvalidSpan;
                }
                break;
            default:
                break;
        }
        return strResId < 0 ? StringIds.msgUndefinedError : strResId;
    }

    /** Decodes a complete NIYA box response for the given command (401..404). */
    public int decodeNiyaFrame(int command) {
        // Box frames get no checksum or address check. 401, 403 and 404 have decoders; 402, which
        // isNiyaCommand accepts, and any other id yield 0 with nothing decoded. Afterwards
        // resetReceiver sets commandState back to STATE_INIT so the next header can be matched.
        int strResId;
        if (frameReady == 1) {
            frameOk = 0;
            frameOk = 1;
            frameReady = 0;
            if (command == 401) {
                decodeNiyaCommand1();
                strResId = 0;
            } else if (command == 403) {
                decodeNiyaCommand3();
                strResId = 0;
            } else if (command == 404) {
                strResId = decodeNiyaCommand4();
            } else {
                strResId = 0;
            }
            sessionState = 0;
            frameOk = 0;
            readyFlag = 1;
            resetReceiver();
            frameReady = 0;
        } else {
            // No complete frame yet; the receiver is left as it is.
            strResId = StringIds.msgNiyaNoResponse;
        }
        return strResId;
    }

    /** Maps the generic response status byte to a message id, or -1. */
    public int mapResponseStatus(byte status) {
        // Exact values 1 to 7, 16, 32 and 64 map to fixed ids. Any other value with bit 7 set is a
        // communication error named after its highest set bit among bits 6 to 0, so 0xC2 gives
        // msgParityError because 0x40 is tested first; 0x80 alone and every other value give -1 so
        // that the caller can try command-specific codes.
        int strResId;
        if (status == 1) {
            strResId = StringIds.msgUndefinedError;
        } else if (status == 2) {
            strResId = StringIds.msgInvalidSelection;
        } else if (status == 3) {
            strResId = StringIds.msgParameterTooLarge;
        } else if (status == 4) {
            strResId = StringIds.msgParameterTooSmall;
        } else if (status == 5) {
            strResId = StringIds.msgTooFewDataBytes;
        } else if (status == 6) {
            strResId = StringIds.msgDeviceSpecificError;
        } else if (status == 7) {
            strResId = StringIds.msgWriteProtected;
        } else if (status == 16) {
            strResId = StringIds.msgAccessRestricted;
        } else if (status == 32) {
            strResId = StringIds.msgDeviceBusy;
        } else if (status == 64) {
            strResId = StringIds.msgCommandNotImplemented;
        } else {
            // bit 7 set: communication error bits
            if ((status & 0x80) > 0) {
                if ((status & 0x40) > 0) {
                    return StringIds.msgParityError;
                }
                if ((status & 0x20) > 0) {
                    return StringIds.msgOverrunError;
                }
                if ((status & 0x10) > 0) {
                    return StringIds.msgFramingError;
                }
                if ((status & 8) > 0) {
                    return StringIds.msgLongitudinalParityError;
                }
                if ((status & 4) > 0) {
                    return StringIds.msgCommReservedError;
                }
                if ((status & 2) > 0) {
                    return StringIds.msgBufferOverflow;
                }
                if ((status & 1) > 0) {
                    return StringIds.msgCommUndefinedError;
                }
            }
            strResId = -1;
        }
        return strResId;
    }

    /**
     * Only a command 404 status of 0x80 is an error; every other combination returns 0.
     */
    public int mapBoxStatus(byte status, int command) {
        return command != 404 || (status & 0xff) != 128 ? 0 : StringIds.msgBoxStatusError;
    }

    /**
     * Rejects ids isHartCommand does not list. Otherwise records the id for checkCommand, marks
     * the session active so the next transmit sends this command directly once readyFlag is 1,
     * switches the receiver to HART mode, clears both buffers and resets rxIndex, frameReady and
     * rxState.
     */
    public boolean startHartCommand(int command) {
        if (!isHartCommand(command)) {
            return false;
        }
        expectedCommand = command;
        sessionState = 1;
        commandState = -1;
        clearTxBuffer();
        resetReceiveState();
        rxIndex = 0;
        frameReady = 0;
        rxState = 0;
        return true;
    }

    /**
     * Same steps as startHartCommand for the ids 401 to 404, except that commandState STATE_INIT
     * switches receiveNiyaByte on.
     */
    public boolean startNiyaCommand(int command) {
        if (!isNiyaCommand(command)) {
            return false;
        }
        expectedCommand = command;
        sessionState = 1;
        commandState = STATE_INIT;
        clearTxBuffer();
        resetReceiveState();
        rxIndex = 0;
        frameReady = 0;
        rxState = 0;
        return true;
    }

    /**
     * Feeds one received byte to the HART frame receiver.
     *
     * @return the received command once a frame is complete, else -1
     */
    public int receiveHartByte(byte value) {
        // In the hunting state each 0xFF counts as preamble and resets rxIndex; the first other
        // byte after at least two 0xFF is examined as a delimiter, and syncCount is cleared by any
        // non-0xFF byte, accepted or not.
        byte state = rxState;
        if (state == 0) {
            if (value == -1) {
                syncCount++;
                rxIndex = 0;
            } else {
                if (syncCount >= 2) {
                    int frameType = value & 7;
                    // Only frame type 6 in the low three bits starts a frame, and bits 3 and 4
                    // (mask 0x18) must be 0x00 or 0x10: 0x86 and 0x06 are accepted, 0x82 is not.
                    if (frameType != 6) {
                        rxState = (byte) (state & 0);
                    } else {
                        rxState = (byte) (state | 1);
                        receivedFrameType = frameType;
                    }
                    byte expansion = (byte) (value & 0x18);
                    rxState = (byte) (expansion != 0 && expansion != 16 ? rxState & 0 : rxState & 1);
                    if (rxState == 1) {
                        // The delimiter seeds the checksum and is stored at index 0; bit 7 picks
                        // the long layout (count at 7, command at 6) or the short one (count at 3,
                        // command at 2).
                        checksum = value;
                        byte index = rxIndex;
                        rxBuffer[index] = value;
                        rxIndex = (byte) (index + 1);
                        frameAmount = 0;
                        if ((value & 0x80) == 0) {
                            byteCountPosition = 3;
                            commandPosition = 2;
                            if (debugLogging) {
                                Log.i(LOG_TAG, "TEST_HART_FRAME_Length11: FrameByteCountPos = 3;");
                            }
                        } else {
                            byteCountPosition = 7;
                            commandPosition = 6;
                            if (debugLogging) {
                                Log.i(LOG_TAG, "TEST_HART_FRAME_Length12: FrameByteCountPos = 7;");
                            }
                        }
                    }
                }
                syncCount = 0;
            }
        } else {
            checksum ^= value;
            byte index = rxIndex;
            byte[] buffer = rxBuffer;
            // A frame that would run past rxBuffer is ended at 80 bytes and marked ready anyway;
            // decodeHartFrame then judges it by its checksum.
            if (index >= buffer.length) {
                if (debugLogging) {
                    Log.i(LOG_TAG, "TEST_HART_FRAME_Length40: ucHART_USART_RX_STA>= 50;");
                }
                rxIndex = 0;
                frameReady = 1;
                rxState = 0;
            } else {
                buffer[index] = value;
                byte next = (byte) (index + 1);
                rxIndex = next;
                // Runs on the byte stored at byteCountPosition, which is the byte count, and turns
                // it into the index where the checksum will land. For example, a long reply with a
                // count of 7 has the count at 7, so next is 8 and frameAmount becomes 15. Two
                // status bytes and five data bytes then fill 8 to 14, and the checksum sits at 15.
                if (next > byteCountPosition && frameAmount == 0) {
                    frameAmount = (byte) (next + value);
                    if (debugLogging) {
                        Log.i(LOG_TAG,
                                "++++++++++++++++++TEST_HART_FRAME_Length30: ucHART_USART_RX_Amount is " + frameAmount
                                        + " RevByte is " + value);
                    }
                } else {
                    byte amount = frameAmount;
                    // frameAmount is a byte, so a count that takes next + value past 127 wraps
                    // negative and the byte after it ends the frame.
                    if (amount < next && amount != 0) {
                        if (debugLogging) {
                            Log.i(LOG_TAG, "TEST_HART_FRAME_Length31: is OVER,ucHART_USART_RX_Amount is " + frameAmount
                                    + ";ucHART_USART_RX_STA is " + rxIndex);
                        }
                        rxIndex = 0;
                        frameReady = 1;
                        rxState = 0;
                    }
                }
            }
        }
        // While frameReady stays 1, every further call returns the same command byte until a
        // decode or resetReceiver clears it; a commandPosition of 1 or less means no delimiter has
        // been accepted yet, so -1 is returned.
        if (frameReady == 1) {
            int position = commandPosition;
            if (position > 1) {
                int command = rxBuffer[position] & 0xff;
                Log.i(LOG_TAG, "TEST_HART_FRAME_Length: ucHART_RX_over_flag, commandPos is " + commandPosition
                        + " command:" + command);
                return rxBuffer[commandPosition] & 0xff;
            }
            Log.i(LOG_TAG, "TEST_HART_FRAME_Length: ucHART_RX_over_flag, but commandPos<=1,commandPos is "
                    + commandPosition);
        }
        return -1;
    }

    /**
     * Feeds one received byte to the NIYA frame receiver.
     *
     * @return the received command plus 400 once a frame is complete, else -1
     */
    public int receiveNiyaByte(Byte value) {
        // In HART mode (commandState -1) every byte is ignored. Header letters are matched only
        // after at least two 0xFF bytes, and a byte that matches no step leaves commandState where
        // it was, so stray bytes between the letters do not restart the match.
        if (commandState < 0) {
            return -1;
        }
        if (rxState == 0) {
            if (value.byteValue() == -1) {
                syncCount++;
                rxIndex = 0;
            } else if (syncCount >= 2) {
                if (commandState == STATE_INIT && value.byteValue() == 'N') {
                    commandState = STATE_HEADER;
                } else if (commandState == STATE_HEADER && value.byteValue() == 'I') {
                    commandState = STATE_SECOND;
                } else if (commandState == STATE_SECOND && value.byteValue() == 'Y') {
                    commandState = STATE_THIRD;
                } else if (commandState == STATE_THIRD && value.byteValue() == 'A') {
                    // After 'A' the bytes are stored from index 0, so rxBuffer[0] is the count;
                    // byteCountPosition 0 makes the first stored byte set frameAmount to count +
                    // 1.
                    commandState = STATE_DATA;
                    byteCountPosition = 0;
                    rxState = 1;
                    syncCount = 0;
                    frameAmount = 0;
                }
            }
        } else {
            checksum ^= value.byteValue();
            byte index = rxIndex;
            byte[] buffer = rxBuffer;
            if (index >= buffer.length) {
                if (debugLogging) {
                    Log.i(LOG_TAG, "TEST_NIYA_FRAME_Length40: ucHART_USART_RX_STA>= 50;");
                }
                rxIndex = 0;
                frameReady = 1;
                rxState = 0;
            } else {
                buffer[index] = value;
                byte next = (byte) (rxIndex + 1);
                rxIndex = next;
                // Here frameAmount is the number of bytes to store: with a count of 4 it is 5, and
                // storing ends when next reaches 5, after indexes 0 to 4 (count, command, data
                // length, one data byte, checksum).
                if (next > byteCountPosition && frameAmount == 0) {
                    frameAmount = (byte) (value.byteValue() + rxIndex);
                    if (debugLogging) {
                        Log.i(LOG_TAG, "++++++++++++++++++TEST_NIYA_FRAME_Length30: ucHART_USART_RX_Amount is " + frameAmount);
                    }
                } else {
                    byte amount = frameAmount;
                    // The test is <= rather than the HART receiver's <, because frameAmount here
                    // is a byte total, not the index of the last byte.
                    if (amount <= next && amount != 0) {
                        if (debugLogging) {
                            Log.i(LOG_TAG, "TEST_NIYA_FRAME_Length31: is over,ucHART_USART_RX_Amount is " + frameAmount
                                    + ";ucHART_USART_RX_STA is " + rxIndex);
                        }
                        rxIndex = 0;
                        frameReady = 1;
                        rxState = 0;
                    }
                }
            }
        }
        if (frameReady == 1) {
            // Index 1 holds the command byte; 400 is added so box command 4 comes back as 404, the
            // id prepareNiyaCommand and decodeNiyaFrame use.
            return (rxBuffer[byteCountPosition + 1] & 0xff) + 400;
        }
        return -1;
    }

    /** Resets frame receive state. */
    public void resetReceiveState() {
        // Clears only per-frame content; rxIndex, frameReady, rxState and syncCount are left to
        // resetReceiver, and commandPosition keeps its last value.
        receivedFrameType = 0;
        byteCountPosition = 0;
        checksum = 0;
        for (int i = 0; i < BUFFER_SIZE; i++) {
            rxBuffer[i] = 0;
        }
    }

    /** Fills the request frame for the given HART command; false if the command is unknown. */
    boolean prepareCommand(int command) {
        // Each case fills requestFrame for one command id; ids above 255 cannot be sent as a
        // command byte, so their builders choose the byte, 31 for 64768 to 64771. An unknown id
        // returns false and leaves requestFrame as it was.
        boolean known = true;
        switch (command) {
            case 0:
                buildCommand0();
                break;
            case 1:
                buildCommand1();
                break;
            case 2:
                buildCommand2();
                break;
            case 3:
                buildCommand3();
                break;
            case 12:
                buildCommand12();
                break;
            case 13:
                buildCommand13();
                break;
            case 14:
                buildCommand14();
                break;
            case 15:
                buildCommand15();
                break;
            case 16:
                buildCommand16();
                break;
            case 17:
                buildCommand17();
                break;
            case 18:
                buildCommand18();
                break;
            case 19:
                buildCommand19();
                break;
            case 34:
                buildCommand34();
                break;
            case 35:
                buildCommand35();
                break;
            case 36:
                buildCommand36();
                break;
            case 37:
                buildCommand37();
                break;
            case 40:
                buildCommand40();
                break;
            case 41:
                buildCommand41();
                break;
            case 42:
                buildCommand42();
                break;
            case 43:
                buildCommand43();
                break;
            case 44:
                buildCommand44();
                break;
            case 45:
                buildCommand45();
                break;
            case 46:
                buildCommand46();
                break;
            case 47:
                buildCommand47();
                break;
            case 50:
                buildCommand50();
                break;
            case 76:
                buildCommand76();
                break;
            case 100:
                buildCommand100();
                break;
            case 130:
                buildCommand130();
                break;
            case 131:
                buildCommand131();
                break;
            case 140:
                buildCommand140();
                break;
            case 141:
                buildCommand141();
                break;
            case 150:
                buildCommand150();
                break;
            case 151:
                buildCommand151();
                break;
            case 202:
                buildCommand202();
                break;
            case 205:
                buildCommand205();
                break;
            case 206:
                buildCommand206();
                break;
            case 209:
                buildCommand209();
                break;
            case 217:
                buildCommand217();
                break;
            case 218:
                buildCommand218();
                break;
            case 219:
                buildCommand219();
                break;
            case 220:
                buildCommand220();
                break;
            case 221:
                buildCommand221();
                break;
            case 222:
                buildCommand222();
                break;
            case 223:
                buildCommand223();
                break;
            case 224:
                buildCommand224();
                break;
            case 225:
                buildCommand225();
                break;
            case 226:
                buildCommand226();
                break;
            case 227:
                buildCommand227();
                break;
            case 228:
                buildCommand228();
                break;
            case 229:
                buildCommand229();
                break;
            case 230:
                buildCommand230();
                break;
            case 231:
                buildCommand231();
                break;
            case 232:
                buildCommand232();
                break;
            case 233:
                buildCommand233();
                break;
            case 234:
                buildCommand234();
                break;
            case 235:
                buildCommand235();
                break;
            case 236:
                buildCommand236();
                break;
            case 237:
                buildCommand237();
                break;
            case 238:
                buildCommand238();
                break;
            case 239:
                buildCommand239();
                break;
            case 240:
                buildCommand240();
                break;
            case 241:
                buildCommand241();
                break;
            case 99988:
                buildCommand99988();
                break;
            case 99989:
                buildCommand99989();
                break;
            case 99990:
                buildCommand99990();
                break;
            case 99991:
                buildCommand99991();
                break;
            case 99992:
                buildCommand99992();
                break;
            case 99993:
                buildCommand99993();
                break;
            case 99994:
                buildCommand99994();
                break;
            case 99995:
                buildCommand99995();
                break;
            case 99996:
                buildCommand99996();
                break;
            case 99997:
                buildCommand99997();
                break;
            case 99998:
                buildCommand99998();
                break;
            case 99999:
                buildCommand99999();
                break;
            case 64768:
                buildCommand64768();
                break;
            case 64769:
                buildCommand64769();
                break;
            case 64770:
                buildCommand64770();
                break;
            case 64771:
                buildCommand64771();
                break;
            default:
                known = false;
                break;
        }
        return known;
    }

    /**
     * Zeroes the transmit buffer; startSession, startHartCommand and startNiyaCommand call it
     * before a new exchange.
     */
    public void clearTxBuffer() {
        for (int i = 0; i < BUFFER_SIZE; i++) {
            txBuffer[i] = 0;
        }
    }

    /**
     * The frame's command byte is the id minus 400, matching the 400 that receiveNiyaByte adds to
     * the reply's command byte.
     */
    boolean prepareNiyaCommand(int command) {
        // Builds 401, 403 and 404 only. Any other id returns false and leaves requestFrame as it
        // was.
        if (command != 401) {
            if (command != 403) {
                if (command != 404) {
                    return false;
                }
                buildNiyaCommand4();
            } else {
                buildNiyaCommand3();
            }
        } else {
            buildNiyaCommand1();
        }
        return true;
    }

    /**
     * Command 0 goes out with a short address, so its reply data starts at byte 6: bytes 7 and 8
     * give manufacturer and device type, 9 to 13 the preamble count and revisions, 14 the flags
     * and 15 to 17 the 3-byte device id, which is copied to pidBytes for later long-address
     * requests and for checkAddress.
     */
    void decodeCommand0() {
        byte[] bs = rxBuffer;
        byte manufacturer = manufacturerId = bs[7];
        byte type = deviceType = bs[8];
        hartData.setIdentity(manufacturer & 0xff, type & 0xff);
        DeviceInfo data = hartData;
        data.preambleCount = bs[9];
        data.universalRevision = bs[10] & 0xff;
        data.deviceRevision = bs[11] & 0xff;
        data.softwareRevision = bs[12] & 0xff;
        data.hardwareRevision = bs[13] & 0xff;
        byte flags = bs[14];
        // The whole flags byte is kept for tab 1; bits 0, 1 and 3 also as booleans.
        data.deviceFlags = flags & 0xff;
        hartData.multiSensorDevice = (flags & 1) > 0;
        hartData.eepromControl = (flags & 2) > 0;
        hartData.protocolBridge = (flags & 8) > 0;
        byte[] idBytes = new byte[4];
        idBytes[0] = 0;
        int i = 0;
        // The loop fills pidBytes[0..2] and idBytes[1..3] from bytes 15 to 17, with idBytes[0]
        // left 0, so the id reads as an unsigned 24-bit number: 01 02 03 gives "66051".
        while (i < 3) {
            int src = i + 15;
            pidBytes[i] = bs[src];
            i++;
            idBytes[i] = bs[src];
        }
        hartData.deviceId = String.valueOf(ByteBuffer.wrap(idBytes, 0, 4).order(ByteOrder.BIG_ENDIAN).getInt());
        frameReceived = true;
        dataStatus = 1;
        if (debugLogging) {
            Log.i(LOG_TAG, "===Decode_Command_0 ");
        }
    }

    /** Returns the expected command for a received one, or -1 if it does not match. */
    public int checkCommand(int received) {
        // An exact match passes, and ids of 64768 and above, which go out as command 31, accept a
        // received 31. For 99988 to 99999 any received byte is accepted, since a received byte of
        // 0 to 255 never equals them: expecting 99997 and receiving 136 returns 99997.
        int expected = expectedCommand;
        if (received == expected) {
            return received;
        }
        if (received == 31 && expected >= 64768) {
            return expected;
        }
        if (expected != 99999 && expected != 99998 && expected != 99997 && expected != 99996 && expected != 99995
                && expected != 99994 && expected != 99993 && expected != 99992 && expected != 99991
                && expected != 99990 && expected != 99989 && expected != 99988) {
            Log.i(LOG_TAG, "checkCommand return false,expect " + expectedCommand + ",but received  " + received);
            return -1;
        }
        return expected;
    }

    /**
     * Unit code at 10 as 0 to 255 and the primary value as a big-endian float at 11 to 14.
     */
    void decodeCommand1() {
        hartData.pvUnitCode = rxBuffer[10] & 0xff;
        for (int i = 0; i < 4; i++) {
            fieldBuffer[i + 4] = rxBuffer[i + 11];
        }
        hartData.pvValue = ByteBuffer.wrap(rxBuffer, 11, 4).order(ByteOrder.BIG_ENDIAN).getFloat();
        if (debugLogging) {
            Log.i(LOG_TAG, "zhubianliang: " + String.format("%.3f", hartData.pvValue));
            Log.i(LOG_TAG, "Decode_Command_1");
        }
        dataStatus = 1;
    }

    /**
     * Lists the same ids as prepareCommand; startHartCommand refuses anything else.
     */
    boolean isHartCommand(int command) {
        boolean known = true;
        switch (command) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 34:
            case 35:
            case 36:
            case 37:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 50:
            case 76:
            case 100:
            case 130:
            case 131:
            case 140:
            case 141:
            case 150:
            case 151:
            case 202:
            case 205:
            case 206:
            case 209:
            case 217:
            case 218:
            case 219:
            case 220:
            case 221:
            case 222:
            case 223:
            case 224:
            case 225:
            case 226:
            case 227:
            case 228:
            case 229:
            case 230:
            case 231:
            case 232:
            case 233:
            case 234:
            case 235:
            case 236:
            case 237:
            case 238:
            case 239:
            case 240:
            case 241:
            case 99988:
            case 99989:
            case 99990:
            case 99991:
            case 99992:
            case 99993:
            case 99994:
            case 99995:
            case 99996:
            case 99997:
            case 99998:
            case 99999:
            case 64768:
            case 64769:
            case 64770:
            case 64771:
                break;
            default:
                known = false;
                break;
        }
        return known;
    }

    /**
     * The 24 packed bytes at 10 to 33 are unpacked and trimmed; command 17 replies are read the
     * same way.
     */
    void decodeCommand12() {
        byte[] bytes = new byte[24];
        for (int i = 0; i < 24; i++) {
            bytes[i] = rxBuffer[i + 10];
        }
        hartData.message = DeviceUtils.unpackAscii(bytes).trim();
        Log.i(LOG_TAG, "message: " + hartData.message);
        dataStatus = 1;
    }

    /**
     * Only the box ids 401 to 404 are accepted.
     */
    boolean isNiyaCommand(int command) {
        boolean known;
        switch (command) {
            case 401:
            case 402:
            case 403:
            case 404:
                known = true;
                break;
            default:
                known = false;
                break;
        }
        return known;
    }

    /**
     * Tag from the 6 packed bytes at 10 to 15, descriptor from the 12 at 16 to 27, then day, month
     * and year offset at 28 to 30; it is the only decoder that calls
     * HartApplication.onDataUpdated, and command 18 replies pass through it too.
     */
    void decodeCommand13() {
        byte[] tagBytes = new byte[6];
        int j = 0;
        for (int i = 0; i < 6; i++) {
            tagBytes[i] = rxBuffer[i + 10];
        }
        hartData.tag = DeviceUtils.unpackAscii(tagBytes).trim();
        byte[] descriptorBytes = new byte[12];
        for (; j < 12; j++) {
            descriptorBytes[j] = rxBuffer[j + 16];
        }
        hartData.descriptor = DeviceUtils.unpackAscii(descriptorBytes).trim();
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.day = bs[28] & 0xff;
        data.month = bs[29] & 0xff;
        data.year = (bs[30] & 0xff) + 1900;
        HartApplication.getHartInstance().onDataUpdated(hartData);
        dataStatus = 1;
    }

    /**
     * Both flags are set again only by decodeCommand0 and by the NIYA command 1 and 4 decoders.
     */
    public void clearReceivedFlags() {
        frameReceived = false;
        boxReady = false;
    }

    /**
     * Type and sub-type codes at 10 and 11, as 0 to 255; command 131 replies share this layout.
     */
    void decodeCommand130() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.typeCode = bs[10] & 0xff;
        data.subTypeCode = bs[11] & 0xff;
        Log.i(LOG_TAG, "sensorType: " + hartData.typeCode);
        Log.i(LOG_TAG, "connectionType: " + hartData.subTypeCode);
        dataStatus = 1;
    }

    /** Resets the receiver for the next frame. */
    public void resetReceiver() {
        // In NIYA mode the header match restarts from 'N'; in HART mode commandState stays -1. All
        // counters and the frame content are then cleared.
        if (commandState >= 0) {
            commandState = STATE_INIT;
        }
        syncCount = 0;
        rxIndex = 0;
        frameReady = 0;
        rxState = 0;
        resetReceiveState();
    }

    /**
     * Same layout as decodeCommand130.
     */
    void decodeCommand131() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.typeCode = bs[10] & 0xff;
        data.subTypeCode = bs[11] & 0xff;
        Log.i(LOG_TAG, "sensorType: " + hartData.typeCode);
        Log.i(LOG_TAG, "connectionType: " + hartData.subTypeCode);
        dataStatus = 1;
    }

    /**
     * The loop copies bytes 10 to 12 into bb[1..3] (i jumps by 10, then restarts from next), so
     * the serial number is an unsigned 24-bit value; the unit follows at 13 and big-endian floats
     * at 14, 18 and 22.
     */
    void decodeCommand14() {
        byte[] bb = new byte[4];
        bb[0] = 0;
        int next;
        for (int i = 0; i < 3; i = next) {
            next = i + 1;
            i += 10;
            bb[next] = rxBuffer[i];
        }
        ByteOrder order = ByteOrder.BIG_ENDIAN;
        hartData.sensorSerialNumber = String.valueOf(ByteBuffer.wrap(bb, 0, 4).order(order).getInt());
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.sensorLimitUnitCode = bs[13] & 0xff;
        hartData.sensorUpperLimit = ByteBuffer.wrap(bs, 14, 4).order(order).getFloat();
        hartData.sensorLowerLimit = ByteBuffer.wrap(rxBuffer, 18, 4).order(order).getFloat();
        hartData.minimumSpan = ByteBuffer.wrap(rxBuffer, 22, 4).order(order).getFloat();
        dataStatus = 1;
    }

    /**
     * Byte 10 is skipped; the codes sit at 11 and 12.
     */
    void decodeCommand140() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.typeCode = bs[11] & 0xff;
        data.subTypeCode = bs[12] & 0xff;
        Log.i(LOG_TAG, "sensorType: " + hartData.typeCode);
        Log.i(LOG_TAG, "connectionType: " + hartData.subTypeCode);
        dataStatus = 1;
    }

    /**
     * Same layout as decodeCommand140.
     */
    void decodeCommand141() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.typeCode = bs[11] & 0xff;
        data.subTypeCode = bs[12] & 0xff;
        Log.i(LOG_TAG, "sensorType: " + hartData.typeCode);
        Log.i(LOG_TAG, "connectionType: " + hartData.subTypeCode);
        dataStatus = 1;
    }

    /**
     * Alarm and transfer codes at 10 and 11, unit at 12, floats at 13, 17 and 21, then single
     * bytes at 25 and 26; upper range precedes lower, the order buildCommand35 writes.
     */
    void decodeCommand15() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.alarmSelectionCode = bs[10];
        data.transferFunctionCode = bs[11];
        data.rangeUnit = bs[12] & 0xff;
        ByteOrder order = ByteOrder.BIG_ENDIAN;
        hartData.upperRangeValue = ByteBuffer.wrap(bs, 13, 4).order(order).getFloat();
        hartData.lowerRangeValue = ByteBuffer.wrap(rxBuffer, 17, 4).order(order).getFloat();
        data.dampingValue = ByteBuffer.wrap(rxBuffer, 21, 4).order(order).getFloat();
        data.writeProtectCode = bs[25];
        data.privateLabelCode = bs[26];
        dataStatus = 1;
    }

    /**
     * Unit code at byte 12, as 0 to 255.
     */
    void decodeCommand150() {
        hartData.displayUnitCode = rxBuffer[12] & 0xff;
        Log.i(LOG_TAG, "localDisplayUnitCode: " + hartData.displayUnitCode);
        dataStatus = 1;
    }

    /**
     * Same layout as decodeCommand150.
     */
    void decodeCommand151() {
        hartData.displayUnitCode = rxBuffer[12] & 0xff;
        Log.i(LOG_TAG, "localDisplayUnitCode: " + hartData.displayUnitCode);
        dataStatus = 1;
    }

    /**
     * Same 3-byte copy as decodeCommand14: bytes 10 to 12 form an unsigned number stored as
     * decimal text, which buildCommand19 can parse back; command 19 replies use it too.
     */
    void decodeCommand16() {
        byte[] bb = new byte[4];
        bb[0] = 0;
        int next;
        for (int i = 0; i < 3; i = next) {
            next = i + 1;
            i += 10;
            bb[next] = rxBuffer[i];
        }
        hartData.finalAssemblyNumberText = String.valueOf(ByteBuffer.wrap(bb, 0, 4).order(ByteOrder.BIG_ENDIAN).getInt());
        dataStatus = 1;
    }

    /**
     * Command 17 replies share the 24-byte message layout of command 12.
     */
    void decodeCommand17() {
        decodeCommand12();
        dataStatus = 1;
    }

    /**
     * Command 3, no data; its reply can hold up to four variables.
     */
    void buildCommand3() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 3;
        fb.length = 0;
        if (debugLogging) {
            Log.i(LOG_TAG, "===HART_Command_3 ");
        }
    }

    /** Sends command 0 when no session is running. */
    public int sendPoll() {
        // Acts only while the session is idle: command 0 is built, which sets sessionState to 2,
        // and readyFlag is cleared until its reply is decoded; otherwise nothing is sent and 0 is
        // returned.
        int result = 0;
        if (sessionState == 0) {
            expectedCommand = 0;
            prepareCommand(0);
            result = sendFrame(lastFrameLength = buildFrame(requestFrame, txBuffer));
            readyFlag = 0;
        }
        return result;
    }

    /**
     * Command 18 replies have the command 13 layout.
     */
    void decodeCommand18() {
        decodeCommand13();
    }

    /**
     * Command 34 sends dampingValue as a big-endian float.
     */
    void buildCommand34() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 34;
        fb.length = 4;
        byte[] b = ByteBuffer.allocate(4).putFloat(requestData.dampingValue).array();
        for (int i = 0; i < b.length; i++) {
            requestFrame.body[i] = b[i];
        }
    }

    /**
     * Command 19 replies are read like those of 16.
     */
    void decodeCommand19() {
        decodeCommand16();
    }

    /** Sends the given command, or command 0 while no session is running. */
    int transmitHartCommand(int command) {
        // Command 0 itself is never sent here and yields 0. While idle the requested command is
        // replaced by a command 0 poll, and once that reply is in and readyFlag is 1 a second call
        // with the same id sends the command. With a reply still pending nothing is sent and 0 is
        // returned, the same value as a successful send.
        int result = 0;
        if (command != 0) {
            if (sessionState == 0) {
                expectedCommand = 0;
                prepareCommand(0);
                result = sendFrame(lastFrameLength = buildFrame(requestFrame, txBuffer));
                if (debugLogging) {
                    Log.i(LOG_TAG, "sent data for polling");
                }
                readyFlag = 0;
            } else if (readyFlag == 1) {
                prepareCommand(command);
                result = sendFrame(lastFrameLength = buildFrame(requestFrame, txBuffer));
                if (debugLogging) {
                    Log.i(LOG_TAG, "sent data for command:" + command + ",sendResut is " + result);
                }
                waitCount = 0;
                readyFlag = 0;
            }
        }
        return result;
    }

    /**
     * Unit byte, then upper and lower range values as big-endian floats at 1 to 4 and 5 to 8.
     */
    void buildCommand35() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 35;
        fb.length = 9;
        byte[] body = fb.body;
        int j = 0;
        body[0] = (byte) requestData.rangeUnit;
        byte[] upperBytes = ByteBuffer.allocate(4).putFloat(requestData.upperRangeValue).array();
        int pos = 1;
        int i = 0;
        while (i < upperBytes.length) {
            requestFrame.body[pos] = upperBytes[i];
            i++;
            pos++;
        }
        byte[] lowerBytes = ByteBuffer.allocate(4).putFloat(requestData.lowerRangeValue).array();
        while (j < lowerBytes.length) {
            requestFrame.body[pos] = lowerBytes[j];
            j++;
            pos++;
        }
    }

    public int getPollAddress() {
        return pollAddress;
    }

    /**
     * Loop current and percent of range as big-endian floats at 10 and 14; the raw first four
     * bytes also go to fieldBuffer[0..3].
     */
    void decodeCommand2() {
        for (int i = 0; i < 4; i++) {
            fieldBuffer[i] = rxBuffer[i + 10];
        }
        DeviceInfo data = hartData;
        ByteOrder order = ByteOrder.BIG_ENDIAN;
        data.loopCurrent = ByteBuffer.wrap(rxBuffer, 10, 4).order(order).getFloat();
        hartData.percentOfRange = ByteBuffer.wrap(rxBuffer, 14, 4).order(order).getFloat();
        dataStatus = 1;
    }

    /**
     * There is no poll step here: only readyFlag gates the send, and commandState STATE_INIT arms
     * the NIYA receiver for the reply.
     */
    int transmitNiyaCommand(int command) {
        int result = 0;
        if (readyFlag == 1) {
            prepareNiyaCommand(command);
            result = sendFrame(lastFrameLength = buildNiyaFrame(requestFrame, txBuffer));
            if (debugLogging) {
                Log.i(LOG_TAG, "sent data for NIYA command:" + command);
            }
            waitCount = 0;
            commandState = STATE_INIT;
            readyFlag = 0;
        } else {
            Log.i(LOG_TAG, "waiting for receive data =======");
        }
        return result;
    }

    /**
     * Command 36, no data.
     */
    void buildCommand36() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 36;
        fb.length = 0;
    }

    public DeviceInfo getHartData() {
        return hartData;
    }

    /**
     * Single-byte fields at 10 to 17, with the unit code from its high byte at 13 and low byte at
     * 14, so 0x01 and 0x2C give 300; command 206 replies share this layout.
     */
    void decodeCommand202() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.displayId = bs[10] & 0xff;
        data.displayFlags = bs[11] & 0xff;
        data.displayMode = bs[12] & 0xff;
        int high = bs[13] & 0xff;
        int low = bs[14] & 0xff;
        data.displayDecimals = bs[15] & 0xff;
        data.displayFormat = bs[16] & 0xff;
        data.displayRangeFlag = bs[17] & 0xff;
        Log.i(LOG_TAG, "localDisplayUnitCodeLow: " + low);
        Log.i(LOG_TAG, "localDisplayUnitCodeHigh: " + high);
        hartData.displayUnitCode = high * 256 + low;
        dataStatus = 1;
    }

    /** Checks the received address against the primary/secondary master and the device address. */
    byte checkAddress() {
        // Returns 1 to accept and 0 to reject. A short reply (delimiter bit 7 clear) passes at
        // once when its address matches pollAddress and byte 2, its command byte, is 0, as in the
        // command 0 reply.
        byte[] bs = rxBuffer;
        int longFrame = bs[0] & 0x80;
        int result = 1;
        if (longFrame != 0 || (bs[1] & 0x3f) != pollAddress || bs[2] != 0) {
            String message;
            // Otherwise the reply is checked as long: its master bit (0x80 or 0) must equal
            // masterAddress's, and if it instead equals the secondary master bit, 0, the reply is
            // accepted without the device checks.
            if ((bs[1] & 0x80) != (masterAddress & 0xff)) {
                if ((bs[1] & 0x80) == (SECONDARY_MASTER_ADDRESS & 0xff)) {
                    return 1;
                }
                Log.i(LOG_TAG, "HART_ADDR_Check1: not my master address,just ignore it.");
                Log.i(LOG_TAG, "ucHART_USART_RX_BUF[1] & 0x80  is " + (rxBuffer[1] & 0x80));
                message = "ucMasterAdderss & 0xff  is " + (masterAddress & 0xff);
            } else if ((manufacturerId & 0x3f) == (bs[1] & 0x3f)) {
                if (deviceType == bs[2]) {
                    for (int i = 0; i < 3; i++) {
                        if (rxBuffer[i + 3] != pidBytes[i]) {
                            Log.i(LOG_TAG, "HART_ADDR_Check2: PID_Device is not equal with ucHART_USART_RX_BUF[3]~[5].");
                            result = 0;
                        }
                    }
                    return (byte) result;
                }
                message = "HART_ADDR_Check3:  ucHART_USART_RX_BUF[2] is not equal deviceType ";
            } else {
                message = "HART_ADDR_Check4: (ucManufacturer_ID&0x3f)!= (ucHART_USART_RX_BUF[1]&0x3f) ";
            }
            Log.i(LOG_TAG, message);
            return 0;
        }
        return 1;
    }

    /**
     * Command 37, no data.
     */
    void buildCommand37() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 37;
        fb.length = 0;
    }

    public PollState getPollState() {
        return pollState;
    }

    /**
     * View id at 10, then up to 32 printable ASCII characters (32 to 126) from byte 11; the first
     * byte outside that range ends the tag, so zero padding is dropped.
     */
    void decodeCommand205() {
        hartData.displayViewId = rxBuffer[10] & 0xff;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < 32; i++) {
            byte c = rxBuffer[i + 11];
            if (c < 32 || c > 126) {
                break;
            }
            buffer.append((char) c);
        }
        hartData.displayCustomTag = buffer.toString();
        Log.i(LOG_TAG, "localDisplayViewOID: " + hartData.displayViewId);
        Log.i(LOG_TAG, "localDisplayCustomTag: " + hartData.displayCustomTag);
        dataStatus = 1;
    }

    public void buildCommand0() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        // FLAG_SHORT_ADDRESS gives a short-address frame built from pollAddress. The long address
        // needs manufacturerId, deviceType and pidBytes, which only this reply supplies.
        fb.frameFlag = FLAG_SHORT_ADDRESS;
        fb.command = 0;
        fb.length = 0;
        // sessionState 2 routes the next good reply to decodeCommand0 in decodeHartFrame.
        sessionState = 2;
        if (debugLogging) {
            Log.i(LOG_TAG, "===HART_Command_0 ");
        }
    }

    /**
     * Command 40 sends fixedCurrentValue as a big-endian float.
     */
    void buildCommand40() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 40;
        fb.length = 4;
        byte[] b = ByteBuffer.allocate(4).putFloat(requestData.fixedCurrentValue).array();
        Log.i(LOG_TAG, "HART_Command_40:data.fixedCurrentValue is " + requestData.fixedCurrentValue);
        int i = 0;
        int j = 0;
        while (i < b.length) {
            requestFrame.body[j] = b[i];
            i++;
            j++;
        }
    }

    public PollState getRequestedPollState() {
        return requestedPollState;
    }

    /**
     * Same layout as decodeCommand202.
     */
    void decodeCommand206() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.displayId = bs[10] & 0xff;
        data.displayFlags = bs[11] & 0xff;
        data.displayMode = bs[12] & 0xff;
        int high = bs[13] & 0xff;
        int low = bs[14] & 0xff;
        data.displayDecimals = bs[15] & 0xff;
        data.displayFormat = bs[16] & 0xff;
        data.displayRangeFlag = bs[17] & 0xff;
        Log.i(LOG_TAG, "localDisplayUnitCodeLow: " + low);
        Log.i(LOG_TAG, "localDisplayUnitCodeHigh: " + high);
        hartData.displayUnitCode = high * 256 + low;
        dataStatus = 1;
    }

    /**
     * Command 1, no data; decodeCommand1 reads unit and primary value.
     */
    void buildCommand1() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 1;
        fb.length = 0;
    }

    /**
     * Command 41, no data.
     */
    void buildCommand41() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 41;
        fb.length = 0;
    }

    /** Returns the transmit buffer. */
    public byte[] getTxBuffer() {
        return txBuffer;
    }

    /**
     * Same layout as decodeCommand205.
     */
    void decodeCommand209() {
        hartData.displayViewId = rxBuffer[10] & 0xff;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < 32; i++) {
            byte c = rxBuffer[i + 11];
            if (c < 32 || c > 126) {
                break;
            }
            buffer.append((char) c);
        }
        hartData.displayCustomTag = buffer.toString();
        Log.i(LOG_TAG, "localDisplayViewOID: " + hartData.displayViewId);
        Log.i(LOG_TAG, "localDisplayCustomTag: " + hartData.displayCustomTag);
        dataStatus = 1;
    }

    /**
     * Command 42, no data.
     */
    void buildCommand42() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 42;
        fb.length = 0;
    }

    public DeviceInfo getRequestData() {
        return requestData;
    }

    /** Reads up to four dynamic variables, depending on the response byte count. */
    void decodeCommand3() {
        // Byte 7 is the count, and minus the two status bytes it gives the data length. Four bytes
        // of current and five per variable (unit plus float) set the thresholds 9, 14, 19 and 24:
        // a count of 16 gives 14 data bytes, so PV and SV are read and variableCount becomes 2.
        // With fewer than 9 data bytes variableCount keeps its earlier value.
        for (int i = 0; i < 4; i++) {
            fieldBuffer[i] = rxBuffer[i + 10];
        }
        byte[] bs = rxBuffer;
        int dataLength = bs[7] - 2;
        DeviceInfo data = hartData;
        ByteOrder order = ByteOrder.BIG_ENDIAN;
        data.loopCurrent = ByteBuffer.wrap(bs, 10, 4).order(order).getFloat();
        if (dataLength >= 9) {
            data.pvUnitCode = bs[14] & 0xff;
            data.pvValue = ByteBuffer.wrap(bs, 15, 4).order(order).getFloat();
            data.variableCount = 1;
        }
        if (dataLength >= 14) {
            data.svReadingUnit = bs[19] & 0xff;
            data.svValue = ByteBuffer.wrap(bs, 20, 4).order(order).getFloat();
            data.variableCount = 2;
        }
        if (dataLength >= 19) {
            data.tvReadingUnit = bs[24] & 0xff;
            data.tvValue = ByteBuffer.wrap(bs, 25, 4).order(order).getFloat();
            data.variableCount = 3;
        }
        if (dataLength >= 24) {
            data.qvReadingUnit = bs[29] & 0xff;
            data.qvValue = ByteBuffer.wrap(bs, 30, 4).order(order).getFloat();
            data.variableCount = 4;
        }
        dataStatus = 1;
        if (debugLogging) {
            Log.i(LOG_TAG, "===Decode_Command_3 ");
        }
    }

    /**
     * Command 12, no data; the reply holds the packed message.
     */
    void buildCommand12() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 12;
        fb.length = 0;
    }

    /**
     * Command 43, no data.
     */
    void buildCommand43() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 43;
        fb.length = 0;
    }

    public boolean isBoxReady() {
        return boxReady;
    }

    /**
     * Damping as a big-endian float at 10 to 13.
     */
    void decodeCommand34() {
        hartData.dampingValue = ByteBuffer.wrap(rxBuffer, 10, 4).order(ByteOrder.BIG_ENDIAN).getFloat();
        dataStatus = 1;
    }

    /**
     * Command 13, no data; the reply holds tag, descriptor and date.
     */
    void buildCommand13() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 13;
        fb.length = 0;
    }

    /**
     * Command 44 with the range unit code; decodeCommand44 reads it back.
     */
    void buildCommand44() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 44;
        fb.length = 1;
        fb.body[0] = (byte) requestData.rangeUnit;
    }

    public boolean isFrameReceived() {
        return frameReceived;
    }

    /**
     * Range unit at 10, kept signed, then upper and lower range floats at 11 and 15.
     */
    void decodeCommand35() {
        DeviceInfo data = hartData;
        byte[] bs = rxBuffer;
        data.rangeUnit = bs[10];
        ByteOrder order = ByteOrder.BIG_ENDIAN;
        hartData.upperRangeValue = ByteBuffer.wrap(bs, 11, 4).order(order).getFloat();
        hartData.lowerRangeValue = ByteBuffer.wrap(rxBuffer, 15, 4).order(order).getFloat();
        dataStatus = 1;
    }

    /**
     * -126 is 0x82 (130), no data.
     */
    void buildCommand130() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = -126;
        fb.length = 0;
    }

    /**
     * Command 45 sends measuredCurrent as a big-endian float.
     */
    void buildCommand45() {
        FrameBuffer fb = requestFrame;
        fb.frameType = FRAME_TYPE;
        fb.frameFlag = FLAG_LONG_ADDRESS;
        fb.command = 45;
        fb.length = 4;
        byte[] b = ByteBuffer.allocate(4).putFloat(requestData.measuredCurrent).array();
        int i = 0;
        int j = 0;
        while (i < b.length) {
            requestFrame.body[j] = b[i];
            i++;
            j++;
        }
    }

    /**
     * commandState is 0 or more from startNiyaCommand or transmitNiyaCommand until
     * startHartCommand, startSession or endSession sets it to -1.
     */
    public boolean isNiyaMode() {
        return commandState >= 0;
    }

    /** 0 while requests carry the primary master address (the default), 1 for the secondary. */
    public int getMasterType() {
        return masterAddress == PRIMARY_MASTER_ADDRESS ? 0 : 1;
    }

    /**
     * 0 selects the primary master address; any other value selects the secondary one.
     */
    public void setMasterType(int type) {
        masterAddress = type == 0 ? PRIMARY_MASTER_ADDRESS : SECONDARY_MASTER_ADDRESS;
    }

    /** Back to HART idle with no reply pending, so the next poll can go out at once. */
    public void endSession() {
        // commandState -1 also switches the NIYA receiver off.
        sessionState = 0;
        commandState = -1;
        readyFlag = 1;
        resetReceiver();
    }

    /** No simulation mode is implemented, so its menu item stays hidden. */
    public boolean isSimulationSupported() {
        return false;
    }

    /** Request frame contents before they are written to the transmit buffer. */
    private class FrameBuffer {
        byte frameType;
        byte frameFlag;
        /**
         * Holds the wire byte, so commands 128 to 255 appear as negative values, -39 for 217.
         */
        byte command;
        /**
         * Number of body bytes sent; body itself may be longer.
         */
        byte length;
        byte[] body = new byte[BUFFER_SIZE];
    }
}
