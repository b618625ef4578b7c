/*
 * Static helpers shared by the activities: two set up the action bar's home icon, one asks the
 * media scanner to index a file, and one shows a dialog with a single confirm button. The
 * action-bar helpers need an activity whose getActionBar returns a bar. All helpers take the
 * context or activity as a parameter and hold no state.
 */
package cn.ixbenix.instrument.bluetooth.common.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;
import cn.ixbenix.instrument.bluetoothcommon.StringRes;

import java.io.File;

public class BaseUIUtil {

	/**
	 * A user logo id of zero or less leaves the current logo and icon in place, yet the home
	 * button is still enabled and shown.
	 */
	public static void enableUserLogo(Activity activity) {
		ActionBar actionBar = activity.getActionBar();
		int logoResId = BluetoothApp.getInstance().getUserLogoResId();
		if (logoResId > 0) {
			actionBar.setLogo(logoResId);
			actionBar.setIcon(logoResId);
		}
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

	}

	/**
	 * Unlike enableUserLogo, always applies the application's own logo id, with no check on its
	 * value.
	 */
	public static void enabledBack(Activity activity) {
		ActionBar actionBar = activity.getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setLogo(BluetoothApp.getInstance().getLogoResId());
		actionBar.setIcon(BluetoothApp.getInstance().getLogoResId());
		actionBar.setDisplayShowHomeEnabled(true);
	}

	public static void scanFile(Context context, String filePath) {
		// Tell the media scanner about the new file so that it is
		// immediately available to the user.
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// The plain path becomes a file URI, which is the form the scanner broadcast expects as
		// its data.
		Uri uri = Uri.fromFile(new File(filePath));
		scanIntent.setData(uri);
		context.sendBroadcast(scanIntent);
	}

	public static void showAlert(String title, String content, Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(content);
		// The empty handler adds no action; the builder's default behaviour dismisses the dialog
		// on the tap.
		builder.setPositiveButton(StringRes.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
}
