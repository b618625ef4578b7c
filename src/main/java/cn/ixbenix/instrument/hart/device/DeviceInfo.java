/*
 * Holds the decoded state of one device as public fields that other code writes and reads
 * directly, plus formatting helpers for the screens. Each field starts as 0, an empty string,
 * "Pending", null or -1, and the boolean helpers rely on the -1 start to mean "not read yet".
 * setIdentity fills the manufacturer, model, type and vendor logo from the device cache. When the
 * cache has no usable record, it builds the names from the numeric codes instead.
 */
package cn.ixbenix.instrument.hart.device;

import cn.ixbenix.instrument.hart.DrawableIds;
import cn.ixbenix.instrument.hart.database.DeviceCache;
import cn.ixbenix.instrument.hart.database.DeviceRecord;

/**
 * Mutable snapshot of one device whose public fields callers write directly. Fields that start at
 * -1 mean "not read yet" and fail the >= 0 checks in DeviceUtils.describeLocalDisplay.
 */
public class DeviceInfo {
    /**
     * MODE_NONE has no initializer, so it is 0. The mode field copies MODE_UNSET's value when each
     * instance is built, so a later change to the static constant does not reach objects that
     * already exist.
     */
    public static int MODE_NONE;
    public static int MODE_ACTIVE = 1;
    public static int MODE_STANDBY = 2;
    public static int MODE_UNSET = -1;

    /**
     * tag starts as null rather than empty, unlike most text fields here, so code that reads it
     * before it is set gets null.
     */
    public String tag = null;
    public String deviceType = "";
    /**
     * message and finalAssemblyNumberText start as the text "Pending" rather than as an empty
     * string.
     */
    public String message = "Pending";
    public String responseText = null;
    public String displayCustomTag = "";
    /**
     * These two fields start as null and are set by setIdentity, which itself calls toLowerCase on
     * manufacturer afterwards.
     */
    public String deviceModel;
    public String manufacturer;
    public String descriptor = "";
    public String tagName = "";
    public String label = "";
    public String finalAssemblyNumberText = "Pending";

