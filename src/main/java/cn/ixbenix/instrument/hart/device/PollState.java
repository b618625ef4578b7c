package cn.ixbenix.instrument.hart.device;

/**
 * Plain holder of the box status. model starts at -1 until set, and the setters store values
 * without range checks.
 */
public class PollState {

    private int model = -1;
    private int version = 0;
    private boolean output24V = false;

    public int getModel() {
        return this.model;
    }

    public int getVersion() {
        return this.version;
    }

    public boolean isOutput24V() {
        return this.output24V;
    }

    public void setOutput24V(boolean output24V) {
        this.output24V = output24V;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
