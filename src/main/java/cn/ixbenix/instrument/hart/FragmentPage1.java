/*
 * Shows live readings from a field device and steers a chain of numbered commands for the host
 * activity. translateCode receives each result code, refreshes the matching views and returns the
 * next code: 0 saves the poll address and leads to 1, 1 leads to 2, 2 to 3, and 3 back to 1, while
 * 401 leads to 1 or 0 depending on whether a frame has arrived. Until a tag is known, 2 and 3 go
 * to 13 instead, and 13, 2 and 3 go to 401 when the box is not ready. showRetryDialog and
 * showCommandError choose the next code after a failure. translateCode and showCommandError yield
 * -1 while waitingForResult, alarmCommandRunning or mainActivity.isBusy() is set.
 */
package cn.ixbenix.instrument.hart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixbenix.instrument.bluetoothcommon.StringRes;
import cn.ixbenix.instrument.hart.device.DeviceInfo;
import cn.ixbenix.instrument.hart.device.DeviceUtils;
import cn.ixbenix.instrument.hart.ui.base.BaseMenuFragment;
import cn.ixbenix.instrument.hart.ui.base.MainMenuFragment;

import java.util.HashMap;

public class FragmentPage1 extends MainMenuFragment implements View.OnClickListener {
    
    /**
     * Crops of the level sprite sheet, keyed by cell index plus "-0" and shared by every instance.
     * The key holds no scale, so a crop cut from the first decoded sheet is reused later, and
     * entries are only ever added here.
     */
    static HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    
    /**
     * Once setAnimating has run, exactly one of staticView and animatingView is visible.
     * translateCode reads staticView's visibility to tell that the bar was stopped.
     */
    protected View staticView;
    View animatingView;
    View animatedBar;
    Animation barAnimation;
    ImageView pageImage;
    Bitmap pageBitmap;
    private View rootView;
    protected TextView primaryValueText, secondaryValueText, qvText;
    protected TextView primaryUnitText, valueLabelText, tertiaryLabelText, quaternaryLabelText, pressureText;
    protected Drawable primaryWarningIcon;
    private Drawable secondaryWarningIcon;
    /**
     * Several of these come from view ids with other names (rate_text, count_text, points_text,
     * y_text, address_text). The field names follow what updateDeviceInfo writes into them.
     */
    private TextView deviceText, tagText, configChangeText, extendedStatusText, flagsText, unitAndAddressText, tagLineText;
    private TextView outputValueText;
    private TextView percentOfRangeText;
    private ImageView statusIcon, alarmIcon;
    String logTag = "Page1";
    /**
     * Level last drawn by refreshPageImage. -1 means nothing has been drawn yet, so an unforced
     * refresh draws as soon as any level other than -1 comes in.
     */
    int lastLevel = -1;
    /**
     * Ratio of the decoded sprite sheet to its 484x192 layout, set in onCreateView before any crop
     * is taken.
     */
    double scaleX = 1, scaleY = 1;
    /**
     * True from the confirmed alarm-clear dialog until translateCode sees result 403. While it is
     * set, translateCode, showCommandError and showRetryDialog (for commands other than 0 and 403)
     * hold back the next command.
     */
    protected boolean alarmCommandRunning = false;
    /**
     * Counts failures of command 0 in showRetryDialog. Starting at -1 makes the first failure 0
     * (switch master type and retry) and the second 1 (timeout dialog); any later failure sends
     * 401.
     */
    int retryCount = -1;
    private Handler uiHandler = new Handler();

