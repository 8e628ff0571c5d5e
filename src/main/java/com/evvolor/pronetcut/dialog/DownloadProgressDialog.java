/*
 * Shows a download progress dialog with a bar scaled from 0 to 100 and a cancel button, and
 * touching outside it does not close it. The constructor builds the whole view, so setProgress can
 * be called right after construction. A cancel click is only forwarded to the listener set through
 * setOnUpdateDownloadListener; the dialog does not dismiss itself on that click.
 */
package com.evvolor.pronetcut.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.view.BatteryProgressBar;

public final class DownloadProgressDialog extends SafeDialog implements
		android.view.View.OnClickListener {
	private Button cancelButton;
	private BatteryProgressBar progressBar;
	private DownloadListener listener;

	public DownloadProgressDialog(Context c) {
		super(c, R.style.CustomProgressDialog);
		// Must run before setContentView below, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(

	Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_update_download);
		progressBar = (BatteryProgressBar) findViewById(R.id.update_download_progress);
		// A maximum of 100 means callers pass a percentage; for example setProgress(45) fills 45
		// of 100.
		progressBar.setMaxProgress(100F);
		cancelButton = (Button) findViewById(R.id.update_cancle_dowanload);
		cancelButton.setOnClickListener(this);
	}

	public final void setProgress(int progress) {

		progressBar.setProgress(progress);
	}

	public interface DownloadListener {
		void cancleDoenload();
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.update_cancle_dowanload:
				// With no listener registered, the cancel click does nothing.
				if (listener != null) {
					listener.cancleDoenload();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 设置点击事件
	 */
	public final void setOnUpdateDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}
}
