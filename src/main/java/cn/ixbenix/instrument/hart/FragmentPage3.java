/*
 * Shows the device's identity settings as a list, fills each item's label from the processor's
 * DeviceInfo, and drives a chain of device reads. onCreateView fills the static item list once,
 * attaches the adapter, and registers this fragment with the activity as "3". onReady starts the
 * first read that is still outstanding. After each result, translateCode refreshes the labels and
 * returns the next read; showRetryDialog picks a follow-up read after a failure. Tapping an
 * editable, non-selectable item opens a date or text editor with request code 11.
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
import cn.ixbenix.instrument.hart.ui.base.BaseMenuFragment;
import cn.ixbenix.instrument.hart.ui.base.MainMenuFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentPage3 extends MainMenuFragment implements OnClickListener, OnItemClickListener {
	private View rootView;

	String logTag = "Page3";
	/**
	 * Static, so every instance of this fragment shares one list and the same SettingItem objects.
	 * Labels set by one instance stay visible in the next.
	 */
	private static List<SettingItem> visibleItems = new ArrayList<SettingItem>();

	private ListView listView;
	private ItemAdapter adapter;

	/**
	 * Holds the list entries in display order. ensureItems wraps this array directly, so label and
	 * flag changes made through the list land on these static objects.
	 */
	static SettingItem[] sourceItems = {
			SettingItem.createEditable(DrawableIds.tagIcon, StringIds.tagLabel),
			SettingItem.createNumeric(DrawableIds.pvUnitIcon,StringIds.unitLabel, true),
			SettingItem.createOptional(DrawableIds.pvUnitIcon, StringIds.unitLabel, true),
			SettingItem.createEditable(DrawableIds.pvIcon, StringIds.dateLabel),
			SettingItem.createSelectable(DrawableIds.dateIcon, StringIds.writeProtectLabel, false),
			SettingItem.createNumeric(DrawableIds.svUnitIcon,StringIds.statusLabel, true) ,
			SettingItem.createOptional(DrawableIds.svUnitIcon, StringIds.statusLabel, true) ,
			SettingItem.createEditable(DrawableIds.svIcon, StringIds.shortLabel)
	};

	@Override
	public void onPrepare() {
		// Walks every visible item and sets the label, or for the write-protect item the flag,
		// from the current DeviceInfo. Items whose id matches no branch keep their label.
		DeviceInfo dev =getProcessor().getHartData();
		for (SettingItem item : visibleItems) {
			if(item.getId() == StringIds.tagLabel) {
				item.setLabel(dev.tag);
			}else if(item.getId() == StringIds.writeProtectLabel){
				// A negative writeProtectCode means it has not been read yet, so the flag keeps its
				// previous value.
				if(dev.writeProtectCode >= 0)
				           item.setFlag(dev.writeProtectCode > 0);
			}else if(item.getId() == StringIds.modelFormat){
				// Null parts become empty strings before formatting. Example: manufacturer null
				// and deviceModel "M1" give " M1", with a leading space.
				item.setLabel(String.format("%s %s", dev.manufacturer==null?"":dev.manufacturer,dev.deviceModel==null?"":dev.deviceModel));
			}else if(item.getId() == StringIds.unitLabel){
				item.setLabel( dev.descriptor==null?"":dev.descriptor);
			}else if (item.getId() == StringIds.shortLabel) {// 尚在读取中时显示...
				// Calling equalsIgnoreCase on the literal keeps a null field from throwing. A null
				// value falls to the else branch and becomes the label as is.
				if( "Pending".equalsIgnoreCase(dev.finalAssemblyNumberText)){
					item.setLabel("...");
				}else{
					item.setLabel(dev.finalAssemblyNumberText);
				}
			}else if (item.getId() == StringIds.dateLabel){
				// The date text comes from DeviceInfo.dateText().
				item.setLabel(dev.dateText());
			}else if (item.getId() == StringIds.statusLabel){// 尚在读取中时显示...
				if( "Pending".equalsIgnoreCase(dev.message)){
					item.setLabel("...");
				}else{
					item.setLabel(dev.message);
				}
			}
		}
		// Labels were changed in place, so the adapter must be told to redraw the rows.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Starts the first read still outstanding: 12 while message is pending, then 16 while
	 * finalAssemblyNumberText is pending, otherwise 13. If tag is already set, nothing is requested.
	 */
	@Override
	public void onReady(){
		if ("Pending".equalsIgnoreCase(getProcessor().getHartData().message)){
			this.showProgress();
			this.mainActivity.onCommandResult(12);
		}else if("Pending".equalsIgnoreCase(getProcessor().getHartData().finalAssemblyNumberText)) {
			this.showProgress();
			this.mainActivity.onCommandResult(16);
		} else if(getProcessor().getHartData().tag != null) {
			return ;
		} else {
			this.showProgress();
			this.mainActivity.onCommandResult(13);
		}
	}

	private void ensureItems() {
		// Fills the list only while it is empty. Arrays.asList returns a fixed-size view backed by
		// sourceItems, so later fragments reuse the same view.
		if (visibleItems.isEmpty()) {
			visibleItems = Arrays.asList(sourceItems);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.listLayout, container, false);
		listView = rootView.findViewById(ViewIds.listViewId);
		super.attachToActivity();

		// 1. pass context and data to the custom adapter
		ensureItems();
		// The adapter gets the shared list itself, so notifyDataSetChanged in onPrepare shows
		// label changes made on that list.
		adapter = new ItemAdapter(getActivity(), 0, 0, visibleItems);
		// 2. setListAdapter
		listView.setAdapter(adapter);
		this.mainActivity.registerListener("3",this);
		listView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public int showRetryDialog(int msgId) {
		// lastResult is reset first so that an early return, or a msgId with no case, yields -1.
		BaseMenuFragment.lastResult = -1;
		dismissProgress();
		DeviceInfo dev =getProcessor().getHartData();
		// While waitingForResult is set, no follow-up read is chosen and nothing is logged.
		if (waitingForResult) {
			return -1;
		}

		boolean needRead = false;
		// A failed 12 moves on to 16 if finalAssemblyNumberText is still pending. A failed 15 moves on to 12
		// if message is still pending. Neither retries itself.
		switch(msgId) {
			case 12:
				needRead = true;
				if("Pending".equalsIgnoreCase(dev.finalAssemblyNumberText))
					BaseMenuFragment.lastResult=16;
				break;
			case 15:
				needRead = true;
				if("Pending".equalsIgnoreCase(dev.message))
						BaseMenuFragment.lastResult=12;
				break;
		}

		// Only 12 and 15 are logged. Example: 12 fails while finalAssemblyNumberText is "pending",
		// which logs and returns 16. If that text is already read, the method logs and returns -1.
		if(needRead) {
			Log.i(logTag, this.getString(StringIds.logFormat,	msgId));
		}

		// Returns the static lastResult shared through BaseMenuFragment, not a local value.
		return BaseMenuFragment.lastResult;
	}

	/**
	 * Called after a read finishes. It refreshes labels, then returns the next read in the chain,
	 * or -1 to stop. Example with both fields pending: onReady sends 12, then 16, then 13 if
	 * tag is null, then -1.
	 */
	@Override
	public int translateCode(int msgId) {
		// Labels are refreshed before the waitingForResult check, so the finished read is shown
		// even when the chain stops here.
		onPrepare();
		dismissProgress();
		DeviceInfo dev =getProcessor().getHartData();
		if (waitingForResult) {
			return -1;
		}
		// Example: after 16 with message already read and tag non-null, no case returns, and the
		// method falls through to -1.
		switch(msgId) {
			case 12:
				if("Pending".equalsIgnoreCase(dev.finalAssemblyNumberText)){
					return 16;
				} else if(getProcessor().getHartData().tag == null) {
					return 13;
				}
				break;
			case 13:
				if("Pending".equalsIgnoreCase(dev.message)){
					return 12;
				} else if("Pending".equalsIgnoreCase(dev.finalAssemblyNumberText)){
					return 16;
				}
				break;
			case 16:
				if("Pending".equalsIgnoreCase(dev.message)){
					return 12;
				} else if(getProcessor().getHartData().tag == null) {
					return 13;
				}
				break;
			default:
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the same list the adapter shows, so the row and the item match.
		SettingItem item = visibleItems.get(position);
		if(item == null) {
			return;
		}
		// Only items that are editable and not selectable open an editor; all other items ignore
		// the tap.
		if(!item.isEditable()) {
			// 不可编辑项
			return;
		}
		if(item.isSelectable()) {
			// 可选项
			return;
		}

		if(item.getId() == StringIds.dateLabel) {
			// 日期编辑
			Intent intent = new Intent(this.getActivity(),ContentDateEditActivity.class);
			intent.putExtra("resId",item.getId() );
			// The activity starts the editor, so result code 11 comes back to the activity, not to
			// this fragment.
			this.getActivity().startActivityForResult(intent,11);
			this.getActivity().overridePendingTransition(
					AnimRes.forwardEnterAnim, AnimRes.forwardExitAnim);
		}
		else {
			// 文本编辑
			Intent intent = new Intent(this.getActivity(),ContentTextEditActivity.class);
			intent.putExtra("resId",item.getId() );
			// The text editor starts from the label currently shown for the item.
			intent.putExtra("content", item.getLabel());
			intent.putExtra("inputType", InputType.TYPE_CLASS_TEXT);
			this.getActivity().startActivityForResult(intent,11);
			this.getActivity().overridePendingTransition(
					AnimRes.forwardEnterAnim, AnimRes.forwardExitAnim);
		}

	}
}
