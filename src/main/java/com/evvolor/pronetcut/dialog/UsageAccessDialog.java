package com.evvolor.pronetcut.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.internet.security.evvolor.R;

/**
 * Asks for usage access before network protection is turned on: it explains why the permission
 * is needed and offers to open the system's usage access settings.
 */
public final class UsageAccessDialog extends SafeDialog implements View.OnClickListener {

	private UsageAccessListener listener;

	public UsageAccessDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_usage_access);
		findViewById(R.id.btn_usage_access_cancel).setOnClickListener(this);
		findViewById(R.id.btn_usage_access_open).setOnClickListener(this);
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_usage_access_cancel:
				dismiss();
				break;
			case R.id.btn_usage_access_open:
				// Without a listener the button only closes the dialog.
				if (listener != null) {
					listener.opensystemsting();
				}
				dismiss();
				break;
			default:
				break;
		}
	}

	public final void setListener(UsageAccessListener listener) {
		this.listener = listener;
	}

	/**
	 * Called when the user chooses to open the usage access settings, just before the dialog
	 * closes.
	 */
	public interface UsageAccessListener {
		void opensystemsting();
	}
}
