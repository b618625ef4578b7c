/*
 * Shows a one-choice list for a single HART device setting, picked by the "resId" extra, and turns
 * the user's choice into device commands. In onCreate, loadItems fills the shared items list from
 * option tables, and selectCurrentValue marks the device's current value in it. When the user
 * saves, applySelection writes the choice into the request data and returns a command code.
 * onSaveClick then either opens a follow-up picker or text editor, or sends the command through
 * the main menu with the commandPending flag set. translateCode handles the reply: it chains the
 * next command or clears cached values, sets RESULT_OK and finishes, and a finishing child also
 * finishes every picker that chained to it.
 */
package cn.ixbenix.instrument.hart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.bluetoothcommon.StringRes;
import cn.ixbenix.instrument.hart.adapter.StringArrayAdapter;
import cn.ixbenix.instrument.hart.device.DeviceInfo;
import cn.ixbenix.instrument.hart.device.DeviceUtils;
import cn.ixbenix.instrument.hart.device.HartFrameProcessor;
import cn.ixbenix.instrument.hart.device.MeasureType;
import cn.ixbenix.instrument.hart.device.SensorTypes;
import cn.ixbenix.instrument.hart.device.UnitTable;
import cn.ixbenix.instrument.hart.ui.base.ProgressActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves three roles: state listener for command replies (isActive, isReady, translateCode), title
 * bar listener for save and back, and list tap handler.
 */
