package com.evvolor.pronetcut.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.evvolor.pronetcut.service.WifiRemoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The manifest's receivers of system broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WifiRemoteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theInstallReferrersChannelIsStored() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dstore%26channel%3Dspring%26sub_ch%3Dbanner"));
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = app.getSharedPreferences("com.powerwifi_pref", 0);
        assertEquals("spring", prefs.getString("channel", null));
        assertEquals("banner", prefs.getString("sub_ch", null));
        assertEquals("utm_source=store&channel=spring&sub_ch=banner", prefs.getString("referrer", null));
    }
}
