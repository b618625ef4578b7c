/*
 * Adapter for rows given as String arrays. Element 0 is the label text, and a non-empty element 1
 * is attached as the label's tag. Only the row equal to selectedPosition shows the selected icon,
 * and every other row shows the unselected one. Rows are recycled through a RowHolder kept in the
 * view's tag.
 */
package cn.ixbenix.instrument.hart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixbenix.instrument.hart.DrawableIds;
import cn.ixbenix.instrument.hart.LayoutIds;
import cn.ixbenix.instrument.hart.ViewIds;

import java.util.List;

public class StringArrayAdapter extends ArrayAdapter<String[]> {
    Context context;
    /**
     * Defaults to 0, so row 0 shows as selected until setSelectedPosition is called.
     */
    int selectedPosition;

    public StringArrayAdapter(Context context, int resource, int textViewResourceId, List<String[]> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
    }

    public void setSelectedPosition(int index) {
        this.selectedPosition = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String[] item = getItem(position);
        if (item == null)
            return null;
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder();
            convertView = LayoutInflater.from(context).inflate(LayoutIds.iconListItem, null);
            holder.icon = convertView.findViewById(ViewIds.itemIcon);
            holder.label = convertView.findViewById(ViewIds.itemTitle);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        holder.label.setText(item[0]);
        // Each item needs at least two elements, and element 1 must not be null. The tag is only
        // ever written here, so when element 1 is empty a recycled label keeps the tag it had
        // before.
        if (!item[1].isEmpty()) {
            holder.label.setTag(item[1]);
        }
        if (position == this.selectedPosition) {
            holder.icon.setImageResource(DrawableIds.selectedIcon);
        } else {
            holder.icon.setImageResource(DrawableIds.unselectedIcon);
        }
        return convertView;
    }

    class RowHolder {
        TextView label;
        ImageView icon;
    }
}
