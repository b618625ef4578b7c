/*
 * Shows every stored parameter of one device record as a fixed list of labelled rows. onCreate
 * reads the record id from the intent, builds the row list from the four static SettingItem
 * arrays, binds it to a SimpleItemAdapter and starts LoadRecordTask, which fetches the DeviceInfo
 * from ParamDatabase off the main thread. The task's onPostExecute then calls fillValues on the
 * main thread, which writes each value into its row and refreshes the adapter. The rows are the
 * very objects held in the static arrays, so values written for one record stay on those objects,
 * and show in the next instance of this activity until they are overwritten.
 */
package cn.ixbenix.instrument.hart;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.hart.adapter.SettingItem;
import cn.ixbenix.instrument.hart.adapter.SimpleItemAdapter;
import cn.ixbenix.instrument.hart.database.DeviceInfo;
import cn.ixbenix.instrument.hart.database.ParamDatabase;
import cn.ixbenix.instrument.hart.ui.base.ProgressActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HartDeviceParamActivity extends ProgressActivity implements EditTitleBar.TitleBarListener,
        AdapterView.OnItemClickListener {

    /**
     * Static, so the same SettingItem objects serve every instance of this activity; fillValues
     * calls setLabel and setFlag on them in place.
     */
    static SettingItem primaryParams[];
    static SettingItem secondaryParams[];
    static SettingItem tertiaryParams[];
    static SettingItem timestampParams[];

    static {
        // Display order: these eight rows come first, and the write-protect flag row is the only
        // selectable one, created unchecked.
        primaryParams = new SettingItem[]{
                SettingItem.createPlain(DrawableIds.tagIcon, StringIds.tagLabel),
                SettingItem.createPlain(DrawableIds.longTagIcon, StringIds.longTagLabel),
                SettingItem.createPlain(DrawableIds.descriptorIcon, StringIds.descriptorLabel),
                SettingItem.createPlain(DrawableIds.deviceIdIcon, StringIds.deviceIdLabel),
                SettingItem.createPlain(DrawableIds.deviceTypeIcon, StringIds.deviceTypeLabel),
                SettingItem.createSelectable(DrawableIds.flagIcon, StringIds.flagLabel, false),
                SettingItem.createPlain(DrawableIds.dateIcon, StringIds.dateLabel),
                SettingItem.createPlain(DrawableIds.messageIcon, StringIds.messageLabel)
        };
        // Begins with a section header row, followed by six value rows.
        secondaryParams = new SettingItem[]{
                SettingItem.createHeader(StringIds.secondarySectionTitle),
                SettingItem.createPlain(DrawableIds.serialNumberIcon, StringIds.serialNumberLabel),
                SettingItem.createPlain(DrawableIds.userMessageIcon, StringIds.userMessageLabel),
                SettingItem.createPlain(DrawableIds.lowerRangeIcon, StringIds.lowerRangeLabel),
                SettingItem.createPlain(DrawableIds.upperRangeIcon, StringIds.upperRangeLabel),
                SettingItem.createPlain(DrawableIds.minimumSpanIcon, StringIds.minimumSpanLabel),
                SettingItem.createPlain(DrawableIds.tagIcon, StringIds.unitsLabel),
        };
        tertiaryParams = new SettingItem[]{
                SettingItem.createHeader(StringIds.tertiarySectionTitle),
                SettingItem.createPlain(DrawableIds.descriptorIcon, StringIds.quaternaryValueLabel),
                SettingItem.createPlain(DrawableIds.model2Icon, StringIds.model2Label),
                SettingItem.createPlain(DrawableIds.primaryValueIcon, StringIds.primaryValueLabel),
                SettingItem.createPlain(DrawableIds.secondaryValueIcon, StringIds.secondaryValueLabel),
                SettingItem.createPlain(DrawableIds.tertiaryValueIcon, StringIds.tertiaryValueLabel),
                SettingItem.createPlain(DrawableIds.manufacturerNameIcon, StringIds.manufacturerNameLabel),
                SettingItem.createPlain(DrawableIds.hardwareRevisionIcon, StringIds.hardwareRevisionLabel)
        };
        // The last three rows, with no header of their own.
        timestampParams = new SettingItem[]{
                SettingItem.createPlain(DrawableIds.softwareRevisionIcon, StringIds.softwareRevisionLabel),
                SettingItem.createPlain(DrawableIds.deviceIdIcon, StringIds.pollingInfoLabel),
                SettingItem.createPlain(DrawableIds.deviceTypeIcon, StringIds.recordTimeLabel)
        };
    }

    /**
     * Holds references to the static items, not copies, in display order.
     */
    private List<SettingItem> params = new ArrayList<SettingItem>();
    SimpleItemAdapter adapter;

    private EditTitleBar titleBar;
    private ListView listView;
    /**
     * Stays -1 until onCreate reads the intent extra.
     */
    private int recordId = -1;

    private void initParams() {
        // The guard keeps repeated calls from adding the rows again, so the list holds 26 rows
        // instead of doubling to 52.
        if (params.isEmpty()) {
            for (int i = 0; i < primaryParams.length; i++) {
                params.add(primaryParams[i]);
            }
            for (int i = 0; i < secondaryParams.length; i++) {
                params.add(secondaryParams[i]);
            }
            for (int i = 0; i < tertiaryParams.length; i++) {
                params.add(tertiaryParams[i]);
            }
            for (int i = 0; i < timestampParams.length; i++) {
                params.add(timestampParams[i]);
            }
        }
    }

    /**
     * Left empty because onCreate hides the save button.
     */
    @Override
    public void onSaveClick() {
    }

    @Override
    public void onBackClick() {
        finish();
        overridePendingTransition(AnimRes.backEnterAnim, AnimRes.backExitAnim);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Maps each row to one DeviceInfo getter by comparing getId() with the label ids; the flag row
     * gets only setFlag, and every other matched row gets its value as label text.
     */
    public void fillValues(DeviceInfo info) {
        for (SettingItem p : params) {
            String value = null;
            if (p.getId() == StringIds.serialNumberLabel) {
                value = info.getSerialNumber();
            } else if (p.getId() == StringIds.userMessageLabel) {
                value = info.getSensorLimitUnit();
            } else if (p.getId() == StringIds.lowerRangeLabel) {
                // Formats to three decimals in the default locale, e.g. 12.5 becomes "12.500"; the
                // decimal separator depends on that locale.
                value = String.format("%.3f", info.getSensorLowerLimit());
            } else if (p.getId() == StringIds.upperRangeLabel) {
                value = String.format("%.3f", info.getSensorUpperLimit());
            } else if (p.getId() == StringIds.minimumSpanLabel) {
                value = String.format("%.3f", info.getMinimumSpan());
            } else if (p.getId() == StringIds.model2Label) {
                value = info.getPvUnit();
            } else if (p.getId() == StringIds.primaryValueLabel) {
                value = String.format("%.3f", info.getUpperRangeValue());
            } else if (p.getId() == StringIds.secondaryValueLabel) {
                value = String.format("%.3f", info.getLowerRangeValue());
            } else if (p.getId() == StringIds.tertiaryValueLabel) {
                value = String.format("%.3f", info.getDamping());
            } else if (p.getId() == StringIds.manufacturerNameLabel) {
                value = info.getTransferFunction();
            } else if (p.getId() == StringIds.hardwareRevisionLabel) {
                value = info.getAlarmType();
            } else if (p.getId() == StringIds.softwareRevisionLabel) {
                value = info.getLocalDisplay();
            } else if (p.getId() == StringIds.unitsLabel) {
                value = info.getSensorType();
            } else if (p.getId() == StringIds.descriptorLabel) {
                value = info.getDescriptor();
            } else if (p.getId() == StringIds.tagLabel) {
                value = info.getTag();
            } else if (p.getId() == StringIds.longTagLabel) {
                value = info.getFinalAssemblyNumber();
            } else if (p.getId() == StringIds.deviceTypeLabel) {
                value = info.getModel();
            } else if (p.getId() == StringIds.deviceIdLabel) {
                value = info.getDeviceId();
            } else if (p.getId() == StringIds.flagLabel) {
                // Any value above zero counts as write-protected; continue skips setLabel, so this
                // row keeps its text.
                p.setFlag(info.getWriteProtect() > 0);
                continue;
            } else if (p.getId() == StringIds.dateLabel) {
                value = info.getDate();
            } else if (p.getId() == StringIds.messageLabel) {
                value = info.getMessage();
            } else if (p.getId() == StringIds.quaternaryValueLabel) {
                value = String.format("%.3f", info.getPvValue());
            } else if (p.getId() == StringIds.pollingInfoLabel) {
                // Builds five "label:value;" pairs, each label read from string resources and each
                // value appended as the getter returns it.
                StringBuffer buf = new StringBuffer();
                buf.append(getString(StringIds.pollingAddressLabel) + ":").append(info.getUniversalRevision()).append(";")
                        .append(getString(StringIds.statusByteLabel) + ":").append(info.getPreambleCount()).append(";")
                        .append(getString(StringIds.commandCountLabel) + ":").append(info.getDeviceRevision()).append(";")
                        .append(getString(StringIds.deviceVariableCodeLabel) + ":").append(info.getSoftwareRevision()).append(";")
                        .append(getString(StringIds.bodyLengthLabel) + ":").append(info.getHardwareRevision()).append(";");
                value = buf.toString();
            } else if (p.getId() == StringIds.recordTimeLabel) {
                // The pattern gives 24-hour time in the device's default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                value = formatter.format(info.getUpdateTime());
            } else {
                // Rows whose id matches no branch keep their current text.
                continue;
            }
            p.setLabel(value);
        }
        // Redraws once, after every row has been updated.
        adapter.notifyDataSetChanged();
    }

    public DeviceInfo loadRecord(int recordId) {
        return ParamDatabase.getInstance(this).getParam(recordId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityList);
        titleBar = (EditTitleBar) findViewById(ViewIds.titleBar);
        titleBar.setListener(this);
        // This screen has no save action.
        titleBar.hideSaveButton();
        // Bundle.getInt returns 0 when the key is absent; HartDeviceListActivity sets it from
        // DeviceSummary.getId().
        recordId = getIntent().getExtras().getInt("recordId");
        listView = (ListView) findViewById(ViewIds.listView);

        // Must run before the adapter is built, because the adapter is handed this same list.
        initParams();

        adapter = new SimpleItemAdapter(this, 0, 0, params);
        listView.setAdapter(adapter);
        // Until the record arrives, the rows show whatever text the static items already hold.
        new LoadRecordTask(this).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled the same way as onBackClick, with the back animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(AnimRes.backEnterAnim, AnimRes.backExitAnim);
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    private class LoadRecordTask extends AsyncTask<Void, Void, DeviceInfo> {

        private Activity context;

        private LoadRecordTask(Activity context) {
            super();
            this.context = context;
        }

        /**
         * Runs off the main thread; recordId has already been set by onCreate before execute was
         * called.
         */
        @Override
        protected DeviceInfo doInBackground(Void... params) {
            // load data from database
            return loadRecord(recordId);
        }

        @Override
        protected void onPostExecute(final DeviceInfo data) {
            // Runs on the main thread, as it must, because fillValues changes the adapter's data
            // and calls notifyDataSetChanged.
            fillValues(data);
            super.onPostExecute(data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
