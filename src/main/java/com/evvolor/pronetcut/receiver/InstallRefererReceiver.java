package com.evvolor.pronetcut.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calleto.untila.ChannelManager;
import com.evvolor.pronetcut.utils.LogUtils;

import java.net.URLDecoder;

public class InstallRefererReceiver extends BroadcastReceiver {
    public InstallRefererReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && intent.hasExtra("referrer")) {
                String referrer = URLDecoder.decode(intent.getStringExtra("referrer"), "UTF-8");
                for (String param : referrer.split("&")) {
                    String[] keyValue = param.split("=");
                    if (!keyValue[0].equals("utm_source")) {
                        if (keyValue[0].equals("channel")) {
                            SharedPreferences.Editor editor = context.getSharedPreferences("com.powerwifi_pref", 0).edit();
                            editor.putString("channel", keyValue[1]);
                            LogUtils.error("InstallRefererReceiver channel", keyValue[1]);
                            ChannelManager.getInstance(context.getApplicationContext()).setChannel(keyValue[1]);
                            editor.putString("referrer", referrer);
                            editor.commit();
                        } else if (keyValue[0].equals("sub_ch")) {
                            SharedPreferences.Editor editor = context.getSharedPreferences("com.powerwifi_pref", 0).edit();
                            editor.putString("sub_ch", keyValue[1]);
                            editor.commit();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
