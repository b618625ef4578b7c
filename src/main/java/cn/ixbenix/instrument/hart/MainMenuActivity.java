/*
 * Main tabbed screen of the HART tool and the place where device commands are driven. onCreate
 * starts a HartReceiver with the activity's handler, registers its driver with HartApplication and
 * restores the last saved poll address. Status reads and commands run as PollingTask and
 * CommandTask on the executor from ThreadPools.getSinglePool. Each task first waits on the driver
 * and may then check isReadyToSend in 100 ms steps, and a negative outcome is posted to the
 * handler as a Message whose obj is {command, error code}. onCommandResult chains the next step
 * from a code: 0 starts a poll, a positive value sends that command, and -2 or -3 ends the screen.
 */
package cn.ixbenix.instrument.hart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.bluetoothcommon.StringRes;
import cn.ixbenix.instrument.hart.database.DeviceRecord;
import cn.ixbenix.instrument.hart.database.ParamDatabase;
import cn.ixbenix.instrument.hart.device.DeviceInfo;
import cn.ixbenix.instrument.hart.device.DeviceUtils;
import cn.ixbenix.instrument.hart.device.HartFrameProcessor;
import cn.ixbenix.instrument.hart.device.HartReceiver;
import cn.ixbenix.instrument.hart.device.SensorTypes;
import cn.ixbenix.instrument.hart.device.ThreadPools;

// Tabbed main menu and command menu
public class MainMenuActivity extends BaseMainMenuActivity implements View.OnClickListener 
{    
    
    private String tag = "MainMenuActivity";
    /**
     * The three page arrays run in parallel: index i gives a tab's fragment class, icon and title.
     * createTabIndicator reads icons and titles by that index, so all three must keep the same
     * length and order.
     */
    private Class[] pageClasses = new Class[]{
        FragmentPage1.class,
        FragmentPage2.class,
        FragmentPage3.class,
        FragmentPage4.class
    };    
    private int[] pageIcons = new int[]{
            DrawableIds.page1Icon,
            DrawableIds.page2Icon,
            DrawableIds.page3Icon,
            DrawableIds.page4Icon,
            };
    private int[] pageTitles = new int[]{
        StringIds.page1Title,
        StringIds.page2Title,
        StringIds.page3Title,
        StringIds.page4Title,
        };
    /**
     * Created in onCreate and stopped in onDestroy. The tasks, getProcessor and the menu code all
     * go through it, so they need onCreate to have run first.
     */
    HartReceiver hartHolder;
    
    @Override
    public int[] getTabTitleIds() {
        return pageTitles;
    }    
    
    /**
     * Reads device status in the background. doInBackground returns 0 on success. It returns -1
     * when readStatus gives a positive value, which it keeps in resultCode, and -2 when the ready
     * wait times out. onPostExecute forwards only negative results to the handler.
     */
    public class PollingTask extends AsyncTask<Void, Void, Integer> {        
        private Handler handler;
        private boolean polling = false;
        int resultCode = -1;
        /**
         * A value of 0 or below skips the first sleep. startPolling and onCommandResult both pass
         * 1000.
         */
        private int delayMs = -1;
        
        public PollingTask(Handler handler, boolean polling, int delayBefore){
            this.handler = handler;
            this.polling = polling;
            this.delayMs = delayBefore;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if(delayMs>0){
                //sleep for a while
                SystemClock.sleep(delayMs);
            }
            hartHolder.getDriver().waitForCommand();
            // A positive value from readStatus is treated as an error code. Zero or below
            // continues to the ready wait.
            final int result = hartHolder.readStatus();
            if(result > 0){
                resultCode = result;
                return -1;
            }else{
                if(!polling){
                    //no need to poll, just return
                    return 0;
                }
                int i;
                // Because i runs from 0 to maxLimit inclusive, the limits give 77 or 27 checks of
                // 100 ms: about 7.7 s when connected and 2.7 s otherwise. The loop also stops
                // early once isBusy() is true.
                int maxLimit = connected? 76 : 26;
                for(i = 0; (false==hartHolder.getDriver().isReadyToSend()) && (i <= maxLimit) && !isBusy(); i++){
                    SystemClock.sleep(100);
                }
                if(connected)
                    Log.i(tag, "PollingTask retryCount is :" + i);
                // Readiness is checked again instead of comparing i with the limit, because the
                // loop can also end through isBusy().
                if(hartHolder.getDriver().isReadyToSend()){
                    if(connected)
                        Log.i(tag, "Polling success, retryCount is " + i);
                    return 0;
                }else{
                    if(connected)
                        Log.i(tag, "Polling expired, retryCount is " + i);
                    return -2;
                }
            }
        }
        
