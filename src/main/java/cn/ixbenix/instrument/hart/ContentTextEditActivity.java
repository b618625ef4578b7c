/*
 * An Android screen that edits one device setting. The string resource id passed as "resId"
 * chooses the title, keyboard, length filters, hint and, for three fields, a watcher that rewrites
 * the text as the user types. On save, applyValue copies the typed value into the request data
 * held by the shared HART frame processor and picks a command number. onSaveClick then sends that
 * command through the main menu, or starts polling when the number is 0. The activity registers
 * itself as a state listener: translateCode either chains the next command or ends the wait and
 * returns the result, and showRetryDialog reports a failure. commandPending is set when a request
 * goes out and cleared on reply, failure or finish, and both callbacks ignore calls while it is
 * false.
 */
package cn.ixbenix.instrument.hart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.bluetoothcommon.StringRes;
import cn.ixbenix.instrument.hart.device.DeviceInfo;
import cn.ixbenix.instrument.hart.device.DeviceUtils;
import cn.ixbenix.instrument.hart.device.HartFrameProcessor;
import cn.ixbenix.instrument.hart.device.ShareUtils;
import cn.ixbenix.instrument.hart.ui.base.ProgressActivity;

import java.util.Locale;

/**
 * The title bar callbacks and the listener callbacks all act on the same fields below, and resId,
 * set once in onCreate, selects the branch in every chain of ifs.
 */
public class ContentTextEditActivity extends ProgressActivity implements StateListener, EditTitleBar.TitleBarListener {
	private EditTitleBar titleBar;
	private EditText inputView;
	private TextView titleView;
	private TextView hintView;
	/**
	 * String resource id of the field being edited. It is the screen title, the key that every
	 * chain below compares against, and the value sent back in the result intent.
	 */
	private int resId;
	/**
	 * Set by the configureInput branches that fall through and shown once at the end of that
	 * method.
	 */
	private String hintText = "";
	/**
	 * The negative-sign checkbox. It is shown only for the qvValue and upperRange fields.
	 */
	private CheckBox checkBox;
	/**
	 * Field text with a leading minus, built when the checkbox is checked.
	 */
	private String signedText = "";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen with the reverse animation and consumes the event, just
		// as onBackClick does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(AnimRes.backEnterAnim, AnimRes.backExitAnim);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adds a TextWatcher only for raw sample, calibrated sample and calibration gain; the other
	 * fields rely on the filters set by configureInput. Each watcher corrects the text by calling
	 * setText inside onTextChanged, which fires the watcher again with the corrected text. Each
	 * corrected value shown here passes the same checks on that second pass, so nothing changes
	 * again.
	 */
	private void attachValueWatcher() {
		if (resId == StringIds.rawSampleTitle) {
			// This signed decimal keyboard replaces the one configureInput set for raw sample,
			// because onCreate calls attachValueWatcher after configureInput.
			inputView.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
			inputView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.length() == 0) return;
					// A leading zero followed by anything other than a point is cut back to "0",
					// so typing "05" leaves "0". The trimmed length check makes sure s has a
					// second character for substring(1, 2).
					if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
						inputView.setText(s.subSequence(0, 1));
						inputView.setSelection(1);
						return;
					}
					// A leading point becomes "0." with the cursor after it.
					if (s.toString().startsWith(".")){
						inputView.setText("0.");
						inputView.setSelection(2);
						return;
					}

					if (s.toString().contains(".")){
						// At most three digits may stand before the point, and extra digits are
						// dropped from the front. For "1234.5" the point is at index 4, so the
						// text becomes "234.5", where the point is at index 3 and passes.
						if (s.toString().indexOf(".") > 3)	{
							s = s.subSequence(s.toString().indexOf(".") - 3, s.length());
							inputView.setText(s);
							inputView.setSelection(s.length());
							return;
						}
						// At most seven digits may follow the point. The text is cut to the
						// point's index plus 8 characters, so "1.123456789" becomes "1.1234567".
						int limit = 7;
						if ((s.length() - 1 - s.toString().indexOf(".")) > limit) {
							s = s.toString().subSequence(0, s.toString().indexOf(".") + limit + 1);
							inputView.setText(s);
							inputView.setSelection(s.length());
						}
					} else {
						// Without a point, the text is cut to its first three characters, and a
						// sign counts as one of them: "1234" becomes "123" and "-123" becomes
						// "-12".
						int limit = 3;
						if (s.length() > limit) {
							inputView.setText(s.subSequence(0, limit));
							inputView.setSelection(limit);
						}
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}

