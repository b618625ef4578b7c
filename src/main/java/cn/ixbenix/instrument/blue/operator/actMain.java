/*
 * Launcher setup in which onCreate inflates act_main and binds its views into fields that come
 * from MainBaseActivity. It then makes the activity itself the click listener of the connect,
 * retry and action views and starts EnableBluetoothTask. openAbout replaces the base class's about
 * action with HartApplication's launch intent.
 */
package cn.ixbenix.instrument.blue.operator;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixbenix.instrument.hart.HartApplication;
import cn.ixbenix.instrument.hart.MainBaseActivity;

/**
 * Launcher screen: switches Bluetooth on, scans for the HART box, pairs and connects with it.
 */
public class actMain extends MainBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		nameText = (TextView) findViewById(R.id.nameText);
		statusText = (TextView) findViewById(R.id.statusText);
		pairButton = (Button) findViewById(R.id.pairButton);
		connectButton = (Button) findViewById(R.id.connectButton);
		statusIcon = (ImageView) findViewById(R.id.statusIcon);
		loadingIcon = (ImageView) findViewById(R.id.loadingIcon);
		connectView = (TextView) findViewById(R.id.connectView);
		retryView = (TextView) findViewById(R.id.retryView);
		actionView = (TextView) findViewById(R.id.actionView);
		connectView.setOnClickListener(this);
		retryView.setOnClickListener(this);
		actionView.setOnClickListener(this);
		// Started last, after every view field is bound and every listener is set, so the task
		// never meets an unbound field.
		new EnableBluetoothTask().execute();
	}

	@Override
	public void openAbout()
	{
		startActivity(HartApplication.getHartInstance().createLaunchIntent(this));
	}
}
