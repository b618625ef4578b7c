/*
 * Base for the launcher activity. It asks for fine location permission on resume and starts a
 * deferred device scan once that request returns. A successful Bluetooth connection opens the main
 * menu, and both back paths ask for confirmation before the activity finishes. On Android 8.0 with
 * a translucent or floating window theme, it clears the requested orientation before
 * super.onCreate and then ignores later orientation requests; reflection on framework internals
 * does both the theme test and the clearing. onDestroy releases every connection held through
 * BluetoothApp.
 */
package cn.ixbenix.instrument.hart;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;

import cn.ixbenix.instrument.bluetoothcommon.BaseBluetoothActivity;
import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;
import cn.ixbenix.instrument.bluetoothcommon.StringRes;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class MainBaseActivity extends BaseBluetoothActivity {
    /**
     * Log tag used by onDestroy.
     */
    private static String tag = "actMainBase";

    /**
     * Cancelling the dialog or pressing the negative button only closes it; only the positive
     * button finishes the activity. Both onBackPressed and the KEYCODE_BACK branch of onKeyDown
     * show this same dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(StringRes.alertTitle));
        builder.setMessage(getString(StringIds.exitConfirm));
        builder.setCancelable(true);
        builder.setNegativeButton(StringRes.cancelLabel,
                (dialog, which) -> {
                });
        builder.setPositiveButton(StringRes.confirmLabel, (dialog, which) -> finish());
        builder.create().show();
    }

    @SuppressLint("WrongConstant")
    private boolean unlockScreenOrientation() {
        try {
            // Overwrites screenOrientation in the private mActivityInfo field of Activity. Any
            // reflection failure is printed and returns false, and onCreate ignores the returned
            // value.
            Field f = Activity.class.getDeclaredField("mActivityInfo");
            f.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) f.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            f.setAccessible(false);
            return true; // 解锁成功！
        } catch (Exception e) {
            e.printStackTrace();
            return false; // 解锁失败！
        }
    }

    /**
     * Resolves the framework's internal Window styleable array against this activity's theme, then
     * calls ActivityInfo's static isTranslucentOrFloating on the result. Any failure leaves result
     * false, so the orientation workaround is skipped. The TypedArray is recycled in finally
     * whether the call worked or not.
     */
    private boolean isTranslucentOrFloatingWindow() {
        boolean result = false;
        TypedArray ta = null;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$styleable");
            Field f = clazz.getField("Window");
            int[] ints = (int[]) f.get(null);
            ta = this.obtainStyledAttributes(ints);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            result = (Boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }
        return result;
    }

    /**
     * Failed connections produce no UI here.
     */
    @Override
    public void onConnectFailed(String name, String result) {

    }

    @Override
    public void onConnected(String name, String address) {
        // A successful connection opens the main menu.
        openMainMenu();
    }

    @Override
    public void openMainMenu() {
        Intent intent = new Intent(this, MainMenuActivity.class);
        // The menu is started for a result with request code 6.
        startActivityForResult(intent, 6);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android 8.0 translucent or floating window: clear the requested orientation via reflection
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloatingWindow()) {
                unlockScreenOrientation();
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The launcher menu is inflated first; the superclass's return value then decides whether
        // the menu shows.
        inflater.inflate(MenuRes.launcherMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(tag, " onDestroy: Try to close BT connection.");
        // Every connection held through BluetoothApp is released when this activity goes away.
        BluetoothApp.getInstance().releaseAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 101 matches the request made in onResume. Whatever the grant results are,
        // stopped is cleared, and a scan deferred while pendingShow was set is started with
        // scanDevices(false). The flag is then reset so the scan runs once.
        if (requestCode == 101) {
            stopped = false;
            if (pendingShow) {
                this.scanDevices(false);
                pendingShow = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies only from API 23 on. When fine location is missing, it requests the permission
        // with code 101 and sets stopped, which stays true until onRequestPermissionsResult clears
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            stopped = true;
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignored on Android 8.0 for translucent or floating windows
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloatingWindow()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }
}
