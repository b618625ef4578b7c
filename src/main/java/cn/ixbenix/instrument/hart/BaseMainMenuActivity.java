/*
 * Base activity for a tabbed main menu that routes command outcomes to state listeners and guards
 * screen launches. onCreate builds one tab per subclass-supplied fragment class, title and
 * indicator, then registers the activity with HartApplication. Other code posts messages to the
 * handler returned by getHandler. Negative codes go to dispatchCommand, dispatchRead or
 * dispatchWrite, and all other codes go to handleActivityCode. Each of these asks the first
 * listener that is active and ready, then the first that is only active, otherwise yields -1, and
 * the result always reaches onCommandResult.
 */
package cn.ixbenix.instrument.hart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import core.lib.data.db.DataHelper;
import core.lib.data.prefs.Preferences;

import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.bluetoothcommon.StringRes;
import cn.ixbenix.instrument.hart.device.ShareUtils;
import cn.ixbenix.instrument.hart.ui.base.BaseMenuFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply the tabs and the command callbacks. getTabTitleIds must be at least as long as
 * getTabClasses, because initTabs reads both arrays with the same index.
 */
public abstract class BaseMainMenuActivity extends FragmentActivity implements View.OnClickListener {

	private static boolean created = false;
	/**
	 * Assigned to this in onCreate, and the handler calls through it, so messages must not reach
	 * the handler before onCreate has run.
	 */
	BaseMainMenuActivity activity;

	/**
	 * Pages keyed by tag; registering a second page under the same tag replaces the first.
	 */
	private Map<String,BaseMenuFragment> listeners = new HashMap<>();
	protected boolean destroyed = false;
	protected FragmentTabHost tabHost;
	protected LayoutInflater inflater;
	private TextView homeButton;
	private TextView pollingButton;
	private TextView commandButton;
	private ImageView backButton;
	protected DataHelper helper = null;
	protected Preferences manager = null;
	private String logTag = "BaseMainMenuActivity";