		if (resId == StringIds.calibratedSampleTitle) {
			inputView.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
			inputView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// A lone sign, or a sign and a point, is no number yet; it waits for a digit.
					if (s.length() == 0 || s.toString().matches("-\\.?")) return;
					// The leading-zero and leading-point rules are the same as in the raw sample
					// watcher.
					if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
						inputView.setText(s.subSequence(0, 1));
						inputView.setSelection(1);
						return;
					}
					if (s.toString().startsWith(".")){
						inputView.setText("0.");
						inputView.setSelection(2);
						return;
					}

					// 限制上限 5.0
					if (Double.parseDouble(s.toString()) > 5.0) {
						inputView.setText("5.0");
						inputView.setSelection(3);
					}

					if (s.toString().contains(".")){
						// Eight decimals are allowed here, one more than for raw sample. Digits
						// before the point are limited only by the 5.0 cap.
						int limit = 8;
						if ((s.length() - 1 - s.toString().indexOf(".")) > limit) {
							s = s.toString().subSequence(0, s.toString().indexOf(".") + limit + 1);
							inputView.setText(s);
							inputView.setSelection(s.length());
						}
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}

		if (resId == StringIds.calibrationGainTitle) {
			inputView.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
			inputView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// A lone sign, or a sign and a point, is no number yet; it waits for a digit.
					if (s.length() == 0 || s.toString().matches("-\\.?")) return;
					if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
						inputView.setText(s.subSequence(0, 1));
						inputView.setSelection(1);
						return;
					}
					if (s.toString().startsWith(".")){
						inputView.setText("0.");
						inputView.setSelection(2);
						return;
					}

					// 限制范围0.8-1.2
					if (Double.parseDouble(s.toString()) > 1.2) {
						inputView.setText("1.2");
						inputView.setSelection(3);
						return;
					}

					// The lower bound applies only once the text is longer than two characters, so
					// partial entries such as "0." or "1" are left alone while typing. "0.5" has
					// three characters and becomes "0.8".
					if (s.length() > 2 && Double.parseDouble(s.toString()) < 0.8) {
						inputView.setText("0.8");
						inputView.setSelection(3);
						return;
					}

