/*
 * Shows a rating prompt. Its OK button opens the app's Play Store page, and its cancel button,
 * like cancelling the dialog, resets usage values kept by BoostStats. onCreate inflates the layout
 * and registers this object as the listener for both buttons and for cancellation, so onClick and
 * onCancel receive every user action.
 */
package com.evvolor.pronetcut.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.utils.BoostStats;
import com.evvolor.pronetcut.utils.LogUtils;

/**
 * Class-Name:RatingDialog Description:评价dialog 
 */
public final class RatingDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {
    private TextView okButton;
    private TextView cancelButton;
    /**
     * Kept from the constructor for the BoostStats resets, while the OK branch uses getContext().
     */
    private Context  context;

    public RatingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_rating);

        this.okButton = (TextView)findViewById(R.id.ok_button);
        this.cancelButton = (TextView)findViewById(R.id.cancel_button);

        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        setOnCancelListener(this);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case  R.id.ok_button:
                try {
                    final String appPackageName = getContext().getPackageName();
                    final Intent rateIntent = new Intent(Intent.ACTION_VIEW, StoreLinks
                            .buildPlayStoreUri(appPackageName));
                    // Targets the Play Store app's activity explicitly. If that component cannot
                    // be started, the catch falls back to a plain VIEW intent that any handler for
                    // the https link, such as a browser, can open.
                    rateIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                    getContext().startActivity(rateIntent);
                    System.gc();
                } catch (final Exception e1) {
                    final String appPackageName = getContext().getPackageName();
                    final Intent rateIntent = new Intent(Intent.ACTION_VIEW, StoreLinks
                            .buildPlayStoreUri(appPackageName));
                    getContext().startActivity(rateIntent);
                }
                // Runs after either launch path completes.
                BoostStats.setAgreeShowDialog(getContext(), false);
                dismiss();
                break;
            case  R.id.cancel_button:
                // dismiss() does not fire the OnCancelListener, so the cancel button has to repeat
                // the same resets that onCancel performs.
                BoostStats.setInstallDate(this.context);
                BoostStats.setCleanTimes(this.context, 0);
                BoostStats.setTodayBoostTimes(this.context, 0);
                BoostStats.setLastBoostTime(this.context, 0L);
                dismiss();
                break;
            default:
                break;
        }
    }

    /** 
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Called when the dialog is cancelled, for example by the back key, but not after
        // dismiss(); it resets the same four BoostStats values as the cancel button.
        LogUtils.error("RatingDialog", "onCancel");
        BoostStats.setInstallDate(this.context);
        BoostStats.setCleanTimes(this.context, 0);
        BoostStats.setTodayBoostTimes(this.context, 0);
        BoostStats.setLastBoostTime(this.context, 0L);
    }
}
