/*
 * Static lookup tables for HART display and record fields. The int arrays hold string resource ids
 * picked by index. The two-column String arrays pair a display label with a numeric code kept as
 * text.
 */
package cn.ixbenix.instrument.hart;

public class HartOptions {
    /**
     * Indexed by DeviceInfo transferFunctionCode and alarmSelectionCode in buildDeviceRecord, where an
     * out-of-range index throws.
     */
    public static int[] transferFunctionIds = new int[]{
        StringIds.sensorName1,StringIds.sensorName2
    };
    
    /**
     * A ten-entry list whose first two ids are the same as transferFunctionIds.
     */
    public static int[] extendedTransferFunctionIds = new int[]{
        StringIds.sensorName1,  StringIds.sensorName2, StringIds.variableName3, 
        StringIds.variableName4, StringIds.variableName5, StringIds.variableName6, 
        StringIds.variableName7, StringIds.variableName8, StringIds.variableName9, StringIds.variableName10
    };
    
    public static int[] alarmSelectionIds = new int[]{
        StringIds.unitName1,  StringIds.unitName2, StringIds.unitName3, StringIds.unitName4
    };
    
    /**
     * Each row is {label, code as text}. Codes do not follow row order; for example, row 1,
     * 'Percent Output', carries '4'.
     */
    public static String[][] outputVariableCodes = new String[][]{
    												{"Pressure","1"}, 
    												{"Percent Output","4"},
    												{"Loop Output","3"}
    												};
    
    /**
     * Plain labels with no codes; the first three match the labels in outputVariableCodes, and
     * 'Flow' is added.
     */
    public static String[] outputVariableNames = new String[]{"Pressure", "Percent Output","Loop Output","Flow"};

    
    public static String[] decimalFormats = new String[]{
    	"None", "X.X", "X.XX", "X.XXX"
    };
    
    public static String[] barGraphModes = new String[]{
    	"None", "PV", "PV & Bar Graph", "PV & Trend", 
    	"Extra Large PV","Extra Large PV and TAG"
    };
    
    /**
     * Each row is {unit label, code as text}, read by column, so callers index [row][0] for the
     * label and [row][1] for the code.
     */
    public static String[][] unitCodes = new String[][]{
    	{"Custom","0"}, {"degC","32"}, {"degF", "33"}, 
    	{"degR", "34"}, {"K", "35"}, {"mV", "36"}, 
    	{"Ohms", "37"}, {"Percent", "57"}
    	};
    
    public static String[][] sensorTypeCodes = new String[][]{
    															{"None", "0"}, 
    															{"Loop PV", "1"},
    															{"CJ Temperature", "2"},
    															{"Sensor", "3"}
    															};
}