					if (s.toString().contains(".")){
						// At most six digits may follow the point.
						int limit = 6;
						if ((s.length() - 1 - s.toString().indexOf(".")) > limit) {
							s = s.toString().subSequence(0, s.toString().indexOf(".") + limit + 1);
							inputView.setText(s);
							inputView.setSelection(s.length());
						}
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	/**
	 * Sets input type, filters and hint for the field. Branches that end in return set hintView
	 * themselves, or leave it alone. Only the branches that fall through reach the shared setText
	 * at the end.
	 */
	private void configureInput(int resId) {
		// The checkbox is hidden at the start of every call, and only the qvValue and upperRange
		// branch shows it again.
		checkBox.setVisibility(View.GONE);
		if (resId == StringIds.errorTextTitle) {
			inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			// The text fields combine a length filter with a printable-ASCII filter.
			// CAP_CHARACTERS only asks the keyboard for capitals, and applyValue uppercases the
			// value again before storing it.
			InputFilter[] inputFilters = { new InputFilter.LengthFilter(8), DeviceUtils.printableAsciiFilter() };
			inputView.setFilters(inputFilters);
			// The hint repeats the length given to LengthFilter, so the two numbers must be
			// changed together.
			hintText = getString(StringIds.maxLengthFormat, 8, getString(StringIds.textCharacters));
		} else if (resId == StringIds.tagNameTitle) {
			inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			InputFilter[] inputFilters = { new InputFilter.LengthFilter(16), DeviceUtils.printableAsciiFilter() };
			inputView.setFilters(inputFilters);
			hintText = getString(StringIds.maxLengthFormat, 16, getString(StringIds.textCharacters));
		} else if (resId == StringIds.descriptorTitle) {
			inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			InputFilter[] inputFilters = { new InputFilter.LengthFilter(32), DeviceUtils.printableAsciiFilter() };
			inputView.setFilters(inputFilters);
			hintText = getString(StringIds.maxLengthFormat, 32, getString(StringIds.textCharacters));
		} else if (resId == StringIds.defaultLabelTitle) {
			// Digits only, with no sign or point.
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
			InputFilter[] inputFilters = { new InputFilter.LengthFilter(16) };
			inputView.setFilters(inputFilters);
			hintText = getString(StringIds.maxLengthFormat, 16, getString(StringIds.digitCharacters));
		} else if (resId == StringIds.qvValueTitle || resId == StringIds.upperRangeTitle) {
			// Signed decimal, up to 16 characters. The checkbox shown here can also add the minus.
			inputView.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
			InputFilter[] inputFilters = { new InputFilter.LengthFilter(16) };
			inputView.setFilters(inputFilters);
			checkBox.setVisibility(View.VISIBLE);
			hintText = getString(StringIds.signedMaxLengthFormat, 16, getString(StringIds.digitCharacters));
		} else if (resId == StringIds.lowerRangeTitle) {
			// Unlike the branch above, this one has no signed flag and no checkbox.
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			InputFilter[] inputFilters = { new InputFilter.LengthFilter(16) };
			inputView.setFilters(inputFilters);
			hintText = getString(StringIds.maxLengthFormat, 16, getString(StringIds.digitCharacters));
		} else if (resId == StringIds.pvMinTitle) {
			// Only the hint changes here; the keyboard stays as set from the "inputType" extra in
			// onCreate.
			hintText = getString(StringIds.pvMinHint);
			hintView.setText(hintText);
			return;
		} else if (resId == StringIds.output_4ma || resId == StringIds.output_20ma) {
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// The hint is set straight from the resource id, and hintText keeps its earlier value.
			hintView.setText(StringIds.pvMaxHint);
			return;
		} else if (resId == StringIds.pollingAddressTitle) {
			// The length filter allows at most two characters.
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL);
			InputFilter[] inputFilters = { new InputFilter.LengthFilter(2) };
			inputView.setFilters(inputFilters);
			hintText = getString(StringIds.pollingAddressHint);
			hintView.setText(hintText);
			return;
		} else if (resId == StringIds.longTagTitle) {
			inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			InputFilter[] inputFilters = { new InputFilter.LengthFilter(32), DeviceUtils.printableAsciiFilter() };
			inputView.setFilters(inputFilters);
			hintText = getString(StringIds.maxLengthFormat, 32, getString(StringIds.textCharacters));
		} else if (resId == StringIds.rawSampleTitle) {
			// attachValueWatcher replaces this input type afterwards with a signed one.
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			hintView.setText(StringIds.rawSampleHint);
			return;
		} else if (resId == StringIds.calibratedSampleTitle) {
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			hintText = getString(StringIds.calibratedSampleHint);
			hintView.setText(hintText);
			return;
		} else if (resId == StringIds.calibrationGainTitle) {
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			hintText = getString(StringIds.valueRangeHint);
			hintView.setText(hintText);
			return;
		} else if (resId == StringIds.lowerRangeLimitedTitle) {
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			hintText = getString(StringIds.lowerRangeLimitedHint);
			hintView.setText(hintText);
			return;
		} else if (resId == StringIds.qvRangeTitle) {
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			DeviceInfo deviceInfo = HartApplication.getHartInstance().getDeviceState().getHartData();
			// The hint depends on pressureUnitType: 0 gives a fixed range, and 1 and 2 give 0 to
			// pressureRangeMax in Pa or kPa. Any other unit returns before hintView is touched, so
			// the hint keeps its laid-out text.
			switch (deviceInfo.pressureUnitType) {
				case 0:
					hintText = getString(StringIds.rangeFormat, "99999999.99");
					break;
				case 1:
					hintText = getString(StringIds.rangeFormat, "0~" + deviceInfo.pressureRangeMax + "Pa");
					break;
				case 2:
					hintText = getString(StringIds.rangeFormat, "0~" + deviceInfo.pressureRangeMax + "kPa");
					break;
				default:
					return;
			}
			hintView.setText(hintText);
			return;
		}  else if (resId == StringIds.retryCountItem1
			|| resId == StringIds.retryCountItem2
			|| resId == StringIds.retryCountItem3
			|| resId == StringIds.retryCountItem4
			|| resId == StringIds.retryCountItem5
			|| resId == StringIds.retryCountItem6
			|| resId == StringIds.retryCountItem7
			|| resId == StringIds.retryCountItem8
			|| resId == StringIds.retryCountItem9
			|| resId == StringIds.retryCountItem10) {
			// Retry items get a numeric keyboard and no hint.
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
			return;
		} else if (resId == StringIds.timeoutCountItem1
			|| resId == StringIds.timeoutCountItem2
			|| resId == StringIds.timeoutCountItem3
			|| resId == StringIds.timeoutCountItem4
			|| resId == StringIds.timeoutCountItem5
			|| resId == StringIds.timeoutCountItem6
			|| resId == StringIds.timeoutCountItem7
			|| resId == StringIds.timeoutCountItem8
			|| resId == StringIds.timeoutCountItem9
			|| resId == StringIds.timeoutCountItem10) {
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
			hintView.setText(StringIds.valueRangeHint);
			return;
		} else if (resId == StringIds.trimValueTitle) {
			DeviceInfo deviceInfo = HartApplication.getHartInstance().getDeviceState().getHartData();
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
			// "%.0f" rounds qvValue to a whole number, so 12.6 shows "13". This replaces the
			// "content" extra that onCreate put in the field.
			inputView.setText(String.format("%.0f", deviceInfo.qvValue));
			hintText = getString(StringIds.rangeFormat, "0~850℃");
			hintView.setText(hintText);
			return;
		}  else if (resId == StringIds.scaleValueTitle) {
			DeviceInfo deviceInfo = HartApplication.getHartInstance().getDeviceState().getHartData();
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputView.setText(String.format("%.0f", deviceInfo.tvValue));
			// The upper bound shown here, tvRangeMax, is the same bound applyValue checks for this
			// field.
			hintText = getString(StringIds.rangeFormat, "0~" + deviceInfo.tvRangeMax + "kPa");
			hintView.setText(hintText);
			return;
		} else if (resId == StringIds.pvHighLimitTitle) {
			DeviceInfo deviceInfo = HartApplication.getHartInstance().getDeviceState().getHartData();
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// String.valueOf on a float always shows a decimal part, so 100 shows "100.0".
			inputView.setText(String.valueOf(deviceInfo.sensorRangeHigh));
			return;
		} else if (resId == StringIds.pvSpanTitle) {
			DeviceInfo deviceInfo = HartApplication.getHartInstance().getDeviceState().getHartData();
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			inputView.setText(String.valueOf(deviceInfo.sensorSpan));
			return;
		} else if (resId == StringIds.pvLowLimitTitle) {
			DeviceInfo deviceInfo = HartApplication.getHartInstance().getDeviceState().getHartData();
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			inputView.setText(String.valueOf(deviceInfo.sensorRangeLow));
			return;
		} else if (resId == StringIds.pollRetriesTitle) {
			DeviceInfo deviceInfo = HartApplication.getHartInstance().getDeviceState().getHartData();
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL);
			// The field is prefilled with the device's cmd240Value. The hint range 0 to 50 matches
			// the check in applyValue.
			inputView.setText(String.valueOf(deviceInfo.cmd240Value));
			hintText = getString(StringIds.rangeFormat, "0~50Pa");
			hintView.setText(hintText);
			return;
		} else {
			// Any other resId keeps only what onCreate set: the "inputType" and "content" extras,
			// with no hint.
			return;
		}
		// Reached only from the branches that do not return: error text, tag name, descriptor,
		// default label, qvValue and upperRange, lower range and long tag.
		hintView.setText(hintText);
	}

	/**
	 * Writes the typed value into the request data and returns the command to send. It
	 * returns -1 when the input is rejected, after showing a dialog where one applies, and also
	 * for any unhandled resId. It returns 0 for the polling address.
	 */
	private int applyValue(int resId, String val) {
		// Every branch that does not return sets command, so 0 can come back only from the
		// polling-address branch.
		int command = 0;
		// The request data lives on the shared frame processor. This method only fills it;
		// onSaveClick does the sending.
		HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
		if (resId == StringIds.errorTextTitle) {
			// Command 18 carries tag, descriptor and date together. The fields not being edited
			// are copied from the current device data so they are written back unchanged.
			deviceState.getRequestData().tag = val.toUpperCase();
			deviceState.getRequestData().descriptor = deviceState.getHartData().descriptor;
			deviceState.getRequestData().year = deviceState.getHartData().year;
			deviceState.getRequestData().month = deviceState.getHartData().month;
			deviceState.getRequestData().day = deviceState.getHartData().day;
			command = 18;
		} else if (resId == StringIds.tagNameTitle) {
			deviceState.getRequestData().tag = deviceState.getHartData().tag;
			// In this branch the typed text goes to descriptor and tag is kept from the device
			// data, the reverse of the branch above.
			deviceState.getRequestData().descriptor = val.toUpperCase();
			deviceState.getRequestData().year = deviceState.getHartData().year;
			deviceState.getRequestData().month = deviceState.getHartData().month;
			deviceState.getRequestData().day = deviceState.getHartData().day;
			command = 18;
		} else if (resId == StringIds.descriptorTitle) {
			// Only message is written; no other request field is copied from the device data.
			deviceState.getRequestData().message = val.toUpperCase();
			command = 17;
		} else if (resId == StringIds.defaultLabelTitle) {
			deviceState.getRequestData().finalAssemblyNumberText = val;
			command = 19;
		} else if (resId == StringIds.qvValueTitle) {
			try {
				// A bad number here is caught with its own dialog. Most other branches let
				// NumberFormatException reach onSaveClick instead.
				deviceState.getRequestData().upperRangeValue = Float.valueOf(val);
			} catch (Exception e) {
				e.printStackTrace();
				ShareUtils.showAlertDialog(StringRes.alertTitle, StringIds.invalidNumber, this);
				return -1;
			}
			// Command 35 carries both range values, so the field not being edited keeps
			// its device value.
			deviceState.getRequestData().lowerRangeValue = deviceState.getHartData().lowerRangeValue;
			deviceState.getRequestData().rangeUnit = deviceState.getHartData().rangeUnit;

			command = 35;
		} else if (resId == StringIds.upperRangeTitle) {
			try {
				// The mirror of the branch above: the typed text goes to lowerRangeValue and
				// upperRangeValue is kept from the device data.
				deviceState.getRequestData().lowerRangeValue = Float.valueOf(val);
			} catch (Exception e) {
				e.printStackTrace();
				ShareUtils.showAlertDialog(StringRes.alertTitle, StringIds.invalidNumber, this);
				return -1;
			}
			deviceState.getRequestData().upperRangeValue = deviceState.getHartData().upperRangeValue;
			deviceState.getRequestData().rangeUnit = deviceState.getHartData().rangeUnit;

			command = 35;
		} else if (resId == StringIds.lowerRangeTitle) {
			// Empty or non-numeric text throws NumberFormatException up to onSaveClick.
			deviceState.getRequestData().dampingValue = Float.valueOf(val);
			command = 34;
		} else if (resId == StringIds.pvMinTitle) {
			deviceState.getRequestData().fixedCurrentValue = Float.valueOf(val);
			command = 40;
		} else if (resId == StringIds.output_4ma) {
			deviceState.getRequestData().measuredCurrent = Float.valueOf(val);
			command = 45;
		} else if (resId == StringIds.output_20ma) {
			deviceState.getRequestData().measuredCurrent = Float.valueOf(val);
			command = 46;
		} else if (resId == StringIds.pollingAddressTitle) {
			// The address is set on the frame processor itself rather than in the request data.
			// showRetryDialog restores the previous address on failure, and translateCode saves it
			// on success.
			deviceState.setPollAddress(Integer.valueOf(val));
			command = 0;
		} else if (resId == StringIds.longTagTitle) {
			deviceState.getRequestData().displayCustomTag = val.toUpperCase();
			command = 202;
		} else if (resId == StringIds.rawSampleTitle) {
			// An empty field is read as 0.
			if (val.isEmpty()) val = "0";
			deviceState.getRequestData().cmd221Value = Double.parseDouble(val);
			// The value is formatted to seven decimals and buf[buf.length - 2] is the sixth
			// decimal digit. For example, 12.3456789 gives "12.3456789", so the digit checked is
			// '8'. Input is rejected when that digit reaches the threshold for the current
			// cmd219Code: '9' for 0, '6' for 1 or 4, and '3' for 2 or 3. Any other cmd219Code
			// always passes.
			byte[] buf = String.format(Locale.US, "%.7f", deviceState.getRequestData().cmd221Value).getBytes();
			boolean rejected = false;
			// cmd219Code is read from the request data here, while the calibrated-sample branch
			// reads it from the device data.
			if (deviceState.getRequestData().cmd219Code == 0) {
				if (buf[buf.length - 2] >= '9') rejected = true;
			} else if (deviceState.getRequestData().cmd219Code == 1 || deviceState.getRequestData().cmd219Code == 4) {
				if (buf[buf.length - 2] >= '6') rejected = true;
			} else if (deviceState.getRequestData().cmd219Code == 2 || deviceState.getRequestData().cmd219Code == 3) {
				if (buf[buf.length - 2] >= '3') rejected = true;
			}
			// true shows the error dialog; false allows command 222.
			if (!rejected) command = 222;
			else {
				ShareUtils.showAlertDialog(StringIds.rawSampleErrorTitle, StringIds.rawSampleErrorMessage, this);
				return -1;
			}
		} else if (resId == StringIds.calibratedSampleTitle) {
			// For cmd219Code 1 or 4 the calibrated sample is always sent as 0, whatever was typed.
			if (deviceState.getHartData().cmd219Code == 1 || deviceState.getHartData().cmd219Code == 4)
				deviceState.getRequestData().cmd223Value = 0;
			else {
				if (val.isEmpty()) val = "0";
				deviceState.getRequestData().cmd223Value = Double.parseDouble(val);
			}
			command = 224;
		} else if (resId == StringIds.calibrationGainTitle) {
			// An empty field is read as 1, which lies inside the watcher's 0.8 to 1.2 range.
			if (val.isEmpty()) val = "1";
			deviceState.getRequestData().cmd225Value = Float.parseFloat(val);
			command = 226;
		} else if (resId == StringIds.lowerRangeLimitedTitle) {
			// An empty field is read as 1, the lowest accepted value. The range is 1 to 999
			// inclusive, so 0.5 is rejected. dampingValue has already been written when the dialog
			// shows.
			if (val.isEmpty()) val = "1";
			deviceState.getRequestData().dampingValue = Float.parseFloat(val);
			if (deviceState.getRequestData().dampingValue < 1f || deviceState.getRequestData().dampingValue > 999f) {
				ShareUtils.showAlertDialog(StringIds.rangeErrorTitle, StringIds.outOfRange, this);
				return -1;
			}
			command = 34;
		} else if (resId == StringIds.qvRangeTitle) {
			// lowerRangeValue and rangeUnit are kept from the device data, and an empty field is
			// read as 1000.
			deviceState.getRequestData().lowerRangeValue = deviceState.getHartData().lowerRangeValue;
			deviceState.getRequestData().rangeUnit = deviceState.getHartData().rangeUnit;
			if (val.isEmpty()) val = "1000";
			deviceState.getRequestData().upperRangeValue = Float.parseFloat(val);
			command = 35;
		} else if (resId == StringIds.retryCountItem1
			|| resId == StringIds.retryCountItem2
			|| resId == StringIds.retryCountItem3
			|| resId == StringIds.retryCountItem4
			|| resId == StringIds.retryCountItem5
			|| resId == StringIds.retryCountItem6
			|| resId == StringIds.retryCountItem7
			|| resId == StringIds.retryCountItem8
			|| resId == StringIds.retryCountItem9
			|| resId == StringIds.retryCountItem10) {
			// The retry count comes from the text of the chosen string resource, so each
			// retryCountItem string must parse as an integer. The typed value becomes cmd232Value.
			deviceState.getRequestData().cmd231Code = Integer.parseInt(getString(resId));
			deviceState.getRequestData().cmd232Value = Integer.parseInt(val);
			command = 232;
		} else if (resId == StringIds.timeoutCountItem1
			|| resId == StringIds.timeoutCountItem2
			|| resId == StringIds.timeoutCountItem3
			|| resId == StringIds.timeoutCountItem4
			|| resId == StringIds.timeoutCountItem5
			|| resId == StringIds.timeoutCountItem6
			|| resId == StringIds.timeoutCountItem7
			|| resId == StringIds.timeoutCountItem8
			|| resId == StringIds.timeoutCountItem9
			|| resId == StringIds.timeoutCountItem10) {
			// As with the retry items, each timeoutCountItem string must parse as an integer. The
			// typed value becomes cmd234Value.
			deviceState.getRequestData().cmd233Code = Integer.parseInt(getString(resId));
			// Unlike the retry branch, the typed value here is parsed as a float.
			deviceState.getRequestData().cmd234Value = Float.parseFloat(val);
			command = 234;
		} else if (resId == StringIds.scaleValueTitle) {
			// cmd227Code2 is set before the range check, so it stays at 1 even when the value is
			// rejected. The accepted range is 0 to tvRangeMax.
			deviceState.getRequestData().cmd227Code2 = 1;
			// A value that does not parse throws before the range check, after cmd227Code2 has
			// already been set.
			deviceState.getRequestData().cmd229Value = Float.parseFloat(val);
			if (deviceState.getRequestData().cmd229Value < 0
				|| deviceState.getRequestData().cmd229Value > deviceState.getHartData().tvRangeMax) {
				ShareUtils.showAlertDialog(StringIds.rangeErrorTitle, StringIds.outOfRange, this);
				return -1;
			} else command = 229;
		} else if (resId == StringIds.trimValueTitle) {
			// cmd227Code3 is set before the range check. The accepted range is 0 to 850.
			deviceState.getRequestData().cmd227Code3 = 1;
			deviceState.getRequestData().cmd230Value = Float.parseFloat(val);
			if (deviceState.getRequestData().cmd230Value < 0
				|| deviceState.getRequestData().cmd230Value > 850) {
				ShareUtils.showAlertDialog(StringIds.rangeErrorTitle, StringIds.outOfRange, this);
				return -1;
			} else command = 230;
		} else if (resId == StringIds.pvHighLimitTitle) {
			// All three sensor fields return the same command, but onSaveClick handles pvSpan
			// separately before anything is sent.
			deviceState.getRequestData().sensorRangeHigh = Float.parseFloat(val);
			command = 99998;
		} else if (resId == StringIds.pvSpanTitle) {
			deviceState.getRequestData().sensorSpan = Float.parseFloat(val);
			command = 99998;
		} else if (resId == StringIds.pvLowLimitTitle) {
			deviceState.getRequestData().sensorRangeLow = Float.parseFloat(val);
			command = 99998;
		}  else if (resId == StringIds.pollRetriesTitle) {
			// The accepted range is 0 to 50 inclusive. A rejected value stays in the request data.
			deviceState.getRequestData().cmd240Value = Integer.parseInt(val);
			if (deviceState.getRequestData().cmd240Value < 0
				|| deviceState.getRequestData().cmd240Value > 50) {
				ShareUtils.showAlertDialog(StringIds.rangeErrorTitle, StringIds.outOfRange, this);
				return -1;
			} else command = 241;
		} else return -1;

		return command;
	}

	@Override
	public void onSaveClick() {
		int command;
		// An empty field or a lone sign where a number is read shows an invalid-number dialog.
		try {
			command = applyValue(resId, inputView.getText().toString());
		} catch (NumberFormatException e) {
			ShareUtils.showAlertDialog(StringRes.alertTitle, StringIds.invalidNumber, this);
			return;
		}
		// A negative result means applyValue has already shown its dialog or does not handle this
		// resId. Nothing is sent and the screen stays open.
		if (command < 0) return;

		// Command 202 comes only from longTag. A box firmware version of 0 or less switches to
		// command 401. A version from 1 to 104 stops with the firmware-too-old alert. A version of
		// 105 or more sends 202.
		if (command == 202) {
			HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
			// The box firmware version comes from the poll state, not from the device data.
			int boxVersion = deviceState.getPollState().getVersion();
			if (boxVersion <= 0) {
				// Command 401 later passes through translateCode, which checks the version again
				// before continuing as 202.
				command = 401;
			} else if (boxVersion < 105) {
				BaseUIUtil.showAlert(getString(StringRes.alertTitle), getString(StringIds.batteryLow), this);
				return;
			}
		} else if (resId == StringIds.pvSpanTitle) {
			// For pvSpan, a second screen for pointOffset opens with request code 11 instead of
			// sending 99998. This screen finishes only when that one returns OK. pvHigh and pvLow
			// send their command directly.
			Intent intent = new Intent(ContentTextEditActivity.this, ContentListEditActivity.class);
			intent.putExtra("resId", StringIds.pointOffset);
			startActivityForResult(intent, 11);
			return;
		}
		// The progress dialog and commandPending are set before the send. The callbacks ignore
		// replies while commandPending is false, so the reply to this request must find it already
		// set.
		showProgressDialog();
		commandPending = true;
		// Command 0 comes only from the polling-address field, which starts polling instead of
		// sending a command.
		if (command == 0) HartApplication.getHartInstance().getMainMenu().startPolling(true);
		else HartApplication.getHartInstance().getMainMenu().executeCommand(command);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 is used only for the pointOffset screen. On OK this screen returns its
		// resId without a "result" extra, and any other result leaves it open.
		if (resultCode == Activity.RESULT_OK && requestCode == 11) {
			Intent intent = new Intent();
			intent.putExtra("resId", resId);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.contentValueEdit);
		// The soft keyboard opens as soon as the screen shows.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		Bundle bundle = getIntent().getExtras();
		// resId is also shown as the title text, so it must be a string resource id.
		resId = bundle.getInt("resId");
		String title = getResources().getString(resId);
		String content = bundle.getString("content", "");
		// The keyboard defaults to plain text, and configureInput may replace it for known fields.
		int inputType = bundle.getInt("inputType", InputType.TYPE_CLASS_TEXT);
		inputView = findViewById(ViewIds.contentInput);
		checkBox = findViewById(ViewIds.negativeCheckBox);
		titleView = findViewById(ViewIds.contentTitle);
		hintView = findViewById(ViewIds.contentHint);
		titleBar = findViewById(ViewIds.editTitleBar);
		titleBar.setListener(this);
		titleBar.setSaveButtonTitle(StringIds.save);
		inputView.setInputType(inputType);
		inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		inputView.setText(content);
		titleView.setText(title);
		// Checking the box adds a minus only if the text does not already start with one, and
		// moves the cursor to the end, so "12" becomes "-12". Unchecking it leaves the text
		// unchanged.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					signedText = inputView.getText().toString();
					if (signedText != null && !signedText.startsWith("-")) {
						signedText = "-" + signedText;
						inputView.setText(signedText);
						inputView.setSelection(inputView.getText().length());
					}
				}
			}
		});

		// The order matters. The content and inputType extras are applied first, configureInput
		// then overrides them for its fields, and the watchers attach last, so prefilled text is
		// not rewritten and only later edits are checked.
		configureInput(resId);

		// Registering makes translateCode and showRetryDialog receive replies. finish and
		// onDestroy remove the listener again.
		HartApplication.getHartInstance().addListener(this);

		attachValueWatcher();
	}

	@Override
	public void onBackClick() {
		finish();
		overridePendingTransition(AnimRes.backEnterAnim, AnimRes.backExitAnim);
	}

	@Override
	public boolean isReady() {
		// The screen always reports itself ready.
		return true;
	}

	@Override
	public boolean isActive() {
		// The listener counts as active only while a request from this screen is waiting.
		return commandPending;
	}

	@Override
	public void finish() {
		// Clearing commandPending and removing the listener here means late replies are ignored
		// after the screen closes, whichever path closes it.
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

	@Override
	public int showRetryDialog(final int command) {
		// commandPending is cleared first so a second failure callback for the same request shows
		// no second dialog.
		if (!commandPending) return -1;
		commandPending = false;
		dismissProgress();

		AlertDialog dialog = null;
		// The attempted address is read before restorePollAddress reverts it, so the message names
		// the address that failed.
		if (command == 0 && StringIds.pollingAddressTitle == resId) {
			HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
			int pollAddress = deviceState.getPollAddress();
			deviceState.restorePollAddress();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(StringRes.alertTitle));
			builder.setMessage(getString(StringIds.pollingAddressResult, pollAddress));
			builder.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = builder.create();
		} else {
			// Any other failure offers a retry of the same command number. applyValue is not
			// called again, so the retry uses the request data already filled. Cancel does
			// nothing, and the screen stays open with commandPending false.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringRes.alertTitle);
			builder.setMessage(getString(StringIds.commandFailedFormat, command) + getString(StringIds.retryPrompt));
			builder.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retrying re-arms commandPending and sends command again.
					commandPending = true;
					showProgressDialog();
					HartApplication.getHartInstance().getMainMenu().executeCommand(command);
				}
			});
			builder.setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog = builder.create();
		}
		dialog.show();

		// This method always returns -1, on every path.
		return -1;
	}

	@Override
	public int translateCode(int command) {
		// It returns 202 after 401 and 205 after 202, and -1 in every other case. Replies that
		// arrive while nothing is pending, including after finish, are ignored.
		if (!commandPending) return -1;
		// 401 continues as 202 only while the box firmware version is at least 105. Otherwise the
		// wait ends with the firmware-too-old alert.
		if (command == 401) {
			HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
			int boxVersion = deviceState.getPollState().getVersion();
			if (boxVersion < 105) {
				commandPending = false;
				dismissProgress();
				BaseUIUtil.showAlert(getString(StringRes.alertTitle), getString(StringIds.batteryLow), this);
				return -1;
			}
			return 202;
		} else if (command == 202) {
			HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
			deviceState.getRequestData().displayViewId = deviceState.getHartData().displayViewId;
			// displayViewId is copied from the device data before command 205 is chained.
			return 205;
		}

		// For 235 the progress dialog stays open and commandPending stays true, so a later
		// callback can still finish the screen.
		if (command == 235) return -1;
		// Any other command ends the wait, for example 35 or 222.
		commandPending = false;
		dismissProgress();

		Intent intent = null;
		// On a successful poll the new address is saved on the frame processor and then stored as
		// the last polling address. The screen closes only when OK is pressed.
		if (command == 0 && StringIds.pollingAddressTitle == resId) {
			HartFrameProcessor deviceState = HartApplication.getHartInstance().getDeviceState();
			deviceState.savePollAddress();
			DeviceUtils.saveLastPollingAddress(this, deviceState);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(StringRes.alertTitle));
			builder.setMessage(getString(StringIds.pollingAddressSaved, deviceState.getPollAddress()));
			builder.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.putExtra("result", inputView.getText().toString());
					intent.putExtra("resId", resId);
					setResult(Activity.RESULT_OK, intent);
					finish();
					overridePendingTransition(AnimRes.backEnterAnim, AnimRes.backExitAnim);
				}
			});
			builder.create().show();
			return -1;
		} else {
			intent = new Intent();
			// The result is the raw field text, not the parsed value, so a minus added by the
			// checkbox is included.
			intent.putExtra("result", inputView.getText().toString());
			intent.putExtra("resId", resId);
			setResult(Activity.RESULT_OK, intent);
			finish();
			overridePendingTransition(AnimRes.backEnterAnim, AnimRes.backExitAnim);
			return -1;
		}
	}
}
