/*
 * Lets the user pick C or F and reports the choice through TemperatureListener.onTempConfirm. The
 * radio group's change callback keeps the celsius field in step with the checked button. setData
 * preselects a button, and when that changes the selection the group callback also updates the
 * field. Confirm passes the field to the listener before the dialog closes.
 */
package com.evvolor.pronetcut.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.internet.security.evvolor.R;

public final class TemperatureDialog extends SafeDialog implements android.view.View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	Context context;
	private TemperatureListener listener;
	RadioButton  c, f;
	/**
	 * Starts as false and changes only when the group reports a check, so confirming without any
	 * check reports false.
	 */
	boolean celsius = false;

	public TemperatureDialog(Context context, TemperatureListener listener) {
		super(context, R.style.CustomProgressDialog);

		Resources resources = context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		int contentWidth = displayMetrics.widthPixels;
		int leftAndRight = resources.getDimensionPixelOffset(R.dimen.dp16);
		int inputWidth = contentWidth - leftAndRight;
		int specificWidth = resources.getDimensionPixelOffset(R.dimen.dp339);
		// The width is the smaller of dp339 and the screen width minus dp16. For example, at
		// density 1 a 360-pixel screen gives 344, which exceeds 339, so 339 is used; a 320-pixel
		// screen gives 304, which is used.
		int width = specificWidth <= inputWidth ? specificWidth : inputWidth;

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(LayoutInflater.from(context).inflate(R.layout.dailog_weather_temperature, null),
				params);

		this.context = context;
		this.listener = listener;
		c = (RadioButton) findViewById(R.id.rbtn_temp_c);
		f = (RadioButton) findViewById(R.id.rbtn_temp_f);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rgroup_temp);
		radioGroup.setOnCheckedChangeListener(this);
		View cancel = findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(this);
		View confirm = findViewById(R.id.btn_confirm);
		confirm.setOnClickListener(this);
	}

	/*
	 * true : C false : F
	 */
	public final void setData(boolean selected) {
		// Checking a button here goes through the group listener, so celsius ends up matching the
		// argument.
		if (selected) {
			c.setChecked(true);
		} else {
			f.setChecked(true);
		}
	}

	public interface TemperatureListener {
		void onTempConfirm(boolean celsius);
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other id leaves celsius unchanged.
		switch (checkedId) {
			case R.id.rbtn_temp_c:
				celsius = true;
				break;
			case R.id.rbtn_temp_f:
				celsius = false;
				break;
		}
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			// There is no break, so after notifying the listener control falls into the cancel
			// case and confirm also dismisses.
			case R.id.btn_confirm:
				if (listener != null) {
					listener.onTempConfirm(celsius);
				}
			case R.id.btn_cancel:
				this.dismiss();
				break;
			default:
				break;
		}
	}
}
