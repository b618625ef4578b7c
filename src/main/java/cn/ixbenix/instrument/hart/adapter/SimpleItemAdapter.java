/*
 * Builds a simpler settings list with two row kinds: headers, and everything else in one default
 * layout. getItemViewType still returns the same codes as ItemAdapter, but getView only separates
 * code 0 from the rest. The bind methods follow the same reuse rule: a recycled view is kept only
 * when its viewTypeTag equals the method's code, and otherwise a fresh layout and a
 * SimpleViewHolder are created.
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
import cn.ixbenix.instrument.hart.ViewIds;
import cn.ixbenix.instrument.hart.LayoutIds;

import java.util.List;

public class SimpleItemAdapter extends ArrayAdapter<SettingItem> {

    /**
     * Used for inflation and for turning item.id into title text.
     */
    Context context;

    public SimpleItemAdapter(Context context, int resource, int textViewResourceId, List<SettingItem> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context=context;
    }

    /**
     * Reuses only views tagged 0. A default row recycled into a header position is replaced with a
     * newly inflated header layout.
     */
    private View bindHeader(SettingItem item, View convertView, ViewGroup parent){
        SimpleViewHolder viewHolder=null;
        if(convertView!=null && (Integer)convertView.getTag(ViewIds.viewTypeTag)==0){
            viewHolder=(SimpleViewHolder) convertView.getTag();
        }
        if(viewHolder==null){
            viewHolder=new SimpleViewHolder();
            convertView= LayoutInflater.from(context).inflate(LayoutIds.headerItem, null);
            viewHolder.titleView= (TextView) convertView.findViewById(ViewIds.title);
            convertView.setTag(viewHolder);
            convertView.setTag(ViewIds.viewTypeTag,0);
        }
        viewHolder.titleView.setText(context.getString(item.id));
        // The header background is set on every bind, not only when the view is inflated.
        convertView.setBackgroundResource(DrawableIds.headerBackground);
        return convertView;
    }

    /**
     * Every non-header item comes here, whatever its type code, so selectable, optional and plain
     * items share the simpleItem layout.
     */
    private View bindDefaultView(SettingItem item,View convertView,ViewGroup parent){
        SimpleViewHolder viewHolder=null;
        if(convertView!=null && (Integer)convertView.getTag(ViewIds.viewTypeTag)==1){
            viewHolder=(SimpleViewHolder) convertView.getTag();
        }
        if(viewHolder==null){
            viewHolder=new SimpleViewHolder();
            convertView= LayoutInflater.from(context).inflate(getLayoutId(), null);
            viewHolder.valueView= (TextView) convertView.findViewById(ViewIds.value);
            viewHolder.titleView= (TextView) convertView.findViewById(ViewIds.title);
            viewHolder.iconView=(ImageView) convertView.findViewById(ViewIds.icon);
            convertView.setTag(viewHolder);
            convertView.setTag(ViewIds.viewTypeTag,1);
        }
        viewHolder.titleView.setText(context.getString(item.id));
        // A selectable item shows ON only when flag is non-null and true. For example, flag null
        // gives OFF.
        if(item.isSelectable()){
            viewHolder.valueView.setVisibility(View.VISIBLE);
            viewHolder.valueView.setText(item.flag!=null&&item.flag?"ON":"OFF");
        }else{
            // valueView is null when the simple layout has no view with the value id; the label is
            // then skipped.
            if(viewHolder.valueView!=null){
                viewHolder.valueView.setText(item.label!=null?item.label:"");
                viewHolder.valueView.setVisibility(View.VISIBLE);
            }
        }

        if(viewHolder.iconView!=null){
            // A positive iconId is used as a drawable id; otherwise the icon is hidden but keeps
            // its space.
            if(item.iconId>0){
                viewHolder.iconView.setImageResource(item.iconId);
                viewHolder.iconView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.iconView.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Public, so a subclass can supply another layout for non-header rows.
     */
    public int getLayoutId(){
        return LayoutIds.simpleItem;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }



    @Override
    public int getItemViewType(int position) {
        SettingItem item=getItem(position);
        // Same ordering as ItemAdapter: header (0), then selectable (4), optional
        // (2), else 1.
        if (item.header)
            return 0;
        if (item.isSelectable())
            return 4;
        if (item.isOptional())
            return 2;
        return 1;
    }


    /**
     * A null item yields a null view. Codes 4, 2 and 1 all render the same way, so only the header
     * check changes the result.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingItem item = getItem(position);
        if(item==null) return null;
        int type=getItemViewType(position);
        if(type==0){
            return bindHeader(item,convertView,parent);
        }
        return bindDefaultView(item,convertView,parent);
    }

    /**
     * Header views fill only titleView; default views fill all three fields.
     */
    class SimpleViewHolder {
        TextView titleView;
        ImageView iconView;
        TextView valueView;
    }
}
