package com.evvolor.pronetcut.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvolor.pronetcut.service.WifiRemoteService;

public class BootServiceReceiver extends BroadcastReceiver {
    public BootServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, WifiRemoteService.class));
    }
}
