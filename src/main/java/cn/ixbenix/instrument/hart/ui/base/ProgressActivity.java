/*
 * Activity base that shows one reusable progress dialog while a HART command runs and reports how
 * the command ends. commandPending gates showCommandError and showRetryDialog: each acts once per
 * pending command and clears the flag before any UI, so a second report for the same command
 * returns -1 silently. The retry dialog resends through the application's main menu. onDestroy
 * dismisses any open dialog.
 */
package cn.ixbenix.instrument.hart.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import cn.ixbenix.instrument.bluetoothcommon.StringRes;
import cn.ixbenix.instrument.hart.HartApplication;
import cn.ixbenix.instrument.hart.StringIds;
import cn.ixbenix.instrument.hart.device.ShareUtils;

public class ProgressActivity extends Activity {
    protected boolean commandPending = false;
    protected ProgressDialog progressDialog = null;

    public int showCommandError(int hartCommand, int resultId) {
        // Clearing the flag first makes a later error or retry report for the same command a
        // no-op.
        if (!commandPending) return -1;
        commandPending = false;
        dismissProgress();
        Toast.makeText(ProgressActivity.this, "Command " + hartCommand + ":" + getString(resultId), Toast.LENGTH_LONG).show();
        return -1;
    }

    /**
     * Ignores commandPending. A positive resultId is a string resource formatted with the command number;
     * zero or negative uses the generic command-error text.
     */
    public int showErrorMessage(int hartCommand, int resultId) {
        dismissProgress();
        Toast t;
        if (resultId > 0)
            t = Toast.makeText(ProgressActivity.this, getString(resultId, hartCommand), Toast.LENGTH_LONG);
        else
            t = Toast.makeText(ProgressActivity.this, getString(StringIds.commandError, hartCommand), Toast.LENGTH_LONG);
        t.show();
        return -1;
    }

    /**
     * Confirming sets commandPending again and resends the command through the main menu; cancelling
     * leaves it cleared.
     */
    public int showRetryDialog(final int hartCommand) {
        if (!commandPending) {
            return -1;
        }
        commandPending = false;
        dismissProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(ProgressActivity.this);
        // Title and buttons are passed as resource ids, and the message joins two resolved
        // strings.
        builder.setTitle(StringRes.alertTitle);
        builder.setMessage(getString(StringIds.commandFailed, hartCommand)
                + getString(StringIds.retryPrompt));
        builder.setPositiveButton(StringRes.confirmLabel,
                (dialog, which) -> {
                    commandPending = true;
                    showProgressDialog();
                    // The same command number is resent, with commandPending set again so the next
                    // result is reported.
                    HartApplication.getHartInstance().getMainMenu().executeCommand(hartCommand);
                });
        builder.setNegativeButton(StringRes.cancelLabel,
                (dialog, which) -> {
                });
        builder.create().show();
        return -1;
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * showProgress and showProgressDialog share one field, so whichever creates the dialog first
     * decides its kind, and the other method then reuses it. Later calls here update the message
     * and show the dialog again.
     */
    protected void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = ShareUtils.showProgressDialog(this, message);
        } else {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * A dialog created earlier by showProgress is shown again with its previous message.
     */
    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ShareUtils.showLoadingDialog(this);
        } else {
            progressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog's window belongs to this screen and goes with it.
        dismissProgress();
        super.onDestroy();
    }
}
