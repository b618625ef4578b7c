/*
 * Edits the device date. A DatePicker is filled from the current device data. Saving copies the
 * chosen date, together with the current tag and descriptor, into the request data and sends
 * command 18. The first reply accepted while savePending is set closes the screen with RESULT_OK
 * and the resId extra, and back closes it without saving.
 */
package cn.ixbenix.instrument.hart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.hart.device.HartFrameProcessor;
import cn.ixbenix.instrument.hart.ui.base.ProgressActivity;

public class ContentDateEditActivity extends ProgressActivity implements StateListener, EditTitleBar.TitleBarListener {
   private int resourceId;
   private TextView labelView;
   private TextView hintView;
   private EditTitleBar titleBar;
   private Button saveButton = null;
   /**
    * Set when a save is sent and cleared only by finish, so translateCode ignores replies that
    * arrive before a save.
    */
   private boolean savePending = false;
   private DatePicker datePicker = null;

   /**
    * DatePicker months run from 0 while the stored month runs from 1, so month 3 becomes index 2.
    * No change listener is attached, and resId is not used.
    */
   private void initDatePicker(int resId) {
      HartFrameProcessor state = HartApplication.getHartInstance().getDeviceState();
      datePicker.init(state.getHartData().year, state.getHartData().month - 1, state.getHartData().day, null);
   }

   /**
    * Only the date action fills the request. Tag and descriptor are copied from the current data,
    * so the command carries them unchanged alongside the new date. Any other resId returns -1 and
    * writes nothing.
    */
   private int applyDate(int resId) {
      HartFrameProcessor state = HartApplication.getHartInstance().getDeviceState();
      if (resId == R.string.date) {
         state.getRequestData().tag = state.getHartData().tag;
         state.getRequestData().descriptor = state.getHartData().descriptor;
         state.getRequestData().year = datePicker.getYear();
         // Adding 1 converts the picker's month index back to the stored month, so index 2 becomes
         // 3.
         state.getRequestData().month = datePicker.getMonth() + 1;
         state.getRequestData().day = datePicker.getDayOfMonth();
         return 18;
      }
      return -1;
   }

   @Override
   public void onSaveClick() {
      showProgressDialog();
      int command = applyDate(resourceId);
      // Set before executing, so the reply passes the check in translateCode.
      savePending = true;
      HartApplication.getHartInstance().getMainMenu().executeCommand(command);
   }

   @Override
   public boolean isActive() {
      return savePending;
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
      savePending = false;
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
      if (!savePending) {
         return -1;
      }
      // Any accepted reply counts as success; the result value is not examined.
      dismissProgress();
      Intent intent = new Intent();
      intent.putExtra("resId", resourceId);
      setResult(Activity.RESULT_OK, intent);
      finish();
      overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
      return -1;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_content_date_edit);
      saveButton = findViewById(R.id.save_button);
      saveButton.setVisibility(View.VISIBLE);
      saveButton.setText(R.string.save);
      datePicker = findViewById(R.id.date_picker);
      datePicker.setVisibility(View.VISIBLE);
      saveButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onSaveClick();
         }
      });
      Bundle args = getIntent().getExtras();
      // The resId extra names both the title and the field that applyDate writes.
      resourceId = args.getInt("resId");
      String screenTitle = getResources().getString(resourceId);
      labelView = findViewById(R.id.title_text);
      hintView = findViewById(R.id.hint_text);
      titleBar = findViewById(R.id.edit_title_bar);
      titleBar.setListener(this);
      titleBar.setSaveButtonTitle(R.string.save);
      labelView.setText(screenTitle);
      HartApplication.getHartInstance().addListener(this);
      // Deferred to a later turn of the looper rather than done inline in onCreate.
      new Handler().post(new Runnable() {
         @Override
         public void run() {
            initDatePicker(resourceId);
         }
      });
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back closes without saving.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         finish();
         overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }
}
