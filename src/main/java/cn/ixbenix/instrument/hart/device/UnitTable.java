/*
 * Holds fixed lookup tables that pair a unit name with its numeric unit code, written as a string
 * and grouped by kind of measurement. It turns them into lists for unit choices and into a
 * code-to-name map. Each get...Units method builds its list on first call and at the same time
 * puts that group's entries into the shared codeNames map, so the map only knows codes of groups
 * some getter has loaded. addUnitsForType and addAllUnits copy those lists into a caller's list,
 * while getUnitName and getUnitCount load groups on demand before reading the map. Several codes
 * appear in more than one table, so whichever group is loaded last decides the name such a code
 * maps to.
 */
package cn.ixbenix.instrument.hart.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 单位查找表
 * 说明: 中文：单位查找表； English: unit table
 */
public class UnitTable {

    /**
     * Each row is {name, code}; every getter and codeNames rely on index 0 being the display name
     * and index 1 the code.
     */
    public static String[][] pressureUnits=
    {{"inH2O","1"},{"inHg","2"},{"ftH2O","3"},{"mmH2O","4"},{"mmHg","5"}
            ,{"psi","6"},{"bar","7"},{"mbar","8"},{"g/Sqcm","9"},{"kg/Sqcm","10"}
            ,{"Pa","11"},{"kPa","12"},{"torr","13"},{"atm","14"},{"MPa","237"}
            ,{"inH2o_39.2degF","238"},{"mmH2o_4degC","239"},{"inH2o_60degF","145"}};

    public static String[][] tempUnits=
    {{"degC","32"},{"degF","33"},{"degR","34"},{"Kelvin","35"},{"mV","36"},{"Ohm","37"},{"%","57"}};

    public static String[][] volumeUnits=
    {{"gal","40"},{"Liters","41"},{"igal","42"},{"m3","43"},{"bbl","44"},{"barrels","46"},{"ft3","112"},
            {"Beer bbl","170"},{"Nor m3","166"},{"Nor liter","167"},{"Std ft3","168"},{"Std liter","171"},{"Std m3","172"}
    };

    public static String[][] lengthUnits=
    {{"m","45"},{"Inches","47"},{"cm","48"},{"mm","49"}};

    public static String[][] timeBaseUnits=
    {{"/sec","51"},{"/min","50"},{"/hr","52"},{"/day","53"},{"%","57"}};

    /**
     * Some codes here repeat codes of volumeUnits under different names, such as 170, which is
     * Beer bbl there and Beer bbl/sec here, so getUnitName(170, ...) depends on which of
     * getFlowUnits and getAllUnits ran last.
     */
    public static String[][] flowRates=
    {
            { "m3/sec", "28" },
            { "m3/min", "131" },
            { "m3/hr", "19" },
            { "m3/d", "29" },
            { "L/sec", "24" },
            { "L/min", "17" },
            { "L/hr", "138" },
            { "ft3/sec", "26" },
            { "ft3/min", "15" },
            { "ft3/hr", "130" },
            { "ft3/day", "27" },
            { "gal/sec", "22" },
            { "gal/min", "16" },
            { "gal/hr", "136" },
            { "gal/day", "235" },
            { "igl/sec", "137" },
            { "igl/min", "18" },
            { "igl/hr", "30" },
            { "igl/day", "31" },
            { "bbl/sec", "132" },
            { "bbl/min", "133" },
            { "bbl/hr", "134" },
            { "bbl/day", "135" },
            { "mgl/day", "23" },
            { "mlt/day", "25" },
            { "Beer bbl/sec", "170" },
            { "Beer bbl/min", "171" },
            { "Beer bbl/hr", "172" },
            { "Beer bbl/day", "173" },
            { "Nor m3/sec", "183" },
            { "Nor m3/min", "182" },
            { "Nor m3/hr", "121" },
            { "Nor m3/day", "181" },
            { "Std m3/sec", "190" },
            { "Std m3/min", "189" },
            { "Std m3/hr", "188" },
            { "Std m3/day", "187" },
            { "Nor lt/sec", "176" },
            { "Nor lt/min", "175" },
            { "Nor lt/hr", "122" },
            { "Nor lt/day", "174" },
            { "Std lt/sec", "180" },
            { "Std lt/min", "179" },
            { "Std lt/hr", "178" },
            { "Std lt/day", "177" },
            { "Std ft3/sec", "186" },
            { "Std ft3/min", "123" },
            { "Std ft3/hr", "185" },
            { "Std ft3/day", "184" },
            { "special","253"}
    };

    public static String[][] velocityUnits=
    {{"ft/s","20"},{"m/s","21"}};

    public static String[][] currentUnits=
    {{"mA","39"},{"%","57"}};


