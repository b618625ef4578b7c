/*
 * Application base that registers itself as a static singleton in onCreate and acts as the shared
 * hub between screens. It holds the main menu activity, the HartFrameProcessor driver that
 * MainMenuActivity installs through setDeviceState, and a list of StateListener objects.
 * Subclasses must supply createLaunchIntent. On terminate it calls resetConnection before the
 * superclass shutdown. Bluetooth device names that start with either of two prefixes, ignoring
 * case, count as primary devices.
 */
package cn.ixbenix.instrument.hart;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;
import cn.ixbenix.instrument.hart.device.DeviceInfo;
import cn.ixbenix.instrument.hart.device.HartFrameProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom tool application start from this object;<br/>
 * Also see {@link BluetoothApp} <br/>
 * 
 */
public abstract class HartApplication extends BluetoothApp {
	private static String TAG = "HARTLinkApplication";
	
	/**
	 * Set in onCreate, so getHartInstance returns null before that.
	 */
	protected static HartApplication hartInstance = null;
	private BaseMainMenuActivity mainMenu;
	private List<StateListener> listeners = new ArrayList<StateListener>();
	/**
	 * Null until setDeviceState runs. MainMenuActivity.onCreate sets it to its receiver's driver,
	 * and buildDeviceRecord reads it back through getHartInstance().
	 */
	private HartFrameProcessor deviceState;
	public static HartApplication getHartInstance() {
		return hartInstance;
	}
	
	public HartFrameProcessor getDeviceState(){
	    return deviceState;
	}
	
	public boolean isSupported(){
		return true;
	}
	
	public abstract Intent createLaunchIntent(Activity activity);
	
	public int getMenuResId(){
		return DrawableIds.actionbarOverflow;
	}
	
	public void removeListener(StateListener sl){
		listeners.remove(sl);
	}
	
	
	public void onDataUpdated(DeviceInfo data){
		
	}
	
	public void setMainMenu(BaseMainMenuActivity menu){
		this.mainMenu = menu;
	}
	
	public void setDeviceState(HartFrameProcessor state){
	    this.deviceState = state;
	}
	
	/**
	 * <p>
	 * Initialize the application here<br/>
	 * </p>
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		hartInstance = this;
	}
	
	@Override
	public void onTerminate() {
		Log.i(TAG, "====Try to terminate=====");
		resetConnection();
		super.onTerminate();
	}

	@Override
	public boolean isPrimaryDevice(String deviceName) 
	{
	    //check if deviceName is for primary device
                
        String prefix = "hartbox_";
        // The name is lowercased before matching, so 'HartBox_01' and 'DUALSPP_x' both return
        // true. A null name fails both checks and returns false.
        if(deviceName != null && deviceName.toLowerCase().startsWith(prefix)){
            return true;
        }
        
        prefix = "dualspp_";
        if(deviceName != null && deviceName.toLowerCase().startsWith(prefix)){
            return true;
        }
        
        return false;
	}
	
	public void addListener(StateListener sl){
		this.listeners.add(sl);
	}
	
	public BaseMainMenuActivity getMainMenu(){
		return mainMenu;
	}
	
	/**
	 * Returns the live list, not a copy, so callers that change it change the application's
	 * listeners.
	 */
	public List<StateListener> getListeners(){
		return this.listeners;
	}
	
}
