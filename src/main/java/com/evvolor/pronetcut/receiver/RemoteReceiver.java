package com.evvolor.pronetcut.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvolor.pronetcut.service.WifiRemoteService;

public class RemoteReceiver extends BroadcastReceiver {
    public RemoteReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            intent.setClass(context, WifiRemoteService.class);
            applicationContext.startService(intent);
        }
    }
}