    public static String[][] dbUnits=
    {{"dB","247"}};
    public static String[][] voltageUnits=
    {{"mV","36"},{"V","38"}};

    public static String[][] densityUnits=
    {{"specific gravity","90"},{"g/cm3","91"},{"kg/m3","92"},{"lb/ugl","93"},{"lb/ft3","94"},{"g/ml","95"},
            {"kg/l","96"},{"g/l","97"},{"lb/inch3","98"},{"st/yard3","99"},
            {"Degrees Baume (heavy)","102"},{"Degrees Baume (light)","103"},{"degrees API","104"}
    };
    public static String[][] massUnits=
    {{"g","60"},{"kg","61"},{"t","62"},{"lb","63"},{"st","64"},{"lt","65"},{"special","241"},
            {"special","254"}};
    public static String[][] massFlowUnits=
    {{"g/sec","70"},{"g/min","71"},{"g/hr","72"},{"kg/sec","73"},{"kg/min","74"},{"kg/hr","75"},{"kg/day","76"},
            {"t/min","77"},{"t/hr","78"},{"t/day","79"},{"lb/sec","80"},{"lb/min","81"},{"lb/hr","82"},{"lb/day","83"},
            {"st/min","84"},{"st/hr","85"},{"st/day","86"},{"lt/hr","87"},{"lt/day","88"},
            {"special","253"}
    };
    public static String[][] vibrationUnits=
    {{"mm/s","242"},{"um","243"}};
    public static String[][] concentrationUnits=
    {{"Degrees Twaddell","100"},{"Degrees Brix","101"},{"%mass","105"},{"%volume","106"},
            {"Degrees Balling","107"},{"Proof/volume","108"},{"Proof/mass","109"},{"Percent Plato","160"},
            {"special","255"}
    };

    /**
     * Filled only as a side effect of the getters and never cleared; a repeated code keeps the
     * name that was put last.
     */
    private  static HashMap<String,String> codeNames=new HashMap<String,String>();//单位代码和单位名称键值对
    /**
     * Each list starts empty and doubles as the loaded-or-not flag of its group; temp, pressure,
     * vibration and current are later replaced by fixed-size Arrays.asList views, while flow and
     * all stay the ArrayLists that are filled in place.
     */
    private static List<String[]> tempList=new ArrayList<String[]>();
    private static List<String[]> pressureList=new ArrayList<String[]>();
    private static List<String[]> allList=new ArrayList<String[]>();
    private static List<String[]> vibrationList=new ArrayList<String[]>();
    private static List<String[]> currentList=new ArrayList<String[]>();
    private static List<String[]> flowList=new ArrayList<String[]>();

    /**
     * Appends every group a getter loads, in the order temperature, pressure, vibration, flow,
     * then the combined rest; a row such as % with code 57 ends up three times because it sits in
     * the temperature, time-base and current tables.
     */
    public static void addAllUnits(List<String[]> nameCodes) {
        nameCodes.addAll(getTempUnits());
        nameCodes.addAll(getPressureUnits());
        nameCodes.addAll(getVibrationUnits());
        nameCodes.addAll(getFlowUnits());
        nameCodes.addAll(getAllUnits());
    }

    /**
     * measurementType is compared case-insensitively with MeasureType names, and a null type
     * throws NullPointerException. For the four known types the matching group is added, and when
     * defaultDevice is true the current units mA and % follow it. Any other type gets everything
     * addAllUnits adds, whatever defaultDevice is.
     */
    public static void addUnitsForType(String measurementType, List<String[]> nameCode, boolean defaultDevice) {
        if(measurementType.equalsIgnoreCase(MeasureType.TEMP.toString())){
            nameCode.addAll(getTempUnits());
            if(!defaultDevice) return;
        }else if(measurementType.equalsIgnoreCase(MeasureType.PRESSURE.toString())){
            nameCode.addAll(getPressureUnits());
            if(!defaultDevice) return;
        }else if(measurementType.equalsIgnoreCase(MeasureType.VIBRATION.toString())){
            nameCode.addAll(getVibrationUnits());
            if(!defaultDevice) return;
        }else if(measurementType.equalsIgnoreCase(MeasureType.FLOW.toString())){
            nameCode.addAll(getFlowUnits());
            if(!defaultDevice) return;
        }else{
            addAllUnits(nameCode);
            return;
        }
        nameCode.addAll(getCurrentUnits());
    }


    /**
     * 获取电流相关单位
     */
    public static List<String[]> getCurrentUnits() {
        if (currentList.isEmpty()) {
            // The returned list is the shared view itself, not a copy, so every caller sees the
            // same list.
            currentList = Arrays.asList(currentUnits);
            for (String[] s : currentUnits) {
                codeNames.put(s[1], s[0]);
            }
        }
        return currentList;
    }