    /**
     * These fields start at 0, so dateText gives "0-00-00" until they are set.
     */
    public int revision;
    public int year;
    public int month;
    public int day;
    public float pvReading = 0.0F;
    public int pvReadingUnit = 0;
    public float svReading = 0.0F;
    public int svReadingUnit = 0;
    public float tvReading = 0.0F;
    public int tvReadingUnit = 0;
    public float qvReading = 0.0F;
    public int qvReadingUnit = 0;
    public int transferFunction = 0;
    public float damping = 0.0F;
    public float percentOfRange = 0.0F;
    public int alarmCode = 0;
    public int extendedStatus = 0;
    public int writeProtect = 0;
    public int preambleCount = 0;
    /**
     * Holds a drawable id chosen by setIdentity from the manufacturer name; -1 means no logo has
     * been picked yet.
     */
    public int vendorLogoId = -1;
    public int universalRevision = 0;
    public boolean initialized = false;
    public boolean busy = false;
    public boolean changed = false;
    public float pvValue = 0.0F;
    public float svValue = 0.0F;
    public float tvValue = 0.0F;
    public int pvUnitCode = -1;
    public int alarmSelectionCode = -1;
    public int alarmState = -1;
    public int loopCurrentMode = -1;
    public float qvValue = 0.0F;
    public float upperRange = 0.0F;
    public float lowerRange = 0.0F;
    public int rangeUnit = -1;
    public float sensorUpperLimit = 0.0F;
    public float sensorLowerLimit = 0.0F;
    public int displayUnitCode = -1;
    public int secondaryVariableIndex = -1;
    public int variableCode = -1;
    public int tertiaryVariableIndex = -1;
    public int unitIndex = -1;
    public int quaternaryVariableIndex = -1;
    public int transferFunctionCode = -1;
    public int displayViewId = -1;
    public String sensorSerialNumber = "";
    public int displayPvSelection = -1;
    public float minimumSpan = 0.0F;
    public float dampingValue = 0.0F;
    public int alarmSelection = -1;
    public int writeProtectCode = -1;
    public int privateLabelCode = -1;
    public int typeCode = -1;
    public int subTypeCode = -1;
    public int outputMode = -1;
    public int displayMode = -1;
    public int analogChannel = -1;
    public int channelFlags = -1;
    public int configChangeCount = 0;
    public float loopCurrent = 0.0F;
    public int finalAssemblyNumber = 0;
    public double totalizerValue = 0.0;
    public int totalizerUnit = 0;
    public float flowRate = 0.0F;
    public float density = 0.0F;
    /**
     * Starts at MODE_UNSET (-1), so it matches neither MODE_ACTIVE nor MODE_STANDBY until it is
     * set.
     */
    public int mode = MODE_UNSET;
    public double forwardTotal = 0.0;
    public double reverseTotal = 0.0;
    public float temperature = 0.0F;
    public int responseCode = 0;
    public int commStatus = 0;
    public int deviceStatus = 0;
    public short commandNumber = 0;
    public float inputLow = 0.0F;
    public float inputHigh = 0.0F;
    public float inputValue = 0.0F;
    public int inputUnit = 0;
    public int outputUnit = 0;
    public int outputType = 0;
    public float outputValue = 0.0F;
    public int shortAddress = -1;
    public int hardwareRevision = 0;
    public int softwareRevision = 0;
    public int deviceRevision = 0;
    public String deviceId = "";
    public int deviceFlags = 0;
    public int configFlags = 0;
    public float trimLow = 0.0F;
    public float trimHigh = 0.0F;
    public int trimUnit = 0;
    /**
     * These three start at -1 rather than 0, unlike the other float ranges.
     */
    public float sensorRangeLow = -1.0F;
    public float sensorRangeHigh = -1.0F;
    public float sensorSpan = -1.0F;
    public int pvSubCode = 0;
    public int classCode = 0;
    public int unitGroupCode = 0;
    public float alarmLow = 0.0F;
    public float alarmHigh = 0.0F;
    public int alarmLowUnit = 0;
    public int alarmHighUnit = 0;
    public int alarmMode = 0;
    public float scaleLow = 0.0F;
    public float scaleHigh = 0.0F;
    public int rangeIndex = -1;
    public int rangeMode = -1;
    public int rangeSubCode = -1;
    public int displayUnit = -1;
    public int displayFormat = -1;
    public float displayLow = -1.0F;
    public float displayHigh = -1.0F;
    /**
     * Fields from here on without an initializer take Java defaults: false, 0 or 0.0.
     */
    public boolean multiSensorDevice;
    public boolean eepromControl;
    public boolean protocolBridge;
    public int variableCount = 0;
    public int sensorLimitUnitCode = -1;
    public float upperRangeValue = 0.0F;
    public float lowerRangeValue = 0.0F;
    public float fixedCurrentValue = 0.0F;
    public float measuredCurrent = 0.0F;
    public int pvVariableCode;
    public int svVariableCode;
    public int tvVariableCode;
    public int fvVariableCode;
    public int lockState;
    public int displayId;
    public int displayFlags;
    public int displayDecimals = -1;
    public int displayRangeFlag;
    public int screenContrast;
    public int pvDisplayUnitCode = -1;
    public int customDisplayUnitCode = -1;
    public float customLowerValue;
    public float customUpperValue;
    public int extVariable;
    public int extFlag;
    public int extDecimals;
    public float extFloatValue1;
    public float extFloatValue2;
    public String extText = "";
    public float primaryLowerValue;
    public float primaryUpperValue;
    public int secondaryCategory;
    public int secondaryIndex;
    public int secondaryCode;
    public float secondaryLowerValue;
    public float secondaryUpperValue;
    /**
     * The cmd-prefixed fields have no initializer and start at 0 or 0.0.
     */
    public int cmd217Code;
    public float cmd217Value;
    public int cmd218Code;
    public double cmd218Value;
    public int cmd219Code;
    public float cmd219Value1;
    public float cmd219Value2;
    public double cmd221Value;
    public double cmd223Value;
    public float cmd225Value;
    public int cmd227Code1;
    public int cmd227Code2;
    public int cmd227Code3;
    public int cmd227Value;
    public float cmd228Value;
    public float cmd229Value;
    public float cmd230Value;
    public int cmd231Code;
    public int cmd232Value;
    public int cmd233Code;
    public float cmd234Value;
    public int cmd235Code1;
    public int cmd235Code2;
    public int cmd235Code3;
    public int cmd235Value1;
    public int cmd235Value2;
    public int cmd236Value1;
    public int cmd236Value2;
    public float cmd238Value;
    public float cmd239Value;
    public int cmd240Value;
    /**
     * Read by the screens but written by no decoder, so they keep these values.
     */
    public float tvRangeMax = 0.0F;
    public int pressureUnitType = 0;
    public float pressureRangeMax = 0.0F;
    public int dampingCode = -1;
    public String textB = "";
    public String textC = "";
    public String textD = "";

