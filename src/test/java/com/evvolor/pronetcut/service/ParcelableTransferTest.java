package com.evvolor.pronetcut.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.eventbus.message.EventVpnFirewall;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * An event posted for the other process crosses the binder as LocalService forwards it: the
 * EventSendMessage goes to a ParcelableTransfer proxy, the stub rebuilds the payload from its
 * CREATOR and posts it on the bus.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelableTransferTest {

    /** Forwards EventSendMessage to the proxy, as LocalService.onEvent does. */
    public static class Bridge {
        final ParcelableTransfer remote = ParcelableTransfer.ParcelableTransferStub
                .asInterface(new ParcelableTransfer.ParcelableTransferStub());

        public void onEvent(EventSendMessage message) throws RemoteException {
            remote.transact(message.sticky, message.payload);
        }
    }

    public static class Receiver {
        final List<EventVpnFirewall> received = new ArrayList<EventVpnFirewall>();

        public void onEvent(EventVpnFirewall event) {
            received.add(event);
        }
    }

    private final Bridge bridge = new Bridge();
    private final Receiver receiver = new Receiver();

    @After
    public void unregister() {
        EventBus.getDefault().unregister(bridge);
        EventBus.getDefault().unregister(receiver);
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void stickyEventCrossesTheBinderAndIsRebuilt() {
        EventBus.getDefault().register(bridge);
        EventBus.getDefault().register(receiver);
        EventVpnFirewall sent = new EventVpnFirewall();
        sent.enabled = true;
        sent.state = 5;

        EventSendMessage.postRemote(sent, true);

        assertEquals(1, receiver.received.size());
        EventVpnFirewall rebuilt = receiver.received.get(0);
        assertNotSame(sent, rebuilt);
        assertTrue(rebuilt.enabled);
        assertEquals(5, rebuilt.state);
        assertEquals(5, EventBus.getDefault().getStickyEvent(EventVpnFirewall.class).state);
    }
}