        protected void onPostExecute(Integer result) {            
            if(result < 0){
                Message msg = new Message();
                msg.what = result;
                // The obj layout matches CommandTask's {command, errorCode}; a poll puts 0 in the
                // command slot.
                msg.obj = new Integer[]{0, resultCode};
                handler.sendMessage(msg);
            }
        }
    }
    
    /**
     * Sends one HART command in the background and works like PollingTask. It returns 0 on
     * success, -1 with errorCode set when sendCommand returns a positive value, and -2 when the
     * driver is still not ready after the wait. retry decides whether to wait for readiness at
     * all.
     */
    public class CommandTask extends AsyncTask<Void, Void, Integer> {        
        private Handler handler;
        private boolean retry = false;
        int errorCode = -1;
        private int command;
        private int delayMs = -1;
        public CommandTask(Handler handler, int command, boolean retry) {
            this.handler = handler;
            this.command = command;
            this.retry = retry;
        }

        @Override
        protected Integer doInBackground(Void... args) {
            if(delayMs>0){
                //sleep for a while
                SystemClock.sleep(delayMs);
            }
            
            hartHolder.getDriver().waitForCommand();
            
            final int result = hartHolder.sendCommand(command);
            if(result > 0){
                errorCode = result;
                if(connected)
                    Log.i(tag, "execHartCommand: Failed to send for command:" + command);
                return -1;
            }else{
                if(!retry){
                    if(connected)
                        Log.i(tag, "execHartCommand: Success to send for command:" + command);
                    return 0;
                }
                int i;
                // 56 gives 57 checks, about 5.7 s, when connected; 26 gives about 2.7 s otherwise.
                int maxLimit = connected?56:26;
                for(i = 0; (false==hartHolder.getDriver().isReadyToSend()) && (i <= maxLimit) && !isBusy(); i++){
                    SystemClock.sleep(100);
                } 
                if(connected)
                    Log.i(tag, "execHartCommand:retryCount is :" + i);
                if(hartHolder.getDriver().isReadyToSend())
                    return 0;
                else
                    return -2;
            }
        }
        
        protected void onPostExecute(Integer result) {            
            if(result < 0){
                Message msg = new Message();
                msg.what = result;
                // Carrying the command number lets the handler tell which command failed.
                msg.obj = new Integer[]{command, errorCode};
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public Class[] getTabClasses() {
        return pageClasses;
    }
    
    public int[] getPageIcons(){
        return pageIcons;
    }
    
    public HartFrameProcessor getProcessor(){
        return hartHolder.getDriver();
    }

    @Override
    public void toggleBoxStatus() {
        // The dialog text follows the current 24V output state. The requested poll state is
        // flipped here, before the user answers, and only Confirm sends command 404.
        final int messageId = getProcessor().getPollState().isOutput24V()?(StringIds.confirmStopBoxStatus):StringIds.confirmEnableBoxStatus;
        getProcessor().getRequestedPollState().setOutput24V(!getProcessor().getPollState().isOutput24V());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringRes.alertTitle);
        builder.setMessage(messageId);
        builder.setPositiveButton(StringRes.confirm, new DialogInterface.OnClickListener() {              
            public void onClick(DialogInterface dialog, int which) {
                waitingPoll = true;
                executeCommand(404);
            }
        });
        builder.setNegativeButton(StringRes.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int i) {
                        }
                    });
        builder.create().show();
    }
    
    @Override
    public void openDeviceList(){
        Intent intent = new Intent(this, HartDeviceListActivity.class);
        startActivity(intent);
        overridePendingTransition(cn.ixbenix.instrument.hart.AnimRes.forwardEnterAnim, cn.ixbenix.instrument.hart.AnimRes.forwardExitAnim);
    }
    
