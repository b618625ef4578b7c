// Stand-in for the maker's missing library common.app.base.io (the SPP link as HartReceiver sees it).
package common.app.base.io;

import common.bluetooth.core.channel.DataChannel;

/**
 * The connected SPP link: incoming bytes are buffered after startReceiving, frames go out through
 * write. The SPP client implements it.
 */
public interface DevicePort extends DataChannel {
    /** True while the socket is open. */
    boolean isConnected();

    /** Starts buffering incoming bytes; calling it again does nothing. */
    void startReceiving();

    /** Number of bytes buffered so far. */
    int available();

    /** Returns and removes every buffered byte; an empty array when there is none. */
    byte[] readAll();

    void setInputMode(byte mode);

    void setOutputMode(byte mode);
}
