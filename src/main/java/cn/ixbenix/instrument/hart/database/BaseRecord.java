/*
 * Holds the row id, name and description shared by database records, which subclasses such as
 * DeviceRecord fill through these setters.
 */
package cn.ixbenix.instrument.hart.database;

public class BaseRecord {
    protected long rowId;
    public String getName() {
        return name;
    }

    protected String name;
    protected String description;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
