/*
 * postRemote wraps a Parcelable in this class and posts it on the default EventBus, so subscribers
 * to the wrapper type receive it. postRemoteAndLoal also posts the bare payload for local
 * subscribers, as a sticky post when asked. Marking a wrapper sticky records its payload in a
 * shared static map keyed by runtime class. A later sendStickyEvents call then passes each
 * recorded payload to the transfer.
 */
package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import com.evvolor.pronetcut.service.ParcelableTransfer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import de.greenrobot.event.EventBus;

/**
 * Wraps a Parcelable for posting on EventBus; sticky payloads are kept, one per payload class, for
 * replay to a ParcelableTransfer.
 */
public final class EventSendMessage {

	public EventSendMessage(Parcelable payload) {
		this.payload = payload;
	}

	public Parcelable payload;

	public boolean sticky = false;

	private final static Map<Class<?>, Parcelable> stickyEvents = new ConcurrentHashMap<Class<?>, Parcelable>();

	public final EventSendMessage sticky() {
		sticky = true;
		// A newer sticky payload of the same class replaces the older one. A null payload fails
		// here at getClass.
		stickyEvents.put(payload.getClass(), payload);
		return this;
	}

	public static void sendStickyEvents(ParcelableTransfer transfer) {
		if (transfer != null) {
			// Does nothing for a null transfer. The snapshot fixes the set of payloads while other
			// threads may still add entries. A RemoteException on one payload is logged and the
			// loop goes on with the rest.
			final Map<Class<?>, Parcelable> map = new HashMap<Class<?>, Parcelable>();
			map.putAll(stickyEvents);
			for (Parcelable parcelable : map.values()) {
				try {
					transfer.transact(true, parcelable);
				} catch (RemoteException e) {
					Log.e(EventSendMessage.class.getSimpleName(), "粘性事件传输失败", e);
				}
			}
		}
	}

	public static void postRemote(Parcelable payload, boolean sticky) {
		final EventSendMessage event = new EventSendMessage(payload);
		if (sticky)
			event.sticky();
		EventBus.getDefault().post(event);
	}

	@SuppressWarnings("unchecked")
	public static void postRemoteAndLoal(Parcelable payload, boolean sticky) {
		// The wrapper is posted first, and the bare payload is posted after it, each on the
		// default bus.
		postRemote(payload, sticky);
		if (sticky)
			EventBus.getDefault().postSticky(payload);
		else
			EventBus.getDefault().post(payload);
	}
}
