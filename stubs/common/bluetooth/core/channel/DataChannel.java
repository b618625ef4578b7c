// Stand-in for the maker's missing library common.bluetooth.core (the outgoing side of the SPP link).
package common.bluetooth.core.channel;

/**
 * Where HartFrameProcessor writes its frames. The SPP client implements it (through DevicePort).
 */
public interface DataChannel {
    /**
     * Writes the whole frame. Returns the bytes written (above 0) on success, -3 on a write
     * timeout, -2 when sending failed, any other value up to 0 on another write failure.
     */
    int write(byte[] frame);
}
