package com.evvolor.pronetcut.service;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import de.greenrobot.event.EventBus;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.eventbus.message.EventBase;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;

import java.util.concurrent.ConcurrentLinkedQueue;

public class LocalService extends Service {
    private ServiceConnection serviceConnection;
    private ParcelableTransfer stubBinder  = new ParcelableTransfer.ParcelableTransferStub();
    private final ConcurrentLinkedQueue<EventSendMessage> pendingEvents =  new ConcurrentLinkedQueue<EventSendMessage>();
    private ParcelableTransfer remoteBinder;

    public LocalService() {
    }

    public void onCreate() {
        super.onCreate();
        this.serviceConnection = new ServiceConnection() {
            public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                LocalService.this.remoteBinder =  ParcelableTransfer.ParcelableTransferStub.asInterface(iBinder);
                try {
                    ParcelableTransfer.ParcelableTransferStub.connect(iBinder, LocalService.this.stubBinder.asBinder());
                } catch (RemoteException ignored) {
                }
                while (!LocalService.this.pendingEvents.isEmpty()) {
                    EventSendMessage eventSendMessage = LocalService.this.pendingEvents.poll();
                    try {
                        LocalService.this.remoteBinder.transact(eventSendMessage.sticky, eventSendMessage.payload);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                EventSendMessage.sendStickyEvents(LocalService.this.remoteBinder);
                EventBus.getDefault().postSticky(new EventBase());
            }

            public final void onServiceDisconnected(ComponentName componentName) {
                LocalService.this.remoteBinder = null;
                EventBus.getDefault().removeStickyEvent(EventBase.class);
            }
        };
        startAndBindService();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().removeStickyEvent(EventBase.class);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        this.unbindService(this.serviceConnection);
        super.onDestroy();
    }

    private void startAndBindService() {
        Intent intent = new Intent(this, WifiRemoteService.class);
        this.startService(intent);
        this.bindService(intent, this.serviceConnection, 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, 1, startId);
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Notification notification = new Notification.Builder(this).setSmallIcon(com.internet.security.evvolor.R.drawable.wifi_icon).setContentTitle("Foreground Service").setContentText("Foreground Service Started.").setWhen(System.currentTimeMillis()).build();
        this.startForeground(12001, notification);
    }

    public void onEvent(EventSendMessage eventSendMessage) {
        if (this.remoteBinder == null) {
            this.pendingEvents.add(eventSendMessage);
            this.startAndBindService();
        } else {
            try {
                this.remoteBinder.transact(eventSendMessage.sticky, eventSendMessage.payload);
            } catch (RemoteException remoteException) {
            }
        }
    }
}
