/*
 * Shows one DeviceSummary per row: model, device id, tag, and update time in a 24-hour yyyy-MM-dd
 * HH:mm:ss form. A RecordHolder kept in each row's tag lets recycled rows skip the four view
 * lookups.
 */
package cn.ixbenix.instrument.hart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.ixbenix.instrument.hart.LayoutIds;
import cn.ixbenix.instrument.hart.ViewIds;
import cn.ixbenix.instrument.hart.database.DeviceSummary;

import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryAdapter extends ArrayAdapter<DeviceSummary> {
    /**
     * A single formatter shared by every instance of the adapter.
     */
    static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public HistoryAdapter(Context context, int resource, int textViewResourceId, List<DeviceSummary> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An empty list or a null item gives null instead of a view.
        if (getCount() < 1) {
            return null;
        }
        DeviceSummary summary = getItem(position);
        if (summary == null) {
            return null;
        }
        RecordHolder holder;
        if (convertView == null) {
            holder = new RecordHolder();
            convertView = LayoutInflater.from(getContext()).inflate(LayoutIds.historyListItem, null);
            holder.titleView = convertView.findViewById(ViewIds.modelText);
            holder.subtitleView = convertView.findViewById(ViewIds.deviceIdText);
            holder.detailView = convertView.findViewById(ViewIds.tagText);
            holder.timeView = convertView.findViewById(ViewIds.timeText);
            convertView.setTag(holder);
        } else {
            // The cast relies on every recycled row having been inflated by this method with a
            // RecordHolder tag.
            holder = (RecordHolder) convertView.getTag();
        }
        holder.titleView.setText(summary.getModel());
        holder.subtitleView.setText(summary.getDeviceId());
        holder.detailView.setText(summary.getTag());
        holder.timeView.setText(DATE_FORMAT.format(summary.getUpdateTime()));
        return convertView;
    }

    class RecordHolder {
        TextView titleView, subtitleView, detailView, timeView;
    }
}
