/*
 * Presents update information, with a title and description set by the caller, plus OK and cancel
 * buttons. Each button only reports to the UpdateListener set through setOnUpdateListener:
 * updateApp for OK, CancleupdateApp for cancel. The dialog never dismisses itself, so closing it
 * is left to the listener or caller. Views are bound in the constructor, so setTitle and
 * setDescription work before show.
 */
package com.evvolor.pronetcut.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.internet.security.evvolor.R;

public final class UpdateDialog extends SafeDialog implements View.OnClickListener {

	private Button cancelButton;
	private Button okButton;
	private UpdateListener listener;
	private TextView titleTV;
	private TextView contentTV;

	public UpdateDialog(Context c) {
		super(c, R.style.CustomProgressDialog);
		requestWindowFeature(

	Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update);
		titleTV = (TextView) findViewById(R.id.update_titile);
		contentTV = (TextView) findViewById(R.id.update_content);
		cancelButton = (Button) findViewById(R.id.update_cancel);
		okButton = (Button) findViewById(R.id.update_ok);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	public interface UpdateListener {
		void CancleupdateApp();

		void updateApp();
	}

	@Override
	public final void onClick(View v) {

		switch (v.getId()) {
			case R.id.update_ok:
				// Without a listener, neither button has any effect.
				if (listener != null) {
					listener.updateApp();
				}
			break;
			// The missing break falls into default, which only breaks, so the outcome is the same.
			case R.id.update_cancel:
				if (listener != null) {
					listener.CancleupdateApp();
				}
			default:
				break;
		}
	}

/**
* Sets the title of newVersion
* @param title
*/
	public final void setTitle(String title) {
		// Writes into the layout's title view; the window's own title bar was removed with
		// FEATURE_NO_TITLE.
		titleTV.setText(title);
	}
/**
* Sets description about newVersion
* @param description
*/
public final void setDescription(String description) {
		contentTV.setText(description);
	}
/**
* 设置点击事件
 * @param listener
*/
	public final void setOnUpdateListener(UpdateListener listener) {

		this.listener = listener;
	}
}
