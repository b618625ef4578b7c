/*
 * Lists options for the action named by the resId extra and either returns the choice or sends it
 * to the device. For loop test the rows offer 4mA, 20mA and a typed value, and save returns the
 * chosen current as a result string without any device command. For other actions save writes
 * selectedIndex into the request data, sends the matching command, and closes the screen on the
 * first reply accepted while commandPending is set.
 */
package cn.ixbenix.instrument.hart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.bluetoothcommon.StringRes;
import cn.ixbenix.instrument.hart.adapter.EditableListAdapter;
import cn.ixbenix.instrument.hart.adapter.ListItem;
import cn.ixbenix.instrument.hart.device.HartFrameProcessor;
import cn.ixbenix.instrument.hart.ui.base.ProgressActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ContentListControlActivity extends ProgressActivity implements StateListener, EditTitleBar.TitleBarListener, AdapterView.OnItemClickListener {
   private int resourceId;
   private EditTitleBar titleBar;
   EditableListAdapter optionAdapter;
   /**
    * Filled only by loadOptions and handed to the adapter, so both see the same list.
    */
   List<ListItem> options = new ArrayList<ListItem>();
   /**
    * Row chosen by the user. It is -1 until applyDefaultSelection or a tap sets it.
    */
   int selectedIndex = -1;

   private void loadOptions() {
      options.clear();
      if (resourceId == R.string.loop_test) {
         // Rows 2 and 3 share one label. Row 3 is the editable row, and its text is what
         // onSaveClick returns.
         options.add(new ListItem("4mA", ListItem.TYPE_TEXT));
         options.add(new ListItem("20mA", ListItem.TYPE_TEXT));
         options.add(new ListItem(getString(R.string.other_value), ListItem.TYPE_TEXT));
         options.add(new ListItem(getString(R.string.other_value), ListItem.TYPE_EDIT));
      }
   }

   private void applyDefaultSelection(int resId) {
      if (resId == R.string.loop_test) {
         selectedIndex = 0;
         // For loop test the save button reads as confirm, because it returns a choice rather than
         // writing to the device.
         titleBar.setSaveButtonTitle(StringRes.confirm);
      }
   }

   private int applySelection(int resId, int index) {
      HartFrameProcessor state = HartApplication.getHartInstance().getDeviceState();
      if (resId == R.string.pv_unit) {
         // The stored unit code is one above the row index, so row 0 sends unit 1. The transfer
         // function code uses the index as it is.
         state.getRequestData().rangeUnit = index + 1;
         return 44;
      }
      if (resId == R.string.transfer_function) {
         state.getRequestData().transferFunctionCode = index;
         return 47;
      }
      return -1;
   }

   @Override
   public void onSaveClick() {
      if (resourceId == R.string.loop_test) {
         Intent intent = new Intent();
         String result;
         // Row 1 gives "20", rows 2 and 3 give the text typed into row 3, and row 0 gives "4".
         // ContentCommandActivity parses this string as request 12.
         if (selectedIndex == 1) {
            result = "20";
         } else if (selectedIndex >= 2) {
            // Reads the edit row even when row 2 was tapped.
            ListItem item = this.optionAdapter.getItem(3);
            Objects.requireNonNull(item);
            result = item.getText();
         } else {
            result = "4";
         }
         intent.putExtra("result", result);
         intent.putExtra("resId", resourceId);
         setResult(Activity.RESULT_OK, intent);
         finish();
         overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
      } else {
         showProgressDialog();
         int command = applySelection(resourceId, selectedIndex);
         // Set before sending, so the reply passes the check in translateCode.
         commandPending = true;
         HartApplication.getHartInstance().getMainMenu().executeCommand(command);
      }
   }

   @Override
   public boolean isActive() {
      return commandPending;
   }

   @Override
   public void onBackClick() {
      finish();
      overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
   }

   @Override
   public boolean isReady() {
      return true;
   }

   @Override
   public void finish() {
      commandPending = false;
      HartApplication.getHartInstance().removeListener(this);
      super.finish();
   }

   @Override
   protected void onDestroy() {
      // Also reached without finish, e.g. when the system recreates the screen.
      HartApplication.getHartInstance().removeListener(this);
      super.onDestroy();
   }

   @Override
   public int translateCode(int result) {
      if (!commandPending) {
         return -1;
      }
      commandPending = false;
      Intent intent = new Intent();
      intent.putExtra("resId", resourceId);
      setResult(Activity.RESULT_OK, intent);
      // Only a unit change clears the cached range unit, PV unit and sensor limit unit fields in
      // the device data.
      if (resourceId == R.string.pv_unit) {
         HartFrameProcessor state = HartApplication.getHartInstance().getDeviceState();
         state.getHartData().rangeUnit = -1;
         state.getHartData().pvUnitCode = 0;
         state.getHartData().sensorLimitUnitCode = -1;
      }
      dismissProgress();
      finish();
      overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
      return -1;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_content_list_control);
      Bundle args = getIntent().getExtras();
      if (args != null) {
         resourceId = args.getInt("resId");
      }
      ListView optionsList = findViewById(R.id.option_list);
      // The footer is added before setAdapter.
      optionsList.addFooterView(LayoutInflater.from(this).inflate(R.layout.list_footer, null));
      titleBar = findViewById(R.id.title_bar);
      titleBar.setListener(this);
      titleBar.setSaveButtonTitle(R.string.save);
      loadOptions();
      applyDefaultSelection(resourceId);
      optionAdapter = new EditableListAdapter(this, 0, 0, options);
      // Highlights the default row at once; for loop test that is row 0, 4mA.
      optionAdapter.setSelectedPosition(selectedIndex);
      optionsList.setAdapter(optionAdapter);
      optionsList.setOnItemClickListener(this);
      HartApplication.getHartInstance().addListener(this);
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // selectedIndex takes the clicked position directly, so onSaveClick maps it to the row rules
      // above.
      selectedIndex = position;
      if (position == 0 || position == 1) {
         // The keyboard stays hidden for the fixed rows and shows for the "other" value.
         getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      } else {
         getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      }
      optionAdapter.setSelectedPosition(selectedIndex);
      // Redraws the rows so the highlight follows the new selection.
      optionAdapter.notifyDataSetChanged();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back closes with no result set, so the caller gets RESULT_CANCELED, which onActivityResult
      // in ContentCommandActivity does not act on.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         finish();
         overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }
}
