package com.evvolor.pronetcut.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProtectReceiver2 extends BroadcastReceiver {
    public ProtectReceiver2() {
    }

    public void onReceive(Context context, Intent intent) {
    }
}
