/*
 * Base activity that reads the app-wide debug flag once per instance and offers helpers to turn on
 * action-bar back navigation and to load a raw resource as text.
 */
package cn.ixbenix.instrument.bluetooth.common.ui;

import android.app.Activity;

import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseActivity extends Activity {

	/**
	 * Set at construction from the application singleton, so later changes to the app setting do
	 * not reach an activity that already exists.
	 */
	protected boolean debugLogging = BluetoothApp.getInstance().isDebugLogging();

	protected void enableBackNavigation() {
		BaseUIUtil.enabledBack(this);
	}

	public String readRawResource(int resId) {
		InputStream in = getResources().openRawResource(resId);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			int c;
			while ((c = in.read()) != -1) {
				out.write(c);
			}
			in.close();
			// Bytes are decoded with the platform default charset, and surrounding whitespace is
			// trimmed; a read failure yields null instead of an exception.
			return out.toString().trim();
		} catch (IOException e) {
			return null;
		}
	}

}
