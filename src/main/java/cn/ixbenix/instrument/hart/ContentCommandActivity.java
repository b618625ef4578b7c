/*
 * Runs one device action chosen by the resId extra: it shows a hint, asks for confirmation where
 * needed, sends a command through the main menu and reacts to the reply. Control passes from
 * startCommand to dialogs whose buttons post tokens to messageHandler. Token 2 sends a command and
 * sets commandPending, tokens 0, 1 and 6 open editor screens whose results come back through
 * onActivityResult, and tokens 4 and 5 close the screen or re-enable the start button. Replies
 * arrive through translateCode and showRetryDialog, which act only while commandPending is set and
 * clear it first. The fixed-current actions keep their progress in the shared request data's mode
 * and fixedCurrentValue, and the polling actions step pollAddress up to lastPollAddress.
 */
package cn.ixbenix.instrument.hart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.hart.device.DeviceInfo;
import cn.ixbenix.instrument.hart.device.DeviceUtils;
import cn.ixbenix.instrument.hart.device.HartFrameProcessor;
import cn.ixbenix.instrument.hart.device.ShareUtils;
import cn.ixbenix.instrument.hart.ui.base.ProgressActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Registers itself as a listener with the application in onCreate, and removes itself again in
 * both finish and onDestroy.
 */
