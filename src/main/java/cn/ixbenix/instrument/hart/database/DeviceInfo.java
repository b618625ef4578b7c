/*
 * Carries a device's identification, configuration, range settings and live readings as plain
 * fields on top of DeviceSummary, and can be serialized as a whole. Each field has its own setter
 * and getter, and these do no checks or conversion. String fields start as empty strings and
 * numeric fields start at zero until set. Callers fill the object field by field and read it back
 * the same way, so any value left unset stays at its default.
 */
package cn.ixbenix.instrument.hart.database;

import java.io.Serializable;

public class DeviceInfo extends DeviceSummary implements Serializable {

    /**
     * Text fields default to "" rather than null, so their getters return empty text until they
     * are set.
     */
    private String finalAssemblyNumber = "";
    private String descriptor = "";
    private String message = "";
    private String date = "";
    private String serialNumber = "";
    private String sensorLimitUnit = "";
    /**
     * Ints keep any value given; for example, preambleCount is not limited to 0 to 255.
     */
    private int universalRevision, deviceRevision, writeProtect, preambleCount, softwareRevision, hardwareRevision;
    private String sensorType = "";
    /**
     * Floats default to 0.0 and accept any value, NaN included. Nothing checks that sensorLowerLimit is
     * below sensorUpperLimit or that minimumSpan is positive.
     */
    private float upperRangeValue, lowerRangeValue, damping, pvValue, sensorLowerLimit, sensorUpperLimit, minimumSpan, loopCurrent;
    private String label = "";
    private String pvUnit = "";
    private String transferFunction = "";
    private String alarmType = "";
    private String localDisplay = "";

    /**
     * Leaves the DeviceSummary part to its own no-argument constructor.
     */
    public DeviceInfo() {
    }

    /**
     * Only id is passed on; every field declared here keeps its default.
     */
    public DeviceInfo(int id) {
        super(id);
    }

    public float getSensorUpperLimit() {
        return sensorUpperLimit;
    }

    public String getSensorLimitUnit() {
        return sensorLimitUnit;
    }

    public int getSoftwareRevision() {
        return softwareRevision;
    }

    public int getUniversalRevision() {
        return universalRevision;
    }

    public int getWriteProtect() {
        return writeProtect;
    }

    public String getTransferFunction() {
        return transferFunction;
    }

    public float getPvValue() {
        return pvValue;
    }

    public float getDamping() {
        return damping;
    }

    public float getLowerRangeValue() {
        return lowerRangeValue;
    }

    /**
     * Returned as set; nothing compares it with lowerRangeValue, so the two may arrive in either
     * order.
     */
    public float getUpperRangeValue() {
        return upperRangeValue;
    }

    public String getPvUnit() {
        return pvUnit;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public void setLoopCurrent(float loopCurrent) {
        this.loopCurrent = loopCurrent;
    }

    /**
     * A null final assembly number replaces the "" default, so getFinalAssemblyNumber can return
     * null after this call.
     */
    public void setFinalAssemblyNumber(String finalAssemblyNumber) {
        this.finalAssemblyNumber = finalAssemblyNumber;
    }

    /**
     * The date is kept as an unparsed string, in whatever form the caller supplied.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceRevision(int deviceRevision) {
        this.deviceRevision = deviceRevision;
    }

    public void setHardwareRevision(int hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    public void setLocalDisplay(String localDisplay) {
        this.localDisplay = localDisplay;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public void setMinimumSpan(float minimumSpan) {
        this.minimumSpan = minimumSpan;
    }

    public void setPreambleCount(int preambleCount) {
        this.preambleCount = preambleCount;
    }

    public void setSensorLowerLimit(float sensorLowerLimit) {
        this.sensorLowerLimit = sensorLowerLimit;
    }

    /**
     * The serial number is stored as text, so leading zeros stay exactly as given.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSensorType(String sensorType) {
        this.sensorType = sensorType;
    }

    public void setSensorUpperLimit(float sensorUpperLimit) {
        this.sensorUpperLimit = sensorUpperLimit;
    }

    /**
     * Stored apart from pvUnit, and nothing keeps the two units consistent with each other.
     */
    public void setSensorLimitUnit(String sensorLimitUnit) {
        this.sensorLimitUnit = sensorLimitUnit;
    }

    public void setSoftwareRevision(int softwareRevision) {
        this.softwareRevision = softwareRevision;
    }

    public void setUniversalRevision(int universalRevision) {
        this.universalRevision = universalRevision;
    }

    public void setWriteProtect(int writeProtect) {
        this.writeProtect = writeProtect;
    }

    public void setTransferFunction(String transferFunction) {
        this.transferFunction = transferFunction;
    }

    /**
     * Each new reading replaces the previous one; no history of values is kept.
     */
    public void setPvValue(float pvValue) {
        this.pvValue = pvValue;
    }

    public void setDamping(float damping) {
        this.damping = damping;
    }

    public void setLowerRangeValue(float lowerRangeValue) {
        this.lowerRangeValue = lowerRangeValue;
    }

    public void setUpperRangeValue(float upperRangeValue) {
        this.upperRangeValue = upperRangeValue;
    }

    /**
     * Any string, null included, replaces the "" default.
     */
    public void setPvUnit(String pvUnit) {
        this.pvUnit = pvUnit;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public float getLoopCurrent() {
        return loopCurrent;
    }

    public String getFinalAssemblyNumber() {
        return finalAssemblyNumber;
    }

    public String getDate() {
        return date;
    }

    public int getDeviceRevision() {
        return deviceRevision;
    }

    public int getHardwareRevision() {
        return hardwareRevision;
    }

    public String getLocalDisplay() {
        return localDisplay;
    }

    public String getMessage() {
        return message;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public float getMinimumSpan() {
        return minimumSpan;
    }

    public int getPreambleCount() {
        return preambleCount;
    }

    public float getSensorLowerLimit() {
        return sensorLowerLimit;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSensorType() {
        return sensorType;
    }

}
