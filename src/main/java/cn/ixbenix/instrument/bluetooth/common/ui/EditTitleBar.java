/*
 * Title bar with a back icon, a title and a save text button, inflated from a layout into this
 * view. Clicks on the three children are routed to one listener that the host sets through
 * setListener. The host activity decides what back and save mean; the bar only forwards the taps
 * and exposes setters for title, button text and background.
 */
package cn.ixbenix.instrument.bluetooth.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixbenix.instrument.bluetoothcommon.IdRes;
import cn.ixbenix.instrument.bluetoothcommon.LayoutRes;

public class EditTitleBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * Callbacks the hosting screen implements to react to the bar's back and save taps.
	 */
	public static interface TitleBarListener {
		void onBackClick();

		void onSaveClick();
	}

	private ImageView backButton;
	private TextView saveButton, titleView;

	/**
	 * Must be set before the first click, since onClick calls it without a null check.
	 */
	private TitleBarListener listener;

	public EditTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Runs from the constructor; the children are looked up in the layout just inflated into this
	 * bar, so the setters below depend on it having run.
	 */
	public void initView() {
		RelativeLayout.inflate(getContext(), LayoutRes.editTitleBar, this);
		backButton = (ImageView) findViewById(IdRes.backButton);
		saveButton = (TextView) findViewById(IdRes.saveButton);
		titleView = (TextView) findViewById(IdRes.titleView);

		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		titleView.setOnClickListener(this);
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space, so the title's position in the layout
	 * does not shift.
	 */
	public void hideSaveButton() {
		saveButton.setVisibility(INVISIBLE);
	}

	public TitleBarListener getListener() {
		return listener;
	}

	public String getTitle() {
		return titleView.getText().toString();
	}

	@Override
	public void onClick(View v) {
		// Tapping the title counts as back, the same as tapping the back icon.
		if (v == backButton || v == titleView) {
			listener.onBackClick();
		} else if (v == saveButton) {
			listener.onSaveClick();
		}
	}

	/**
	 * The background goes on the inner layout found by id, not on this view itself.
	 */
	public void setBackgroundResId(int resId) {
		View titleBarLayout = findViewById(IdRes.titleBarLayout);
		titleBarLayout.setBackgroundResource(resId);
	}

	public void setListener(TitleBarListener innerListener) {
		this.listener = innerListener;
	}

	public void setSaveButtonTitle(int resId) {
		saveButton.setText(resId);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
}
