/*
 * Shows a sectioned list of sensor, range, damping and output settings, fills each item from
 * DeviceInfo, and drives a chain of device reads. buildItems assembles the list once per instance,
 * adding the extra and optional sections only when the device's lookup read codes are positive.
 * onReady sends the first missing read. After each result, translateCode refreshes the labels and
 * returns the next read code or -1, and showRetryDialog retries the two unit reads using a shared
 * retryCount. Taps open a list editor or a text editor with request code 11.
 */
package cn.ixbenix.instrument.hart;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.ixbenix.instrument.hart.adapter.ItemAdapter;
import cn.ixbenix.instrument.hart.adapter.SettingItem;
import cn.ixbenix.instrument.hart.device.DeviceInfo;
import cn.ixbenix.instrument.hart.device.DeviceUtils;
import cn.ixbenix.instrument.hart.device.HartFrameProcessor;
import cn.ixbenix.instrument.hart.device.MeasureType;
import cn.ixbenix.instrument.hart.device.SensorTypes;
import cn.ixbenix.instrument.hart.ui.base.BaseMenuFragment;
import cn.ixbenix.instrument.hart.ui.base.MainMenuFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentPage4 extends MainMenuFragment implements
    OnClickListener, OnItemClickListener {
  private View rootView;

  String logTag = "Page4";
  /**
   * Each instance has its own list, but the entries are the static SettingItem objects below.
   * Label and editable changes are therefore shared across instances.
   */
  private List<SettingItem> visibleItems = new ArrayList<SettingItem>();

  private ListView listView;
  private ItemAdapter adapter;

  /**
   * Holds the basic section, a header plus five plain rows. It is always added first.
   */
  static SettingItem[] baseItems = {
      SettingItem.createHeader(StringIds.basicLabel),
      SettingItem.createPlain(DrawableIds.classIcon, StringIds.descriptorLabel),
      SettingItem.createPlain(DrawableIds.calibrationIcon, StringIds.calibrationLabel),
      SettingItem.createPlain(DrawableIds.rangeIcon, StringIds.sensorLabel),
      SettingItem.createPlain(DrawableIds.variableIcon, StringIds.rangeLabel),
      SettingItem.createPlain(DrawableIds.variableUnitIcon, StringIds.variableLabel)
  };
  /**
   * Holds the detail section, a header plus six rows. It follows the optional extra section.
   */
  static SettingItem[] detailItems = {
      SettingItem.createHeader(StringIds.headerLabel),
      SettingItem.createEditable(DrawableIds.tvIcon, StringIds.unitMain),
      SettingItem.createEditable(DrawableIds.tvUnitIcon, StringIds.upperLabel),
      SettingItem.createEditable(DrawableIds.qvIcon, StringIds.tvLabel),
      SettingItem.createEditable(DrawableIds.pvStatusIcon, StringIds.pvLabel),
      SettingItem.createEditable(DrawableIds.levelIcon, StringIds.levelMode),
      SettingItem.createPlain(DrawableIds.descriptorIcon, StringIds.outputLabel)
  };
  /**
   * Added at the end only when DeviceUtils.displayReadCommand returns a positive code.
   */
  static SettingItem[] optionalItems = {
      SettingItem.createEditable(DrawableIds.optionalIcon, StringIds.variableSelect)
  };
  /**
   * Added after the basic section only when DeviceUtils.sensorTypeReadCommand returns a positive
   * code.
   */
  static SettingItem[] extraItems = {
      SettingItem.createEditable(DrawableIds.extraIcon, StringIds.rangeCategory),
  };

  @Override
  public void onPrepare() {
    // Refreshes each visible item from the current DeviceInfo and processor. Items whose id
    // matches no branch are left unchanged.
    DeviceInfo dev = getProcessor().getHartData();
    for (SettingItem item : visibleItems) {
      if (item.getId() == StringIds.descriptorLabel) {
        item.setLabel(dev.descriptor);
      } else if (item.getId() == StringIds.calibrationLabel) {
        String manufacturer = dev.manufacturer;
        // For a manufacturer ending in "e3", the label comes from pvUnitCode instead of sensorLimitUnitCode.
        if (manufacturer != null && manufacturer.endsWith("e3")) {
          item.setLabel(DeviceUtils.formatVariable(dev.pvUnitCode, dev.deviceType));
        } else {
          item.setLabel(
              DeviceUtils.formatVariable(dev.sensorLimitUnitCode, dev.deviceType));
        }
      } else if (item.getId() == StringIds.sensorLabel) {
        // Each id here shows a different value than its name suggests: sensorLabel gets the upper
        // sensor limit, rangeLabel the lower limit, and variableLabel the minimum span.
        item.setLabel(dev.sensorUpperLimitText());
      } else if (item.getId() == StringIds.rangeLabel) {
        item.setLabel(dev.sensorLowerLimitText());
      } else if (item.getId() == StringIds.variableLabel) {
        item.setLabel(dev.minimumSpanText());
      } else if (item.getId() == StringIds.unitMain) {
        String manufacturer = dev.manufacturer;
        // Same manufacturer test: such devices show pvUnitCode here and the item becomes
        // non-editable.
        if (manufacturer != null && manufacturer.endsWith("e3")) {
          item.setLabel(DeviceUtils.formatVariable(dev.pvUnitCode, dev.deviceType));
          // The editable flag is recomputed on every refresh, so it follows the manufacturer value
          // once that value is read.
          item.setEditable(false);
        } else {
          item.setLabel(
              DeviceUtils.formatVariable(dev.rangeUnit, dev.deviceType));
          item.setEditable(true);
        }
      } else if (item.getId() == StringIds.upperLabel) {
        // A negative rangeUnit means it has not been read yet.
        if (dev.rangeUnit < 0) {// 尚未读到时显示...
          item.setLabel("...");
        } else {
          item.setLabel(dev.upperRangeValueText());
        }
      } else if (item.getId() == StringIds.tvLabel) {
        if (dev.rangeUnit < 0) {// 尚未读到时显示...
          item.setLabel("...");
        } else {
          item.setLabel(dev.lowerRangeValueText());
        }
      } else if (item.getId() == StringIds.pvLabel) {
        // The suffix is for display only; onItemClick gives the editor dampingText() without
        // it.
        item.setLabel(dev.dampingText() + getString(StringIds.suffixLabel));
      } else if (item.getId() == StringIds.levelMode) {
        // A negative transferFunctionCode shows an empty label.
        if (dev.transferFunctionCode < 0) {
          item.setLabel("");
        } else {
          // transferFunctionCode indexes the option tables, so it must be in range for them, and
          // deviceType must be non-null. Example: transferFunctionCode 1 gives
          // transferFunctionIds[1] on a non-LEVEL device and extendedTransferFunctionIds[1] on a
          // LEVEL device; 2 or more always uses extendedTransferFunctionIds.
          int resId = dev.transferFunctionCode < 2
              && !dev.deviceType.equals(MeasureType.LEVEL.name())
              ? HartOptions.transferFunctionIds[dev.transferFunctionCode]
              : HartOptions.extendedTransferFunctionIds[dev.transferFunctionCode];
          item.setLabel(this.getString(resId));
        }
      } else if (item.getId() == StringIds.outputLabel) {
        if (dev.alarmSelectionCode < 0) {
          item.setLabel("");
        } else {
          // alarmSelectionCode must be a valid index into alarmSelectionIds; a negative value means unread
          // and shows an empty label.
          item.setLabel(this.getString(HartOptions.alarmSelectionIds[dev.alarmSelectionCode]));
        }
      } else if (item.getId() == StringIds.variableSelect) {
        // The item can be edited only when the display description is non-null, non-empty and not
        // the "..." placeholder.
        String info = DeviceUtils.describeLocalDisplay(getProcessor(), false);
        item.setLabel(info);
        if (info != null
            && info.equalsIgnoreCase("") == false
            && info.equals("...") == false) {
          item.setEditable(true);
        } else {
          item.setEditable(false);
        }
      } else if (item.getId() == StringIds.rangeCategory) {
        // 按地址类型和同步标志选择描述方式
        String description = null;
        // With manufacturerId 23, deviceType 34 or 7 picks the description. Any other flag leaves
        // description null and the item locked.
        if (getProcessor().manufacturerId == 23) {
          if (getProcessor().deviceType == 34) {
            description = SensorTypes.describeSensorType(dev, getActivity());
          } else if (getProcessor().deviceType == 7) {
            description = SensorTypes.describeSubtype(dev, getActivity());
          }
        } else {
          description = SensorTypes.describeSensorGroup(dev, getActivity());
        }
        // A null, empty or "..." description locks the item. An empty one is shown as "...", while
        // a null one is passed to setLabel unchanged, because "".equalsIgnoreCase(null) is false.
        if (description == null || description.equalsIgnoreCase("")
            || description.equals("...")) {
          item.setEditable(false);
          if ("".equalsIgnoreCase(description)) {
            description = "...";
          }
        } else {
          item.setEditable(true);
        }
        item.setLabel(description);
      }
    }
    // Labels and flags were changed in place, so the adapter must redraw.
    adapter.notifyDataSetChanged();
  }

  /**
   * Builds the list in this order: base items, the extra section if the sensor-type code is
   * positive, detail items, then the optional section if the display code is positive. Example:
   * both codes positive gives 6+1+7+1 = 15 rows; both zero or negative gives 13.
   */
  private void buildItems() {
    HartFrameProcessor frame = getProcessor();
    // The empty check keeps a repeated onCreateView on the same instance from adding the items
    // twice.
    if (visibleItems.isEmpty()) {
      for (int i = 0; i < baseItems.length; i++) {
        visibleItems.add(baseItems[i]);
      }
      int lookupCode = DeviceUtils.sensorTypeReadCommand(frame);
      if (lookupCode > 0) {
        for (int i = 0; i < extraItems.length; i++) {
          visibleItems.add(extraItems[i]);
        }
      }

      for (int i = 0; i < detailItems.length; i++) {
        visibleItems.add(detailItems[i]);
      }

      lookupCode = DeviceUtils.displayReadCommand(frame);
      if (lookupCode > 0) {
        for (int i = 0; i < optionalItems.length; i++) {
          visibleItems.add(optionalItems[i]);
        }
      }
    }
  }

  /**
   * Requests the first missing read in order: 14 for sensorLimitUnitCode, then 15 for rangeUnit, then
   * a lookup code used directly as the request. The primary code goes first when displayUnitCode is
   * unread and the code is positive. Otherwise the temp code is sent, if typeCode is unread and
   * that code is positive. -1 sends nothing.
   */
  @Override
  public void onReady() {
    HartFrameProcessor frame = getProcessor();
    DeviceInfo dev = getProcessor().getHartData();
    // A fresh read chain starts with the full retry allowance of showRetryDialog.
    retryCount = 0;
    int primaryCode = DeviceUtils.displayReadCommand(frame);
    int tempCode = DeviceUtils.sensorTypeReadCommand(frame);
    int code = -1;
    if (dev.sensorLimitUnitCode < 0) {
      code = 14;
    } else if (dev.rangeUnit < 0) {
      code = 15;
    } else if (dev.displayUnitCode >= 0 || primaryCode <= 0) {
      if ((dev.typeCode < 0 && tempCode > 0)) {
        code = tempCode;
      }
    } else if (primaryCode > 0) {
      code = primaryCode;
    }
    if (code > -1) {
      this.showProgress();
      this.mainActivity.onCommandResult(code);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(LayoutIds.listLayout, container, false);
    listView = rootView.findViewById(ViewIds.listViewId);
    super.attachToActivity();

    // 1. pass context and data to the custom adapter
    buildItems();
    adapter = new ItemAdapter(getActivity(), 0, 0, visibleItems);
    // 2. setListAdapter
    listView.setAdapter(adapter);
    this.mainActivity.registerListener("4", this);
    listView.setOnItemClickListener(this);

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * Counts retries across both 14 and 15 together. It is reset only by onReady and translateCode,
   * so successive failures of either read share the same two-retry limit.
   */
  private int retryCount = 0;

  @Override
  public int showRetryDialog(int msgId) {
    // Resetting first makes the early return, an exhausted retry count and unlisted codes all
    // yield -1.
    BaseMenuFragment.lastResult = -1;
    this.dismissProgress();
    DeviceInfo dev = getProcessor().getHartData();
    if (waitingForResult) {
      return -1;
    }
    boolean showLog = true;
    // A failed 14 switches to 15 while rangeUnit is unread, without using a retry; otherwise
    // 14 is retried at most twice. 15 is handled the same way in reverse. Example: 14 failing
    // three times with rangeUnit known returns 14, 14, then -1.
    switch (msgId) {
      case 14:
        if (dev.rangeUnit < 0) {
          BaseMenuFragment.lastResult = 15;
        } else if (retryCount < 2) {
          BaseMenuFragment.lastResult = 14;
          retryCount++;
        }
        break;
      case 15:
        if (dev.sensorLimitUnitCode < 0) {
          BaseMenuFragment.lastResult = 14;
        } else if (retryCount < 2) {
          BaseMenuFragment.lastResult = 15;
          retryCount++;
        }
        break;
      default:
        // Codes other than 14 and 15 return -1 without logging.
        showLog = false;
    }
    if (showLog) {
      Log.i(logTag, this.getString(StringIds.logFormat, msgId));
    }
    return BaseMenuFragment.lastResult;
  }

  @Override
  public int translateCode(int msgId) {
    // Refreshes the labels and resets the retry count before choosing the next read, so every
    // successful read restores the two retries.
    onPrepare();
    retryCount = 0;
    this.dismissProgress();
    HartFrameProcessor frame = getProcessor();
    DeviceInfo dev = getProcessor().getHartData();
    int primaryCode = DeviceUtils.displayReadCommand(frame);
    int tempCode = DeviceUtils.sensorTypeReadCommand(frame);
    if (waitingForResult) {
      return -1;
    }
    // After 14 or 15, the lookup reads come first, then the other unit read. Example: after 14
    // with typeCode and displayUnitCode both read, the result is 15.
    switch (msgId) {
      case 14:

        if ( (dev.typeCode < 0 && tempCode > 0) ) {
          return tempCode;
        } else if (dev.displayUnitCode < 0  && primaryCode> 0) {
          return primaryCode;
        }else {
          return 15;
        }
      case 15:

        if ( (dev.typeCode < 0 && tempCode > 0) ) {
          return tempCode;
        } else if (dev.displayUnitCode < 0  && primaryCode> 0) {
          return primaryCode;
        }else {
          return 14;
        }
      // After any of these codes, the chain resumes in the order onReady uses: the unit reads,
      // then the temp lookup, then the display lookup. When nothing is missing it breaks to -1.
      case 140:
      case 150:
      case 209:
      case 130:
      case 99988:
      case 99996:
        if (dev.sensorLimitUnitCode < 0) {
          return 14;
        } else if (dev.rangeUnit < 0) {
          return 15;
        } else if ( (dev.typeCode < 0 && tempCode > 0) ) {
          return tempCode;
        } else if (dev.displayUnitCode < 0  && primaryCode> 0) {
          return primaryCode;
        }
        break;

      // 206 first needs displayViewId read (209), then the two unit reads. It never continues to
      // the lookup codes.
      case 206:
        if(dev.displayViewId<0){
          return 209;
        }else if (dev.sensorLimitUnitCode < 0) {
          return 14;
        } else if (dev.rangeUnit < 0) {
          return 15;
        }
        break;
      // 64768 continues to 64770 while displayUnitCode or dampingCode is unread.
      case 64768:
        if (dev.sensorLimitUnitCode < 0) {
          return 14;
        } else if (dev.rangeUnit < 0) {
          return 15;
        } else if (dev.displayUnitCode < 0 || dev.dampingCode < 0) {
          return 64770;
        }
        break;
      // Fixed follow-ups: 99993 leads to 99989, which leads to 99988, and that code then continues
      // through the group above. 99997 leads to 99996.
      case 99989:
        return 99988;
      case 99997:
        return 99996;
      case 99993:
        return 99989;
      // Any other code ends the chain.
      default:
        return -1;
    }
    return -1;
  }

  @Override
  public void onClick(View v) {
    v.getId();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    // position indexes this instance's list, which the adapter shows in the same order.
    SettingItem item = visibleItems.get(position);
    if (item == null) {
      return;
    }
    // Only items that are editable and not selectable open an editor.
    if (!item.isEditable()) {
      // 不可编辑项
      return;
    }
    if (item.isSelectable()) {
      // 可选项
      return;
    }

    int editId = item.getId();
    Intent intent;
    // These three ids use the list editor, keyed only by the item id.
    if (editId == StringIds.unitMain || editId == StringIds.levelMode
        || editId == StringIds.variableSelect) {
      intent = new Intent(this.getActivity(), ContentListEditActivity.class);
      intent.putExtra("resId", item.getId());
    } else if (editId != StringIds.rangeCategory) { // 文本编辑
      intent = new Intent(this.getActivity(), ContentTextEditActivity.class);
      intent.putExtra("resId", item.getId());
      // pvLabel is edited from the raw damping text, without the display suffix.
      intent.putExtra("content", item.getId() == StringIds.pvLabel ? getProcessor()
          .getHartData().dampingText() : item.getLabel());
      intent.putExtra("inputType", InputType.TYPE_CLASS_TEXT);
    } else {
      intent = new Intent(this.getActivity(), ContentListEditActivity.class);
      // With manufacturerId 23 the editor is keyed by deviceType. A deviceType other than 7 or
      // 34 puts no resId at all.
      if (getProcessor().manufacturerId == 23) {
        if (getProcessor().deviceType == 7) {
          intent.putExtra("resId", StringIds.categoryList);
        } else if (getProcessor().deviceType == 34) {
          intent.putExtra("resId", StringIds.pairList);
        }
      } else {
        intent.putExtra("resId", item.getId());
      }
    }

    // Request code 11 goes to the activity, which receives the editor's result.
    this.getActivity().startActivityForResult(intent, 11);
    this.getActivity().overridePendingTransition(AnimRes.forwardEnterAnim,
        AnimRes.forwardExitAnim);
  }
}