    /**
     * Handler for the positive button of the timeout dialog built in showRetryDialog.
     */
    private void onConfirmClick(DialogInterface dialog, int which) {
        mainActivity.startContentCommand();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Picks a sprite cell from a level and shows it, or clears the image when the level is
     * negative. Levels 20-39 map to cell 0, 40-59 to 1, 60-79 to 2, 80-100 to 3, and 0-19 to 4.
     * For example, 45 gives 45/20-1 = 1, and 10 gives 10/20-1 = -1, which becomes 4.
     */
    private void showPageImage(int level) {
        BitmapDrawable bitmapDrawable;
        if (level < 0) {
            bitmapDrawable = null;
        } else {
            int index;
            // 100/20-1 would give cell 4, so 100 is mapped to cell 3 explicitly.
            if (level == 100) {
                index = 3;
            } else {
                index = level / 20 - 1;
                if (index < 0)
                    index = 4;
            }
            String key = index + "-0";
            Bitmap foreground;
            if (bitmapCache.containsKey(key)) {
                foreground = bitmapCache.get(key);
            } else {
                // one cell of the sprite sheet, scaled to the decoded bitmap and kept inside it
                int x = (int) (scaleX * (index * 100));
                int y = (int) (scaleY * 32);
                int width = (int) (scaleX * 85);
                int height = (int) (scaleY * 127);
                // At scale 1, cell 4 starts at x 400, and 400 + 85 = 485 passes the 484 width, so
                // its width is cut to 84. createBitmap rejects a region that reaches outside the
                // source.
                if (width + x > pageBitmap.getWidth())
                    width = pageBitmap.getWidth() - x;
                if (height + y > pageBitmap.getHeight())
                    height = pageBitmap.getHeight() - y;
                foreground = Bitmap.createBitmap(pageBitmap, x, y, width, height);
                bitmapCache.put(key, foreground);
            }
            bitmapDrawable = new BitmapDrawable(getResources(), foreground);
        }
        pageImage.setImageDrawable(bitmapDrawable);
    }

    @Override
    public void onPrepare() {
        // Draws every section from the current device data and forces the level image even when
        // the level has not changed. Variable labels are not refreshed here.
        updateDeviceInfo();
        updatePrimaryValue();
        updateOutputValue();
        refreshPageImage(true);
    }

    @Override
    protected void attachToActivity() {
        // Clears any alarm-clear state left from before. rootView must already be inflated, so
        // onCreateView calls this right after inflating.
        super.attachToActivity();
        alarmCommandRunning = false;
        primaryValueText = rootView.findViewById(ViewIds.primary_value_text);
        outputValueText = rootView.findViewById(ViewIds.output_value_text);
        percentOfRangeText = rootView.findViewById(ViewIds.output_unit_text);
        primaryUnitText = rootView.findViewById(ViewIds.primary_unit_text);
        valueLabelText = rootView.findViewById(ViewIds.value_label_text);
        tertiaryLabelText = rootView.findViewById(ViewIds.tertiary_label_text);
        quaternaryLabelText = rootView.findViewById(ViewIds.quaternary_label_text);
        pressureText = rootView.findViewById(ViewIds.pressure_text);
        secondaryValueText = rootView.findViewById(ViewIds.secondary_value_text);
        qvText = rootView.findViewById(ViewIds.qv_text);
        deviceText = rootView.findViewById(ViewIds.device_text);
        tagText = rootView.findViewById(ViewIds.tag_text);
        statusIcon = rootView.findViewById(ViewIds.status_icon);
        alarmIcon = rootView.findViewById(ViewIds.alarm_icon);
        configChangeText = rootView.findViewById(ViewIds.rate_text);
        extendedStatusText = rootView.findViewById(ViewIds.count_text);
        unitAndAddressText = rootView.findViewById(ViewIds.points_text);
        flagsText = rootView.findViewById(ViewIds.y_text);
        tagLineText = rootView.findViewById(ViewIds.address_text);
        mainActivity.registerListener("1", this);
        // updateDeviceInfo replaces this with the device's own icon once it has a vendorLogoId
        // above -1.
        statusIcon.setImageResource(HartApplication.getHartInstance().getMenuResId());
        // A long press on the alarm icon asks for confirmation, then runs command 403 with
        // alarmCommandRunning set. translateCode clears the flag when result 403 arrives.
        alarmIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(StringIds.alarm_clear);
                builder.setMessage(StringIds.ask_command35);
                builder.setPositiveButton(StringRes.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress();
                        alarmCommandRunning = true;
                        mainActivity.executeCommand(403);
                    }
                });
                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
                // Returning false leaves the long press unconsumed, so the view may still treat
                // the touch as a click.
                return false;
            }
        });
    }

    @Override
    public void onReady() {
        // Starts a device session and then chooses how to begin. Without a ready box it hands
        // result 401 to the activity; with a ready box but no frame yet it ends the session and
        // starts polling; otherwise it hands result 1.
        HartApplication.getHartInstance().getDeviceState().startSession();
        if (!getProcessor().isBoxReady()) {
            mainActivity.onCommandResult(401);
        } else if (!getProcessor().isFrameReceived()) {
            HartApplication.getHartInstance().getDeviceState().endSession();
            mainActivity.startPolling(true);
        } else
            mainActivity.onCommandResult(1);
    }

    /**
     * Fills the identity lines and counters from the device data. A null manufacturer blanks the
     * three identity lines, but the counters are still written.
     */
    protected void updateDeviceInfo() {
        DeviceInfo deviceInfo = getProcessor().getHartData();
        String manufacturer = deviceInfo.manufacturer;
        int vendorIcon = deviceInfo.vendorLogoId;
        if (manufacturer == null) {
            deviceText.setText("");
            tagText.setText("");
            tagLineText.setText("");
        } else {
            String deviceModel = deviceInfo.deviceModel;
            if (deviceModel == null)
                deviceModel = "";
            if (manufacturer == null)
                manufacturer = "";
            else if (manufacturer.toLowerCase().startsWith("mfrcode:")) {
                if (deviceInfo.descriptor == null) {
                    manufacturer = "";
                    deviceModel = "";
                    vendorIcon = -1;
                }
            }
            // Manufacturers ending in "e3" get a fixed name instead of the formatted line.
            // updateVariableLabels uses the same test to pick short labels.
            if (deviceInfo.manufacturer.endsWith("e3")) {
                deviceText.setText("Acme");
            } else
                deviceText.setText(String.format("%s:  %s %s", getString(StringIds.manufacturer), deviceInfo.manufacturer == null ? "" : manufacturer,
                        deviceInfo.deviceModel == null ? "" : deviceModel));
            // The descriptor is formatted as is, so a null descriptor prints as "null".
            tagText.setText(String.format("%s: %s", getString(StringIds.descriptor), deviceInfo.descriptor));
            String tagLine = deviceInfo.tag != null ? String.format("%s: %s", getString(StringIds.tag), deviceInfo.tag) : "";
            tagLineText.setText(tagLine);
        }
        // vendorLogoId goes straight to setImageResource, so any value above -1 must be a drawable
        // resource id.
        if (vendorIcon > -1 && statusIcon != null)
            statusIcon.setImageResource(vendorIcon);
        // %2d pads each counter to two columns, so 5 shows as " 5". The poll address below is
        // padded to three.
        configChangeText.setText(String.format("%s: %2d", getString(StringIds.config_change_count), deviceInfo.configChangeCount));
        flagsText.setText(String.format("%s: %2d", getString(StringIds.flag_byte), deviceInfo.deviceFlags));
        extendedStatusText.setText(String.format("%s: %2d", getString(StringIds.extended_status), deviceInfo.extendedStatus));
        unitAndAddressText.setText(String.format("%s: %2d   %s: %3d", getString(StringIds.range_unit_code),
                deviceInfo.rangeUnit,
                getString(StringIds.polling_address_label), getProcessor().getPollAddress()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must exist before attachToActivity looks views up in it.
        rootView = inflater.inflate(LayoutIds.fragment_page1, container, false);
        attachToActivity();
        animatingView = rootView.findViewById(ViewIds.animating_view);
        staticView = rootView.findViewById(ViewIds.static_view);
        animatedBar = rootView.findViewById(ViewIds.animated_bar);
        pageImage = rootView.findViewById(ViewIds.page_image);
        pageBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.level_sprites);
        // scale of the decoded sheet against its 484x192 layout
        scaleY = pageBitmap.getHeight();
        scaleY = scaleY * 1.0 / 192;
        // For example, a sheet decoded at 968x384 gives both scales 2, so cell 1 is cut from x
        // 200, y 64.
        scaleX = pageBitmap.getWidth();
        scaleX = scaleX * 1.0 / 484;
        // Widens the bar to whole tiles covering the screen plus one spare tile. For a 1080 px
        // screen and 48 px tiles, i stops at 1104 and the width becomes 1152.
        int width = BaseMenuFragment.getScreenSize(mainActivity).x;
        int w = getResources().getDrawable(DrawableIds.animated_bar).getIntrinsicWidth();
        int i = 0;
        while (i < width) {
            i += w;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) animatedBar.getLayoutParams();
        params.width = i + w;
        animatedBar.setLayoutParams(params);
        // Sliding from -w to 0 moves the tiled bar by exactly one tile, so each repeat looks
        // seamless. Even at -w the bar still reaches past the screen's right edge.
        barAnimation = new TranslateAnimation(-w, 0, 0, 0);
        barAnimation.setInterpolator(new LinearInterpolator());
        barAnimation.setRepeatCount(Animation.INFINITE);
        barAnimation.setDuration(2500);
        rootView.findViewById(ViewIds.extra_row).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.extra_footer).setVisibility(View.GONE);
        return rootView;
    }

    /**
     * pvUnitCode 0 or above shows the value to three decimals, and any negative shows "---". Only -1
     * also adds the warning icon, so a single failed read (-2 from showRetryDialog) shows dashes
     * alone.
     */
    protected void updatePrimaryValue() {
        DeviceInfo deviceInfo = getProcessor().getHartData();
        String formattedVariable;
        if (deviceInfo.pvUnitCode >= 0)
            formattedVariable = String.format("%.3f", deviceInfo.pvValue);
        else
            formattedVariable = "---";
        if (primaryValueText != null && formattedVariable != null) {
            primaryValueText.setText(formattedVariable);
            if (primaryUnitText != null) {
                primaryUnitText.setText(getString(StringIds.unit) + ": " + DeviceUtils.formatVariable(deviceInfo.pvUnitCode, deviceInfo.deviceType));
            }
        }
        if (deviceInfo.pvUnitCode == -1) {
            if (primaryWarningIcon == null) {
                Drawable drawable = mainActivity.getResources().getDrawable(DrawableIds.exclamation_diamond_yellow);
                primaryWarningIcon = drawable;
                // setCompoundDrawables draws with the drawable's own bounds, so they are set once
                // when the icon is first loaded.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), primaryWarningIcon.getMinimumHeight());
            }
            if (mainActivity.connected)
                Log.i(logTag, "Set exclamation_diamond_yellow to zhubianliang");
            primaryValueText.setCompoundDrawables(null, null, primaryWarningIcon, null);
        } else {
            primaryValueText.setCompoundDrawablesRelative(null, null, null, null);
        }
    }

    /**
     * Only a non-negative loopCurrent fills the fields; otherwise both keep "0.000".
     * outputValueText gets loopCurrent and percentOfRangeText percentOfRange. A loopCurrent of -1
     * adds the warning icon, as in updatePrimaryValue.
     */
    protected void updateOutputValue() {
        DeviceInfo deviceInfo = getProcessor().getHartData();
        String percentText = "0.000";
        String currentText = "0.000";
        if (deviceInfo.loopCurrent >= 0) {
            currentText = String.format("%.3f", deviceInfo.loopCurrent);
            percentText = String.format("%.3f", deviceInfo.percentOfRange);
        }
        if (deviceInfo.loopCurrent == -1) {
            if (secondaryWarningIcon == null) {
                Drawable drawable = mainActivity.getResources().getDrawable(DrawableIds.exclamation_diamond_yellow);
                secondaryWarningIcon = drawable;
                // Bounds are set once for setCompoundDrawables, as for primaryWarningIcon.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), secondaryWarningIcon.getMinimumHeight());
            }
            if (mainActivity.connected)
                Log.i(logTag, "Set exclamation_diamond_yellow to shuchudianliu");
            this.outputValueText.setCompoundDrawables(null, null, secondaryWarningIcon, null);
        } else {
            this.outputValueText.setCompoundDrawables(null, null, null, null);
        }
        if (outputValueText != null && currentText != null)
            outputValueText.setText(currentText);
        if (percentOfRangeText != null && percentText != null)
            percentOfRangeText.setText(percentText);
    }

    /**
     * variableCount 2 shows SV, 3 adds TV, and 4 adds TV and QV; any other value leaves the views as
     * they are. A manufacturer ending in "e3" swaps the labels for short fixed ones.
     */
    @SuppressLint("SetTextI18n")
    protected void updateVariableLabels() {
        DeviceInfo deviceInfo = getProcessor().getHartData();
        // Each branch is a separate test on one count, so at most one runs per call.
        if (deviceInfo.variableCount == 2) {
            valueLabelText.setVisibility(View.VISIBLE);
            valueLabelText.setText(deviceInfo.manufacturer.endsWith("e3") ? "DP" : "SV: " + DeviceUtils.formatVariable(deviceInfo.svReadingUnit, deviceInfo.deviceType));
            pressureText.setVisibility(View.VISIBLE);
            pressureText.setText(String.format("%.1f", deviceInfo.svValue));
            tertiaryLabelText.setVisibility(View.GONE);
            secondaryValueText.setVisibility(View.GONE);
            quaternaryLabelText.setVisibility(View.GONE);
            qvText.setVisibility(View.GONE);
        }
        if (deviceInfo.variableCount == 3) {
            valueLabelText.setVisibility(View.VISIBLE);
            valueLabelText.setText(deviceInfo.manufacturer.endsWith("e3") ? "DP" : "SV: " + DeviceUtils.formatVariable(deviceInfo.svReadingUnit, deviceInfo.deviceType));
            pressureText.setVisibility(View.VISIBLE);
            pressureText.setText(String.format("%.1f", deviceInfo.svValue));
            // A tvValue of exactly -999999 leaves the TV views untouched in this branch.
            if (deviceInfo.tvValue != -999999.0f) {
                tertiaryLabelText.setVisibility(View.VISIBLE);
                tertiaryLabelText.setText(deviceInfo.manufacturer.endsWith("e3") ? "P" : "TV: " + DeviceUtils.formatVariable(deviceInfo.tvReadingUnit, deviceInfo.deviceType));
                secondaryValueText.setVisibility(View.VISIBLE);
                secondaryValueText.setText(String.format("%.1f", deviceInfo.tvValue));
            }
            quaternaryLabelText.setVisibility(View.GONE);
            qvText.setVisibility(View.GONE);
        }
        if (deviceInfo.variableCount == 4) {
            valueLabelText.setVisibility(View.VISIBLE);
            valueLabelText.setText(deviceInfo.manufacturer.endsWith("e3") ? "DP" : "SV: " + DeviceUtils.formatVariable(deviceInfo.svReadingUnit, deviceInfo.deviceType));
            pressureText.setVisibility(View.VISIBLE);
            pressureText.setText(String.format("%.1f", deviceInfo.svValue));
            // Here the same tvValue hides the TV views, while QV is still shown.
            if (deviceInfo.tvValue != -999999.0f) {
                tertiaryLabelText.setVisibility(View.VISIBLE);
                tertiaryLabelText.setText(deviceInfo.manufacturer.endsWith("e3") ? "P" : "TV: " + DeviceUtils.formatVariable(deviceInfo.tvReadingUnit, deviceInfo.deviceType));
                secondaryValueText.setVisibility(View.VISIBLE);
                secondaryValueText.setText(String.format("%.1f", deviceInfo.tvValue));
            } else {
                tertiaryLabelText.setVisibility(View.GONE);
                secondaryValueText.setVisibility(View.GONE);
            }
            quaternaryLabelText.setVisibility(View.VISIBLE);
            quaternaryLabelText.setText(deviceInfo.manufacturer.endsWith("e3") ? "T" : "QV: " + DeviceUtils.formatVariable(deviceInfo.qvReadingUnit, deviceInfo.deviceType));
            qvText.setVisibility(View.VISIBLE);
            qvText.setText(String.format("%.1f", deviceInfo.qvValue));
        }
    }

    protected void refreshPageImage(boolean force) {
        // The level comes from the poll state's model value. Anything above 100 is drawn as 0,
        // which lands on cell 4.
        int level = getProcessor().getPollState().getModel();
        if (level > 100)
            level = 0;
        // Unforced calls, such as from translateCode on result 401, redraw only when the level
        // changed.
        if (force || lastLevel != level) {
            showPageImage(level);
            lastLevel = level;
        }
    }

    /**
     * Swaps the moving bar for the static view. showErrorMessage turns the bar off, and
     * translateCode turns it back on at the next result.
     */
    protected void setAnimating(boolean animating) {
        if (animating) {
            animatedBar.startAnimation(barAnimation);
            animatingView.setVisibility(View.VISIBLE);
            staticView.setVisibility(View.GONE);
        } else {
            animatedBar.setAnimation(null);
            animatingView.setVisibility(View.GONE);
            staticView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(logTag, "it is paused.===");
    }

    @Override
    public int showCommandError(int cmd, int errorCode) {
        String err;
        dismissProgress();
        err = "Command " + cmd + ":" + getString(errorCode);
        Toast.makeText(mainActivity, err, Toast.LENGTH_LONG).show();
        Log.i(logTag, err);
        if (!waitingForResult && !alarmCommandRunning && !mainActivity.isBusy() && cmd < 400)
            return 401;
        else
            return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int showErrorMessage(int hartCommand, int resultId) {
        // Stops the bar so the static view marks the error until translateCode restarts it.
        setAnimating(false);
        return super.showErrorMessage(hartCommand, resultId);
    }

    @Override
    public void onStart() {
        setAnimating(true);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Only the animation is cleared. The views keep their visibility, and onStart turns the
        // bar back on.
        animatedBar.setAnimation(null);
        super.onStop();
    }

    @Override
    public int showRetryDialog(int failedCommand) {
        // Resetting lastResult to -1 first means any path that sets nothing returns -1.
        BaseMenuFragment.lastResult = -1;
        dismissProgress();
        DeviceInfo deviceInfo = getProcessor().getHartData();
        // A failed alarm clear returns -2 at once, even while busy.
        if (failedCommand == 403) {
            BaseMenuFragment.lastResult = -2;
            return -2;
        }
        if (failedCommand != 0) {
            if (waitingForResult || alarmCommandRunning || mainActivity.isBusy())
                return BaseMenuFragment.lastResult;
            // A failure of command 1 marks the primary value: a valid unit code becomes -2 (dashes
            // only), and an already negative one becomes -1 (dashes and icon). For example, unit
            // 12 failing once gives -2, and failing again gives -1. The chain then moves on to
            // command 2.
            if (failedCommand == 1) {
                if (deviceInfo.pvUnitCode >= 0)
                    deviceInfo.pvUnitCode = -2;
                else
                    deviceInfo.pvUnitCode = -1;
                updatePrimaryValue();
                BaseMenuFragment.lastResult = 2;
            } else if (failedCommand == 2) {
                // Same two-step marking for the loop current, then 401 once a tag is known, or 13
                // before that.
                deviceInfo.loopCurrent = deviceInfo.loopCurrent >= 0 ? -2 : -1;
                updateOutputValue();
                if (getProcessor().getHartData().tag != null)
                    BaseMenuFragment.lastResult = 401;
                else
                    BaseMenuFragment.lastResult = 13;
            } else if (failedCommand < 400) {
                // Any other command below 400 goes to 401. Commands above 400 give -1, and exactly
                // 400 keeps the -1 set at the start.
                BaseMenuFragment.lastResult = 401;
            } else if (failedCommand > 400) {
                BaseMenuFragment.lastResult = -1;
            }
        } else {
            // For command 0 the busy check is skipped, and retryCount alone decides between
            // retrying, asking and giving up.
            retryCount++;
            if (retryCount < 1) {
                // first failure: retry with the other master type
                if (getProcessor().getMasterType() == 0) {
                    getProcessor().setMasterType(1);
                } else {
                    getProcessor().setMasterType(0);
                }
                showProgress();
                // lastResult 0 asks for command 0 again under the switched master type.
                BaseMenuFragment.lastResult = 0;
            } else if (retryCount == 1) {
                // The dialog does not block, so this call still returns -1. Cancel later sets
                // lastResult to 401, and confirm calls startContentCommand.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(StringRes.timeout));
                builder.setMessage(getString(StringIds.comm_error_before_tips));
                builder.setCancelable(true);
                builder.setNegativeButton(StringRes.cancel, (dialog, which) -> BaseMenuFragment.lastResult = 401);
                builder.setPositiveButton(StringRes.confirm, (dialog, which) -> onConfirmClick(dialog, which));
                builder.create().show();
            } else
                BaseMenuFragment.lastResult = 401;
        }
        if (mainActivity.connected)
            Log.i(logTag, getString(StringIds.command_format, failedCommand) + " nextCommand is" + BaseMenuFragment.lastResult);
        return BaseMenuFragment.lastResult;
    }

    @Override
    public int translateCode(int resultCode) {
        // Closes any progress and handles the result, then restarts the bar if it had been
        // stopped.
        dismissProgress();
        getProcessor().getHartData();
        int nextCommand;
        switch (resultCode) {
            // Alarm clear finished: confirm it to the user, clear the flag and return -2.
            case 403:
                dismissProgress();
                Toast.makeText(mainActivity, getString(StringIds.cmd35_confirm), Toast.LENGTH_SHORT).show();
                alarmCommandRunning = false;
                nextCommand = -2;
                break;
            // 401 redraws the level image only if it changed, then resumes with 1 when a frame has
            // arrived, or starts over at 0.
            case 401:
                refreshPageImage(false);
                if (getProcessor().isFrameReceived())
                    nextCommand = 1;
                else
                    nextCommand = 0;
                break;
            case 13:
                updateDeviceInfo();
                if (!getProcessor().isBoxReady())
                    nextCommand = 401;
                else
                    nextCommand = 1;
                break;
            // 3 refreshes every value and the variable labels. It loops back to 1, or goes to 13
            // while no tag is known, or to 401 when the box is not ready.
            case 3:
                updatePrimaryValue();
                updateOutputValue();
                updateVariableLabels();
                if (getProcessor().getHartData().tag != null)
                    if (!getProcessor().isBoxReady())
                        nextCommand = 401;
                    else
                        nextCommand = 1;
                else
                    nextCommand = 13;
                break;
            // 2 goes on to 3 under the same tag and box checks.
            case 2:
                updateOutputValue();
                if (getProcessor().getHartData().tag != null)
                    if (!getProcessor().isBoxReady())
                        nextCommand = 401;
                    else
                        nextCommand = 3;
                else
                    nextCommand = 13;
                break;
            case 1:
                updatePrimaryValue();
                nextCommand = 2;
                break;
            // 0 saves the poll address through the processor and DeviceUtils, shows the identity
            // lines and goes on to 1.
            case 0:
                getProcessor().savePollAddress();
                DeviceUtils.saveLastPollingAddress(getActivity(), getProcessor());
                updateDeviceInfo();
                nextCommand = 1;
                break;
            // Unknown codes end the chain with -1.
            default:
                nextCommand = -1;
                break;
        }
        // A bar stopped by showErrorMessage starts again on the next result.
        if (staticView.getVisibility() == View.VISIBLE)
            setAnimating(true);
        // A pending dialog result, a running alarm clear or a busy activity overrides the chosen
        // code with -1.
        if (waitingForResult || alarmCommandRunning || mainActivity.isBusy()) {
            nextCommand = -1;
        }
        return nextCommand;
    }
}
