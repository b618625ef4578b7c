package cn.ixbenix.instrument.hart.device;

/**
 * Plain holder. pollAddress starts at -1 until set, and the setters store values without range
 * checks.
 */
public class PollState {

    private int pollAddress = -1;
    private int retryCount = 0;
    private boolean connected = false;

    public int getPollAddress() {
        return this.pollAddress;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setPollAddress(int pollAddress) {
        this.pollAddress = pollAddress;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

}
