/*
 * Settings screen listing fixed poll options, taken from a static SettingItem array, through an
 * ItemAdapter. Tapping an editable, non-selectable item opens ContentCommandActivity or
 * ContentTextEditActivity with request code 13 and passes the item's resource id; the text editor
 * also gets the label and a plain text input type. When a child returns RESULT_OK for request 13,
 * this screen also finishes with RESULT_OK, so the result reaches its own caller. onCreate reads
 * the main menu from HartApplication, which needs the application's onCreate to have run, since
 * getHartInstance is null before that.
 */
package cn.ixbenix.instrument.hart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.hart.adapter.ItemAdapter;
import cn.ixbenix.instrument.hart.adapter.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class PollingActivity extends Activity implements EditTitleBar.TitleBarListener, View.OnClickListener, AdapterView.OnItemClickListener{
    
    String pageName = "pollingPage";
    private EditTitleBar titleBar;
    /**
     * Shared by every instance. reloadEntries copies these same objects into entries, so a change
     * to one item is also seen by later openings of this screen.
     */
    static SettingItem[] defaultEntries = new SettingItem[]{
                                            SettingItem.createHeader(StringIds.sectionHeader),
                                            SettingItem.createChecked(DrawableIds.preInsertTagIcon, StringIds.pollingAddressTitle),
                                            SettingItem.createHeader(StringIds.sectionHeader),
                                            SettingItem.createChecked(DrawableIds.pollOptionIcon, StringIds.poll_addresses),
                                            SettingItem.createChecked(DrawableIds.pollOptionIcon, StringIds.poll_extended_addresses),
        };
    
    private ListView listView;
    protected BaseMainMenuActivity mainMenu = null;
    List<SettingItem> entries = new ArrayList<SettingItem>();
    private ItemAdapter adapter;
    
    /**
     * Clearing first stops entries from growing on a repeat call. The order matches
     * defaultEntries, so adapter positions map straight onto it.
     */
    private void reloadEntries(){
        entries.clear();
        for(int i=0;i<defaultEntries.length;i++){
            entries.add(defaultEntries[i]);
        }
    }
    
    @Override
    public void onSaveClick() {
        
    }
    
    public void refreshAdapter(){
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackClick() {
        finish();
        // Back uses the backward enter and exit pair, the mirror of the forward pair used when
        // child screens open.
        overridePendingTransition(cn.ixbenix.instrument.hart.AnimRes.backEnterAnim, cn.ixbenix.instrument.hart.AnimRes.backExitAnim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(resultCode){
            case Activity.RESULT_OK:{
                switch(requestCode){
                    // 13 is the request code used by every launch in onItemClick, so any child
                    // that returns RESULT_OK closes this screen too.
                    case 13:{
                        setResult(Activity.RESULT_OK);
                        finish();
                        overridePendingTransition(cn.ixbenix.instrument.hart.AnimRes.backEnterAnim, cn.ixbenix.instrument.hart.AnimRes.backExitAnim);
                        break;
                    }
                    default:{
                        break;
                    }
                }
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            default:break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPolling);
        titleBar = (EditTitleBar)findViewById(ViewIds.titleBar);
        titleBar.setListener(this);
        titleBar.hideSaveButton();
        titleBar.setBackgroundResId(DrawableIds.titleBarBackground);
        listView = (ListView)findViewById(ViewIds.list);        
        mainMenu = HartApplication.getHartInstance().getMainMenu();
        
        reloadEntries(); 
        adapter = new ItemAdapter(this,0, 0, entries);
        listView.setAdapter(adapter);
        refreshAdapter();
        listView.setOnItemClickListener(this);
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    
    @Override
    public void onStart(){
        super.onStart();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position indexes entries directly, which works because the adapter was built on this
        // same list.
        final SettingItem item = entries.get(position);
        if(item == null){
            return;
        }
        
        if(!item.isEditable()){
            return;
        }
        
        //start edit selection dialog
        if(item.isSelectable()){
            //show dialog
        }else{
            Intent intent = null;
            // Checked poll options open the command screen. The single-address poll and any unchecked
            // entry open a text editor seeded with the label.
            if(item.isChecked()){
                // A checked item whose id matches none of the three ids starts no activity, yet
                // the forward transition below still runs.
                if(StringIds.poll_addresses == item.getId()
                        || StringIds.poll_extended_addresses == item.getId()){
                    intent = new Intent(this, ContentCommandActivity.class);
                    intent.putExtra("resId",item.getId());
                    startActivityForResult(intent, 13);
                }else if(StringIds.pollingAddressTitle == item.getId()){
                    intent = new Intent(this, ContentTextEditActivity.class);
                    intent.putExtra("resId", item.getId());
                    intent.putExtra("content", item.getLabel());
                    intent.putExtra("inputType", InputType.TYPE_CLASS_TEXT);
                    startActivityForResult(intent, 13);
                }
            }else{
                //show edit dialog
                intent = new Intent(this, ContentTextEditActivity.class);
                intent.putExtra("resId", item.getId());
                intent.putExtra("content", item.getLabel());
                intent.putExtra("inputType", InputType.TYPE_CLASS_TEXT);
                startActivityForResult(intent, 13);
            }
            // Runs after every non-selectable branch, giving each child screen the forward slide.
            overridePendingTransition(cn.ixbenix.instrument.hart.AnimRes.forwardEnterAnim, cn.ixbenix.instrument.hart.AnimRes.forwardExitAnim);
        }        
    }    
}
