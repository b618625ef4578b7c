/*
 * Builds the rows of a settings list from SettingItem objects, using one of four layouts: header,
 * toggle, value or default. getView asks getItemViewType for a code (0 header, 4 selectable, 2
 * optional, 1 otherwise) and passes the item to the matching bind method. Each bind method reuses
 * convertView only when the view's viewTypeTag equals the code that method writes; otherwise it
 * inflates a new layout and stores an ItemViewHolder as the view's main tag. Later binds then only
 * set text, checked state, visibility and icons on the cached child views. The non-header layout
 * ids come from public getters, so a subclass can swap them.
 */
package cn.ixbenix.instrument.hart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.ixbenix.instrument.hart.DrawableIds;
import cn.ixbenix.instrument.hart.ViewIds;
import cn.ixbenix.instrument.hart.LayoutIds;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<SettingItem> implements CompoundButton.OnCheckedChangeListener {


    /**
     * Used to inflate rows and to resolve item.id, which every bind method treats as a string
     * resource id.
     */
    Context context;

    public ItemAdapter(Context context, int resource, int textViewResourceId, List<SettingItem> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context=context;
    }
    /**
     * Header rows show only the title text, so the holder caches just titleView.
     */
    private View bindHeader(SettingItem item, View convertView, ViewGroup parent){
        ItemViewHolder viewHolder=null;
        // Because getViewTypeCount reports a single type, the list may hand in any recycled row.
        // For example, a toggle row tagged 4 that arrives at a header position is thrown away and
        // a header layout is inflated.
        if(convertView!=null && (Integer)convertView.getTag(ViewIds.viewTypeTag)==0){
            viewHolder=(ItemViewHolder) convertView.getTag();
        }
        if(viewHolder==null){
            viewHolder=new ItemViewHolder();
            convertView= LayoutInflater.from(context).inflate(LayoutIds.headerItem,null);
            viewHolder.titleView= (TextView) convertView.findViewById(ViewIds.title);
            convertView.setTag(viewHolder);
            convertView.setTag(ViewIds.viewTypeTag,0);
        }
        viewHolder.titleView.setText(context.getString(item.id));
        return convertView;
    }

    /**
     * Used for optional rows. A null label shows an empty string, so a recycled row never keeps
     * the previous item's text.
     */
    private View bindValueView(SettingItem item, View convertView, ViewGroup parent){
        ItemViewHolder viewHolder=null;
        if(convertView!=null && (Integer)convertView.getTag(ViewIds.viewTypeTag)==2){
            viewHolder=(ItemViewHolder) convertView.getTag();
        }
        if(viewHolder==null){
            viewHolder=new ItemViewHolder();
            convertView= LayoutInflater.from(context).inflate(getValueLayoutId(), null);
            viewHolder.valueView= (TextView) convertView.findViewById(ViewIds.value);
            convertView.setTag(viewHolder);
            convertView.setTag(ViewIds.viewTypeTag,2);
        }
        viewHolder.valueView.setText(item.label!=null?item.label:"");
        viewHolder.valueView.setVisibility(View.VISIBLE);
        return convertView;
    }

    private View bindToggleView(SettingItem item, View convertView, ViewGroup parent){
        ItemViewHolder viewHolder=null;
        if(convertView!=null && (Integer)convertView.getTag(ViewIds.viewTypeTag)==4){
            viewHolder=(ItemViewHolder) convertView.getTag();
        }
        if(viewHolder==null){
            viewHolder=new ItemViewHolder();
            convertView= LayoutInflater.from(context).inflate(getToggleLayoutId(), null);
            viewHolder.toggleView=(ToggleButton) convertView.findViewById(ViewIds.toggle);
            viewHolder.titleView= (TextView) convertView.findViewById(ViewIds.title);
            viewHolder.iconView=(ImageView) convertView.findViewById(ViewIds.icon);
            convertView.setTag(viewHolder);
            convertView.setTag(ViewIds.viewTypeTag,4);
            viewHolder.toggleView.setTag(item);
            // The adapter itself is the listener, so every checked change reaches
            // onCheckedChanged, including the setChecked call made below during binding.
            viewHolder.toggleView.setOnCheckedChangeListener(this);
        }
        viewHolder.titleView.setText(context.getString(item.id));
        // A null flag (not read yet) shows the toggle off, not the state a reused view had.
        viewHolder.toggleView.setChecked(Boolean.TRUE.equals(item.flag));
        // getView sends only editable items here, so the toggle is enabled whenever this method is
        // reached from getView.
        viewHolder.toggleView.setEnabled(item.editable);
        if(viewHolder.iconView!=null){
            // iconId is a drawable resource id; zero or negative falls back to the default
            // icon.
            viewHolder.iconView.setImageResource(item.iconId<=0?DrawableIds.defaultIcon:item.iconId);
        }
        return convertView;
    }

    /**
     * Handles type-1 rows and selectable rows that are not editable, so the value text depends on
     * which of these the item is.
     */
    private View bindDefaultView(SettingItem item,View convertView,ViewGroup parent){
        ItemViewHolder viewHolder=null;
        if(convertView!=null && (Integer)convertView.getTag(ViewIds.viewTypeTag)==1){
            viewHolder=(ItemViewHolder) convertView.getTag();
        }
        if(viewHolder==null){
            viewHolder=new ItemViewHolder();
            convertView= LayoutInflater.from(context).inflate(getDefaultLayoutId(), null);
            viewHolder.valueView= (TextView) convertView.findViewById(ViewIds.value);
            viewHolder.indicatorView=(ImageView) convertView.findViewById(ViewIds.indicator);
            viewHolder.titleView= (TextView) convertView.findViewById(ViewIds.title);
            viewHolder.iconView=(ImageView) convertView.findViewById(ViewIds.icon);
            convertView.setTag(viewHolder);
            convertView.setTag(ViewIds.viewTypeTag,1);
        }
        viewHolder.titleView.setText(context.getString(item.id));
        // For a selectable item, flag is shown as ON or OFF, with null shown as OFF. Numeric items
        // hide the value but keep its space, and all other items show their label.
        if(item.isSelectable()){
            viewHolder.valueView.setVisibility(View.VISIBLE);
            viewHolder.valueView.setText(item.flag!=null&&item.flag?"ON":"OFF");
        }else if(item.isNumeric()){
            viewHolder.valueView.setVisibility(View.INVISIBLE);
        }else{
            if(viewHolder.valueView!=null){
                viewHolder.valueView.setText(item.label!=null?item.label:"");
                viewHolder.valueView.setVisibility(View.VISIBLE);
            }
        }

        // The indicator is hidden with INVISIBLE rather than GONE, so rows line up whether or not
        // the item is editable.
        if(viewHolder.indicatorView!=null){
            if(item.isEditable() ){
                viewHolder.indicatorView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.indicatorView.setVisibility(View.INVISIBLE);
            }
        }
        if(viewHolder.iconView!=null){
            // A positive iconId is used as a drawable id; otherwise the icon is hidden but still
            // takes up its space.
            if(item.iconId>0){
                viewHolder.iconView.setImageResource(item.iconId);
                viewHolder.iconView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.iconView.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    public int getDefaultLayoutId(){
        return LayoutIds.defaultItem;
    }
    public int getValueLayoutId(){return LayoutIds.valueItem;}
    public int getToggleLayoutId(){return LayoutIds.toggleItem;}

    /**
     * With a single type reported, recycling ignores row kind; the viewTypeTag check in each bind
     * method is what keeps layouts from being mixed.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }



    /**
     * The order of the checks decides the code. An item that is both a header and selectable gets
     * 0, and one that is selectable and optional gets 4.
     */
    @Override
    public int getItemViewType(int position) {
        SettingItem item=getItem(position);
        if(item.header)
            return 0;
        if(item.isSelectable())
            return 4;
        if(item.isOptional())
            return 2;
        return 1;
    }

    private int selectedIndex=0;

    /**
     * A null item yields a null view. Type 4 becomes a toggle only when the item is editable, and
     * type 2 uses the value layout. Every other code falls through to the default layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SettingItem item = getItem(position);
        if(item==null) return null;
        int type=getItemViewType(position);
        if(type==0){
            return bindHeader(item,convertView,parent);
        }
        if(type==4){
            if(item.isEditable())
                return bindToggleView(item,convertView,parent);
            else
                return bindDefaultView(item,convertView,parent);
        }
        if(type==2){
            return bindValueView(item,convertView,parent);
        }
        return bindDefaultView(item,convertView,parent);
    }



    /**
     * Receives toggle changes from rows built by bindToggleView.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }


    /**
     * Which fields are filled depends on the layout that created the view. Each bind method reads
     * only the fields it set itself, because views are reused only when their viewTypeTag matches.
     */
    protected class ItemViewHolder {
        TextView titleView;
        ToggleButton toggleView;
        ImageView iconView;
        TextView valueView;
        ImageView indicatorView;
    }
}
