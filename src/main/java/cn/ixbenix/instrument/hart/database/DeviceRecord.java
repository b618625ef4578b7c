/*
 * Extends BaseRecord with the device-list columns that DatabaseHelper.queryDevice reads. Numeric
 * fields start at -1 and strings at "", so a record untouched by a query shows revision -1 and an
 * empty type and manufacturer.
 */
package cn.ixbenix.instrument.hart.database;

public class DeviceRecord extends BaseRecord {
    public String getDeviceType() {
        return deviceType;
    }

    private String deviceType = "";

    /**
     * Read back through getRevision; -1 means no row was loaded into this record.
     */
    private long revision = -1;
    private long updateTime = -1;
    public long getRevision() {
        return revision;
    }
    public String getManufacturerName() {
        return manufacturerName;
    }

    private String manufacturerName = "";
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    private int protocolVersion = -1;




    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setDdRevision(int ddRevision) {
        this.ddRevision = ddRevision;
    }

    private int ddRevision = -1;
    public void setRevision(long revision) {
        this.revision = revision;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

}
