/*
 * Base for menu fragments that receive command results as a StateListener. attachToActivity caches
 * the host as BaseMainMenuActivity and registers with the HartApplication listener list, and
 * onDestroyView removes that listener. onStart calls onPrepare and then onReady before
 * super.onStart. The error callbacks dismiss the progress dialog and report through a Toast shown
 * on mainActivity, which stays null until attachToActivity has run.
 */
package cn.ixbenix.instrument.hart.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;
import cn.ixbenix.instrument.hart.BaseMainMenuActivity;
import cn.ixbenix.instrument.hart.HartApplication;
import cn.ixbenix.instrument.hart.StateListener;
import cn.ixbenix.instrument.hart.StringIds;
import cn.ixbenix.instrument.hart.device.ShareUtils;

public class BaseMenuFragment extends Fragment implements StateListener {
    /**
     * Static, so it is shared by all fragments. showRetryDialog resets it to -1 and returns it.
     */
    protected static int lastResult = -1;
    protected BaseMainMenuActivity mainActivity = null;
    protected ProgressDialog progressDialog = null;
    protected boolean waitingForResult = false;
    /**
     * Read once when each fragment is constructed.
     */
    protected boolean debugLogging = BluetoothApp.getInstance().isDebugLogging();

    /**
     * Full display metrics of the context's resources, in pixels, with width as x and height as y.
     */
    public static Point getScreenSize(Context context) {
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        return new Point(w, h);
    }

    @Override
    public void onDestroyView() {
        HartApplication.getHartInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // waitingForResult is set here and cleared in onResume and attachToActivity.
        waitingForResult = true;
        super.onPause();
    }

    @Override
    public int showCommandError(int hartCommand, int resultId) {
        dismissProgress();
        // Joins the command number with the resolved result text, for example "Command 48:"
        // followed by that text. Always returns -1.
        Toast.makeText(mainActivity, "Command " + hartCommand + ":" + getString(resultId), Toast.LENGTH_LONG).show();
        return -1;
    }

    @Override
    public boolean isActive() {
        return isVisible();
    }

    @Override
    public void onResume() {
        waitingForResult = false;
        super.onResume();
    }

    @Override
    public int showErrorMessage(int hartCommand, int resultId) {
        dismissProgress();
        Toast t;
        // A positive resultId is a format resource that takes the command number; zero or negative
        // uses the generic command-error text. Returns 0, where ProgressActivity returns -1.
        if (resultId > 0)
            t = Toast.makeText(mainActivity, getString(resultId, hartCommand), Toast.LENGTH_LONG);
        else
            t = Toast.makeText(mainActivity, getString(StringIds.commandError, hartCommand), Toast.LENGTH_LONG);
        t.show();
        return 0;
    }

    @Override
    public void onStart() {
        onPrepare();
        onReady();
        super.onStart();
    }

    @Override
    public boolean isReady() {
        // For override.
        return false;
    }

    @Override
    public void onStop() {
        dismissProgress();
        super.onStop();
    }

    @Override
    public int showRetryDialog(final int hartCommand) {
        lastResult = -1;
        dismissProgress();
        // Only a Toast, with no retry dialog, and the result is always -1.
        Toast.makeText(mainActivity, getString(StringIds.commandFailed, hartCommand), Toast.LENGTH_LONG).show();
        return lastResult;
    }

    @Override
    public int translateCode(int firmwareResultCode) {
        // No firmware code is mapped here; every input gives -1.
        return -1;
    }

    public void onPrepare() {
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void attachToActivity() {
        waitingForResult = false;
        // The cast throws ClassCastException if the host is not a BaseMainMenuActivity.
        mainActivity = (BaseMainMenuActivity) getActivity();
        HartApplication.getHartInstance().addListener(this);
    }

    /**
     * The first call creates the dialog through ShareUtils; later calls show the same instance
     * again.
     */
    protected void showProgress() {
        if (progressDialog == null) {
            progressDialog = ShareUtils.showLoadingDialog(mainActivity);
        } else {
            progressDialog.show();
        }
    }

    public void onReady() {
    }
}
