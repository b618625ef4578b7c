/*
 * Screen for recording the serial number of the last connected box next to its MAC address.
 * onCreate binds the views and then calls initData, which reads the stored MAC and serial from
 * preferences and sets up the input field. On save, a non-empty serial is appended as a
 * "mac,serial" line to a text file on external storage. Only after that write succeeds is the
 * serial stored back into preferences and a success dialog shown, whose OK closes the screen.
 * Every close path goes through the finish override.
 */
package cn.ixbenix.instrument.blue.operator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.util.prefs.Preferences;
import app.util.prefs.PreferencesEditor;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.hart.device.DeviceUtils;
import cn.ixbenix.instrument.hart.ui.base.ProgressActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Lets the user enter the serial number of the last connected box and
 * records it together with its MAC address.
 */
public class MacAddressEditActivity extends ProgressActivity implements EditTitleBar.TitleBarListener {
	private static String TAG = MacAddressEditActivity.class.getSimpleName();

	private EditText serialInput;
	private TextView titleView;
	private TextView descriptionView;



	private EditTitleBar titleBar;
	private String prompt = "";
	/**
	 * Starts empty until initData loads it; it feeds both the prompt text and the first field of
	 * each record line.
	 */
	private String macAddress = "";
	/**
	 * Holds the stored value after initData, then is overwritten with the field text on each save.
	 */
	private String serialNumber;


	
	/**
	 * Needs the views bound first, so it must run after the findViewById calls in onCreate; both
	 * values come from the "SYSTEM" preference section.
	 */
	private void initData() {
		Preferences pref = new PreferencesEditor(this);
		macAddress = pref.getString("SYSTEM", "LAST_CONNECT_MAC");
		serialNumber = pref.getString("SYSTEM", "LAST_CONNECT_SERIAL_NUMBER");

		serialInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		// The length filter stops input at seven characters, and the DeviceUtils filter is applied
		// alongside it; the capitals flag only asks the keyboard for upper case.
		InputFilter[] filters = { new InputFilter.LengthFilter(7),DeviceUtils.alphanumericFilter() };
		serialInput.setFilters(filters);


		// The MAC address is the format argument of the prompt string.
		prompt = this.getString(R.string.Pls_input_serial_number, macAddress);
		descriptionView.setText(prompt);
		
		// Replaces the send label that onCreate set on the same title bar.
		titleBar.setSaveButtonTitle(R.string.save);
		
		// Prefills the field only when a non-empty serial was stored earlier; otherwise it stays
		// blank.
		if(serialNumber!=null && !serialNumber.isEmpty())
		{
			serialInput.setText(serialNumber);
		}
	}

	@Override
	public void onSaveClick() {
 
		serialNumber = serialInput.getText().toString();
		// Empty input shows a tips dialog whose OK button only dismisses it, and returns before
		// any file or preference is touched.
		if(serialNumber==null ||serialNumber.isEmpty())
		{
			final AlertDialog.Builder building = new AlertDialog.Builder(this);
			building.setTitle(this.getString(R.string.tips));
			building.setMessage(R.string.serial_number_is_empty);
			building.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			building.create().show();
			return;
			
		}
		
		this.showProgressDialog();
		// Relative path resolved under the external storage root: with an app name of X the file
		// is <root>/X/HARTboxInfo.txt.
		String record = this.getString(R.string.app_name)+ File.separator + "HARTboxInfo.txt";
		File recordFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), record);
        Log.i(TAG, recordFile.getAbsolutePath());
	    File parentFile=recordFile.getParentFile();
	    // Creates the app-named folder when missing; the boolean result is not checked.
	    parentFile.mkdirs();
		if (!recordFile.exists()) {
			try {
				recordFile.createNewFile();
			} catch (IOException e) {
				// A create failure is only logged; the append-mode FileWriter below creates the
				// file itself when absent.
				Log.e(TAG, e.toString());
			}
		}
		BufferedWriter writer = null;
		boolean writed = true;
		try {
			// Append mode adds one line per save, e.g. MAC "M1" and serial "A1B2C3" give the line
			// "M1,A1B2C3".
			writer = new BufferedWriter(new FileWriter(recordFile,true));
			writer.append(macAddress+","+serialNumber);
			writer.newLine();
			writer.close();
		} catch (IOException e) {
			// A failed write skips the preference update and the success dialog; the user only
			// sees the progress dialog close.
			writed = false;
			Log.e(TAG, e.toString());
			// The writer is closed on failure too.
			try {
				if (writer != null) writer.close();
			} catch (IOException closeError) {
			}
		}
		
		// Runs on both outcomes so the progress dialog never stays up after the write.
		dismissProgress();
		if(writed)
		{
			// The serial reaches preferences only after the record is on disk, so the next
			// initData prefills it.
			PreferencesEditor editor = new PreferencesEditor(this);
			editor.putString("SYSTEM", "LAST_CONNECT_SERIAL_NUMBER", serialNumber).commit();
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.tips));
			builder.setMessage(R.string.save_success);
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closing through onBackClick gives the same slide-out animation as the back
					// key.
					onBackClick();
				}
			});
			builder.create().show();
			
			
		}

	}

	@Override
	public void onBackClick() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void finish() {
		// The back key, the back click and the success dialog all end here, so the inherited flag
		// is cleared on each exit.
		commandPending = false;
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_text_edit);
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );

		getIntent().getExtras();


		serialInput = (EditText) findViewById(R.id.content_edit_result);
		titleView = (TextView) findViewById(R.id.content_edit_title);
		descriptionView = (TextView)findViewById(R.id.textview_content_edit_descript);
		


		titleBar = (EditTitleBar) findViewById(R.id.content_edit_title_bar);
		titleBar.setListener(this);
		titleBar.setSaveButtonTitle(R.string.send);


		serialInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		titleView.setText(R.string.hartbox_info);
		// Called last because it uses the bound views and overrides the title bar label set above.
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and closes with the same animation as onBackClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
