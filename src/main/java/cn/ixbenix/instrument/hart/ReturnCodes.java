package cn.ixbenix.instrument.hart;

/**
 * Result codes of the frame decoders other than message ids.
 */
public class ReturnCodes {
    /**
     * The frame is not complete yet: HartReceiver only logs it and keeps receiving. Distinct from
     * every message id, so a frame failing the checksum or address test is reported.
     */
    public static final int LESS_DATA = 1;
}
