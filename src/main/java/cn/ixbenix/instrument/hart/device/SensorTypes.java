/*
 * Lookup tables and text builders that turn a device's numeric sensor codes (classCode, pvSubCode,
 * unitGroupCode, typeCode, subTypeCode) into display text. Each table row pairs a name, or a
 * string resource id, with a code. The describe methods scan the tables in order and resolve
 * resource ids through the Context they are given. getSensorTypeName fills the static sensorCache
 * from sensorTypes on its first call and reads from the cache after that.
 */
package cn.ixbenix.instrument.hart.device;

import android.content.Context;

import cn.ixbenix.instrument.hart.StringIds;

import java.util.HashMap;

public class SensorTypes {

    public static int[][] sensorGroups = {{StringIds.connection_two_wire, 2}, {StringIds.connection_three_wire, 3}, {StringIds.connection_four_wire, 4}};
    /**
     * Rows are {name, code as text}. Matching compares text from String.valueOf, so each code must
     * be written exactly as that method prints it, for example "-128".
     */
    public static String[][] rtdTypeNames = {{"Ohms", "0"},
        {"pt100 IEC 751", "1"},
        {"Ni100 DIN 43761", "2"},
        {"Spec RTD", "5"},
        {"Millivolts", "-128"},
        {"T/C B", "-127"},
        {"T/C E", "-126"},
        {"T/C J", "-125"},
        {"T/C K", "-124"},
        {"T/C L", "-123"},
        {"T/C N", "-122"},
        {"T/C R", "-121"},
        {"T/C S", "-120"},
        {"T/C T", "-119"},
        {"T/C U", "-118"},
        {"T/C W3", "-117"},
        {"T/C W5", "-116"},
        {"Spec T/C", "-115"}};
    public static int[][] sensorGroupCodes = {{StringIds.connection_two_wire, 13}, {StringIds.connection_three_wire, 14}, {StringIds.connection_four_wire, 15}, {StringIds.connection_alternate, 4}, {StringIds.connection_extended, 16}};
    public static int[][] tcGroupCodes = {{StringIds.channel_group_low, 0}, {StringIds.channel_group_mid, 5}, {StringIds.channel_group_high, 9}};
    public static int[][] subGroupCodes = {{StringIds.channel_offset_zero, 0}, {StringIds.channel_offset_one, 1}, {StringIds.channel_offset_two, 2}, {StringIds.channel_offset_three, 3}};
    /**
     * Rows are {name, classCode, pvSubCode}, and both columns must match: classCode 2 with
     * pvSubCode 1 gives "TC Type K".
     */
    public static String[][] sensorSubtypeNames = {{"MV", "0", "0"}, {"MV1", "1", "0"}, {"TC Type E", "0", "1"}, {"TC Type J", "1", "1"}, {"TC Type K", "2", "1"}, {"TC Type N", "3", "1"}, {"TC Type T", "4", "1"}, {"TC Type S", "5", "1"}, {"TC Type R", "6", "1"}, {"TC Type B", "7", "1"}, {"TC Type C", "8", "1"}, {"RTD Pt 25", "0", "2"}, {"RTD Pt 100", "1", "2"}, {"RTD Pt 200", "2", "2"}, {"RTD Pt 500", "3", "2"}, {"RTD Pt 1000", "4", "2"}, {"RTD Ni 120", "5", "2"}, {"RTD Cu 10", "6", "2"}, {"OHM 500", "0", "3"}, {"OHM 2K", "1", "3"}, {"OHM 3K", "2", "3"}};
    public static String[][] sensorSubtypeCodes = {{"MV", "0"}, {"MV1", "1"}, {"TC Type E", "2"}, {"TC Type J", "3"}, {"TC Type K", "4"}, {"TC Type N", "5"}, {"TC Type T", "6"}, {"TC Type S", "7"}, {"TC Type R", "8"}, {"TC Type B", "9"}, {"RTD Pt 25", "10"}, {"RTD Pt 100", "11"}, {"RTD Pt 200", "12"}, {"RTD Pt 500", "13"}, {"RTD Pt 1000", "14"}, {"OHM 500", "15"}, {"OHM 2K", "16"}, {"OHM 3K", "17"}, {"TC Type C", "18"}, {"RTD Ni 120", "19"}, {"RTD Cu 10", "20"}};
    public static int[][] unitGroupCodes = {{StringIds.connection_two_wire, 0}, {StringIds.connection_three_wire, 1}, {StringIds.connection_four_wire, 2}};
    public static String[][] sensorTypes = {{"Ohms", "0"}, {"PT100 A 385", "1"}, {"PT100 A 3916", "2"}, {"PT200 A 385", "3"}, {"PT500 A 385", "4"}, {"PT1000 A 385", "7"}, {"NI120", "5"}, {"CU10", "6"}, {"Millivolt", "128"}, {"TC B", "129"}, {"TC E", "130"}, {"TC J", "131"}, {"TC K", "132"}, {"TC N", "133"}, {"TC R", "134"}, {"TC S", "135"}, {"TC T", "136"}, {"TC DINL", "137"}, {"TC DINU", "140"}, {"TC W5Re/W26Re ASTM", "141"}};
    /**
     * Filled once by getSensorTypeName, keyed by the parsed code, and never cleared.
     */
    public static HashMap<Integer, String> sensorCache = new HashMap<>();

