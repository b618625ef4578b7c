/*
 * About screen: picks a raw about text from the language string resource, shows an extra raw text
 * when HARTLinkApplication is enabled, and displays the app version plus the connected box
 * version. Buttons open help, run an online version check, and, only when the HART application
 * requires Bluetooth, open the MAC/serial edit screen. The version check runs as an AsyncTask on a
 * fixed thread pool; its result is compared with the installed version code and may offer an
 * upgrade link.
 */
package cn.ixbenix.instrument.blue.operator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ixbenix.instrument.bluetooth.common.ui.BaseActivity;
import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.bluetooth.common.util.VersionInfo;
import cn.ixbenix.instrument.bluetooth.common.util.VersionUtil;
import cn.ixbenix.instrument.hart.HartApplication;
import cn.ixbenix.instrument.hart.device.HartFrameProcessor;
import cn.ixbenix.instrument.hart.device.ShareUtils;
import cn.ixbenix.instrument.hart.device.ThreadPools;

public class actAbout extends BaseActivity implements View.OnClickListener 
{
	
	private TextView aboutText = null;
	
	private TextView versionText = null;
	
	private TextView boxVersionText = null;
	
	protected ProgressDialog progressDialog = null;

	/**
	 * Filled in onCreate and later read by VersionCheckTask for the package name and version code;
	 * it stays null if the lookup fails.
	 */
	PackageInfo packageInfo;

	String versionName;
	

	Handler handler = new Handler();
	
	  private void openMacAddressEdit() {
	        
	        Intent intent = new Intent(this, MacAddressEditActivity.class);
	        intent.putExtra("inputType", 1);
	        startActivity(intent);
	    }
	public void checkVersion() 
	{
		// Uses the shared fixed pool from ThreadPools instead of AsyncTask's default executor.
		new VersionCheckTask().executeOnExecutor(ThreadPools.getFixedPool());
	}

	/**
	 * Hands the URL to any app that handles the standard view action; used for the upgrade link.
	 */
	public void openUrl(String url) 
	{
		Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		startActivity(viewIntent);
	}

	protected void dismissProgress()
	{		
		// Null-guarded so it can be called whether or not a progress dialog exists.
		if(this.progressDialog!=null)
		{	
			progressDialog.dismiss();
		}
	}

	/**
	 * Fetches version information in the background and reports on the UI thread; the Integer
	 * result is ignored, and the versionInfo field carries the data between the two steps.
	 */
	public class VersionCheckTask extends AsyncTask<Void, Void, Integer> 
	{
	
		VersionInfo versionInfo;
		
