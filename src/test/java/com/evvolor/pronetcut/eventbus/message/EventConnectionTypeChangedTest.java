package com.evvolor.pronetcut.eventbus.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The connection codes every screen switches on, and the event crossing a parcel as
 * WifiRemoteService sends it to the screens' process.
 */
@RunWith(RobolectricTestRunner.class)
public class EventConnectionTypeChangedTest {

    private static NetworkInfo connected(int type, int subType) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void connectionsMapToTheirCodes() {
        EventConnectionTypeChanged wifi = new EventConnectionTypeChanged(connected(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(4096, wifi.networkType);
        assertFalse(wifi.isMobile());

        EventConnectionTypeChanged lte = new EventConnectionTypeChanged(
                connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(8196, lte.networkType);
        assertTrue(lte.isMobile());
        assertEquals(8193, new EventConnectionTypeChanged(
                connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE)).networkType);

        assertEquals(268435458, new EventConnectionTypeChanged((NetworkInfo) null).networkType);
    }

    @Test
    public void survivesAParcelRoundTrip() {
        EventConnectionTypeChanged sent = new EventConnectionTypeChanged(
                connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS));
        sent.label = "Operator";
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        EventConnectionTypeChanged read = EventConnectionTypeChanged.CREATOR.createFromParcel(parcel);
        assertEquals(8194, read.networkType);
        assertEquals("Operator", read.label);
        parcel.recycle();
    }
}