    /**
     * 获取流量相关单位
     */
    public static List<String[]> getFlowUnits() {
        if (flowList.isEmpty()) {
            // Volume flow rates come first and mass flows after them; both tables end with a
            // special row of code 253, so that code maps to special either way.
            for (String[] s : flowRates) {
                flowList.add(s);
            }
            for (String[] s : massFlowUnits) {
                flowList.add(s);
            }
            for (String[] s : flowList) {
                codeNames.put(s[1], s[0]);
            }
        }
        return flowList;
    }

    /**
     * 获取全部单位
     */
    public static List<String[]> getAllUnits() {
        if (allList.isEmpty()) {
            // Gathers the groups that have no getter of their own, plus current units, so current
            // codes enter codeNames even if getCurrentUnits has never run. The volume rows are put
            // after any flow rows already loaded, so for codes 170 to 172 this first call makes
            // the volume names win.
            Collections.addAll(allList, volumeUnits);
            Collections.addAll(allList, timeBaseUnits);
            Collections.addAll(allList, velocityUnits);
            Collections.addAll(allList, dbUnits);
            Collections.addAll(allList, voltageUnits);
            Collections.addAll(allList, densityUnits);
            Collections.addAll(allList, massUnits);
            Collections.addAll(allList, currentUnits);
            Collections.addAll(allList, lengthUnits);
            for (String[] s : allList) {
                codeNames.put(s[1], s[0]);
            }
        }
        return allList;
    }

    public static List<String[]> getPressureUnits() {
        if (pressureList.isEmpty()) {
            pressureList = Arrays.asList(pressureUnits);
            for (String[] s : pressureList) {
                codeNames.put(s[1], s[0]);
            }
        }
        return pressureList;
    }

    /**
     * 获取温度单位
     */
    public static List<String[]> getTempUnits() {
        if (tempList.isEmpty()) {
            tempList = Arrays.asList(tempUnits);
            for (String[] s : tempList) {
                codeNames.put(s[1], s[0]);
            }
        }
        return tempList;
    }

    /**
     * 根据单位编码获取单位名称
     * @param unitCode 单位编码
     * @param measurementType 单位所属的变量类型（如温度、流量等）
     */
    public static String getUnitName(int unitCode, String measurementType) {
        // For example, unitCode 12 becomes the key "12", which maps to "kPa" once the pressure units
        // are loaded.
        String code = String.valueOf(unitCode);
        if (codeNames.containsKey(code)) return codeNames.get(code);
        // Only a cache miss reaches this branch, so measurementType is read only then; the group
        // for the given type is loaded and checked before every other group.
        if (measurementType.equalsIgnoreCase(MeasureType.TEMP.toString())) {
            getTempUnits();
            if (codeNames.containsKey(code)) return codeNames.get(code);
        } else if (measurementType.equalsIgnoreCase(MeasureType.PRESSURE.toString())) {
            getPressureUnits();
            if (codeNames.containsKey(code)) return codeNames.get(code);
        } else if (measurementType.equalsIgnoreCase(MeasureType.VIBRATION.toString())) {
            getVibrationUnits();
            if (codeNames.containsKey(code)) return codeNames.get(code);
        } else if (measurementType.equalsIgnoreCase(MeasureType.FLOW.toString())) {
            getFlowUnits();
            if (codeNames.containsKey(code)) return codeNames.get(code);
        }
        // If the code is still not found, every group is loaded; for example, a temperature lookup
        // of code 12 misses after getTempUnits and is then found as kPa here.
        getTempUnits();//最后载入全部
        getPressureUnits();
        getVibrationUnits();
        getFlowUnits();
        getAllUnits();
        if (codeNames.containsKey(code)) return codeNames.get(code);

        // Codes found in no loaded table come back as text, for example 999 gives Unkown:999, and
        // the method never returns null.
        return "Unkown:" + code;
    }

    /**
     * 获取振动相关单位
     */
    public static List<String[]> getVibrationUnits() {
        if (vibrationList.isEmpty()) {
            vibrationList = Arrays.asList(vibrationUnits);
            for (String[] s : vibrationList) {
                codeNames.put(s[1], s[0]);
            }
        }
        return vibrationList;
    }

    /**
     * Loads every group first, so the count is the number of distinct codes, not of table rows; a
     * code listed under two names counts once.
     */
    public static int getUnitCount() {
        getTempUnits();//最后载入全部
        getPressureUnits();
        getVibrationUnits();
        getFlowUnits();
        getAllUnits();
        return codeNames.size();
    }
}
