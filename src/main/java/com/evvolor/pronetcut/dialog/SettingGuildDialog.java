/*
 * Guide dialog with cancel and OK buttons, built in onCreate, so its views exist only after the
 * first show. Cancel only dismisses. OK calls the listener's opensystemsting before dismissing,
 * and when no listener was set through setListener it only closes. The flow matches
 * PopupGuildDialog; only the layout and the callback differ.
 */
package com.evvolor.pronetcut.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.internet.security.evvolor.R;

/**
 * 打开设置指引弹窗
 *
 */

public final class SettingGuildDialog extends SafeDialog implements android.view.View.OnClickListener {

	private Context context;
	private SettingGuildListener listener;

	public SettingGuildDialog(Context c) {
		super(c, R.style.CustomProgressDialog);
		this.context = c;
	}

	/** {@inheritDoc} */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setting_guild);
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
				// The callback runs before dismiss, while the dialog is still on screen.
				if (listener != null) {
					listener.opensystemsting();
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
	public final void setListener(SettingGuildListener listener) {
		this.listener = listener;
	}

	public interface SettingGuildListener {
		void opensystemsting();
	}
}
