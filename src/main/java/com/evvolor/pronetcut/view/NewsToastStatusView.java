package com.evvolor.pronetcut.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.internet.security.evvolor.R;

/**
 * The connection bar of the news toast. Once checkConnectStatus has run, it shows while the
 * phone has no network and hides while it has one, following connectivity changes between
 * onCreate and onDestory. A tap on the bar opens the network settings when there is no network,
 * and then tells the listener the status.
 */
public class NewsToastStatusView extends TextView
{
    private static final int STATUS_CONNECTED = 0;
    private static final int STATUS_DISCONNECTED = 1;

    /** Hears taps on the bar, with status 0 when connected and 1 when not. */
    public interface OnStatusClickListener
    {
        void onStatusClick(int status);
    }

    private OnStatusClickListener listener;
    private int status = STATUS_CONNECTED;
    /** true once checkConnectStatus has run, so changes are shown from then on. */
    private boolean checked;
    private boolean receiverRegistered;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            status = readStatus();
            if (checked)
            {
                showStatus();
            }
        }
    };

    public NewsToastStatusView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int padding = Math.round(8 * density);
        setPadding(padding * 2, padding, padding * 2, padding);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(0xffffffff);
        setBackgroundColor(0xfffab533);
        setText(R.string.news_toast_status_no_network);
        setVisibility(View.GONE);
        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onStatusClicked();
            }
        });
    }

    public void setToastStatusViewListner(OnStatusClickListener listener)
    {
        this.listener = listener;
    }

    /** Starts following connectivity changes; pair with onDestory. */
    public void onCreate()
    {
        if (!receiverRegistered)
        {
            getContext().registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    /** Stops following connectivity changes. */
    public void onDestory()
    {
        if (receiverRegistered)
        {
            try
            {
                getContext().unregisterReceiver(connectivityReceiver);
            }
            catch (IllegalArgumentException e)
            {
                // Not registered any more.
            }
            receiverRegistered = false;
        }
    }

    /**
     * Resets the bar for newly shown content: reads the connection and hides the bar until the
     * next checkConnectStatus.
     */
    public void initData()
    {
        status = readStatus();
        checked = false;
        setVisibility(View.GONE);
    }

    /** Reads the connection and shows the bar if there is none. */
    public void checkConnectStatus()
    {
        status = readStatus();
        checked = true;
        showStatus();
    }

    private void showStatus()
    {
        setVisibility(status == STATUS_DISCONNECTED ? View.VISIBLE : View.GONE);
    }

    private int readStatus()
    {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? STATUS_CONNECTED : STATUS_DISCONNECTED;
    }

    private void onStatusClicked()
    {
        if (status == STATUS_DISCONNECTED)
        {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
                getContext().startActivity(intent);
            }
            catch (RuntimeException e)
            {
                // No settings screen on this device.
            }
        }
        if (listener != null)
        {
            listener.onStatusClick(status);
        }
    }
}