    /**
     * Returns an empty string when the record may be saved. Otherwise it holds a single reason,
     * and a pending date wins over a negative rangeUnit.
     */
    private String buildStatusMessage(){
        StringBuilder sb = new StringBuilder();
        if("Pending".equalsIgnoreCase(getProcessor().getHartData().finalAssemblyNumberText)){
            sb.append(getString(StringIds.statusFormat,getString(StringIds.page3Title),getString(StringIds.pendingHint)));
        }else if(getProcessor().getHartData().rangeUnit<0){
            sb.append(getString(StringIds.statusFormat,getString(StringIds.page4Title),getString(StringIds.invalidValueHint)));
        }
        return sb.toString();
    }
    
    @Override
    public void saveDeviceRecord() {
        String message = buildStatusMessage();
        // Any non-empty message blocks the save: the alert shows that single reason and nothing is
        // written.
        if(message.length() > 0){
            BaseUIUtil.showAlert(getString(StringRes.alertTitle), message, this);
            return;
        }
        ParamDatabase database = ParamDatabase.getInstance(activity);
        cn.ixbenix.instrument.hart.database.DeviceInfo record = buildDeviceRecord();
        // update the matching record, insert only when none exists yet
        if(database.updateParam(record) == 0){
            database.insertParam(record);
            Log.i(tag, "===Insert to table");
        }
        // The toast and the device list follow whether the record was updated or inserted.
        Toast.makeText(this, getString(StringIds.recordSaved), Toast.LENGTH_SHORT).show();
        openDeviceList();
    }
    
    @Override
    public void startPolling(boolean polling) {
        // polling is passed as the task's polling flag. True waits for the driver to go busy
        // after the status read; false reads once. Both start after a 1000 ms delay.
        new PollingTask(handler,polling, 1000).executeOnExecutor(ThreadPools.getSinglePool());
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hartHolder = new HartReceiver();
        // IO modes load only when the receiver started. The driver registration and the poll
        // address restore below run either way.
        if(hartHolder.start(getHandler()))
        {
            hartHolder.loadIoModes();
        }
        // Registering the driver here lets buildDeviceRecord and other screens reach it through
        // getHartInstance().getDeviceState().
        HartApplication.getHartInstance().setDeviceState(hartHolder.getDriver());
        hartHolder.getDriver().clearReceivedFlags();
        // The saved polling address is restored as the poll address, then kept as the fallback.
        int lastPolling = DeviceUtils.loadLastPollingAddress(this);
        hartHolder.getDriver().setPollAddress(lastPolling);
        hartHolder.getDriver().savePollAddress();
    }
    
    protected void onDestroy()
    {
        hartHolder.stop();
        super.onDestroy();
    }
    
    @Override
    protected View createTabIndicator(int index){
        // index must be below four, the length of pageIcons and pageTitles.
        View indicator = inflater.inflate(LayoutIds.tabItem, null);
        ImageView iconView = (ImageView)indicator.findViewById(ViewIds.tabIcon);
        iconView.setImageResource(getPageIcons()[index]);
        
        TextView titleView = (TextView)indicator.findViewById(ViewIds.tabTitle);
        titleView.setText(getTabTitleIds()[index]);
        return indicator;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        hideMenu = true;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.mainMenu, menu);
        
        MenuItem settingsItem = menu.findItem(ViewIds.menu_select);
        // HartApplication.isSupported returns true unless a subclass overrides it.
        if(HartApplication.getHartInstance().isSupported()){
            settingsItem.setVisible(true);
        }else{
            settingsItem.setVisible(false);
        }
        
        MenuItem boxStatusItem = menu.findItem(ViewIds.menu_action);
        // isBoxReady is checked first, so getPollState is only read when present. The item shows
        // at level 200 or above, and its icon follows the enabled state.
        if(getProcessor().isBoxReady() && getProcessor().getPollState().getVersion()>=200){
            boxStatusItem.setVisible(true);
            boxStatusItem.setIcon(getProcessor().getPollState().isOutput24V()?DrawableIds.boxStatusOn:DrawableIds.boxStatusOff);
        }else{
            boxStatusItem.setVisible(false);
        }
        