    public static String describeSensorType(DeviceInfo hartData, Context context) {
        boolean match = false;
        StringBuilder sensorName = new StringBuilder();
        // The loop does not stop at a match, but no two rows share the same classCode and
        // pvSubCode pair, so at most one name is added. classCode 1, pvSubCode 2 and unitGroupCode
        // 1 give "RTD Pt 100" followed by the three-wire text.
        for(String[] item : sensorSubtypeNames) {
            if(item[1].equals(String.valueOf(hartData.classCode))
                    && item[2].equals(String.valueOf(hartData.pvSubCode))) {
                sensorName.append(item[0]);
                match = true;
            }
        }
        if(!match) {
            sensorName.append(context.getString(StringIds.sensor_type_not_found));
        }
        // A unitGroupCode other than 0, 1 or 2 adds no wiring text.
        for(int[] group : unitGroupCodes) {
            if(group[1] == hartData.unitGroupCode) {
                sensorName.append(" ").append(context.getString(group[0]));
            }
        }
        return sensorName.toString();
    }

    public static String describeSubtype(DeviceInfo hartData, Context context) {
        String subtypeDesc = "";
        // The loop does not stop early and the last matching row wins, but the codes are unique,
        // so at most one row matches.
        for(String[] type : rtdTypeNames) {
            if(type[1].equals(String.valueOf(hartData.typeCode))) {
                subtypeDesc = type[0];
            }
        }
        // A typeCode of 0 or more uses the connection table, and a negative typeCode uses the
        // channel groups.
        if(hartData.typeCode >= 0) {
            for(int[] subgroup : sensorGroupCodes) {
                if(subgroup[1] == hartData.subTypeCode) {
                    subtypeDesc += " " + context.getString(subgroup[0]);
                }
            }
        } else {
            for(int[] subgroup : tcGroupCodes) {
                // This holds when subTypeCode lies in subgroup[1] to subgroup[1] + 3, so the
                // groups cover 0-3, 5-8 and 9-12. subTypeCode 6 falls in the group starting at 5
                // and gets offset 1; subTypeCode 4 falls in no group and adds nothing.
                if(hartData.subTypeCode - 3 <= subgroup[1] && hartData.subTypeCode >= subgroup[1]) {
                    subtypeDesc += " " + context.getString(subgroup[0]);
                    for(int[] group : subGroupCodes) {
                        if(group[1] == hartData.subTypeCode - subgroup[1]) {
                            subtypeDesc += " " + context.getString(group[0]);
                        }
                    }
                }
            }
        }
        return subtypeDesc;
    }

    public static String getSensorTypeName(int code) {
        // Builds the cache on the first call only. Code 132 then gives "TC K", and an unknown code
        // gives "".
        if(sensorCache.isEmpty()) {
            for(String[] type : sensorTypes) {
                sensorCache.put(Integer.parseInt(type[1]), type[0]);
            }
        }
        if(sensorCache.containsKey(code)) {
            return sensorCache.get(code);
        }
        return "";
    }

    public static String describeSensorGroup(DeviceInfo hartData, Context context) {
        String sensorType = "";
        if(hartData.typeCode >= 0) {
            sensorType = getSensorTypeName(hartData.typeCode);
        }
        String subGroupName = "";
        // Only 2, 3 and 4 map to a wiring name, so typeCode 1 with subTypeCode 3 gives "PT100 A
        // 385" plus the three-wire text.
        if(hartData.subTypeCode == 2) {
            subGroupName = context.getString(StringIds.connection_two_wire);
        } else if(hartData.subTypeCode == 3) {
            subGroupName = context.getString(StringIds.connection_three_wire);
        } else if(hartData.subTypeCode == 4) {
            subGroupName = context.getString(StringIds.connection_four_wire);
        }
        // The two parts are joined with a comma only when both are non-empty; if both are empty
        // the result is "".
        if(sensorType.length() > 0) {
            if(subGroupName.length() > 0) {
                return sensorType + "," + subGroupName;
            }
            return sensorType;
        } else if(subGroupName.length() > 0) {
            return subGroupName;
        } else {
            return "";
        }
    }

}