	private int resId;
	/**
	 * Read only when the options menu is created, so it must be set before that for the inflation
	 * to be skipped.
	 */
	protected boolean hideMenu = false;
	/**
	 * Together with destroyed, this makes isBusy report true. A 404 code clears it, both in the -3
	 * branch and in handleActivityCode.
	 */
	protected boolean waitingPoll = false;
    public boolean connected = false;

	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, normally
	 * the main thread, so handleMessage may show toasts and touch the menu.
	 */
	protected Handler handler = new Handler() {

		public void handleMessage(Message msg) {
            // negative codes carry the command and its result id in msg.obj
            if (msg.what < 0) {
                // Each negative branch needs msg.obj to be an Integer[] of at least two entries; a
                // shorter array is dropped silently, even here where only the command is used.
                if (msg.what == -1) {
                    Integer[] codes = (Integer[]) msg.obj;
                    if (codes.length > 1) {
                        int hartCommand = codes[0];
                        int resultId = codes[1];
                        onCommandResult(activity.dispatchCommand(hartCommand,
                                resultId));
                    }
                } else if (msg.what == -2) {
                    Integer[] codes = (Integer[]) msg.obj;
                    if (codes.length > 1) {
                        int hartCommand = codes[0];
                        onCommandResult(activity.dispatchRead(hartCommand));
                    }
                } else if (msg.what == -3) {
                    Integer[] codes = (Integer[]) msg.obj;
                    if (codes.length > 1) {
                        int resultId = codes[1];
                        int hartCommand = codes[0];
                        // A refused 404 ends the wait for its reply too, as handleActivityCode does.
                        if (hartCommand == 404)
                            waitingPoll = false;
                        onCommandResult(activity.dispatchWrite(hartCommand, resultId));
                    }
                } else {
                    Integer[] codes = (Integer[]) msg.obj;
                    if (codes.length > 1) {
                        int hartCommand = codes[0];
                        int resultId = codes[1];
                        onCommandResult(activity.dispatchCommand(hartCommand,
                                resultId));
                    }
                }
            } else {
                // For a non-negative code, msg.obj may optionally hold a string resource id for an
                // error toast; a value of 0 or less shows nothing. Example: what 401 with obj null
                // shows no toast, refreshes the menu, then passes 401 to handleActivityCode.
                if (msg.obj != null) {
                    int resId = (Integer) msg.obj;
                    if (resId > 0) {
                        String errorMsg = getString(resId);
                        if (errorMsg != null) {
                            Toast.makeText(activity,
                                    getString(StringIds.error) + ":" + errorMsg,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Invalidating forces onCreateOptionsMenu to run again for these three codes, so
                // the menu can reflect the changed state.
                if (msg.what == 0 || msg.what == 401
                        || msg.what == 404) {
                    activity.invalidateOptionsMenu();
                }

                onCommandResult(activity.handleActivityCode(msg.what));
            }
        }


	};

	/**
	 * Result code 4 matches the confirm-close dialog's positive button; the exit dialog returns 3,
	 * and the back and home views return RESULT_OK.
	 */
	public void abortWithResult() {
		setResult(4);
		finish();
	}

	public void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(StringRes.dialog_title));
		builder.setMessage(getString(StringIds.confirm_close));
		builder.setCancelable(true);
		builder.setNegativeButton(StringRes.cancel, (dialog, which) -> {});
		builder.setPositiveButton(StringRes.ok, (dialog, which) -> finishWithCode4(dialog, which));
		builder.create().show();
	}

	public void dismissWithResult() {
		setResult(4);
		finish();
	}

	public void saveDeviceRecord() {
		
	}
	/**
	 * Two passes give a ready listener priority. Example: with listeners [A active but not ready,
	 * B active and ready], B handles the command; if B were not ready, A would. An empty list or
	 * no active listener yields -1.
	 */
	public int dispatchCommand(int hartCommand, int resultId) {
		// prefer the enabled listener that is in the foreground
		for (StateListener listener : HartApplication.getHartInstance().getListeners()){
			if (listener.isActive() && listener.isReady()) {
				return listener.showCommandError(hartCommand, resultId);
			}
		}
		for (StateListener listener : HartApplication.getHartInstance().getListeners()){
			if (listener.isActive()) {
				return listener.showCommandError(hartCommand, resultId);
			}
		}
		
		return -1;
	}

	/**
	 * The cast means a page that is not a BaseMenuFragment throws ClassCastException here rather
	 * than later.
	 */
	public void registerListener(String tag, Fragment page){

		this.listeners.put(tag, (BaseMenuFragment) page);
	}
	
	public void startPolling(boolean polling){
		
	}

	public void openDeviceList(){
		
	}
	
	public void startSelectActivity() {
		// Request code 11 makes onActivityResult reload the visible page when the launched
		// activity returns RESULT_OK.
		Intent intent = HartApplication.getHartInstance().createLaunchIntent(this);
		intent.putExtra("resId", resId);
		startActivityForResult(intent, 11);
		overridePendingTransition(AnimRes.forwardEnterAnim, AnimRes.forwardExitAnim);
	}
	
	public void startContentCommand() {
		// Unlike the other launches, this passes StringIds.auto_poll rather than the resId field
		// and sets no transition.
		Intent intent = new Intent(this, ContentCommandActivity.class);
		intent.putExtra("resId", StringIds.auto_poll);
		startActivityForResult(intent, 13);
	}

	
	public void startPolling() {
		Intent intent = new Intent(this, PollingActivity.class);
		intent.putExtra("resId", resId);
		startActivityForResult(intent, 13);
		overridePendingTransition(AnimRes.forwardEnterAnim, AnimRes.forwardExitAnim);
	}
	
	public void toggleBoxStatus(){
		
	}

	public boolean isBusy() {

		return destroyed || waitingPoll;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers work. Codes 11 and 13 do the same thing: call onPrepare and then
		// onReady on the first visible registered page.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 11:
					// HashMap iteration order is unspecified, so if several registered pages
					// report isVisible() true, which one reloads is not fixed. This break leaves only the
					// loop.
					for (String tag : listeners.keySet()) {
						BaseMenuFragment page = listeners.get(tag);
						if (page.isVisible()) {
							page.onPrepare();
							page.onReady();
							break;
						}
					}
					break;
				case 13:
					for (String tag : listeners.keySet()) {
						BaseMenuFragment page = listeners.get(tag);
						if (page.isVisible()) {
							page.onPrepare();
							page.onReady();
							break;
						}
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	public void onClick(View v) {
		// The command view repeats the launch done by startSelectActivity, including request code
		// 11.
		if (v == backButton || v == homeButton) {
			setResult(RESULT_OK);
			finish();
		} else if (v == pollingButton) {
			startPolling();
		} else if (v == commandButton) {
			Intent intent = HartApplication.getHartInstance().createLaunchIntent(this);
			intent.putExtra("resId", resId);
			startActivityForResult(intent, 11);
			overridePendingTransition(AnimRes.forwardEnterAnim, AnimRes.forwardExitAnim);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setContentView must come before initTabs, which looks up the tab host inside this
		// layout.
		created = false;
		setContentView(LayoutIds.activity_main_menu);
		initTabs();
		BaseUIUtil.enabledBack(this);
		
		// connected is a snapshot taken at creation and is not refreshed by anything in this
		// class.
		activity = this;
		HartApplication.getHartInstance().setMainMenu(activity);
        this.connected = HartApplication.getHartInstance().isConnected();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (!hideMenu)
			getMenuInflater().inflate(MenuRes.mainMenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so that isBusy already reports true while teardown runs.
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so back presses from the key path end at the exit
		// dialog instead of finishing directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		if (id == ViewIds.menu_confirm_close) {
			showConfirmDialog();
			return true;
		} 
		if (id == ViewIds.menu_exit) {
			showExitDialog();
			return true;
		} 
		if (id == ViewIds.menu_select) {
			startSelectActivity();
			return true;
		} 
		if (id == ViewIds.menu_polling) {
			startPolling();
			return true;
		} 
		if (id == ViewIds.menu_share) {
			ShareUtils.shareQrCode(this);
			return true;
		}
		if (id == ViewIds.menu_extra) {
			saveDeviceRecord();
			return true;
		} 
		if (id == ViewIds.menu_action) {
			toggleBoxStatus();
			return true;
		}
		// The action-bar home item behaves like back and opens the exit dialog; unmatched ids fall
		// through to the default handling.
		if (id == android.R.id.home) {
			showExitDialog();
			return true;
		}
		if (id == ViewIds.menu_refresh) {
			openDeviceList();
			return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}


	protected boolean resumed = false;

	
	@Override
	protected void onResume() {
		// Each resume reopens the one-launch gate in startActivityForResult.
		resumed = true;
		super.onResume();
	}
	
	public int handleActivityCode(int code) { 
		
		// A 404 is answered without consulting listeners: it ends the poll wait and defers to
		// handleNoResponse, which subclasses may override. In the base class that returns -1.
		if (code == 404) {
			waitingPoll = false;
			return handleNoResponse();
		}

		for (StateListener listener : HartApplication.getHartInstance().getListeners()){
			if (listener.isActive() && listener.isReady()) {
				return listener.translateCode(code);
			}
		}
		for (StateListener listener : HartApplication.getHartInstance().getListeners()){
			if (listener.isActive()) {
				return listener.translateCode(code);
			}
		}

		return -1;
	}
	
	public int handleNoResponse(){
		return -1;
	}
	
	public int dispatchRead(int hartCommand) {
		// Same two-pass listener choice as dispatchCommand, but it asks the listener to show a
		// retry dialog for the command.
		for (StateListener listener : HartApplication.getHartInstance().getListeners()){
			if (listener.isActive() && listener.isReady()) {
				return listener.showRetryDialog(hartCommand);
			}
		}

		for (StateListener listener : HartApplication.getHartInstance().getListeners())
			if (listener.isActive()) {
				return listener.showRetryDialog(hartCommand);
			}
		
		return -1;
	}
	
	public int dispatchWrite(int hartCommand, int resultId) {
		// Same two-pass choice, passing both the command and its result id to showErrorMessage.
		for (StateListener listener : HartApplication.getHartInstance().getListeners()){
			if (listener.isActive() && listener.isReady()) {
				return listener.showErrorMessage(hartCommand, resultId);
			}
		}

		for (StateListener listener : HartApplication.getHartInstance().getListeners())
			if (listener.isActive()) {
				return listener.showErrorMessage(hartCommand, resultId);
			}
		
		return -1;
	}
	
	// only one activity may be started per resume
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Example: a double tap calls this twice after one resume. The first call clears resumed
		// and launches; the second is only logged, until onResume sets the flag again.
		if (resumed) {
			resumed = false;
			super.startActivityForResult(intent, requestCode);
		} else {
			Log.i(logTag, "Clould not start more activity at one time.");
		}
	}

	/**
	 * Each tab's tag is its localized title, and the "index" argument tells the fragment its
	 * position in the tab order.
	 */
	private void initTabs() {
		inflater = LayoutInflater.from(this);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), ViewIds.tab_content);
		for (int i=0; i< getTabClasses().length; i++) {
			TabHost.TabSpec spec = tabHost.newTabSpec(getString(getTabTitleIds()[i])).setIndicator(createTabIndicator(i));
			Bundle args = new Bundle();
			args.putInt("index", i);
			tabHost.addTab(spec, getTabClasses()[i], args);
		}
	}
	
	protected abstract View createTabIndicator(int id);
	
	public abstract int[] getTabTitleIds();
	
	/**
	 * Receives whatever the dispatch or handleActivityCode call returned, including -1 when no
	 * listener was active.
	 */
	public abstract void onCommandResult(int event);
	public abstract void executeCommand(int event);

	public abstract Class[] getTabClasses();

	private void finishWithCode3(DialogInterface dialog, int which) {
		setResult(3);
		finish();
	}

	private void finishWithCode4(DialogInterface dialog, int which) {
		setResult(4);
		finish();
	}

	/**
	 * Cancelable, so tapping outside or pressing Cancel closes only the dialog; OK finishes with
	 * result code 3.
	 */
	private void showExitDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(StringRes.dialog_title));
		builder.setMessage(getString(StringIds.confirm_exit));
		builder.setCancelable(true);

		builder.setNegativeButton(StringRes.cancel, (dialog, which) -> {});
		builder.setPositiveButton(StringRes.ok, (dialog, which) -> finishWithCode3(dialog, which));
		builder.create().show();
	}

	/**
	 * Callers post here with a negative what and an Integer[] of command and result id, or a
	 * non-negative code with an optional message resource id.
	 */
	public Handler getHandler() {
		return handler;
	}

}
