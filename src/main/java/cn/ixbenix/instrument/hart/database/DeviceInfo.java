package cn.ixbenix.instrument.hart.database;

import java.io.Serializable;

/**
 * Serializable holder of values read from one device. Strings start as "" and numbers as 0 until
 * set, and every setter stores its value without checking.
 */
public class DeviceInfo extends DeviceSummary implements Serializable {

    private String tagName = "";
    private String descriptor = "";
    private String message = "";
    private String date = "";
    private String serialNumber = "";
    private String userMessage = "";
    /**
     * Ints keep any value given; for example, statusByte is not limited to 0 to 255.
     */
    private int pollingAddress, commandCount, configChangeCounter, statusByte, deviceVariableCode, bodyLength;
    private String units = "";
    /**
     * Floats default to 0.0 and accept any value, NaN included. Nothing checks that lowerRange is
     * below upperRange or that minimumSpan is positive.
     */
    private float primaryValue, secondaryValue, tertiaryValue, quaternaryValue, lowerRange, upperRange, minimumSpan, loopCurrent;
    private String label = "";
    private String model2 = "";
    private String manufacturerName = "";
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

    public float getUpperRange() {
        return upperRange;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public int getDeviceVariableCode() {
        return deviceVariableCode;
    }

    public int getPollingAddress() {
        return pollingAddress;
    }

    public int getConfigChangeCounter() {
        return configChangeCounter;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public float getQuaternaryValue() {
        return quaternaryValue;
    }

    public float getTertiaryValue() {
        return tertiaryValue;
    }

    public float getSecondaryValue() {
        return secondaryValue;
    }

    public float getPrimaryValue() {
        return primaryValue;
    }

    public String getModel2() {
        return model2;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public void setLoopCurrent(float loopCurrent) {
        this.loopCurrent = loopCurrent;
    }

    /**
     * A null tag name replaces the "" default, so getTagName can return null after this call.
     */
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCommandCount(int commandCount) {
        this.commandCount = commandCount;
    }

    public void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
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

    public void setStatusByte(int statusByte) {
        this.statusByte = statusByte;
    }

    public void setLowerRange(float lowerRange) {
        this.lowerRange = lowerRange;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setUpperRange(float upperRange) {
        this.upperRange = upperRange;
    }

    /**
     * A null here replaces the "" default in the same way.
     */
    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public void setDeviceVariableCode(int deviceVariableCode) {
        this.deviceVariableCode = deviceVariableCode;
    }

    public void setPollingAddress(int pollingAddress) {
        this.pollingAddress = pollingAddress;
    }

    public void setConfigChangeCounter(int configChangeCounter) {
        this.configChangeCounter = configChangeCounter;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public void setQuaternaryValue(float quaternaryValue) {
        this.quaternaryValue = quaternaryValue;
    }

    public void setTertiaryValue(float tertiaryValue) {
        this.tertiaryValue = tertiaryValue;
    }

    public void setSecondaryValue(float secondaryValue) {
        this.secondaryValue = secondaryValue;
    }

    public void setPrimaryValue(float primaryValue) {
        this.primaryValue = primaryValue;
    }

    public void setModel2(String model2) {
        this.model2 = model2;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public float getLoopCurrent() {
        return loopCurrent;
    }

    public String getTagName() {
        return tagName;
    }

    public String getDate() {
        return date;
    }

    public int getCommandCount() {
        return commandCount;
    }

    public int getBodyLength() {
        return bodyLength;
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

    public int getStatusByte() {
        return statusByte;
    }

    public float getLowerRange() {
        return lowerRange;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getUnits() {
        return units;
    }

}