public class ContentCommandActivity extends ProgressActivity
        implements StateListener, EditTitleBar.TitleBarListener, View.OnClickListener {

    private static final String TAG = "ContentCommandActivity";

    /**
     * String resource id from the resId extra. It selects the action, the title and the hint, and
     * it is passed back in results. It stays 0 when the intent has no extras.
     */
    private int resourceId;
    /**
     * Filled by updateStatusText from the action name and R.string.failed, and shown as a toast
     * when translateCode reaches its final branch.
     */
    private String completionMessage = "";
    private TextView statusView;
    private Button actionButton;
    /**
     * Highest address to poll. startCommand sets it together with pollAddress: 15 for the normal
     * and auto scans, 31 for the extended scan.
     */
    private int lastPollAddress;
    /**
     * Never set back to false, so once back is pressed with a mode above MODE_NONE, every later
     * standby or unset reply closes the screen.
     */
    private boolean exitRequested = false;

    // Handles the choices made in the dialogs
    private final Handler messageHandler;
    /**
     * Address now being polled. showRetryDialog increments it after a failed poll, and
     * translateCode shows it when a device answers.
     */
    int pollAddress = 0;

    public ContentCommandActivity() {
        super();

        // Built with the no-argument Handler constructor, so it binds to the looper of the thread
        // that constructs the activity, and dialog callbacks only queue work on it.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Tokens: 0 opens the text editor (request 11), 1 and 6 open list screens (request
                // 12), 2 sends the command id carried in obj, 4 finishes with a result, and 5
                // re-enables the start button. Any other value does nothing.
                int token = msg.what;
                Object attachment = msg.obj;

                Intent intent;
                if (token == 0) {
                    // Text editor
                    intent = new Intent(ContentCommandActivity.this,
                            ContentTextEditActivity.class);
                    // The editor receives the action's resId and a plain text input type, so it
                    // can tell which action it is serving.
                    intent.putExtra("resId", resourceId);
                    intent.putExtra("inputType", InputType.TYPE_CLASS_TEXT);
                    startActivityForResult(intent, 11);
                    return;
                }
                if (token == 1) {
                    // List editor
                    intent = new Intent(ContentCommandActivity.this,
                            ContentListEditActivity.class);
                } else if (token == 6) {
                    // Control options
                    intent = new Intent(ContentCommandActivity.this,
                            ContentListControlActivity.class);
                } else if (token == 4) {
                    finishWithResult();
                    return;
                } else if (token == 2) {
                    @SuppressWarnings("unchecked")
                    Map<String, Integer> args = (Map<String, Integer>) attachment;
                    // The id is boxed; requireNonNull throws at once when the commandId key is
                    // missing, rather than failing later when it is unboxed.
                    Integer commandId = args.get("commandId");
                    Objects.requireNonNull(commandId);
                    showProgressDialog();
                    // Set before sending, so the reply to this command passes the commandPending
                    // check in translateCode or showRetryDialog.
                    commandPending = true;
                    HartApplication.getHartInstance().getMainMenu().executeCommand(commandId);
                    return;
                } else if (token == 5) {
                    actionButton.setEnabled(true);
                    return;
                } else {
                    return;
                }
                // Only tokens 1 and 6 get this far, and both share request code 12.
                intent.putExtra("resId", resourceId);
                intent.putExtra("inputType", InputType.TYPE_CLASS_TEXT);
                startActivityForResult(intent, 12);
            }
        };
    }

    /**
     * Token 2 wraps commandId in a map under the key commandId. Every other token goes as an empty
     * message and commandId is dropped. The dialog and which arguments are not used.
     */
    private void sendCommandMessage(int token, int commandId, DialogInterface dialog, int which) {
        if (token == 2) {
            Map<String, Integer> args = new HashMap<>();
            args.put("commandId", commandId);
            Message msg = new Message();
            msg.what = token;
            msg.obj = args;
            messageHandler.sendMessage(msg);
            return;
        }
        messageHandler.sendEmptyMessage(token);
    }

    /**
     * Picks the hint for the action. The range hints format the current pvValue and its unit, both
     * read from the shared device state at the time of the call.
     */
    @SuppressLint("SetTextI18n")
    private void updateStatusText(int resId) {
        int textRes;
        // Set before any branch, so resIds without a hint still get a completion message even
        // though the status text stays as it was.
        completionMessage = getString(resId) + " " + getString(R.string.failed);
        HartFrameProcessor state = HartApplication.getHartInstance().getDeviceState();
        if (resId == R.string.loop_test) {
            statusView.setText(getString(R.string.loop_test_hint));
        } else if (resId == R.string.set_lower_range) {
            statusView.setText(getString(R.string.set_lower_range_hint, state.getHartData().pvValue, DeviceUtils
                    .formatVariable(state.getHartData().pvUnitCode, state.getHartData().deviceType)));
        } else if (resId == R.string.set_upper_range) {
            statusView.setText(getString(R.string.set_upper_range_hint, state.getHartData().pvValue, DeviceUtils
                    .formatVariable(state.getHartData().pvUnitCode, state.getHartData().deviceType)));
        } else if (resId == R.string.output_4ma) {
            statusView.setText(getString(R.string.output_4ma_hint));
        } else if (resId == R.string.output_20ma) {
            statusView.setText(getString(R.string.output_20ma_hint));
        } else if (resId == R.string.set_zero) {
            statusView.setText(getString(R.string.set_zero_hint) + "\n" + getString(R.string.set_zero_note));
        } else {
            if (resId == R.string.device_reset) {
                textRes = R.string.device_reset_hint;
            } else if (resId == R.string.poll_addresses) {
                textRes = R.string.poll_addresses_hint;
            } else if (resId == R.string.poll_extended_addresses) {
                textRes = R.string.poll_extended_addresses_hint;
            } else if (resId != R.string.auto_poll) {
                return;
            } else {
                textRes = R.string.auto_poll_hint;
            }
            statusView.setText(getString(textRes));
        }
    }

    /**
     * Self test maps to 41, and loop test and both fixed outputs map to 40; every other action
     * gets -1. startCommand uses this value only in its final branch, where actions without a
     * confirm step are sent directly.
     */
    private int commandIdFor(int resId) {
        return resId == R.string.self_test ? 41
                : (resId == R.string.loop_test || resId == R.string.output_20ma || resId == R.string.output_4ma) ? 40 : -1;
    }

    /**
     * Unlike finishAfterDialog, this puts the resId extra in the result so the caller can tell
     * which action finished. Token 4 uses it.
     */
    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("resId", resourceId);
        setResult(Activity.RESULT_OK, result);
        finish();
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    /**
     * The dialog cannot be cancelled and has only OK, so the user must acknowledge it, and the
     * token is then always posted.
     */
    private void showConfirmDialog(String message, int token, int commandId) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.prompt)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) ->
                        sendDialogCommandMessage(token, commandId, dialog, which))
                .show();
    }

    /**
     * The dialog can be cancelled. Cancel re-enables the start button that startCommand disabled,
     * and OK posts the token with the command id.
     */
    private void showChoiceDialog(String message, int token, int commandId) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.prompt)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, (dialog, which) -> enableActionButton(dialog, which))
                .setPositiveButton(R.string.ok, (dialog, which) ->
                        sendCommandMessage(token, commandId, dialog, which))
                .show();
    }

    /**
     * Closes after a successful poll with RESULT_OK and no data intent. The dialog arguments are
     * not used.
     */
    private void finishAfterDialog(DialogInterface dialog, int which) {
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    /**
     * Follows the same posting rule as sendCommandMessage: a command map for token 2, an empty
     * message for anything else.
     */
    private void sendDialogCommandMessage(int token, int commandId, DialogInterface dialog, int which) {
        if (token == 2) {
            Map<String, Integer> args = new HashMap<>();
            args.put("commandId", commandId);
            Message msg = new Message();
            msg.what = token;
            msg.obj = args;
            messageHandler.sendMessage(msg);
            return;
        }
        messageHandler.sendEmptyMessage(token);
    }

    private void enableActionButton(DialogInterface dialog, int which) {
        actionButton.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_command);
        Bundle args = getIntent().getExtras();
        if (args != null) {
            resourceId = args.getInt("resId");
        }
        String title = getResources().getString(resourceId);
        TextView titleView = findViewById(R.id.title_text);
        statusView = findViewById(R.id.status_text);
        actionButton = findViewById(R.id.start_button);
        Button backButton = findViewById(R.id.back_button);
        actionButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        EditTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setListener(this);
        // This screen has no save action, so the title bar's save button is hidden.
        titleBar.hideSaveButton();
        titleView.setText(title);
        updateStatusText(resourceId);
        // Registered before auto poll can start, so the reply to the first poll reaches this
        // listener.
        HartApplication.getHartInstance().addListener(this);
        // Auto poll starts as soon as the screen opens. Every other action waits for the start
        // button.
        if (resourceId == R.string.auto_poll) {
            startCommand();
        }
    }

    @Override
    public boolean isActive() {
        return commandPending;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void finish() {
        // Cleared first, so a reply that arrives while the screen is closing is ignored by
        // translateCode and showRetryDialog.
        commandPending = false;
        HartApplication.getHartInstance().removeListener(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Also reached without finish, e.g. when the system recreates the screen.
        HartApplication.getHartInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Only acts while a command is pending and always returns -1. Command 0 in a polling mode
     * moves on to the next address.
     */
    @Override
    public int showRetryDialog(int command) {
        if (!commandPending) {
            return -1;
        }
        // Cleared before handling, so a failure is processed once; startPolling sets it again when
        // the next address is tried.
        commandPending = false;
        if (command == 0 &&
                (resourceId == R.string.poll_addresses || resourceId == R.string.poll_extended_addresses
                        || resourceId == R.string.auto_poll)) {
            // For example, a normal scan covers 0 to 15. A failure at 15 makes pollAddress 16,
            // which is above lastPollAddress, so no device found is shown.
            pollAddress++;
            dismissProgress();
            if (pollAddress <= lastPollAddress) {
                Log.i(TAG, "Start polling address:" + pollAddress);
                startPolling();
                return -1;
            }
            ShareUtils.showAlertDialog(R.string.prompt, R.string.no_device_found, this);
            // The start button, off since startCommand, comes back so the action can be tried again.
            actionButton.setEnabled(true);
            return -1;
        }
        dismissProgress();
        // Any other failure shows its code in a long toast and re-enables the start button so the
        // action can be retried.
        Toast.makeText(this, getString(R.string.error_code, command), Toast.LENGTH_LONG).show();
        actionButton.setEnabled(true);
        return -1;
    }

    /**
     * Dispatches a device reply. Command 40 steps the fixed-current sequence through
     * requestData.mode: MODE_NONE to MODE_ACTIVE to MODE_STANDBY to MODE_UNSET. Command 0 in a
     * polling mode means a device answered.
     */
    @Override
    public int translateCode(int command) {
        if (!commandPending) {
            return -1;
        }
        // Cleared before branching. Branches that expect one more reply set it again.
        commandPending = false;
        if (command == 40) {
            HartFrameProcessor state = HartApplication.getHartInstance().getDeviceState();
            float fixedCurrent = state.getHartData().fixedCurrentValue;
            // When the reported and requested values differ the requested one is taken, so in
            // every case fixedCurrent ends up equal to the request value.
            if (fixedCurrent != state.getRequestData().fixedCurrentValue) {
                fixedCurrent = state.getRequestData().fixedCurrentValue;
            }
            // Captured before the branches overwrite fixedCurrentValue, so the dialogs show the value that was
            // just sent; 4.0 prints as "4.000".
            String formatted = String.format("%.3f", fixedCurrent);
            if (state.getRequestData().mode == DeviceInfo.MODE_NONE) {
                state.getRequestData().mode = DeviceInfo.MODE_ACTIVE;
                dismissProgress();
                // These two branches return 40 instead of -1 and keep commandPending set, so the
                // next reply is accepted and handled in MODE_ACTIVE with the new current.
                if (resourceId == R.string.output_4ma) {
                    state.getRequestData().fixedCurrentValue = 4.0f;
                    commandPending = true;
                    return 40;
                }
                if (resourceId == R.string.output_20ma) {
                    state.getRequestData().fixedCurrentValue = 20.0f;
                    commandPending = true;
                    return 40;
                }
                // Loop test skips MODE_ACTIVE, zeroes the current and asks to send command 40
                // again.
                if (resourceId == R.string.loop_test) {
                    state.getRequestData().mode = DeviceInfo.MODE_STANDBY;
                    state.getRequestData().fixedCurrentValue = 0.0f;
                    showConfirmDialog(getString(R.string.fixed_current_value, formatted), 2, 40);
                    return -1;
                }
                // Any other action leaving MODE_NONE shows the value with token 0, which opens the
                // text editor.
                showConfirmDialog(getString(R.string.fixed_current_value, formatted), 0, -1);
                return -1;
            }
            if (state.getRequestData().mode == DeviceInfo.MODE_ACTIVE) {
                state.getRequestData().mode = DeviceInfo.MODE_STANDBY;
                dismissProgress();
                if (resourceId == R.string.loop_test) {
                    state.getRequestData().fixedCurrentValue = 0.0f;
                    showConfirmDialog(getString(R.string.fixed_current_value, formatted), 2, 40);
                    return -1;
                }
                // For the fixed outputs the text editor comes next. On return, request 11 zeroes
                // fixedCurrentValue and sends 40.
                if (resourceId == R.string.output_4ma || resourceId == R.string.output_20ma) {
                    showConfirmDialog(getString(R.string.fixed_current_value, formatted), 0, -1);
                    return -1;
                }
                // Other actions in MODE_ACTIVE only move the mode to MODE_STANDBY and show
                // nothing.
                return -1;
            }
            if (state.getRequestData().mode == DeviceInfo.MODE_STANDBY) {
                state.getRequestData().mode = DeviceInfo.MODE_UNSET;
                dismissProgress();
                // exitRequested is set only by onBackClick. Then token 4 closes the screen;
                // otherwise token 5 just re-enables the button.
                if (!exitRequested) {
                    showConfirmDialog(getString(R.string.result_prefix) + getString(resourceId) + " " + getString(R.string.failed) + getString(R.string.result_suffix), 5, -1);
                    return -1;
                }
                showConfirmDialog(getString(R.string.result_prefix) + getString(resourceId) + " " + getString(R.string.failed) + getString(R.string.result_suffix), 4, -1);
                return -1;
            }
            // Replies in MODE_UNSET or any other mode show the same dialog without changing the
            // mode.
            dismissProgress();
            if (!exitRequested) {
                showConfirmDialog(getString(R.string.result_prefix) + getString(resourceId) + " " + getString(R.string.failed) + getString(R.string.result_suffix), 5, -1);
                return -1;
            }
            showConfirmDialog(getString(R.string.result_prefix) + getString(resourceId) + " " + getString(R.string.failed) + getString(R.string.result_suffix), 4, -1);
            return -1;
        }
        if (command == 0 &&
                (resourceId == R.string.poll_addresses || resourceId == R.string.poll_extended_addresses
                        || resourceId == R.string.auto_poll)) {
            dismissProgress();
            HartFrameProcessor state = HartApplication.getHartInstance().getDeviceState();
            // A device answered at pollAddress: retries reset and the address saved before the
            // dialog is shown.
            state.savePollAddress();
            DeviceUtils.saveLastPollingAddress(this, state);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.prompt));
            builder.setMessage(getString(R.string.device_found, pollAddress));
            builder.setPositiveButton(R.string.ok, (dialog, which) -> finishAfterDialog(dialog, which));
            builder.create().show();
            return -1;
        }
        // Any other reply completes the action named by resourceId; device errors arrive through
        // showCommandError instead.
        dismissProgress();
        // Success is reported only as a short toast, and the start button comes back on for
        // another run.
        Toast.makeText(this, completionMessage, Toast.LENGTH_SHORT).show();
        actionButton.setEnabled(true);
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // value stays 0 when the result is missing or does not parse, and the positive check below
        // then rejects it.
        float value = 0.0f;
        HartFrameProcessor state = HartApplication.getHartInstance().getDeviceState();
        // Every command sent from this method is 40.
        int commandId = 40;
        Message msg;
        // Request 11 comes from token 0 (text editor) and request 12 from tokens 1 and 6 (list
        // screens).
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            if (resourceId == R.string.output_20ma || resourceId == R.string.output_4ma) {
                state.getRequestData().fixedCurrentValue = 0.0f;
                msg = new Message();
                msg.what = 2;
                Map<String, Integer> args = new HashMap<>();
                args.put("commandId", commandId);
                msg.obj = args;
                // The message is built inline in the same shape as token 2, so the handler shows
                // progress, sets commandPending and sends 40.
                messageHandler.sendMessage(msg);
                return;
            }
            // Loop test: the chosen text is only shown in the confirmation; fixedCurrentValue is zeroed before
            // command 40 is sent.
            Bundle extras = data.getExtras();
            // Fails at once with a NullPointerException if the editor returned no extras.
            Objects.requireNonNull(extras);
            String resultText = extras.getString("result");
            // A null result changes nothing and sends nothing.
            if (resultText != null) {
                state.getRequestData().fixedCurrentValue = 0.0f;
                showConfirmDialog(getString(R.string.fixed_current_value, resultText), 2, 40);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 12) {
            // The list result is a number string, e.g. "20" from ContentListControlActivity
            // becomes fixedCurrentValue 20.0 and restarts the sequence at MODE_NONE.
            Bundle extras = data.getExtras();
            Objects.requireNonNull(extras);
            String resultText = extras.getString("result");
            if (resultText != null) {
                try {
                    // Float.parseFloat ignores surrounding whitespace, so " 12 " gives 12.0, while
                    // "abc" throws and leads to the invalid number alert.
                    value = Float.parseFloat(resultText);
                } catch (Throwable error) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.prompt)
                            .setMessage(R.string.invalid_number)
                            .setCancelable(false);
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    }).show();
                }
            }
            // Written as a negation so NaN is rejected along with zero and negatives. The button
            // comes back on so another value can be chosen.
            if (!(value > 0.0f)) {
                actionButton.setEnabled(true);
                return;
            }
            state.getRequestData().fixedCurrentValue = value;
            // mode is reset so that the reply to this 40 enters the MODE_NONE branch of
            // translateCode.
            state.getRequestData().mode = DeviceInfo.MODE_NONE;
            msg = new Message();
            msg.what = 2;
            Map<String, Integer> args = new HashMap<>();
            args.put("commandId", commandId);
            msg.obj = args;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onClick(View view) {
        // The start and back buttons share this listener and are told apart by view id.
        if (view.getId() == R.id.start_button) {
            startCommand();
        } else if (view.getId() == R.id.back_button) {
            onBackClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so it follows onBackClick.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveClick() {
    }

    @Override
    public void onBackClick() {
        HartFrameProcessor state = HartApplication.getHartInstance().getDeviceState();
        // With a mode above MODE_NONE, leaving first sends 40 with fixedCurrentValue 0 in MODE_STANDBY.
        // That reply reaches the MODE_STANDBY branch of translateCode, which closes the screen
        // through token 4.
        if (state.getRequestData().mode > DeviceInfo.MODE_NONE) {
            state.getRequestData().mode = DeviceInfo.MODE_STANDBY;
            state.getRequestData().fixedCurrentValue = 0.0f;
            exitRequested = true;
            Map<String, Integer> args = new HashMap<>();
            args.put("commandId", 40);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = args;
            messageHandler.sendMessage(msg);
        } else {
            // With no sequence running the screen closes at once, and finish removes the listener.
            finish();
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
        }
    }

    /**
     * Shows progress with the address, marks a command pending, stores the address in the shared
     * state and asks the main menu to poll. A reply for command 0 goes to translateCode, and a
     * failure for command 0 goes to showRetryDialog, which moves on to the next address.
     */
    public void startPolling() {
        showProgress(getString(R.string.polling_address, pollAddress));
        HartFrameProcessor state = HartApplication.getHartInstance().getDeviceState();
        commandPending = true;
        state.setPollAddress(pollAddress);
        HartApplication.getHartInstance().getMainMenu().startPolling(true);
    }

    public void startCommand() {
        // The button stays off until a cancel, an error, a completion or a rejected value turns it
        // back on.
        actionButton.setEnabled(false);
        int commandId = commandIdFor(resourceId);
        String message;
        if (resourceId == R.string.loop_test) {
            // Loop test confirms first, then token 6 opens the current list, whose choice returns
            // as request 12.
            showChoiceDialog(getString(R.string.fixed_current_confirm), 6, -1);
        } else {
            int confirmedCommandId;
            // The command sent with token 2 once confirmed.
            if (resourceId == R.string.set_lower_range) {
                message = getString(R.string.set_range_confirm);
                confirmedCommandId = 37;
            } else if (resourceId == R.string.set_upper_range) {
                message = getString(R.string.set_range_confirm);
                confirmedCommandId = 36;
            } else if (resourceId == R.string.output_4ma || resourceId == R.string.output_20ma) {
                // Reset before confirming so translateCode starts the sequence at MODE_NONE.
                HartFrameProcessor state = HartApplication.getHartInstance().getDeviceState();
                state.getRequestData().fixedCurrentValue = 0.0f;
                state.getRequestData().mode = DeviceInfo.MODE_NONE;
                showChoiceDialog(getString(R.string.fixed_current_confirm), 2, 40);
                return;
            } else if (resourceId == R.string.set_zero) {
                message = getString(R.string.set_zero_confirm);
                confirmedCommandId = 43;
            } else if (resourceId == R.string.device_reset) {
                message = getString(R.string.device_reset_confirm);
                confirmedCommandId = 42;
            } else if (resourceId == R.string.poll_addresses) {
                // Scan ranges: 0 to 15 for the normal scan, 16 to 31 for the extended scan, and 2
                // to 15 for auto poll.
                lastPollAddress = 15;
                pollAddress = 0;
                startPolling();
                return;
            } else if (resourceId == R.string.poll_extended_addresses) {
                lastPollAddress = 31;
                pollAddress = 16;
                startPolling();
                return;
            } else if (resourceId == R.string.auto_poll) {
                lastPollAddress = 15;
                pollAddress = 2;
                startPolling();
                return;
            } else {
                // Actions with no confirm step, such as self test, are sent straight away with the
                // id from commandIdFor.
                showProgressDialog();
                commandPending = true;
                HartApplication.getHartInstance().getMainMenu().executeCommand(commandId);
                return;
            }
            // The range and zero settings share this step, and OK sends the chosen command through
            // token 2.
            showChoiceDialog(message, 2, confirmedCommandId);
        }
    }

}
