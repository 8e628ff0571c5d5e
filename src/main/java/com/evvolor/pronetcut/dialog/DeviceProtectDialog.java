/*
 * Shows a one-button popup that applies a device protection setting. The caller passes the state
 * to setData, which also recolours and relabels the button. A click saves that state through
 * AppUtils, reports it to the optional listener and closes the dialog.
 */
package com.evvolor.pronetcut.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.internet.security.evvolor.R;

public final class DeviceProtectDialog extends SafeDialog implements View.OnClickListener {
    public interface ProtectChangedListener{
        void onProtectChanged(boolean isProtect);
    }
	private Context context;
    private Button actionButton;

    /**
     * Defaults to true, so a click before setData saves protection as enabled.
     */
    private boolean protectEnabled = true;
    private ProtectChangedListener listener;

	public DeviceProtectDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_device_protect,null), getLayoutParams(context));
		this.context = context;

        actionButton = (Button) findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);
	}

    public final void setDeviceProtectListener(ProtectChangedListener listener) {
        this.listener = listener;
    }

	/**
	 * Returns the smaller of dp339 and the screen width minus dp16. Example: on a 720px screen at
	 * density 2, dp16 is 32px and dp339 is 678px, so specificWidth is 688 and 678 is used.
	 */
	private static ViewGroup.LayoutParams getLayoutParams(Context context) {
        Resources resources = context.getResources();
        final int margin = resources.getDimensionPixelOffset(R.dimen.dp16);
        final int screenWidth = resources.getDisplayMetrics().widthPixels;
        final int specificWidth = screenWidth - margin;
        final int maxWidth = resources.getDimensionPixelOffset(R.dimen.dp339);

        // Prefer to use specificWidth, but use maxWidth if specific width is too huge
        final int width;
        if (maxWidth <= specificWidth) {
            width = maxWidth;
        } else {
            width = specificWidth;
        }
        return new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Only stores the state and restyles the button; nothing is saved until the button is clicked.
     */
    public final void setData(boolean isProtect) {
        this.protectEnabled = isProtect;

        if (this.protectEnabled) {
            actionButton.setBackgroundResource(R.drawable.selector_btn_green);
            actionButton.setText(R.string.device_protect_dialog_open);
        } else {
            actionButton.setBackgroundResource(R.drawable.selector_orange_btn);
            actionButton.setText(R.string.device_protect_close);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_action:
            // Saves protectEnabled exactly as setData left it, without inverting it.
            com.evvolor.pronetcut.utils.AppUtils.setDeviceProtectStatus(context, protectEnabled);

            if (listener != null) {
                listener.onProtectChanged(protectEnabled);
            }

			this.dismiss();
			break;
		}
	}
}