        MenuItem simulationItem = menu.findItem(ViewIds.menuSimulation);
        if(!getProcessor().isSimulationSupported()){
            simulationItem.setVisible(false);
        }else{
            simulationItem.setVisible(true);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
   
    /**
     * This will load all informations from the current variant.
     */
    public cn.ixbenix.instrument.hart.database.DeviceInfo buildDeviceRecord(){
        cn.ixbenix.instrument.hart.database.DeviceInfo item = new cn.ixbenix.instrument.hart.database.DeviceInfo();
        
        // Reads through the application singleton instead of hartHolder; after onCreate both point
        // to the same driver.
        DeviceInfo info = HartApplication.getHartInstance().getDeviceState().getHartData();
        // The model is manufacturer and model joined by one space; for example, 'M' and 'X1' give
        // 'M X1'.
        item.setModel(info.manufacturer+" "+info.deviceModel);
        item.setTag(info.tag);
        item.setDeviceId(info.deviceId);
        item.setUniversalRevision(info.universalRevision);
        item.setPreambleCount(info.preambleCount);
        item.setDeviceRevision(info.deviceRevision);
        item.setSoftwareRevision(info.softwareRevision);
        item.setHardwareRevision(info.hardwareRevision);
        item.setDescriptor(info.descriptor);
        // A null final assembly number is stored as an empty string.
        item.setFinalAssemblyNumber(info.finalAssemblyNumberText==null?"":info.finalAssemblyNumberText);
        item.setWriteProtect(info.writeProtectCode);
        item.setMessage(info.message);
        item.setDate(info.dateText());
        item.setSerialNumber(info.sensorSerialNumber);
        item.setSensorLimitUnit(DeviceUtils.formatVariable(info.sensorLimitUnitCode, info.deviceType));
        item.setSensorLowerLimit(info.sensorLowerLimit);
        item.setSensorUpperLimit(info.sensorUpperLimit);
        item.setMinimumSpan(info.minimumSpan);
        item.setPvUnit(DeviceUtils.formatVariable(info.rangeUnit,info.deviceType));
        item.setUpperRangeValue(info.upperRangeValue);
        item.setLowerRangeValue(info.lowerRangeValue);
        item.setDamping(info.dampingValue);
        // transferFunctionCode must index HartOptions.transferFunctionIds (0 or 1), and alarmSelectionCode
        // must index alarmSelectionIds (0 to 3).
        if(info.isLinearOrSquareRoot()){
            // When isLinearOrSquareRoot is false, the record's transfer function is left unset;
            // the same holds for the alarm type below.
            item.setTransferFunction(getString(HartOptions.transferFunctionIds[info.transferFunctionCode]));
        }
        if(info.isAlarmHighOrLow()){
            item.setAlarmType(getString(HartOptions.alarmSelectionIds[info.alarmSelectionCode]));
        }
        item.setLocalDisplay(DeviceUtils.describeLocalDisplay(getProcessor(), true));
        item.setSensorType(SensorTypes.describeSensorGroup(info,this));
        item.setPvValue(info.pvValue);
        item.setLoopCurrent(info.loopCurrent);
        return item;
    }
    
    @Override
    public void onCommandResult(int command) {
        // Negative codes end the flow: -2 aborts at once, and -3 dismisses after a 1000 ms delay.
        // Any other negative value, such as -1, does nothing.
        if(command < 0){
            if(command== -2){
                abortWithResult();
            }else if(command == -3){
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        dismissWithResult();
                    }                    
                },1000);
            }
        }else if(command == 0){
            // 0 means the previous step succeeded, so a new poll that waits for readiness starts
            // after one second.
            new PollingTask(handler, true, 1000).executeOnExecutor(ThreadPools.getSinglePool());
        }else{
            // A positive value is taken as the next command number and is sent with retry.
            new CommandTask(handler, command, true).executeOnExecutor(ThreadPools.getSinglePool());
        }
    }
    
    @Override
    public void executeCommand(int command) {
        new CommandTask(handler, command, true).executeOnExecutor(ThreadPools.getSinglePool());
    }

    @Override
    public int handleNoResponse() {
        // After the matching long toast, returns -3 when the 24V output is on and -1 otherwise. In
        // onCommandResult, -3 schedules a delayed dismiss and -1 does nothing.
        if(getProcessor().getPollState().isOutput24V()){
            Toast.makeText(activity, getString(StringIds.noResponseBoxEnabled), Toast.LENGTH_LONG).show();
            return -3;
        }else{
            Toast.makeText(activity, getString(StringIds.noResponse), Toast.LENGTH_LONG).show();
            return -1; 
        }
    }

}
