/*
 * Lists eleven setting items, eight built as checked and three as headers, and opens an editor for
 * the one tapped. onCreateView fills the static itemList once, binds it to an adapter and
 * registers the page with the activity. onPrepare then copies device data into the labels of items
 * whose ids match. Tapping an editable, non-selectable item starts ContentCommandActivity for
 * checked items or ContentTextEditActivity otherwise, with request code 11. Results only refresh
 * labels, and just result 12 with a pending final assembly number asks for command 16.
 */
package cn.ixbenix.instrument.hart;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixbenix.instrument.hart.adapter.ItemAdapter;
import cn.ixbenix.instrument.hart.adapter.SettingItem;
import cn.ixbenix.instrument.hart.device.DeviceInfo;
import cn.ixbenix.instrument.hart.ui.base.BaseMenuFragment;
import cn.ixbenix.instrument.hart.ui.base.MainMenuFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentPage2 extends MainMenuFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Starts empty and is replaced by ensureItemList with a fixed-size list backed by pageItems,
     * so every page instance shares the same item objects.
     */
    private static List<SettingItem> itemList;
    static SettingItem[] pageItems;
    private ItemAdapter adapter;

    static {
        SettingItem loopTest = SettingItem.createChecked(DrawableIds.ic_device_name, StringIds.loop_test);
        SettingItem selfTest = SettingItem.createChecked(DrawableIds.ic_device_model, StringIds.self_test);
        SettingItem noSign1 = SettingItem.createHeader(StringIds.no_sign);
        SettingItem output4mA = SettingItem.createChecked(DrawableIds.ic_date, StringIds.output_4ma);
        SettingItem output20mA = SettingItem.createChecked(DrawableIds.ic_descriptor, StringIds.output_20ma);
        SettingItem noSign2 = SettingItem.createHeader(StringIds.no_sign);
        SettingItem setLowerRange = SettingItem.createChecked(DrawableIds.ic_final_assembly, StringIds.set_lower_range);
        SettingItem setUpperRange = SettingItem.createChecked(DrawableIds.ic_tag_name, StringIds.set_upper_range);
        SettingItem noSign3 = SettingItem.createHeader(StringIds.no_sign);
        SettingItem setZero = SettingItem.createChecked(DrawableIds.ic_last_error, StringIds.set_zero);
        SettingItem deviceReset = SettingItem.createChecked(DrawableIds.ic_optional_dev_sn, StringIds.device_reset);
        // This order is the list order, and onItemClick indexes it directly by position.
        pageItems = new SettingItem[]{
                loopTest, selfTest,
                noSign1, output4mA,
                output20mA, noSign2,
                setLowerRange,
                setUpperRange, noSign3,
                setZero, deviceReset
        };

        itemList = new ArrayList<>();
    }

    private void ensureItemList() {
        // The list is built only once; later calls keep the shared list.
        if (itemList.isEmpty()) {
            itemList = Arrays.asList(pageItems);
        }
    }

    /**
     * Needs the adapter created in onCreateView. Only items whose id matches one of the ids below
     * are updated. A "Pending" label or status keeps the previous text, and a negative writeProtectCode
     * leaves the flag unchanged.
     */
    @Override
    public void onPrepare() {
        DeviceInfo info = getProcessor().getHartData();
        for (SettingItem item : itemList) {
            String text;
            if (item.getId() == StringIds.tag)
                text = info.tag;
            else if (item.getId() == StringIds.date_value)
                text = info.dateText();
            else if (item.getId() == StringIds.vendor_name) {
                text = info.descriptor;
                if (text == null)
                    text = "";
            } else if (item.getId() == StringIds.default_label) {
                text = info.finalAssemblyNumberText;
                if ("Pending".equalsIgnoreCase(text))
                    continue;
            } else if (item.getId() == StringIds.sv_unit) {
                if (info.writeProtectCode >= 0)
                    item.setFlag(info.writeProtectCode > 0);
                continue;
            } else if (item.getId() == StringIds.status_text) {
                text = info.message;
                if ("Pending".equalsIgnoreCase(text))
                    continue;
            } else
                continue;
            // Labels change in place on the shared items, so every instance sees them.
            item.setLabel(text);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int showRetryDialog(int failedCommand) {
        // No retry here: the page only closes progress and returns -1.
        BaseMenuFragment.lastResult = -1;
        dismissProgress();
        return BaseMenuFragment.lastResult;
    }

    @Override
    public int translateCode(int resultCode) {
        // Labels are refreshed for every result, even when -1 is returned.
        onPrepare();
        dismissProgress();
        if (waitingForResult) {
            return -1;
        }
        // Result 12 while the final assembly text is still "Pending" (any case) asks for command
        // 16. Every other result ends with -1.
        if (resultCode == 12) {
            if ("Pending".equalsIgnoreCase(getProcessor().getHartData().finalAssemblyNumberText))
                return 16;
        }
        return -1;
    }

    @Override
    public void onReady() {
        super.onReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_page2, container, false);
        ListView listView = v.findViewById(ViewIds.item_list);
        // The page attaches before building the list and registers under key "2" once the adapter
        // is in place.
        super.attachToActivity();

        ensureItemList();
        adapter = new ItemAdapter(getActivity(), 0, 0, itemList);
        listView.setAdapter(adapter);

        mainActivity.registerListener("2", this);
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // position maps straight to itemList because no header rows are added to the list view
        // here.
        SettingItem item = itemList.get(position);
        if (item == null)
            return;
        if (!item.isEditable())
            return;
        if (item.isSelectable())
            return;
        // Checked items open the command screen. Others open a plain-text editor seeded with the
        // current label.
        if (item.isChecked()) {
            intent = new Intent(getActivity(), ContentCommandActivity.class);
            intent.putExtra("resId", item.getId());
            intent.putExtra("content", item.getLabel());
        } else {
            intent = new Intent(getActivity(), ContentTextEditActivity.class);
            intent.putExtra("resId", item.getId());
            intent.putExtra("content", item.getLabel());
            intent.putExtra("inputType", InputType.TYPE_CLASS_TEXT);
        }
        // Started from the activity, so the result for request code 11 arrives at the activity
        // rather than at this fragment.
        getActivity().startActivityForResult(intent, 11);
        getActivity().overridePendingTransition(AnimRes.forwardEnterAnim, AnimRes.forwardExitAnim);
    }
}
