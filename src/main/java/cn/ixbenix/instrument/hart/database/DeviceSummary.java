/*
 * Serializable holder for the short listing view of one stored device row: the id, model, device
 * id, tag and the two timestamps that ParamDatabase.getSummaries fills in. The string fields start
 * as empty strings, so their getters return non-null until a setter stores null. Both dates stay
 * null until they are set.
 */
package cn.ixbenix.instrument.hart.database;

import java.io.Serializable;
import java.util.Date;

/**
 * 设备概要
 *
 */
public class DeviceSummary implements Serializable{
    /**
     * Row id from the deviceparams table; the no-argument constructor leaves it at 0 until setId
     * is called.
     */
    protected int id;
    //产品代码
    protected String model="";
    protected String deviceId="";

    protected String tag="";
    private Date createTime;
    private Date updateTime;

    public DeviceSummary(){

    }
    public DeviceSummary(int id) {
        this.id = id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    public String getTag() {
        return tag;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
