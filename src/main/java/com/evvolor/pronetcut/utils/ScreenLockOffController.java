/*
 * Controls a panel inflated lazily from a ViewStub in a lock-screen activity. enable() inflates
 * the panel once, wires its button and shows it. Until enable() has run, refreshTime and setData
 * do nothing. The button opens the firewall app list, finishes the activity and, for
 * ScreenLockProtectActivity, calls onSlideFinishLock. setData fills a hidden row with the data
 * amount and count from ScreenLockManager.
 */
package com.evvolor.pronetcut.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.activity.ScreenLockProtectActivity;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.evvolor.pronetcut.manager.ScreenLockManager;
import com.evvolor.pronetcut.view.ScreenDateView;

public final class ScreenLockOffController
{
    private TextView appCountText;
    private View appCountLayout;
    private Button openButton;
    private View rootView;
    private ScreenDateView dateView;
    final Activity activity;
    final ViewStub stub;

    public ScreenLockOffController(Activity p_activity, ViewStub p_stub)
    {
        activity = p_activity;
        stub = p_stub;
    }

    /**
     * Stays true after hide(), because hiding does not clear rootView.
     */
    public final boolean isEnable()
    {
        return this.rootView != null;
    }

    public final void enable()
    {
        if (this.rootView == null)
        {
            LogUtils.e("ScreenLock", "ScreenLockOffController -enable");

            // The rootView check keeps the stub from being inflated twice, which a ViewStub does
            // not allow.
            this.rootView = stub.inflate();
            this.appCountLayout = this.rootView.findViewById(R.id.ll_protect_off_appcount);
            this.appCountText = ((TextView)this.rootView.findViewById(R.id.tv_protect_off_appcount));

            // The count row stays hidden until setData supplies its text.
            this.appCountLayout.setVisibility(View.GONE);

            this.openButton = ((Button)this.rootView.findViewById(R.id.btn_protect_off_open));
            this.dateView = ((ScreenDateView)this.rootView.findViewById(R.id.screen_date_view));
            this.openButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View paramView)
                {
                    // The click is ignored if the activity is null or already finishing.
                    if ((activity != null) && (! activity.isFinishing()))
                    {
                        Intent localIntent =  ActivityNavigator.getFirewallAppListIntent(activity, true);
                        activity.startActivity(localIntent);
                        activity.finish();
                        if (activity instanceof ScreenLockProtectActivity)
                        {
                            ((ScreenLockProtectActivity)activity).onSlideFinishLock();
                        }
                    }
                }
            });
        }
        // The panel is made visible on every call, including calls after hide().
        this.rootView.setVisibility(View.VISIBLE);
    }

    public final void hide()
    {
        if (this.rootView != null) this.rootView.setVisibility(View.GONE);
    }

    public final void refreshTime()
    {
        if (isEnable()) this.dateView.updateTime();
    }

    public final void setData()
    {
        if (isEnable())
        {
            // Index 0 must hold a Long and index 1 an Integer; the unboxing casts below throw
            // otherwise.
            Object[] dataAmount = ScreenLockManager.getLastLockDataFlow(NetControlManager.getInstance(activity.getApplicationContext()),activity);

            final long amount = (Long) dataAmount[0];
            final int count0 = (Integer) dataAmount[1];
            String[] amountStr = FileSizeUtils.formatFileSizeValueSuffix(activity, amount, true);
            // When the size formatter returns null, the text falls back to 0.0 formatted for the
            // activity's locale, with the short kilobyte suffix.
            if (amountStr == null) amountStr = new String[] {String.format(LayoutUtils.getLocale(activity), "%.1f", Float.valueOf(0.0F)), activity.getString(R.string.kilobyteShort) };
            // Example: {"12.3", "MB"} becomes 12.3<small>MB</small>, so Html.fromHtml renders the
            // unit smaller.
            final String formattedStr = amountStr[0] + "<small>" + amountStr[1] + "</small>";
            this.appCountLayout.setVisibility(View.VISIBLE);
            String str = activity.getString(R.string.screen_lock_off_data_flow_hint, new Object[] { Integer.valueOf(count0), formattedStr });
            this.appCountText.setText(Html.fromHtml(str));
        }
    }
}
