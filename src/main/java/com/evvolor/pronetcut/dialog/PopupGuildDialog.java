/*
 * Guide dialog with cancel and OK buttons whose layout is inflated in onCreate, so its views exist
 * only after the dialog is first shown. Cancel only dismisses. OK first calls the listener's
 * openPopupWindow and then dismisses, so the listener runs while the dialog is still showing.
 */
package com.evvolor.pronetcut.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.internet.security.evvolor.R;

/**
 * 打开悬浮窗设置指引弹窗
 *
 */

public final class PopupGuildDialog extends SafeDialog implements
		android.view.View.OnClickListener {
	private PopupGuildListener listener;

	public PopupGuildDialog(Context c) {
		super(c, R.style.CustomProgressDialog);
	}

	/** {@inheritDoc} */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setting_guild_popup);
		View cancle = findViewById(R.id.cancel_button);
		cancle.setOnClickListener(this);
		TextView open = (TextView) findViewById(R.id.ok_button);
		open.setOnClickListener(this);
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_button:
				this.dismiss();
				break;
			case R.id.ok_button:
				// A listener is optional; without one, OK only closes the dialog.
				if (listener != null) {
					listener.openPopupWindow();
				}
				this.dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * 设置点击事件
	 */
	public final void setListener(PopupGuildListener listener) {
		this.listener = listener;
	}

	public interface PopupGuildListener {
		void openPopupWindow();
	}
}
