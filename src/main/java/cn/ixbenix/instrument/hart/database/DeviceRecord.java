package cn.ixbenix.instrument.hart.database;

/**
 * One ddlist row as read by queryDevice. Defaults of -1 and "" remain when no row matched.
 */
public class DeviceRecord extends BaseRecord {
    public String getVersionName() {
        return versionName;
    }

    private String versionName = "";

    /**
     * -1 means no revision or update time was read.
     */
    private long revision = -1;
    private long updateTime = -1;
    public long getRevision() {
        return revision;
    }
    public String getReleaseNote() {
        return releaseNote;
    }

    private String releaseNote = "";
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    private int protocolVersion = -1;




    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    private int channel = -1;
    public void setRevision(long revision) {
        this.revision = revision;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

}
