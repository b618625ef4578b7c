/*
 * Adapter for a list that mixes two row kinds from ListItem. Text rows show a selected or
 * unselected icon. Numeric edit rows write their typed text back into their ListItem.
 * selectedPosition, set through setSelectedPosition, drives both kinds: it picks which text rows
 * show the selected icon and which edit rows are visible and enabled. Every getView call inflates
 * a new row; the convertView argument is replaced, not reused.
 */
package cn.ixbenix.instrument.hart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import java.util.Objects;

@SuppressLint("InflateParams")
public class EditableListAdapter extends ArrayAdapter<ListItem> {
    Context context;
    /**
     * Defaults to 0 until setSelectedPosition is called.
     */
    int selectedPosition;

    public EditableListAdapter(Context context, int resource, int textViewResourceId, List<ListItem> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
    }

    @SuppressLint("LongLogTag")
    private View createIconRow(ListItem item, View convertView, ViewGroup parent, int position) {
        IconRowHolder holder = new IconRowHolder();
        convertView = LayoutInflater.from(context).inflate(LayoutIds.iconListItem, null);
        holder.icon = convertView.findViewById(ViewIds.itemIcon);
        holder.title = convertView.findViewById(ViewIds.itemTitle);
        holder.title.setText(item.getTitle());

        // Row 2 also shows the selected icon whenever selectedPosition is past 2. For example,
        // with selectedPosition 4, row 2 is marked, and so is row 4 if it is a text row.
        if (position == 2 && this.selectedPosition > 2) {
            holder.icon.setImageResource(DrawableIds.selectedIcon);
        } else if (position == selectedPosition) {
            holder.icon.setImageResource(DrawableIds.selectedIcon);
        } else {
            holder.icon.setImageResource(DrawableIds.unselectedIcon);
        }
        return convertView;
    }

    /**
     * An edit row is usable only when selectedPosition is at least its position minus one. For
     * example, with selectedPosition 3, rows up to 4 are visible and enabled, and row 5 is hidden
     * and disabled.
     */
    private View createEditRow(ListItem item, View convertView, ViewGroup parent, int position) {
        IconRowHolder holder = new IconRowHolder();
        convertView = LayoutInflater.from(this.context).inflate(LayoutIds.editListItem, null);
        holder.title = convertView.findViewById(ViewIds.itemEdit);
        convertView.setTag(holder);
        // The tag lets the watcher find the ListItem for this row.
        holder.title.setTag(position);
        holder.title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change is first stored into the item. If the field is not empty and
                // selectedPosition >= pos - 1 (pos is decremented in place), the text is parsed as
                // a float, and unparseable text counts as 0. A value outside (0, 20] clears the
                // field, which fires this watcher again and stores "" into the item. For example,
                // "25" and "." are cleared, while "0.5" stays.
                int pos = (int) holder.title.getTag();
                Objects.requireNonNull(getItem(pos)).setText(s.toString());
                if (!holder.title.getText().toString().isEmpty() && selectedPosition >= --pos) {
                    float val;
                    try {
                        val = Float.parseFloat(s.toString());
                    } catch (NumberFormatException e) {
                        val = 0;
                    }
                    if (val <= 0 || val > 20) {
                        holder.title.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Setting the stored text here runs the watcher just added, so a stored value outside the
        // range is cleared while the row is built.
        holder.title.setText(getItem(position).getText());
        if (selectedPosition >= position - 1) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setEnabled(true);
            holder.title.requestFocus();
        } else {
            holder.title.setVisibility(View.INVISIBLE);
            holder.title.setEnabled(false);
        }
        // The keyboard offers digits and a decimal point, with no sign flag.
        holder.title.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        return convertView;
    }

    public void setSelectedPosition(int index) {
        this.selectedPosition = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null item yields null. A type other than TYPE_TEXT or TYPE_EDIT falls back to
        // ArrayAdapter's default view, built from the textViewResourceId given to the constructor.
        ListItem item = getItem(position);
        if (item == null)
            return null;
        if (item.getType() == ListItem.TYPE_TEXT) {
            return createIconRow(item, convertView, parent, position);
        } else if (item.getType() == ListItem.TYPE_EDIT) {
            return createEditRow(item, convertView, parent, position);
        } else {
            return super.getView(position, convertView, parent);
        }
    }

    /**
     * Edit rows reuse this holder with only title set, and title then holds the edit field.
     */
    static class IconRowHolder {
        TextView title;
        ImageView icon;
    }
}
