package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.database.DeviceDatabase;
import com.evvolor.pronetcut.database.DeviceDb;
import com.evvolor.pronetcut.shadows.ArpTableFile;
import com.internet.security.evvolor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Devices on "HomeNet", whose addresses are loopback ones (127.0.0.x) so that every probe of the
 * scan stays on this machine; the neighbours come from the test's ARP table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArpTableFile.class, instrumentedPackages = "com.evvolor.pronetcut.utils")
public class DevicesNeoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private List<ServiceController<?>> services;
    private ActivityController<DevicesNeoActivity> controller;

    @After
    public void stop() throws Exception {
        controller.pause().stop().destroy();
        StartApp.stopServices(services);
    }

    /** Scans HomeNet from 127.0.0.5 with two neighbours and opens the devices screen. */
    private DevicesNeoActivity scan() throws Exception {
        TrafficDb.reopen();
        DeviceDb.reopen();
        ArpTableFile.reset();
        ArpTableFile.addNeighbour("127.0.0.7", "0a:00:00:00:00:07");
        ArpTableFile.addNeighbour("127.0.0.9", "0a:00:00:00:00:09");
        StartApp.connect(app, false);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setInetAddress(InetAddress.getByName("127.0.0.5"));
        shadowOf(wifi.getConnectionInfo()).setMacAddress("0a:00:00:00:00:05");
        services = StartApp.startServices();
        controller = Robolectric.buildActivity(DevicesNeoActivity.class).setup();
        TextView count = (TextView) controller.get().findViewById(R.id.tv_devices_count);
        for (int i = 0; i < 600 && !count.getText().toString().endsWith("online"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller.get();
    }

    private static int position(ListView list, String ip) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ip.equals(((TextView) row(list, i).findViewById(R.id.tv_device_ip)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(ip + " not listed");
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void neighboursFromTheArpTableAreListedAndOneIsRenamed() throws Exception {
        DevicesNeoActivity activity = scan();
        assertEquals("3 devices online", ((TextView) activity.findViewById(R.id.tv_devices_count)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.lv_devices);
        assertEquals("0a:00:00:00:00:09", ((TextView) row(list, position(list, "127.0.0.9")).findViewById(R.id.tv_device_mac)).getText().toString());

        int position = position(list, "127.0.0.7");
        list.performItemClick(null, position, position);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_remark)).setText("Printer");
        ShadowDialog.getLatestDialog().dismiss();
        TextView title = null;
        for (int i = 0; i < 100 && (title == null || !"Printer".equals(title.getText().toString())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            title = (TextView) row(list, position).findViewById(R.id.tv_device_title);
        }
        assertEquals("Printer", title.getText().toString());
    }

    /** A device seen on HomeNet before and missing from this scan is listed offline. */
    @Test
    public void devicesSeenBeforeAreListedOffline() throws Exception {
        DeviceDb.reopen();
        DeviceDatabase.getInstance(app).saveDeviceInfo("0a:00:00:00:00:0b", "OLDTV", null, null, 0, "\"HomeNet\"", false);
        DevicesNeoActivity activity = scan();
        activity.findViewById(R.id.tv_devices_offline).performClick();
        ActivityController<DeviceOfflineActivity> offline = Robolectric.buildActivity(DeviceOfflineActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ListView list = (ListView) offline.get().findViewById(R.id.lv_offline);
        assertEquals("4 devices have joined \"HomeNet\"",
                ((TextView) row(list, 0).findViewById(R.id.tv_offline_header)).getText().toString());
        List<String> states = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            states.add(((TextView) row.findViewById(R.id.tv_device_mac)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_device_state)).getText());
        }
        Collections.sort(states);
        assertEquals("[0A:00:00:00:00:05 Online, 127.0.0.5, 0A:00:00:00:00:07 Online, 127.0.0.7, "
                + "0A:00:00:00:00:09 Online, 127.0.0.9, 0A:00:00:00:00:0B Offline]", states.toString());
        offline.pause().stop().destroy();
    }
}
