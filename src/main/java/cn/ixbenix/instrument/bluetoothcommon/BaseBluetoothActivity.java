/*
 * Drives choosing, pairing and connecting a remote Bluetooth device and shows the progress in
 * views that subclasses provide. A device choice arrives through onActivityResult and is stored in
 * the static extras table. If pairing is required, PairTask creates a bond and polls a flag that
 * bondStateReceiver sets, then starts ConnectTask. Otherwise ConnectTask runs at once, connecting
 * through bluetoothHelper on a worker thread and reporting through onConnected or onConnectFailed.
 * EnableBluetoothTask turns the adapter on before scanning, and canStartActivity lets only one
 * activity be launched for a result until the next onResume.
 */
package cn.ixbenix.instrument.bluetoothcommon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Subclasses must set statusText, loadingIcon, statusIcon, nameText, connectView and retryView
 * before the paths that use them run, and they implement the four abstract callbacks.
 */
public abstract class BaseBluetoothActivity extends cn.ixbenix.instrument.bluetooth.common.ui.BaseActivity implements android.view.View.OnClickListener
{
	protected TextView connectView;
	protected TextView retryView;
	protected TextView actionView;
	protected ImageView loadingIcon;
	
	
	/**
	 * A subclass returning false skips the pairing offer in onActivityResult, so an unbonded
	 * device only gets the pairing-required status text.
	 */
	protected boolean shouldAutoBond (){
		return true;
	}

    /**
     * Details of the selected remote device
     */
    public static Hashtable<String,String> extras = new Hashtable<String,String>();
    
    /**
     * Helper to setup and use default bluetooth settings
     */
    protected BluetoothApp bluetoothHelper = BluetoothApp.getInstance();
    
    /**
     * The remote bluetooth device which is being connected
     */
    protected BluetoothDevice remoteDevice = null;

    /**
     * Text for remote device name
     */
    protected TextView nameText = null;

    /**
     * Text for connection(pair) status
     */
    protected TextView statusText = null;

    /**
     * Button for device pair
     */
    protected Button pairButton = null;
    /**
     * statusIcon is used without a null check in setConnectedState whenever remoteDevice is
     * non-null.
     */
    protected ImageView statusIcon;
    /**
     * Assigned only in prepareStatus on platforms older than API 15; otherwise it stays null.
     */
    protected String statusMessage;


    /**
     * Button for device connection
     */
    protected Button connectButton = null;

    /**
     * Set by bondStateReceiver and polled by PairTask's wait loop; PairTask.onPreExecute resets it
     * so an earlier bond cannot end a new wait at once.
     */
    private boolean bonded = false;
    /**
     * uuidReceiver appends to this on each UUID broadcast; nothing in this class clears it, so
     * entries pile up, duplicates included.
     */
    private ArrayList<String> uuids = new ArrayList<String>();
    /**
     * Each successful startActivityForResult consumes this flag; onResume and a request 6 result
     * of 2 set it again.
     */
    protected boolean canStartActivity = false;
    /**
     * Set by cancelConnect and cleared in onResume; PairTask checks it on every 150 ms poll and
     * stops waiting once it is set.
     */
    private boolean cancelled = false;

     /**
      * The delay is applied on the worker thread, so the caller is not blocked; zero or a negative
      * delay means no wait.
      */
     protected void connectDelayed(String mac, int delay) {
         new ConnectTask(delay).execute(mac);
     }
	
	 /**
	  * Runs on the main thread after a successful connect, with the name and MAC read from extras
	  * rather than from the address passed to the task.
	  */
	 public abstract void onConnected( String name, String mac );
     public abstract void onConnectFailed(String name, String mac);
     /**
      * Only closes the link; onClickBtnConn updates the UI separately with
      * setConnectedState(false).
      */
     protected void disconnect() {
         bluetoothHelper.closeConnection();
     }
	
	public abstract void openMainMenu ();
	
    /**
     * Stores each UUID from an ACTION_UUID broadcast in string form; if the extra is missing,
     * count is 0 and nothing is added.
     */
    private BroadcastReceiver uuidReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
           String action = intent.getAction();
           
