package com.evvolor.pronetcut.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProtectReceiver1 extends BroadcastReceiver {
    public ProtectReceiver1() {
    }

    public void onReceive(Context context, Intent intent) {
    }
}