public class ContentListEditActivity extends ProgressActivity
        implements StateListener, EditTitleBar.TitleBarListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private TextView tipView;
    private EditTitleBar titleBar;
    /**
     * The setting this screen edits, read from the "resId" extra in onCreate; every branch in
     * loadItems, selectCurrentValue, applySelection, onSaveClick and translateCode is keyed on it.
     */
    private int resId;
    /**
     * Each entry holds display text at [0] and a code at [1]; findItemIndex and onItemClick
     * compare [1], and pairList entries also carry a second code at [2]. The adapter shows this
     * same list object, so it must be final before the adapter is built.
     */
    List<String[]> items = new ArrayList<String[]>();
    /**
     * Built once in onCreate over items; onItemClick moves its highlighted row.
     */
    StringArrayAdapter adapter;
    /**
     * -1 means no entry is chosen, and onSaveClick then does nothing except for currentMode. For
     * the lists whose entries carry empty codes (contentText, levelMode, modeList, currentMode),
     * this is a position set directly rather than found by code.
     */
    int selectedIndex = -1;

    /**
     * Fills items for resId. Some branches also change the save button label or the tip text, so
     * this runs after onCreate sets the default label. The early returns only leave the method;
     * nothing follows the chain.
     */
    private void loadItems() {
        items.clear();
        HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
        // Both unit screens list the units for the device's own type, with the last argument
        // false, unlike every other unit list here.
        if ((resId == StringIds.unitMain) || (resId == StringIds.unitSecondary)) {
            UnitTable.addUnitsForType(deviceState.getHartData().deviceType, items, false);
        } else if (resId == StringIds.variableSelect) {
            // On these devices, the display read command code picks one of three lists instead of
            // a unit table; the same three-way split is repeated in selectCurrentValue and
            // applySelection.
            if (DeviceUtils.isManufacturer23(deviceState)) {
                int code = DeviceUtils.displayReadCommand(deviceState);
                if (code == 64768) {
                    tipView.setText(StringIds.tipText);
                    // Each entry's position becomes its code, so applySelection later parses "0",
                    // "1", … back into displayPvSelection.
                    for (int i = 0; i < HartOptions.outputVariableNames.length; i++) {
                        items.add(new String[]{HartOptions.outputVariableNames[i], String.valueOf(i)});
                    }
                    titleBar.setSaveButtonTitle(StringRes.doneLabel);
                    return;
                } else if (code == 99993) {
                    for (int i = 0; i < HartOptions.barGraphModes.length; i++) {
                        items.add(new String[]{HartOptions.barGraphModes[i], String.valueOf(i)});
                    }
                    titleBar.setSaveButtonTitle(StringRes.doneLabel);
                    return;
                } else {
                    // Rows are added as they are, so their code column comes from the table
                    // itself, not from their position.
                    for (int i = 0; i < HartOptions.outputVariableCodes.length; i++) {
                        items.add(HartOptions.outputVariableCodes[i]);
                    }
                    titleBar.setSaveButtonTitle(StringRes.doneLabel);
                    return;
                }
            }
            // Other devices fall through to the device-type unit list, keeping the default save
            // label.
            UnitTable.addUnitsForType(deviceState.getHartData().deviceType, items, true);
        } else if (resId == StringIds.variableDetail) {
            UnitTable.addUnitsForType(deviceState.getHartData().deviceType, items, true);
            titleBar.setSaveButtonTitle(StringRes.doneLabel);
            return;
        } else if (resId == StringIds.pressureMode) {
            // Pressure and flow use a fixed measure type, whatever the device type is.
            UnitTable.addUnitsForType(MeasureType.PRESSURE.name(), items, true);
        } else if (resId == StringIds.flowMode) {
            UnitTable.addUnitsForType(MeasureType.FLOW.name(), items, true);
        } else if (resId == StringIds.contentText) {
            // Codes are empty, so findItemIndex can never match here; selectCurrentValue sets the
            // position directly and applySelection stores the position as displayDecimals.
            for (int i = 0; i < HartOptions.decimalFormats.length; i++) {
                items.add(new String[]{HartOptions.decimalFormats[i], ""});
            }
            return;
        } else if (resId == StringIds.levelMode) {
            int[] levelResourceIds = HartOptions.transferFunctionIds;
            // A transferFunctionCode above 2, or a LEVEL measure type, switches to the
            // extendedTransferFunctionIds list; transferFunctionCode is also used as the preselected
            // position.
            if (deviceState.getHartData().transferFunctionCode > 2 || deviceState.getHartData().deviceType
                    .equals(MeasureType.LEVEL.name())) {
                levelResourceIds = HartOptions.extendedTransferFunctionIds;
            }
            // Entries carry empty codes, so the list position itself is written as
            // transferFunctionCode in applySelection.
            for (int i = 0; i < levelResourceIds.length; i++) {
                items.add(new String[]{getString(levelResourceIds[i]), ""});
            }
            return;
        } else if (resId == StringIds.modeList) {
            // Empty codes again; the current alarmSelectionCode is used directly as the
            // preselected position.
            for (int i = 0; i < HartOptions.alarmSelectionIds.length; i++) {
                items.add(new String[]{getString(HartOptions.alarmSelectionIds[i]), ""});
            }
            return;
        } else if (resId == StringIds.currentMode) {
            // Three fixed entries. Their position, not a code, is handed back to the caller as the
            // "result" extra by onSaveClick.
            items.add(new String[]{"4mA", ""});
            items.add(new String[]{"20mA", ""});
            items.add(new String[]{getString(StringIds.currentDefault), ""});
            return;
        } else if (resId == StringIds.rangeCategory) {
            // Table rows are added directly; their [1] code becomes typeCode, and codes of 128 or
            // above take a separate path in applySelection.
            for (int i = 0; i < SensorTypes.sensorTypes.length; i++) {
                items.add(SensorTypes.sensorTypes[i]);
            }
            return;
        } else if (resId == StringIds.rangeSub) {
            for (int i = 0; i < SensorTypes.sensorGroups.length; i++) {
                // Each pair is a string resource id and a numeric code, turned into display text
                // and a code string.
                items.add(new String[]{getString(SensorTypes.sensorGroups[i][0]),
                        String.valueOf(SensorTypes.sensorGroups[i][1])});
            }
            return;
        } else if (resId == StringIds.channelList) {
            // Codes 2 and 4 make onItemClick open an extra input dialog before saving.
            items.add(new String[]{getString(StringIds.channelZero), "0"});
            items.add(new String[]{getString(StringIds.channelOne), "1"});
            items.add(new String[]{getString(StringIds.channelTwo), "2"});
            items.add(new String[]{getString(StringIds.channelThree), "3"});
            items.add(new String[]{getString(StringIds.channelFour), "4"});
            return;
        } else if (resId == StringIds.gainA
                || resId == StringIds.gainB
                || resId == StringIds.gainC) {
            // Code "1" makes onItemClick ask for a number for the matching gain.
            items.add(new String[]{getString(StringIds.optionEnabled), "1"});
            items.add(new String[]{getString(StringIds.optionOne), "0"});
            return;
        } else if (resId == StringIds.calibrationMode) {
            // Codes are 0, 1 and 3, with no 2. Code "3" opens a number dialog, so the codes do not
            // equal the positions here.
            items.add(new String[]{getString(StringIds.calibrationOff), "0"});
            items.add(new String[]{getString(StringIds.calibrationOn), "1"});
            items.add(new String[]{getString(StringIds.calibrationThree), "3"});
            return;
        } else if (resId == StringIds.categoryList) {
            for (int i = 0; i < SensorTypes.rtdTypeNames.length; i++) {
                items.add(SensorTypes.rtdTypeNames[i]);
            }
            return;
        } else if (resId == StringIds.categorySub) {
            for (int[] pair : SensorTypes.sensorGroupCodes) {
                items.add(new String[]{getString(pair[0]), String.valueOf(pair[1])});
            }
            return;
        } else if (resId == StringIds.pointList) {
            for (int[] pair : SensorTypes.tcGroupCodes) {
                items.add(new String[]{getString(pair[0]), String.valueOf(pair[1])});
            }
            return;
        } else if (resId == StringIds.pointOffset) {
            for (int[] pair : SensorTypes.subGroupCodes) {
                items.add(new String[]{getString(pair[0]), String.valueOf(pair[1])});
            }
            return;
        } else if (resId == StringIds.pairList
                || resId == StringIds.pairListAlt) {
            // These rows must hold at least three columns, because applySelection reads both [1]
            // and [2].
            for (String[] item : SensorTypes.sensorSubtypeNames) {
                items.add(item);
            }
            return;
        } else if (resId == StringIds.extraList) {
            for (int[] pair : SensorTypes.unitGroupCodes) {
                items.add(new String[]{getString(pair[0]), String.valueOf(pair[1])});
            }
            return;
        } else if (resId == StringIds.subListA) {
            // The table rows are added as they are, like subListC below.
            items.addAll(Arrays.asList(HartOptions.unitCodes));
            return;
        } else if (resId == StringIds.subListB) {
            // Same texts as contentText, but here each position becomes its code, so findItemIndex
            // can match extFlag.
            for (int i = 0; i < HartOptions.decimalFormats.length; i++) {
                items.add(new String[]{HartOptions.decimalFormats[i], String.valueOf(i)});
            }
            return;
        } else if (resId == StringIds.subListC) {
            items.addAll(Arrays.asList(HartOptions.sensorTypeCodes));
            return;
        }
    }

    /**
     * Preselects the device's current value, read from getHartData, not from the request data.
     * Unit lists go through selectValue with its full-table fallback, coded lists through
     * findItemIndex, and position-only lists by direct assignment. When nothing matches,
     * selectedIndex stays -1 and saving does nothing.
     */
    private void selectCurrentValue(int resourceId) {
        HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
        DeviceInfo hartData = deviceState.getHartData();
        if (resourceId == StringIds.unitMain) {
            selectValue(String.valueOf(hartData.rangeUnit));
        } else if (resourceId == StringIds.unitSecondary) {
            selectValue(String.valueOf(hartData.sensorLimitUnitCode));
        } else if (resourceId == StringIds.variableSelect) {
            if (DeviceUtils.isManufacturer23(deviceState)) {
                int code = DeviceUtils.displayReadCommand(deviceState);
                // The same display read code as in loadItems decides which current field is looked
                // up, so the two methods must stay in step.
                if (code == 64768) {
                    findItemIndex(String.valueOf(hartData.displayPvSelection));
                    return;
                } else if (code == 99993) {
                    findItemIndex(String.valueOf(hartData.rangeIndex));
                    return;
                } else {
                    findItemIndex(String.valueOf(hartData.displayMode));
                    return;
                }
            }
            selectValue(String.valueOf(hartData.displayUnitCode));
        } else if (resourceId == StringIds.variableDetail) {
            selectValue(String.valueOf(hartData.displayUnitCode));
        } else if (resourceId == StringIds.pressureMode) {
            selectValue(String.valueOf(hartData.pvDisplayUnitCode));
        } else if (resourceId == StringIds.flowMode) {
            selectValue(String.valueOf(hartData.customDisplayUnitCode));
        } else if (resourceId == StringIds.contentText) {
            // Stored decimals are used as a position: a value of 2 highlights the third format.
            selectedIndex = hartData.displayDecimals;
            titleBar.setSaveButtonTitle(StringRes.doneLabel);
            return;
        } else if (resourceId == StringIds.levelMode) {
            selectedIndex = hartData.transferFunctionCode;
            return;
        } else if (resourceId == StringIds.modeList) {
            selectedIndex = hartData.alarmSelectionCode;
            return;
        } else if (resourceId == StringIds.currentMode) {
            // Starts on the first entry (4mA), so save is enabled at once, and the button reads as
            // a confirmation.
            selectedIndex = 0;
            titleBar.setSaveButtonTitle(StringRes.confirmLabel);
            return;
        } else if ((resourceId == StringIds.rangeCategory) || (resourceId == StringIds.categoryList)) {
            findItemIndex(String.valueOf(hartData.typeCode));
            return;
        } else if ((resourceId == StringIds.rangeSub) || (resourceId == StringIds.categorySub)) {
            findItemIndex(String.valueOf(hartData.subTypeCode));
            return;
        } else if (resourceId == StringIds.channelList) {
            // Command 236 is requested through the main menu, then the entry is matched against
            // the cmd219Code value the device data holds at that moment.
            HartApplication.getHartInstance().getMainMenu().executeCommand(236);
            findItemIndex(String.valueOf(hartData.cmd219Code));
        } else if (resourceId == StringIds.gainA) {
            findItemIndex(String.valueOf(hartData.cmd227Code1));
        } else if (resourceId == StringIds.gainB) {
            findItemIndex(String.valueOf(hartData.cmd227Code2));
        } else if (resourceId == StringIds.gainC) {
            findItemIndex(String.valueOf(hartData.cmd227Code3));
        } else if (resourceId == StringIds.calibrationMode) {
            findItemIndex(String.valueOf(hartData.alarmSelectionCode));
        } else if (resourceId == StringIds.pointList) {
            // A point value lies within three steps above its group code
            for (int[] pair : SensorTypes.tcGroupCodes) {
                int value = hartData.subTypeCode;
                if (value - 3 <= pair[1] && value >= pair[1]) {
                    findItemIndex(String.valueOf(pair[1]));
                }
            }
            return;
        } else if (resourceId == StringIds.pointOffset) {
            // Same group test as pointList, but the offset inside the group is matched instead:
            // subTypeCode 7 in group 5 looks up code "2".
            for (int[] pair : SensorTypes.tcGroupCodes) {
                int value = hartData.subTypeCode;
                if (value - 3 <= pair[1] && value >= pair[1]) {
                    findItemIndex(String.valueOf(value - pair[1]));
                }
            }
            return;
        } else if (resourceId == StringIds.subListA) {
            findItemIndex(String.valueOf(hartData.rangeSubCode));
        } else if (resourceId == StringIds.subListB) {
            findItemIndex(String.valueOf(hartData.extFlag));
        } else if (resourceId == StringIds.subListC) {
            findItemIndex(String.valueOf(hartData.extVariable));
        }
    }

    /**
     * Looks the value up in the current unit list. If it is absent, the list is swapped for every
     * known unit and the lookup is tried once more.
     */
    private void selectValue(String value) {
        findItemIndex(value);
        // Fall back to the full unit table when the value is not in the filtered list
        if (selectedIndex < 0) {
            int unitCount = UnitTable.getUnitCount();
            // A list already as large as the full table cannot gain entries, so the lookup stops
            // with selectedIndex still -1.
            if (items.size() >= unitCount) return;
            // Replacing the contents is possible only because onCreate creates the adapter after
            // this runs.
            items.clear();
            UnitTable.addAllUnits(items);
            findItemIndex(value);
        }
    }

    /**
     * Writes the entry at index into the request data and returns the command code to send, or -1
     * when nothing is sent from here. For -1, onSaveClick usually opens the next picker in a
     * chain. Codes come from [1] through Integer.parseInt, so lists with empty codes must use the
     * position instead.
     */
    private int applySelection(int resourceId, int index) {
        HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
        int command;
        if (resourceId == StringIds.unitMain) {
            deviceState.getRequestData().rangeUnit = Integer.parseInt(items.get(index)[1]);
            command = 44;
        } else if (resourceId == StringIds.levelMode) {
            // levelMode entries have empty codes, so the position is the transfer function value.
            deviceState.getRequestData().transferFunctionCode = index;
            command = 47;
        } else if (resourceId == StringIds.variableSelect) {
            if (DeviceUtils.isManufacturer23(deviceState)) {
                int code = DeviceUtils.displayReadCommand(deviceState);
                // A PV selection of 0 or 3 returns -1 so that onSaveClick opens the pressure or
                // flow unit picker. Any other selection is written at once with 64769.
                if (code == 64768) {
                    deviceState.getRequestData().displayPvSelection = Integer.parseInt(items.get(index)[1]);
                    if (deviceState.getRequestData().displayPvSelection != 0 && deviceState.getRequestData().displayPvSelection != 3) {
                        return 64769;
                    } else {
                        return -1;
                    }
                } else if (code == 99993) {
                    // Returning -1 lets onSaveClick see the non-negative rangeIndex and open the
                    // subListC picker.
                    deviceState.getRequestData().rangeIndex = Integer.parseInt(items.get(index)[1]);
                    return -1;
                } else {
                    deviceState.getRequestData().displayMode = Integer.parseInt(items.get(index)[1]);
                    return -1;
                }
            }
            // Other devices send the unit through the command that DeviceUtils picks for this
            // device.
            deviceState.getRequestData().displayUnitCode = Integer.parseInt(items.get(index)[1]);
            command = DeviceUtils.displayWriteCommand(deviceState);
        } else if (resourceId == StringIds.variableDetail) {
            // Only stored; onSaveClick then chains to the contentText picker, which sends nothing
            // itself either.
            deviceState.getRequestData().displayUnitCode = Integer.parseInt(items.get(index)[1]);
            return -1;
        } else if (resourceId == StringIds.pressureMode) {
            deviceState.getRequestData().pvDisplayUnitCode = Integer.parseInt(items.get(index)[1]);
            // Only pvDisplayUnitCode changes; the other three fields are copied from the current
            // data so the write repeats their present values.
            deviceState.getRequestData().customDisplayUnitCode = deviceState.getHartData().customDisplayUnitCode;
            deviceState.getRequestData().customLowerValue = deviceState.getHartData().customLowerValue;
            deviceState.getRequestData().customUpperValue = deviceState.getHartData().customUpperValue;
            return 64769;
        } else if (resourceId == StringIds.flowMode) {
            // Mirror of the pressure case: only the custom unit changes, and the other three
            // fields repeat their current values.
            deviceState.getRequestData().customDisplayUnitCode = Integer.parseInt(items.get(index)[1]);
            deviceState.getRequestData().pvDisplayUnitCode = deviceState.getHartData().pvDisplayUnitCode;
            deviceState.getRequestData().customLowerValue = deviceState.getHartData().customLowerValue;
            deviceState.getRequestData().customUpperValue = deviceState.getHartData().customUpperValue;
            return 64769;
        } else if (resourceId == StringIds.contentText) {
            // The position is the decimal count, and -1 leads onSaveClick to the long tag text
            // editor.
            deviceState.getRequestData().displayDecimals = index;
            return -1;
        } else if (resourceId == StringIds.rangeCategory) {
            int categoryCode = Integer.parseInt(items.get(index)[1]);
            deviceState.getRequestData().typeCode = categoryCode;
            // Codes below 128 keep the device's present subtype. Codes of 128 or more force
            // subtype 2 and set the current typeCode to -1.
            if (categoryCode < 128) {
                deviceState.getRequestData().subTypeCode = deviceState.getHartData().subTypeCode;
            } else {
                deviceState.getRequestData().subTypeCode = 2;
                deviceState.getHartData().typeCode = -1;
            }
            return DeviceUtils.sensorTypeWriteCommand(deviceState);
        } else if (resourceId == StringIds.rangeSub) {
            int pointValue = Integer.parseInt(items.get(index)[1]);
            deviceState.getRequestData().subTypeCode = pointValue;
            // The current typeCode is set to -1 here as well, before the sensor type write command
            // is returned.
            deviceState.getHartData().typeCode = -1;
            return DeviceUtils.sensorTypeWriteCommand(deviceState);
        } else if (resourceId == StringIds.channelList) {
            // translateCode resets cmd219Code to 0 after the reply to 220.
            deviceState.getRequestData().cmd219Code = Integer.parseInt(items.get(index)[1]);
            return 220;
        } else if (resourceId == StringIds.gainA) {
            // Any value typed in the dialog was stored in cmd228Value beforehand; it and this code
            // go out together with 228, and likewise 229 and 230 below.
            deviceState.getRequestData().cmd227Code1 = Integer.parseInt(items.get(index)[1]);
            return 228;
        } else if (resourceId == StringIds.gainB) {
            deviceState.getRequestData().cmd227Code2 = Integer.parseInt(items.get(index)[1]);
            return 229;
        } else if (resourceId == StringIds.gainC) {
            deviceState.getRequestData().cmd227Code3 = Integer.parseInt(items.get(index)[1]);
            return 230;
        } else if (resourceId == StringIds.calibrationMode) {
            // Shares alarmSelectionCode with modeList but writes it with command 100.
            deviceState.getRequestData().alarmSelectionCode = Integer.parseInt(items.get(index)[1]);
            return 100;
        } else if (resourceId == StringIds.categoryList) {
            // Every step of the category chain returns 99998. It is sent only from the last
            // screen, where onSaveClick opens no further picker.
            int categoryCode = Integer.parseInt(items.get(index)[1]);
            deviceState.getRequestData().typeCode = categoryCode;
            return 99998;
        } else if (resourceId == StringIds.categorySub) {
            int pointValue = Integer.parseInt(items.get(index)[1]);
            deviceState.getRequestData().subTypeCode = pointValue;
            return 99998;
        } else if (resourceId == StringIds.pointList) {
            int pointValue = Integer.parseInt(items.get(index)[1]);
            deviceState.getRequestData().subTypeCode = pointValue;
            return 99998;
        } else if (resourceId == StringIds.pointOffset) {
            // Adds the offset to the group code stored by the pointList step before it: group 5
            // plus offset 2 stores subtype 7.
            int pointValue = deviceState.getRequestData().subTypeCode + Integer.parseInt(items.get(index)[1]);
            deviceState.getRequestData().subTypeCode = pointValue;
            return 99998;
        } else if (resourceId == StringIds.pairList) {
            // Both codes come from the chosen row, and 99995 is sent at once, since onSaveClick
            // has no return in its pairList branch.
            deviceState.getRequestData().classCode = Integer.parseInt(items.get(index)[1]);
            deviceState.getRequestData().pvSubCode = Integer.parseInt(items.get(index)[2]);
            // Only classCode and pvSubCode come from the list; secondaryIndex and secondaryCategory
            // are carried over unchanged.
            deviceState.getRequestData().secondaryIndex = deviceState.getHartData().secondaryIndex;
            deviceState.getRequestData().secondaryCategory = deviceState.getHartData().secondaryCategory;
            return 99995;
        } else if (resourceId == StringIds.extraList) {
            int pointValue = Integer.parseInt(items.get(index)[1]);
            deviceState.getRequestData().subTypeCode = pointValue;
            return 99994;
        } else if (resourceId == StringIds.subListA) {
            // Returns -1 so that onSaveClick moves on to subListB.
            deviceState.getRequestData().rangeSubCode = Integer.parseInt(items.get(index)[1]);
            return -1;
        } else if (resourceId == StringIds.subListB) {
            // translateCode follows 99992 with 99991 and then 99990 before the screen finishes.
            deviceState.getRequestData().extFlag = Integer.parseInt(items.get(index)[1]);
            return 99992;
        } else {
            // subListC stores extVariable and chains on to subListA. Any other id, such as
            // modeList, lands here and yields -1.
            if (resourceId == StringIds.subListC) {
                deviceState.getRequestData().extVariable = Integer.parseInt(items.get(index)[1]);
            }
            return -1;
        }
        return command;
    }

    /**
     * Linear search on the code column. The first match sets selectedIndex, and no match leaves it
     * unchanged rather than reset, so a repeated call keeps an earlier hit.
     */
    private void findItemIndex(String value) {
        for (int i = 0; i < items.size(); i++) {
            if (value.equals(items.get(i)[1])) {
                selectedIndex = i;
                return;
            }
        }
    }

    /**
     * Collects extra input for an entry chosen in onItemClick and writes it into the given request
     * data. editDialogInfo shows a list whose chosen position becomes cmd236Value2 and sends 237;
     * every other id shows a numeric input.
     */
    private void showEditDialog(final int resId, final DeviceInfo requestData) {
        if (resId == StringIds.editDialogInfo) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(resId)
                    .setIcon(android.R.drawable.ic_dialog_info);
            builder.setItems(LayoutRes.deviceSlots, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the second value comes from the chosen slot; the first is copied from
                    // the current device data.
                    requestData.cmd236Value1 = HartApplication.getHartInstance().getDeviceState().getHartData().cmd236Value1;
                    requestData.cmd236Value2 = which;
                    showProgressDialog();
                    // The flag lets translateCode act on the reply, which then calls onSaveClick
                    // to send this list's own command.
                    commandPending = true;
                    HartApplication.getHartInstance().getMainMenu().executeCommand(237);
                }
            });
            builder.show();
            return;
        }
        // Prefilled with "0" and the cursor placed after it, so typing appends to or replaces that
        // digit.
        final EditText editText = new EditText(this);
        editText.setText("0");
        editText.setSelection(1);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_FLAG_DECIMAL |
                InputType.TYPE_NUMBER_FLAG_SIGNED);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(resId)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(editText)
                .setNegativeButton(StringRes.cancelLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(StringRes.confirmLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty text or a lone sign, which the number input type still allows, is refused
                // with an alert and nothing is stored or sent.
                float value;
                try {
                    value = Float.parseFloat(editText.getText().toString());
                } catch (NumberFormatException e) {
                    BaseUIUtil.showAlert(getString(StringRes.alertTitle), getString(StringIds.invalidNumber), ContentListEditActivity.this);
                    return;
                }
                // The gain values are only stored here; onSaveClick below sends them together with
                // the gain code selected by the tap that opened this dialog.
                if (resId == StringIds.floatA) {
                    requestData.cmd228Value = value;
                } else if (resId == StringIds.floatB) {
                    requestData.cmd229Value = value;
                } else if (resId == StringIds.floatC) {
                    requestData.cmd230Value = value;
                } else if (resId == StringIds.floatD) {
                    // floatD and floatE send 238 or 239 on their own; the list choice itself is
                    // saved later, from translateCode.
                    requestData.cmd238Value = value;
                    showProgressDialog();
                    commandPending = true;
                    HartApplication.getHartInstance().getMainMenu().executeCommand(238);
                    return;
                } else if (resId == StringIds.floatE) {
                    requestData.cmd239Value = value;
                    showProgressDialog();
                    commandPending = true;
                    HartApplication.getHartInstance().getMainMenu().executeCommand(239);
                    return;
                }
                onSaveClick();
            }
        });
        builder.show();
    }

    @Override
    public void onSaveClick() {
        // currentMode sends nothing: the chosen position goes back to the caller as "result", and
        // selectedIndex is always at least 0 here.
        if (resId == StringIds.currentMode) {
            Intent intent = new Intent();
            intent.putExtra("result", selectedIndex);
            intent.putExtra("resId", resId);
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(AnimRes.backEnterAnim, AnimRes.backExitAnim);
            return;
        }
        // Nothing to store until an entry is chosen: the current value may match none.
        if (selectedIndex < 0) {
            return;
        }
        // The returned code and resId together decide between opening a follow-up screen and
        // sending a command below.
        int selectedCode = applySelection(resId, selectedIndex);
        // A sensor type with a command and a non-negative request typeCode first opens the subtype
        // picker; that child sends the write and, on OK, onActivityResult closes this screen too.
        if (resId == StringIds.rangeCategory && selectedCode > -1) {
            HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
            if (deviceState.getRequestData().typeCode >= 0) {
                final Intent intent = new Intent(this, ContentListEditActivity.class);
                intent.putExtra("resId", StringIds.rangeSub);
                startActivityForResult(intent, 0x0B);
                return;
            }
        } else if (resId == StringIds.variableSelect && selectedCode < 0) {
            HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
            if (deviceState.getRequestData().rangeIndex >= 0) {
                final Intent intent = new Intent(this, ContentListEditActivity.class);
                intent.putExtra("resId", StringIds.subListC);
                startActivityForResult(intent, 0x0B);
                return;
            } else if (deviceState.getRequestData().displayMode == 1) {
                // Ensures displayFormat is at least 1 before the detail picker.
                if (deviceState.getRequestData().displayFormat <= 0) {
                    deviceState.getRequestData().displayFormat = 1;
                }
                final Intent intent = new Intent(this, ContentListEditActivity.class);
                intent.putExtra("resId", StringIds.variableDetail);
                startActivityForResult(intent, 0x0B);
                return;
            } else if (deviceState.getRequestData().displayMode == 3 || deviceState.getRequestData().displayMode == 4) {
                // Types 3 and 4 skip the detail picker: the current unit index is kept and
                // displayFormat is reset to 0.
                deviceState.getRequestData().displayUnitCode = deviceState.getHartData().displayUnitCode;
                deviceState.getRequestData().displayFormat = 0;
                final Intent intent = new Intent(this, ContentListEditActivity.class);
                intent.putExtra("resId", StringIds.contentText);
                startActivityForResult(intent, 0x0B);
                return;
            } else if (deviceState.getRequestData().displayPvSelection == 0) {
                final Intent intent = new Intent(this, ContentListEditActivity.class);
                intent.putExtra("resId", StringIds.pressureMode);
                startActivityForResult(intent, 0x0B);
                return;
            } else if (deviceState.getRequestData().displayPvSelection == 3) {
                final Intent intent = new Intent(this, ContentListEditActivity.class);
                intent.putExtra("resId", StringIds.flowMode);
                startActivityForResult(intent, 0x0B);
                return;
            }
        } else if (resId == StringIds.variableDetail && selectedCode < 0) {
            final Intent intent = new Intent(this, ContentListEditActivity.class);
            intent.putExtra("resId", StringIds.contentText);
            startActivityForResult(intent, 0x0B);
            return;
        } else if (resId == StringIds.contentText && selectedCode < 0) {
            HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
            final Intent intent = new Intent(this, ContentTextEditActivity.class);
            intent.putExtra("resId", StringIds.longTagTitle);
            intent.putExtra("content", deviceState.getHartData().displayCustomTag);
            startActivityForResult(intent, 0x0B);
            return;
        } else if (resId == StringIds.categoryList) {
            HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
            if (deviceState.getRequestData().typeCode >= 0) {
                final Intent intent = new Intent(this, ContentListEditActivity.class);
                intent.putExtra("resId", StringIds.categorySub);
                startActivityForResult(intent, 0x0B);
                return;
            } else {
                final Intent intent = new Intent(this, ContentListEditActivity.class);
                intent.putExtra("resId", StringIds.pointList);
                startActivityForResult(intent, 0x0B);
                return;
            }
        } else if (resId == StringIds.categorySub) {
            HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
            if (deviceState.getRequestData().typeCode > 0 && deviceState.getRequestData().typeCode < 6) {
                deviceState = HartApplication.getHartInstance().getDeviceState();
                final Intent intent = new Intent(this, ContentTextEditActivity.class);
                intent.putExtra("resId", StringIds.pvHighLimitTitle);
                intent.putExtra("content", deviceState.getHartData().textB);
                startActivityForResult(intent, 0x0B);
                return;
            }
        } else if (resId == StringIds.pointList) {
            HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
            if (deviceState.getRequestData().subTypeCode == 5) {
                deviceState = HartApplication.getHartInstance().getDeviceState();
                final Intent intent = new Intent(this, ContentTextEditActivity.class);
                intent.putExtra("resId", StringIds.pvSpanTitle);
                intent.putExtra("content", deviceState.getHartData().textC);
                startActivityForResult(intent, 0x0B);
                return;
            } else {
                final Intent intent = new Intent(this, ContentListEditActivity.class);
                intent.putExtra("resId", StringIds.pointOffset);
                startActivityForResult(intent, 0x0B);
                return;
            }
        } else if (resId == StringIds.pointOffset) {
            HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
            // Only the fourth offset entry, position 3, opens an editor; the other offsets send
            // 99998 at once.
            if (selectedIndex == 3) {
                deviceState = HartApplication.getHartInstance().getDeviceState();
                final Intent intent = new Intent(this, ContentTextEditActivity.class);
                intent.putExtra("resId", StringIds.pvLowLimitTitle);
                intent.putExtra("content", deviceState.getHartData().textD);
                startActivityForResult(intent, 0x0B);
                return;
            }
        } else if (resId == StringIds.pairList) {
            // No return follows, so the 99995 write below is also sent while the extraList picker
            // opens.
            final Intent intent = new Intent(this, ContentListEditActivity.class);
            intent.putExtra("resId", StringIds.extraList);
            startActivityForResult(intent, 0x0B);
        } else if (resId == StringIds.subListA) {
            final Intent intent = new Intent(this, ContentListEditActivity.class);
            intent.putExtra("resId", StringIds.subListB);
            startActivityForResult(intent, 0x0B);
            return;
        } else if (resId == StringIds.subListC) {
            final Intent intent = new Intent(this, ContentListEditActivity.class);
            intent.putExtra("resId", StringIds.subListA);
            startActivityForResult(intent, 0x0B);
            return;
        }
        // A 64769 write is refused with an alert while the box firmware version is between 1
        // and 104.
        if (selectedCode == 64769) {
            HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
            if (deviceState.getPollState().getVersion() > 0 && deviceState.getPollState().getVersion() < 105) {
                BaseUIUtil.showAlert(getString(StringRes.alertTitle), getString(StringIds.alertTitle), this);
                return;
            }
        }
        // Progress is shown and the flag set before sending, so translateCode accepts the reply.
        showProgressDialog();
        commandPending = true;
        HartApplication.getHartInstance().getMainMenu().executeCommand(selectedCode);
    }


    @Override
    public boolean isActive() {
        return commandPending;
    }

    @Override
    public void onBackClick() {
        finish();
        overridePendingTransition(AnimRes.backEnterAnim, AnimRes.backExitAnim);
    }


    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void finish() {
        commandPending = false;
        HartApplication.getHartInstance().removeListener(this);
        super.finish();
    }


    @Override
    public int translateCode(int command) {
        if (!commandPending) {
            return -1;
        }
        HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
        if (command == 64769) {
            // The follow-up 64771 is used only when the current PV selection is 0 or 3, after a
            // 500 ms pause on the calling thread; the flag stays set for its reply.
            if (deviceState.getHartData().displayPvSelection == 0 || deviceState.getHartData().displayPvSelection == 3) {
                try {
                    Thread.sleep(500);
                    return 64771;
                } catch (InterruptedException e) {
                    // Interruption during the pause is rethrown unchecked rather than ignored.
                    throw new RuntimeException(e);
                }
            }
        }else if (command == 99992) {
            return 99991;
        } else if (command == 99991) {
            return 99990;
        }
        commandPending = false;
        dismissProgress();
        final Intent intent = new Intent();
        intent.putExtra("resId", resId);
        setResult(Activity.RESULT_OK, intent);

        // Unit and sensor range screens are tested by resId first, so they get only this reset,
        // whatever the command was.
        if (resId == StringIds.unitMain
                || resId == StringIds.rangeCategory
                || resId == StringIds.rangeSub) {
            deviceState.getHartData().rangeUnit = -1;
            deviceState.getHartData().pvUnitCode = 0;
            deviceState.getHartData().sensorLimitUnitCode = -1;
        } else if (command == 205
                || command == 64769
                || command == 64771) {
            deviceState.getHartData().displayUnitCode = -1;
        } else if (command == 220) {
            deviceState.getHartData().cmd219Code = 0;
        } else if (command == 238
                || command == 237
                || command == 239) {
            onSaveClick();
        }
        finish();
        overridePendingTransition(AnimRes.backEnterAnim, AnimRes.backExitAnim);
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 0x0B) {
            final Intent intent = new Intent();
            intent.putExtra("resId", resId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.contentListLayout);
        // Registered before any command can be sent; finish and onDestroy both remove it.
        HartApplication.getHartInstance().addListener(this);
        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras, since getExtras is used without a null check.
        resId = extras.getInt("resId");
        tipView = findViewById(ViewIds.tipViewId);
        listView = findViewById(ViewIds.listViewId);
        titleBar = findViewById(ViewIds.titleBarId);
        titleBar.setListener(this);
        // The default label is set before loadItems and selectCurrentValue, so their label changes
        // take effect.
        titleBar.setSaveButtonTitle(StringIds.saveTitle);
        loadItems();
        selectCurrentValue(resId);
        // The adapter is created after selection because selectValue may replace the list
        // contents.
        adapter = new StringArrayAdapter(this, 0, 0, items);
        adapter.setSelectedPosition(selectedIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // With no match, -1 is passed both to the adapter highlight and to the scroll calls.
        listView.smoothScrollToPositionFromTop(selectedIndex, 0, 500);
        listView.setSelection(selectedIndex);
    }

    @Override
    protected void onDestroy() {
        // Releases the entries; the adapter sees the same emptied list.
        items.clear();
        // Also reached without finish, e.g. when the system recreates the screen.
        HartApplication.getHartInstance().removeListener(this);
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        int editDialogResId = -1;
        // Every list reached here has a code column, and an empty code simply never equals these
        // strings.
        if (items.get(position)[1].equals("1") && resId == StringIds.gainA) {
            editDialogResId = StringIds.floatA;
        } else if (items.get(position)[1].equals("1") && resId == StringIds.gainB) {
            editDialogResId = StringIds.floatB;
        } else if (items.get(position)[1].equals("1") && resId == StringIds.gainC) {
            editDialogResId = StringIds.floatC;
        } else if (items.get(position)[1].equals("4") && resId == StringIds.channelList) {
            editDialogResId = StringIds.floatD;
        } else if (items.get(position)[1].equals("2") && resId == StringIds.channelList) {
            editDialogResId = StringIds.editDialogInfo;
        } else if (items.get(position)[1].equals("3") && resId == StringIds.calibrationMode) {
            editDialogResId = StringIds.floatE;
        }
        // -1 means no dialog; Android resource ids are positive, so any chosen id passes this
        // test.
        if (editDialogResId > 0) {
            showEditDialog(editDialogResId, HartApplication.getHartInstance().getDeviceState().getRequestData());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(AnimRes.backEnterAnim, AnimRes.backExitAnim);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