           if ( BluetoothDevice.ACTION_UUID.equals(action) ) {
        	   Parcelable[] parcelables = intent.getParcelableArrayExtra( BluetoothDevice.EXTRA_UUID );
           	   int count = parcelables != null ? parcelables.length : 0;
           	   
           	   for(int i = 0; i < count; i++) {
           		   uuids.add(parcelables[i].toString());
           	   }
           } 
        }
    };

	/**
	 * Returns 2 when bluetoothHelper.connectTo succeeds and 1 otherwise; onPostExecute treats any
	 * value other than 2 as failure.
	 */
	private class ConnectTask extends AsyncTask<String,String,Integer>
	{

        private int delay = -1;
        public ConnectTask(int delay){
            this.delay = delay;
        }

		@Override
		protected Integer doInBackground(String... params)
		{
            // For example, connectDelayed(mac, 1000) sleeps one second here before connecting.
            if (delay > 0){
                SystemClock.sleep(delay);
            }

            // 2: connected, 1: failed
            return bluetoothHelper.connectTo( params[0] ) ? 2 : 1;
		}
		
		@Override
		public void onPostExecute( Integer ret )
		{
			// hideSpinner clears statusText, so it has to run before the result text is set.
			BaseBluetoothActivity.this.hideSpinner();
			
			if ( 2 == ret ) {
				BaseBluetoothActivity.this.statusText.setText( StringRes.connectSucceeded );
				BaseBluetoothActivity.this.setConnectedState( true );
                BaseBluetoothActivity.this.showDeviceName();

				// The saved values come from extras, so they describe the device chosen in
				// onActivityResult.
				BluetoothApp.getInstance().saveLastConnected(extras.get("MAC"), extras.get("NAME"));
				
				BaseBluetoothActivity.this.onConnected( extras.get("NAME"), extras.get("MAC") );
			} else {
                BaseBluetoothActivity.this.setConnectedState(false);
                BaseBluetoothActivity.this.statusText.setText( StringRes.connectFailed );
                BaseBluetoothActivity.this.onConnectFailed( extras.get("NAME"), extras.get("MAC") );
			}
			
		}
		
		@Override
		public void onPreExecute ()
		{
			// Runs on the main thread before doInBackground, so the spinner shows before the
			// connect attempt starts.
			BaseBluetoothActivity.this.showSpinner( StringRes.connecting );
		}
		
	}

    /**
     * Disables pairing. setConnectedState(false) then either hides the connect button, when there
     * is no remote device, or shows it as "connect".
     */
    protected void resetPairButton() {
        if (pairButton != null) {
            pairButton.setEnabled(false);
        }
        this.setConnectedState(false);
    }
	
	
	@Override
	public void onClick(View v)
	{
		// connectView cancels, retryView calls openAbout and actionView calls openMainMenu.
		// actionView may be null; the other two must be set.
		if ( v.getId() == connectView.getId() ) {
			cancelConnect();
		} else if ( v.getId() == retryView.getId() ) {
			this.openAbout();
		} else if ( actionView != null && v.getId() == actionView.getId() ) {
			this.openMainMenu();
		}
	}
	
    /**
     * Yields 0 when bonded and 1 on error, timeout or cancel. onPreExecute registers
     * bondStateReceiver and onPostExecute unregisters it, so each run pairs one registration with
     * one removal.
     */
    private class PairTask extends AsyncTask<String, String, Integer>
    {

        @Override
        protected Integer doInBackground(String... params)
        {
        	try
            {
                // This sets the shared remoteDevice, which onPostExecute, connecting and unpairing
                // use afterwards.
                remoteDevice = bluetoothHelper.getBluetoothAdapter().getRemoteDevice(params[0]);
                com.app.bluetooth.util.BondHelper.createBond(remoteDevice);
            }
            catch ( Exception e )
            {
                Log.d( getString(StringRes.logTag) , "create Bond failed!" );
                e.printStackTrace();
                // A failed createBond returns right away without waiting.
                return 1;
            }

            // wait until bonded, cancelled or timed out
        	int waitTime = DEFAULT_PAIR_WAITTIMEOUT;
            // Polls every 150 ms against the 60000 ms budget, so there are at most 400 checks,
            // about a minute. The loop ends early once bonded or cancelled is set.
            while ( !bonded && waitTime > 0 && ! BaseBluetoothActivity.this.cancelled) {
                final int interval = 150;
                waitTime -= interval;
                SystemClock.sleep(interval);
            }

        	// A cancel or a timeout both give 1, which takes the pair-failed branch.
        	return bonded ? 0 : 1;
        }

        @Override
        public void onPostExecute(Integer ret)
        {
            // Unregistered before any UI work, so later broadcasts no longer change bonded.
            unregisterReceiver( bondStateReceiver );
            if ( connectButton != null ) connectButton.setEnabled( true );

            BaseBluetoothActivity.this.hideSpinner();
            if ( ret == 0 ) {
                statusText.setText( StringRes.pairSucceeded );
            	if ( pairButton != null )
            	{
            		pairButton.setText( getString(StringRes.bonded) );
            		pairButton.setEnabled( false );
            	}

                // Updating BOND in extras keeps the stored device details in step with the new
                // bond before connecting.
                extras.put("BOND", getString(StringRes.bonded));
                connectDelayed(remoteDevice.getAddress(), 0);
                // 立即连接
            } else {    // PAIR_FAILURE
            	statusText.setText( StringRes.pairFailed );

                try
                {
                    // Tries to drop any partial bond; if that fails it is only logged and the UI
                    // still resets to "pair".
                    com.app.bluetooth.util.BondHelper.removeBond(remoteDevice);
                }
                catch ( Exception e )
                {
                    Log.d( getString(StringRes.logTag), "removeBond failed!" );
                    e.printStackTrace();
                }
            	
            	if ( pairButton != null )
            	{
            		pairButton.setText( getString(StringRes.pair) );
            		pairButton.setEnabled( true );
            	}
            }
        }

        @Override
        public void onPreExecute()
        {
            showSpinner( StringRes.pairing );
            // Reset before the receiver is registered, so only broadcasts from this attempt can
            // set it.
            bonded = false;

            IntentFilter pairingRequestFilter = new IntentFilter( BluetoothDevice.ACTION_PAIRING_REQUEST );
            IntentFilter bondStateFilter = new IntentFilter( BluetoothDevice.ACTION_BOND_STATE_CHANGED );
            // One receiver is registered for both actions. onReceive acts only on bond-state
            // changes, so pairing-request broadcasts are received but ignored.
            BaseBluetoothActivity.this.registerReceiver( bondStateReceiver, pairingRequestFilter);
            BaseBluetoothActivity.this.registerReceiver( bondStateReceiver, bondStateFilter );
        }
    }

    /**
     * Reads the device's current bond state. Any state other than BOND_BONDED, including
     * BOND_BONDING, sets bonded to false, and the device is not compared with remoteDevice.
     */
    private BroadcastReceiver bondStateReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ( action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED) ){
            	BluetoothDevice device = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
            	int bond_state = device.getBondState();
            	bonded = (bond_state == BluetoothDevice.BOND_BONDED) ? true : false;
            }
        }
    };

    /**
     * Returns 1 when the adapter is on, either already or after enabling, and 4 when enabling did
     * not take effect in time.
     */
    public class EnableBluetoothTask extends AsyncTask<String, String, Integer>
    {
        private ProgressDialog progress;

        @Override
        protected Integer doInBackground(String... params)
        {
        	int ret;
            // An adapter that is already enabled skips the wait and returns 1 at once.
            if ( ! bluetoothHelper.getBluetoothAdapter().isEnabled() ) {
                bluetoothHelper.getBluetoothAdapter().enable();
                int wait = 15000;
                // Polls every 150 ms for up to 15000 ms, which is 100 checks.
                while ( wait > 0 && ! bluetoothHelper.getBluetoothAdapter().isEnabled() ) {
                    final int interval = 150;
                    wait -= interval;
                    SystemClock.sleep( interval );
                }

                // Checked again after the loop because the loop can end by timeout as well as by
                // success.
                if ( ! bluetoothHelper.getBluetoothAdapter().isEnabled() ) {   // enable failed
                	ret = 4;
                } else {    // enable succeed
                	ret = 1;
                }

            } else {
            	ret = 1;
            }
            
            return ret;
        }

        @Override
        public void onPostExecute(Integer ret)
        {
             // progress was created in onPreExecute, so it is non-null here.
             if ( progress.isShowing() ) {
            	progress.dismiss();
             }
             
            if ( 4 == ret){
                AlertDialog.Builder dlg = new AlertDialog.Builder( BaseBluetoothActivity.this  );
                dlg.setTitle( getString(StringRes.enableFailedTitle) );
                dlg.setMessage( getString(StringRes.enableFailedMessage) );
                dlg.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener(){
                    public void onClick (DialogInterface dialog, int which)
                    {
                        // Confirming the failure dialog disables the adapter and closes this
                        // activity.
                        bluetoothHelper.getBluetoothAdapter().disable();
                        BaseBluetoothActivity.this.finish();
                    }});
                AlertDialog alertDialog = dlg.create();
                alertDialog.show();
            }else if ( 1 == ret ){
            	// While stopped is set, the scan is skipped and pendingShow records it. Both
            	// fields are protected, so other code can set stopped and act on pendingShow.
            	if ( ! BaseBluetoothActivity.this.stopped ) {
            		scanDevices( false );
            	} else {
            		BaseBluetoothActivity.this.pendingShow = true;
            	}
            }
        }

        @Override
        public void onPreExecute()
        {
            progress = new ProgressDialog(BaseBluetoothActivity.this);
            progress.setMessage(getString(StringRes.enablingBluetooth));
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
            // Runs on the main thread before doInBackground calls enable, so it records whether
            // the adapter was already on.
            bluetoothHelper.setKeepBluetoothOn( bluetoothHelper.getBluetoothAdapter().isEnabled() ? true : false );
        }
    }

    /**
     * cleanup is passed straight to BluetoothApp.startDeviceScan together with this activity.
     */
    protected void scanDevices( boolean cleanup ) {
        BluetoothApp.getInstance().startDeviceScan(this, cleanup);
    }

    /**
     * The button's current label decides the action. "unpair" asks for confirmation, then closes
     * the connection and removes the bond. Any other label asks for confirmation and starts
     * PairTask for the MAC in extras.
     */
    public void onClickBtnPair( View v )
    {
        if ( pairButton == null ) return;

        // The displayed text is compared with the string resource, so the label itself holds the
        // pairing state.
        if ( pairButton.getText().equals( getString(StringRes.unpair) ) ) {
        	AlertDialog.Builder dlg = new AlertDialog.Builder( BaseBluetoothActivity.this );
            dlg.setTitle( getString(StringRes.dialogTitle) );
            dlg.setMessage( getString(StringRes.unpairConfirm) );
            dlg.setCancelable( true );
            dlg.setNegativeButton( StringRes.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			} );
        	
            dlg.setPositiveButton( StringRes.ok, new DialogInterface.OnClickListener(){
                public void onClick (DialogInterface dialog, int which)
                {
                        try
                        {
                            bluetoothHelper.closeConnection();
                            if ( connectButton != null ) {
                                connectButton.setText( getString(StringRes.connect) );
                            }

                            // If removeBond throws, the catch skips the relabel, and the button
                            // keeps saying "unpair".
                            com.app.bluetooth.util.BondHelper.removeBond(remoteDevice);

                            pairButton.setText( getString(StringRes.pair) );
                        }
                        catch ( Exception e )
                        {
                            Log.d( getString(StringRes.logTag), "removeBond failed!" );
                            e.printStackTrace();
                        }
                }});
            
            AlertDialog alertDialog = dlg.create();
            alertDialog.show();
        } else {
        	// When scanning is not allowed, the click does nothing and shows no dialog.
        	if ( !BluetoothApp.getInstance().allowsScan() ) { return; }

            AlertDialog.Builder dlg = new AlertDialog.Builder( BaseBluetoothActivity.this );
            dlg.setTitle( StringRes.dialogTitle );
            dlg.setMessage( StringRes.pairConfirm );
            dlg.setPositiveButton(StringRes.ok , new DialogInterface.OnClickListener(){
                public void onClick (DialogInterface dialog, int which)
                {
                	new PairTask().execute(new String[]{extras.get("MAC")});
                	// The button stays disabled until PairTask's failure branch enables it again;
                	// on success it stays disabled and reads "bonded".
                	pairButton.setEnabled(false);
                }});
            
            AlertDialog alertDialog = dlg.create();
            alertDialog.show();
        }
    }

    /**
     * Toggles the link: disconnect when connected; otherwise connect to remoteDevice with no
     * delay, or show a toast if no device is known yet.
     */
    public void onClickBtnConn( View v )
    {
        if ( bluetoothHelper.isConnected() ) {
            disconnect();
            setConnectedState(false);
        } else {
            if ( remoteDevice != null ) {
                connectDelayed(remoteDevice.getAddress(), 0);
            } else {
                Toast.makeText(this, getString(StringRes.noDeviceSelected), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onResume() {
    	// Resuming allows the next activity launch and clears any cancellation left from before.
    	canStartActivity = true;
    	cancelled = false;
        super.onResume();
    }

    /**
     * Cancels a pending pairing, closes the connection and scans again.
     */
    public void cancelConnect() {
    	// cancelled is set first, so a running PairTask loop exits at its next 150 ms check.
    	this.cancelled = true;
        bluetoothHelper.closeConnection();
        this.resetPairButton();
        // Passing true asks startDeviceScan for its cleanup variant of the rescan.
        scanDevices( true );
    }


    public abstract void openAbout();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 returns a device choice. On RESULT_OK the intent must carry the extras read
        // below, and 1000 hands off to openAbout.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // extras is a static Hashtable, which rejects null values, so a missing extra in
                // the result intent throws NullPointerException here.
                extras.put( "NAME", data.getStringExtra("NAME"));
                extras.put( "MAC", data.getStringExtra("MAC") );
                extras.put( "COD", data.getStringExtra("COD") );
                extras.put( "RSSI", data.getStringExtra("RSSI") );
                extras.put( "DEVICE_TYPE", data.getStringExtra("DEVICE_TYPE") );
                extras.put( "BOND", data.getStringExtra("BOND") );

                this.showDeviceName();

                String old = null;
                if ((old = BluetoothApp.getInstance().getLastConnectMac()) != null) {
                	if (extras.get("MAC").equalsIgnoreCase(old)) {
                	}
                }

                // This path runs only when supportsFeature is false and BOND equals the not-bonded
                // string. It returns before remoteDevice is set, so the connection only comes from
                // PairTask succeeding.
                if ( !BluetoothApp.getInstance().supportsFeature() && extras.get( "BOND" ).equals( getString(StringRes.notBonded) ) ) {
                	statusText.setText( getString(StringRes.pairingRequired) );
                	

                	if ( this.shouldAutoBond() ) {
	                	// If scanning is allowed the user is asked first; if not, pairing starts
	                	// without a prompt.
	                	if ( BluetoothApp.getInstance().allowsScan() ) {
	                        AlertDialog.Builder dlg = new AlertDialog.Builder( BaseBluetoothActivity.this );
	                        dlg.setTitle( StringRes.dialogTitle );
	                        dlg.setMessage( StringRes.pairConfirm );
	                        dlg.setPositiveButton(StringRes.ok , new DialogInterface.OnClickListener(){
	                            public void onClick (DialogInterface dialog, int which)
	                            {
	                            	new PairTask().execute(new String[]{extras.get("MAC")});
	                            }});
	                        
	                        AlertDialog alertDialog = dlg.create();
	                        alertDialog.show();
	                	} else {
	                		new PairTask().execute(new String[]{extras.get("MAC")});
	                	}
	                }

                    return;
	            }

                // Every other device is treated as bonded: remoteDevice is resolved from the MAC
                // and connected at once.
                remoteDevice = bluetoothHelper.getBluetoothAdapter().getRemoteDevice(extras.get("MAC"));

                this.prepareStatus();
            	if ( pairButton != null ) {
            		pairButton.setText( getString(StringRes.bonded) );
            		pairButton.setEnabled( false );
            	}
                connectDelayed(remoteDevice.getAddress(), 0);

            } else if ( 1000 == resultCode ) {
            	this.openAbout();
            }
        }else if(6 == requestCode ){
            // Request 6 results: 2 closes the link, resets the pair button, allows the next launch
            // and rescans. 3 marks the device disconnected unless still connected. 4 disconnects
            // and then reconnects after 1000 ms.
            if( 2 == resultCode ) {
            	this.canStartActivity = true;
            	
                bluetoothHelper.closeConnection();
                this.resetPairButton();
                scanDevices( true );

            } else if ( 3 == resultCode) {
                // Result 3 leaves everything as it is while the helper still reports a connection.
                if (bluetoothHelper.isConnected()) {
                    return;
                }
                this.setConnectedState(false);
                bluetoothHelper.closeConnection();
                statusText.setText(StringRes.disconnected);
                     
            } else if ( 4 == resultCode ) {
                this.setConnectedState(false);
                bluetoothHelper.closeConnection();
                statusText.setText(StringRes.disconnected);

                // reconnect after a second
                BluetoothDevice device = this.remoteDevice;
                // Reconnects only when an earlier selection or pairing has set remoteDevice.
                if (device != null && device.getAddress() != null) {
                    connectDelayed(device.getAddress(), 1000);
                }
            }
        }
    }

    /**
     * Shows the selected device's name; returns false if no device is selected.
     */
    public boolean showDeviceName(){
        // The presence of the NAME key decides visibility; the pair and connect buttons appear
        // only with a name.
        if (extras.containsKey("NAME")) {
            nameText.setText(extras.get("NAME"));
            if (pairButton != null) {
                pairButton.setVisibility(View.VISIBLE);
            }
            if (connectButton != null) {
                connectButton.setVisibility(View.VISIBLE);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overrides the platform method so every launch for a result goes through the canStartActivity
     * gate; blocked launches are logged and dropped.
     */
    public void startActivityForResult (Intent intent, int requestCode)
    {
    	if ( canStartActivity ) {
    		canStartActivity = false;
    		super.startActivityForResult( intent, requestCode );
    	} else {
    		Log.i("BaseBlueToothActivity", "Clould not start more activity at one time.");
    	}
    }
    
    /**
     * Updates the connect button and status icon for the connection state
     */
    public void setConnectedState(boolean connected) {
        // With no remote device the connect button is hidden and the status icon is left
        // unchanged.
        if ( remoteDevice == null ) {
            if ( connectButton != null ) {
                connectButton.setVisibility(View.INVISIBLE);
            }
            return;
        }

        if ( connected ) {
            if ( connectButton != null ) {
                connectButton.setVisibility(View.VISIBLE);
                connectButton.setEnabled(true);
                connectButton.setText(getString(StringRes.disconnect));
            }
            statusIcon.setImageResource(MiscRes.statusConnected);
        } else {
            if ( connectButton != null ) {
                connectButton.setVisibility(View.VISIBLE);
                connectButton.setEnabled(true);
                connectButton.setText(StringRes.connect);
            }
            statusIcon.setImageResource(MiscRes.statusDisconnected);
        }
    }
    
    protected boolean stopped = false;
	protected boolean pendingShow = false;

	protected void prepareStatus (){
		 statusText.setVisibility(View.VISIBLE);

         // The legacy message is set only below ICE_CREAM_SANDWICH_MR1 (API 15).
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
             statusMessage = getString(StringRes.legacyStatusMessage);
         }
	}
    
    /**
     * 60000 ms, so pairing waits about one minute.
     */
    private static final int DEFAULT_PAIR_WAITTIMEOUT = 60000;
    public void showSpinner( int message ) {
    	loadingIcon.setVisibility( View.VISIBLE );
        // Rotates the icon about its centre from 0 to 360 degrees every 4000 ms, repeating until
        // hideSpinner clears the animation.
        RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(4000);
        anim.setRepeatCount(Animation.INFINITE);
        loadingIcon.startAnimation(anim);

        statusText.setText(message);
    }

    public void hideSpinner(){
        // Clears the animation, hides the icon and empties statusText, so callers set any result
        // text after this.
        loadingIcon.setAnimation( null );
        loadingIcon.setVisibility( View.INVISIBLE );
        statusText.setText( "" );

    }
}
