package com.evvolor.pronetcut.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.activity.MainActivity;
import com.evvolor.pronetcut.beans.WifiItem;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.dao.WifiConfigurationBeanDao;
import com.evvolor.pronetcut.dao.WifiConfigurationBeanQueries;
import com.evvolor.pronetcut.domain.WifiConfigurationBean;
import com.evvolor.pronetcut.utils.DateUtils;
import com.internet.security.evvolor.R;

import db.orm.dao.query.SelectionBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Wi-Fi tab on the connected "HomeNet", with an open and a locked network in range.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private List<ServiceController<?>> services;
    private ActivityController<MainActivity> controller;
    private WifiManager wifi;

    @After
    public void stop() throws Exception {
        controller.pause().stop().destroy();
        StartApp.stopServices(services);
    }

    private ListView open() throws Exception {
        TrafficDb.reopen();
        StartApp.connect(app, false);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"HomeNet\"";
        home.preSharedKey = "\"home-pass\"";
        wifi.addNetwork(home);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP]", -55, 2437),
                ShadowScanResult.newInstance("CityFree", "02:00:00:00:00:02", "[ESS]", -60, 2412),
                ShadowScanResult.newInstance("Office", "02:00:00:00:00:03", "[WPA2-PSK-CCMP]", -65, 5180)));
        services = StartApp.startServices();
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment_index", 2)).setup();
        return (ListView) controller.get().findViewById(R.id.wifi_connect_listview);
    }

    /** Labels and network names of the list, as the rows show them. */
    private static List<String> rows(ListView list) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 100 && rows.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; list.getAdapter() != null && j < list.getAdapter().getCount(); j++) {
                Object row = list.getAdapter().getItem(j);
                if (row instanceof WifiItem) {
                    WifiItem item = (WifiItem) row;
                    rows.add(item.isLabel() ? item.getLabelText() : item.getSsid());
                }
            }
        }
        return rows;
    }

    /** Taps the network's row. */
    private static void tap(ListView list, String ssid) {
        for (int j = 0; j < list.getAdapter().getCount(); j++) {
            Object row = list.getAdapter().getItem(j);
            if (row instanceof WifiItem && ssid.equals(((WifiItem) row).getSsid())) {
                list.performItemClick(list.getAdapter().getView(j, null, list), j, j);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(ssid + " not listed");
    }

    @Test
    public void aLockedNetworkConnectsWithAPasswordOfEightOrMore() throws Exception {
        ListView list = open();
        rows(list);
        tap(list, "Office");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(R.id.password_edittext);
        View connect = dialog.findViewById(R.id.connect);
        password.setText("1234567");
        assertFalse(connect.isEnabled());
        password.setText("office-8");
        assertTrue(connect.isEnabled());
        connect.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WifiConfiguration office = null;
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if ("\"Office\"".equals(config.SSID)) {
                office = config;
            }
        }
        assertEquals("\"office-8\"", office.preSharedKey);
        assertEquals(office.networkId, shadowOf(wifi).getLastEnabledNetwork().first.intValue());
    }

    /**
     * The system reports HomeNet connected; the tab then runs the day's safety check, which ends
     * with the header saying "Safe" (every probe name stays unresolved here).
     */
    private TextView connectHome(ListView list) throws Exception {
        rows(list);
        shadowOf(wifi.getConnectionInfo()).setSupplicantState(SupplicantState.COMPLETED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()));
        TextView state = (TextView) controller.get().findViewById(R.id.connect_state);
        for (int i = 0; i < 300 && !"Safe".equals(state.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return state;
    }

    @Test
    public void theDailySafetyCheckIsShownAndStored() throws Exception {
        TextView state = connectHome(open());
        assertEquals("Safe", state.getText().toString());
        List<WifiConfigurationBean> saved = new ArrayList<>();
        for (int i = 0; i < 100 && saved.isEmpty(); i++) {
            Thread.sleep(50);
            SelectionBuilder home = new SelectionBuilder();
            home.add(WifiConfigurationBeanDao.Properties.Ssid.eq("HomeNet"));
            for (WifiConfigurationBean bean : WifiConfigurationBeanQueries.queryWifiConfigurationBean(app, home.build())) {
                if (bean.getSafeTestResult() != null && bean.getSafeTestResult() == 5) {
                    saved.add(bean);
                }
            }
        }
        assertTrue(DateUtils.thisTimeIsToday(saved.get(0).getSafeTestTime()));
    }

    @Test
    public void forgettingTheConnectedNetworkRemovesItsPassword() throws Exception {
        ListView list = open();
        connectHome(list);
        tap(list, "HomeNet");
        ShadowDialog.getLatestDialog().findViewById(R.id.wifi_todo_remove_password2).performClick();
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        List<String> rows = rows(list);
        for (int i = 0; i < 100 && rows.get(0).equals("Saved Wi-Fi"); i++) {
            rows = rows(list);
        }
        assertEquals("[Open Wi-Fi, CityFree, Password required, HomeNet, Office]", rows.toString());
    }

    @Test
    public void withWifiOffTheCardsOfferToTurnItOnAndShowTheDataPlan() throws Exception {
        ListView list = open();
        rows(list);
        wifi.setWifiEnabled(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();

        int cards = list.getAdapter().getCount();
        View dataCard = list.getAdapter().getView(cards - 1, null, list);
        assertEquals("No data plan set", ((TextView) dataCard.findViewById(R.id.tv_network_card_data_total)).getText().toString());
        list.getAdapter().getView(cards - 2, null, list).findViewById(R.id.btn_network_card_open_wifi).performClick();
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void networksAreGroupedSavedOpenAndLocked() throws Exception {
        ListView list = open();
        assertEquals("[Saved Wi-Fi, HomeNet, Open Wi-Fi, CityFree, Password required, Office]", rows(list).toString());
    }
}