    /**
     * Uses the default locale with three decimals, so 1.5F gives "1.500" where the locale uses a
     * decimal point and may give a comma in other locales.
     */
    public String dampingText() {
        return String.format("%.3f", dampingValue);
    }

    /**
     * The year is not padded and the month and day are padded to two digits, so year 12, month 3,
     * day 7 gives "12-03-07".
     */
    public String dateText() {
        return String.format("%d-%02d-%02d", year, month, day);
    }

    /**
     * Uses the same three-decimal format as dampingText, so -0.25F gives "-0.250".
     */
    public String lowerRangeValueText() {
        return String.format("%.3f", lowerRangeValue);
    }

    /**
     * Like the other Text helpers, this formats the raw field and does not check whether the value
     * has been read.
     */
    public String minimumSpanText() {
        return String.format("%.3f", minimumSpan);
    }

    public String sensorUpperLimitText() {
        return String.format("%.3f", sensorUpperLimit);
    }

    public String sensorLowerLimitText() {
        return String.format("%.3f", sensorLowerLimit);
    }

    public String upperRangeValueText() {
        return String.format("%.3f", upperRangeValue);
    }

    /**
     * True for alarmSelectionCode 0 or 1; alarmSelectionCode starts at -1, so this stays false
     * until cmd 15 is read.
     */
    public boolean isAlarmHighOrLow() {
        return this.alarmSelectionCode == 0 || this.alarmSelectionCode == 1;
    }

    /**
     * transferFunctionCode starts at -1, so this stays false until 0 or 1 is stored.
     */
    public boolean isLinearOrSquareRoot() {
        return this.transferFunctionCode == 0 || this.transferFunctionCode == 1;
    }

    /**
     * Copies names from the cache when the record's revision is 0 or more. Otherwise it uses
     * built-in names for two manufacturer codes and hex names for any other code: manId 26 and
     * devId 255 give "MfrCode:1a" and "DevCode:ff". Either way, the manufacturer name then picks
     * the logo.
     */
    public void setIdentity(long manId, long devId) {
        MeasureType measureType;
        // The result is used at once without a null check, so this relies on getDevice always
        // returning a record.
        DeviceRecord deviceRecord = DeviceCache.getDevice(manId, devId);
        // A negative revision serves as the "no real entry" signal that selects the fallback
        // branch.
        if (deviceRecord.getRevision() >= 0) {
            this.manufacturer = deviceRecord.getManufacturerName();
            this.deviceModel = deviceRecord.getName();
            this.deviceType = deviceRecord.getDeviceType();
        } else {
            // Each built-in manufacturer code names only one device id; any other id falls back to
            // hex, so devId 23 gives "DevCode:17".
            if (manId == 133L) {
                this.manufacturer = "SUNNYLEE";
                measureType = MeasureType.VIBRATION;
                this.deviceModel = devId == 22L ? "STT41" : "DevCode:" + Long.toHexString(devId);
            } else if (manId == 195L) {
                this.manufacturer = "FEIC";
                this.deviceModel = devId == 15L ? "FEW5000-0250010A1320" : "DevCode:" + Long.toHexString(devId);
                measureType = MeasureType.FLOW;
            } else {
                // Long.toHexString gives lower-case digits with no padding, so manId 10 gives
                // "MfrCode:a".
                this.manufacturer = "MfrCode:" + Long.toHexString(manId);
                this.deviceModel = "DevCode:" + Long.toHexString(devId);
                measureType = MeasureType.UNKNOWN;
            }
            // Stores the enum name, which sensorTypeReadCommand compares case-insensitively with
            // MeasureType.TEMP.
            this.deviceType = measureType.name();
        }
        // Lower-casing makes the prefix test case-insensitive, so a name in capitals and the same
        // name in lower case pick the same logo.
        String lowerCase = this.manufacturer.toLowerCase();
        // The prefixes are tested in order and the first match wins. A name that matches none,
        // including the "MfrCode:" fallback and the built-in names above, gets the default logo.
        this.vendorLogoId = lowerCase.startsWith("rosemount") ? DrawableIds.logo_rosemount : lowerCase.startsWith("abb") ? DrawableIds.logo_abb : lowerCase.startsWith("siemens") ? DrawableIds.logo_siemens : lowerCase.startsWith("honeywell") ? DrawableIds.logo_honeywell : lowerCase.startsWith("yokogawa") ? DrawableIds.logo_yokogawa : lowerCase.startsWith("micro motion") ? DrawableIds.logo_micro_motion : DrawableIds.logo_default;
    }
}
