/*
 * Help screen: turns on the back action, fills its text view from a raw help file chosen by the
 * language string resource, and closes with RESULT_CANCELED when the home item is selected.
 */
package cn.ixbenix.instrument.blue.operator;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import cn.ixbenix.instrument.bluetooth.common.ui.BaseActivity;
import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;

public class actHelp extends BaseActivity 
{
	private TextView helpText = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help);
		BaseUIUtil.enabledBack(this);
		helpText = (TextView) findViewById(R.id.actHelp_tv_show);

		// The language string resource picks the raw file; Chinese variants get two trailing
		// newlines, others one.
		if(getString(R.string.language).equals("zh-rCN"))
		{
			helpText.setText(readRawResource(R.raw.help_cn)+"\n\n");	
		}
		else if((getString(R.string.language).equals("zh-rTW")))
		{
			helpText.setText(readRawResource(R.raw.about_tw)+"\n\n");	
		}
		else 
		{
			helpText.setText(readRawResource(R.raw.help_en)+"\n");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		int itemId = item.getItemId();
		// Home closes with RESULT_CANCELED; other items go to the base class.
		if (itemId == android.R.id.home) 
		{
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}	
}