		@Override
		protected Integer doInBackground(Void... params) 
		{
			// Runs off the main thread; the result is kept in the field for onPostExecute.
			versionInfo = VersionUtil.checkVersion(getBaseContext(), packageInfo.packageName);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) 
		{
			dismissProgress();
			if(versionInfo != null )
			{
				// A non-empty error message means the check failed, so the failure alert is shown
				// before any version comparison.
				if(versionInfo.getErrMsg() != null && versionInfo.getErrMsg().isEmpty() == false)
				{
					BaseUIUtil.showAlert(getString( R.string.tips), actAbout.this.getString( R.string.getVersionInfoFails), actAbout.this);
					return;
				}
				int versionCode = versionInfo.getVersionCode();

				// Upgrade is offered only when the installed code is strictly lower: installed 5
				// and remote 6 shows the dialog, while 6 and 6 shows the up-to-date message.
				if (packageInfo.versionCode  <  versionCode) 
				{
					// Final so the OK listener can capture it and open it later.
					final String strURL = versionInfo.getUrl();
					
					String msg = getString(R.string.confirmUpgrade, versionInfo.getVersion());
					AlertDialog.Builder builder = new AlertDialog.Builder(actAbout.this);
					builder.setTitle(getString( R.string.tips));
					builder.setMessage(msg);
					builder.setCancelable(true);
					// Cancel just dismisses the dialog.
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							
						}
					});
					// 确认. 
					builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							openUrl(strURL);
						}
					});				
					builder.create().show();
				}
				else
				{
					ShareUtils.showAlertDialog(R.string.tips,R.string.versionIsLatest, actAbout.this);					
				}
			}
			else
			{
				// A null result is treated as a failed check.
				ShareUtils.showAlertDialog(R.string.tips,R.string.getVersionInfoFails, actAbout.this);
			}
		}
	}
	
	public void openHelp() 
	{
		Intent intent = new Intent(this, actHelp.class);
		// Started for a result with request code 22.
		startActivityForResult(intent, 22);
	}
	
	@Override
	public void onClick(View view) 
	{
		// Dispatch by view id; the MAC button only has this listener when it is made visible in
		// onCreate.
		if(view.getId() == R.id.helpBtn ) 
		{
			openHelp();
		}
		else if(view.getId() == R.id.checkVersionBtn ) 
		{
			checkVersion();
		}
		 else if(view.getId() == R.id.macBtn)
         {
             openMacAddressEdit();
         }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_about);
		BaseUIUtil.enabledBack(this);
		
		aboutText = (TextView) findViewById(R.id.actAbout_tv_show);
		
		// The language string resource selects the raw file; the Chinese variants get two trailing
		// newlines, every other language one.
		if(getString(R.string.language).equals("zh-rCN"))
		{
			aboutText.setText(readRawResource(R.raw.about_cn)+"\n\n");	
		}
		else if((getString(R.string.language).equals("zh-rTW")))
		{
			aboutText.setText(readRawResource(R.raw.about_tw)+"\n\n");	
		}
		else
		{
			aboutText.setText(readRawResource(R.raw.about_en)+"\n");
		}
		
		// The extra text is filled only when the static flag is set.
		if(HARTLinkApplication.isEnabled())
		{
   		 if(getString(R.string.language).equals("zh-rCN"))
            {
            ((TextView)findViewById(R.id.maxonic_tv_show)).setText(readRawResource(R.raw.maxonic_cn)+"\n\n");   
            }
            else if((getString(R.string.language).equals("zh-rTW")))
            {
                ((TextView)findViewById(R.id.maxonic_tv_show)).setText(readRawResource(R.raw.maxonic_cn)+"\n\n");   
            }
            else
            {
                ((TextView)findViewById(R.id.maxonic_tv_show)).setText(readRawResource(R.raw.maxonic_en)+"\n");
            }
            
            }
		
		((Button) findViewById(R.id.helpBtn)).setOnClickListener(this);
		((Button) findViewById(R.id.checkVersionBtn)).setOnClickListener(this);
		 // INVISIBLE keeps the button's layout space but leaves it without a click listener.
		 if(HartApplication.getHartInstance().requiresBluetooth()) 
		 {
		     
		      findViewById(R.id.macBtn).setVisibility(View.VISIBLE);
		      findViewById(R.id.macBtn).setOnClickListener(this);   
		 }
		 else
		 {
		     findViewById(R.id.macBtn).setVisibility(View.INVISIBLE);
		 }
		
		versionText = (TextView) findViewById(R.id.TextViewVersionInfo);
		boxVersionText = (TextView) findViewById(R.id.TextView_box);
		
		
		PackageManager packageManager = getPackageManager();
		try 
		{
			// On lookup failure the exception is only printed, leaving the version text as laid
			// out and packageInfo null.
			packageInfo = packageManager. getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
			
			versionText.setText("HARTLink"+getString(R.string.version)+":  "+versionName);
			
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		HartFrameProcessor devState = HartApplication.getHartInstance().getDeviceState();
		// The box version is shown only when a device state exists and reports a positive version;
		// otherwise the text is cleared.
		if(devState != null && devState.getPollState().getVersion() > 0)
		{
			// box version is encoded as major*100 + minor*10 + patch
			int major = devState.getPollState().getVersion()/100;			
			// Example: 213 gives major = 2, (213 - 200) / 10 = 1, 213 - 200 - 10 = 3, so "2.1.3".
			String version = "";
			version += String.format("%d", major);
			version += ".";
			
			version += String.format("%d", (devState.getPollState().getVersion()- major*100)/10);
			version += ".";
			
			version += String.format("%d", (devState.getPollState().getVersion()- major*100 - ((devState.getPollState().getVersion()- major*100)/10) *10 ));
			
			boxVersionText.setText("HARTBox"+getString(R.string.version)+":  "+version);
		}
		else
		{
			boxVersionText.setText("");
			
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.about_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		// Home closes with RESULT_CANCELED; the menu help item opens the same help screen as the
		// button.
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) 
		{
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		else if(itemId == R.id.menu_help)
		{
			openHelp();
			return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}
}
