/*
 * Keeps a content-provider table of Wi-Fi networks up to date with password, speed, safety and
 * connection-state values, and stamps a last connect time when Wi-Fi connects. One lazily created
 * instance owns a background HandlerThread. Each public update method posts a Runnable to it, so
 * updates run one at a time, in call order, off the caller's thread. Each update runnable first
 * finds the matching entry in the current scan list from NetworkTypes, then queries stored rows by
 * that entry's SSID. With no rows it inserts a new row of defaults plus the updated fields;
 * otherwise it rewrites each matching row through updateByBssid. The instance also registers with
 * the default EventBus so onEvent sees network state changes, and onDestroy undoes the thread, the
 * registration and the singleton.
 */
package com.evvolor.pronetcut.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.evvolor.pronetcut.dao.WifiConfigurationBeanDao;
import com.evvolor.pronetcut.dao.WifiConfigurationBeanQueries;
import com.evvolor.pronetcut.domain.CoreContentProvider;
import com.evvolor.pronetcut.domain.WifiConfigurationBean;
import com.evvolor.pronetcut.eventbus.message.EventNetworkStateChanged;
import com.evvolor.pronetcut.eventbus.message.TrafficUsageBuilder;
import com.evvolor.pronetcut.utils.EncryptionUtils;

import db.orm.dao.query.SelectionBuilder;
import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

/**
 * Cannot be built from outside because its constructor is private; callers go through getInstance.
 */
public final class WifiConfigManager {
    /**
     * Shared instance, set by getInstance and cleared by onDestroy; after onDestroy the next
     * getInstance call builds a fresh instance with a new worker thread.
     */
    private static WifiConfigManager instance;
    /**
     * Context for system services, the content resolver and the queries. It is stored once when
     * the instance is created, so a context passed to later getInstance calls is ignored.
     */
    Context context;
    /**
     * Handler bound to the worker thread's looper; every update method posts here, which keeps
     * database work off the caller and in one queue.
     */
    private Handler handler;
    /**
     * Written into the UploadSpeed and DownloadSpeed columns of every row the update methods
     * insert; both start at 0.0.
     */
    private double uploadSpeed = 0.0d;
    private double downloadSpeed = 0.0d;

    private WifiConfigManager() {
    }

    public static WifiConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new WifiConfigManager();
            instance.context = context;
            // The isRegistered check keeps the same object from being registered with EventBus a
            // second time.
            if (!EventBus.getDefault().isRegistered(instance)) {
                EventBus.getDefault().register(instance);
            }
            // The thread is started before getLooper is called because a HandlerThread only has a
            // looper once it runs; getLooper waits until that looper exists.
            HandlerThread handlerThread = new HandlerThread("WifiConfigManager");
            handlerThread.start();
            instance.handler = new Handler(handlerThread.getLooper());
        }
        return instance;
    }

    /**
     * Tears down in this order: drop queued runnables, stop the looper so the worker thread can
     * end, unregister from EventBus, then clear the singleton. A runnable that is already running
     * still finishes. After this the old instance should not be used, because its handler's looper
     * has quit and work posted to it is not run.
     */
    public final void onDestroy() {
        this.handler.removeCallbacksAndMessages(null);
        this.handler.getLooper().quit();
        EventBus.getDefault().unregister(this);
        instance = null;
    }

    /**
     * Queues storing a password, encrypted with EncryptionUtils, for the network whose scan entry
     * has the given BSSID. If that BSSID is not in the current scan list, nothing is written. The
     * scan entry's SSID then selects the stored rows, so every row with that SSID gets the new
     * password, not only the row for this BSSID.
     */
    public final void updatePassword(final String bssid, final String password) {
        this.handler.post(new Runnable() {
            public final void run() {
                ScanResult scanResult = null;
                // NetworkTypes.getWifiList supplies the current scan entries; the first one whose
                // BSSID equals the argument is used.
                for (ScanResult candidate : new NetworkTypes(WifiConfigManager.this.context).getWifiList()) {
                    if (candidate.BSSID.equals(bssid)) {
                        scanResult = candidate;
                        break;
                    }
                }
                if (scanResult != null) {
                    SelectionBuilder selectionBuilder = new SelectionBuilder();
                    selectionBuilder.add(WifiConfigurationBeanDao.Properties.Ssid.eq(scanResult.SSID));
                    // Rows are looked up by SSID rather than BSSID, so several rows may come back
                    // for one network name.
                    List<WifiConfigurationBean> beans = WifiConfigurationBeanQueries.queryWifiConfigurationBean(WifiConfigManager.this.context, selectionBuilder);
                    ContentResolver contentResolver = WifiConfigManager.this.context.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    // No stored row yet, so a full row is built from the scan entry and defaults
                    // with Modified set to 1. The encrypted password put further down replaces the
                    // empty Password placed earlier in the same ContentValues, because a later put
                    // on the same key wins.
                    if (beans.size() == 0) {
                        contentValues.put(WifiConfigurationBeanDao.Properties.RSSID.columnName, scanResult.BSSID);
                        contentValues.put(WifiConfigurationBeanDao.Properties.Ssid.columnName, scanResult.SSID);
                        contentValues.put(WifiConfigurationBeanDao.Properties.Enabled.columnName, Integer.valueOf(1));
                        // frequency above 4000 MHz counts as the 5 GHz band
                        String band = "0HZ";
                        if (scanResult != null) {
                            // Integer division picks the band: 2437 / 2000 = 1, which is not above
                            // 1, giving "2.4GHZ"; 5180 / 2000 = 2, giving "5.0GHZ".
                            band = scanResult.frequency / 2000 > 1 ? "5.0GHZ" : "2.4GHZ";
                        }
                        contentValues.put(WifiConfigurationBeanDao.Properties.Frequency.columnName, band);
                        contentValues.put(WifiConfigurationBeanDao.Properties.SafeTime.columnName, Long.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Safe.columnName, Integer.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Speed.columnName, Long.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.SpeedTime.columnName, Long.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Deleted.columnName, Boolean.valueOf(false));
                        // LastDayConnectTime is stored in milliseconds, while UpdateTime on the
                        // next line is stored in whole seconds; for example, 12345 ms becomes 12.
                        contentValues.put(WifiConfigurationBeanDao.Properties.LastDayConnectTime.columnName, Long.valueOf(System.currentTimeMillis()));
                        contentValues.put(WifiConfigurationBeanDao.Properties.UpdateTime.columnName, Long.valueOf(System.currentTimeMillis() / 1000));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Password.columnName, "");
                        contentValues.put(WifiConfigurationBeanDao.Properties.Modified.columnName, Integer.valueOf(1));
                        contentValues.put(WifiConfigurationBeanDao.Properties.UploadSpeed.columnName, Double.valueOf(WifiConfigManager.this.uploadSpeed));
                        contentValues.put(WifiConfigurationBeanDao.Properties.DownloadSpeed.columnName, Double.valueOf(WifiConfigManager.this.downloadSpeed));
                        // 2 = encrypted network, 1 = open network
                        if (scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("WPA")) {
                            contentValues.put(WifiConfigurationBeanDao.Properties.SecurityType.columnName, Integer.valueOf(2));
                        } else {
                            contentValues.put(WifiConfigurationBeanDao.Properties.SecurityType.columnName, Integer.valueOf(1));
                        }
                        contentValues.put(WifiConfigurationBeanDao.Properties.LastConnectState.columnName, Integer.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Password.columnName, EncryptionUtils.encrypt(password));
                        // Any exception from the insert is caught and dropped, so a failed write
                        // leaves no row and the caller is not told.
                        try {
                            contentResolver.insert(CoreContentProvider.getContentUri("WIFI_CONFIGURATION_BEAN"), contentValues);
                        } catch (Exception e) {
                        }
                    } else {
                        // Each matching row is updated through its own RSSID value. The one
                        // ContentValues object is reused, so every pass overwrites the same three
                        // keys and only the timestamp can differ between rows.
                        Iterator it = beans.iterator();
                        while (it.hasNext()) {
                            WifiConfigurationBean bean = (WifiConfigurationBean) it.next();
                            contentValues.put(WifiConfigurationBeanDao.Properties.UpdateTime.columnName, Long.valueOf(System.currentTimeMillis() / 1000));
                            contentValues.put(WifiConfigurationBeanDao.Properties.Modified.columnName, Integer.valueOf(1));
                            contentValues.put(WifiConfigurationBeanDao.Properties.Password.columnName, EncryptionUtils.encrypt(password));
                            // updateByBssid matches on the RSSID column, which holds the scan
                            // entry's BSSID stored when the row was inserted.
                            WifiConfigManager.updateByBssid(bean.getRSSID(), contentResolver, contentValues);
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes the given values to every row whose RSSID column equals bssid, through the provider
     * URI for WIFI_CONFIGURATION_BEAN. Only the columns present in contentValues change; other
     * columns keep their stored values. Any exception, from building the selection or from the
     * update, is swallowed, so a missing row or a provider error simply leaves the table
     * unchanged.
     */
    static void updateByBssid(String bssid, ContentResolver contentResolver, ContentValues contentValues) {
        try {
            SelectionBuilder selectionBuilder = new SelectionBuilder();
            selectionBuilder.add(WifiConfigurationBeanDao.Properties.RSSID.eq(bssid));
            selectionBuilder.build();
            contentResolver.update(CoreContentProvider.getContentUri("WIFI_CONFIGURATION_BEAN"), contentValues, selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs());
        } catch (Exception e) {
        }
    }

    /**
     * Queues recording a speed for the network the device is connected to now. The BSSID from
     * NetworkTypes.getConnectionInfo selects the scan entry, and that entry's SSID selects the
     * rows. SpeedTime is set to the current time in milliseconds together with the speed. If the
     * connected BSSID is not in the scan list, nothing is written.
     */
    public final void updateSpeed(final Long speed) {
        this.handler.post(new Runnable() {
            public final void run() {
                NetworkTypes networkTypes = new NetworkTypes(WifiConfigManager.this.context);
                WifiInfo connectionInfo = networkTypes.getConnectionInfo();
                ScanResult scanResult = null;
                for (ScanResult candidate : networkTypes.getWifiList()) {
                    // The connected BSSID is compared with each scan entry's BSSID; the first
                    // match is used.
                    if (candidate.BSSID.equals(connectionInfo.getBSSID())) {
                        scanResult = candidate;
                        break;
                    }
                }
                if (scanResult != null) {
                    SelectionBuilder selectionBuilder = new SelectionBuilder();
                    selectionBuilder.add(WifiConfigurationBeanDao.Properties.Ssid.eq(scanResult.SSID));
                    List<WifiConfigurationBean> beans = WifiConfigurationBeanQueries.queryWifiConfigurationBean(WifiConfigManager.this.context, selectionBuilder.build());
                    ContentResolver contentResolver = WifiConfigManager.this.context.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    // For a new row, the speed and SpeedTime put later replace the zero defaults
                    // written a few lines below, because the later put on the same key wins.
                    if (beans.size() == 0) {
                        contentValues.put(WifiConfigurationBeanDao.Properties.RSSID.columnName, scanResult.BSSID);
                        contentValues.put(WifiConfigurationBeanDao.Properties.Ssid.columnName, scanResult.SSID);
                        contentValues.put(WifiConfigurationBeanDao.Properties.Enabled.columnName, Integer.valueOf(1));
                        // frequency above 4000 MHz counts as the 5 GHz band
                        String band;
                        if (scanResult != null) {
                            band = scanResult.frequency / 2000 > 1 ? "5.0GHZ" : "2.4GHZ";
                        } else {
                            band = "0HZ";
                        }
                        contentValues.put(WifiConfigurationBeanDao.Properties.Frequency.columnName, band);
                        contentValues.put(WifiConfigurationBeanDao.Properties.SafeTime.columnName, Long.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Safe.columnName, Integer.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Speed.columnName, Long.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.SpeedTime.columnName, Long.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Deleted.columnName, Boolean.valueOf(false));
                        contentValues.put(WifiConfigurationBeanDao.Properties.LastDayConnectTime.columnName, Long.valueOf(System.currentTimeMillis()));
                        contentValues.put(WifiConfigurationBeanDao.Properties.UpdateTime.columnName, Long.valueOf(System.currentTimeMillis() / 1000));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Password.columnName, "");
                        contentValues.put(WifiConfigurationBeanDao.Properties.Modified.columnName, Integer.valueOf(1));
                        contentValues.put(WifiConfigurationBeanDao.Properties.UploadSpeed.columnName, Double.valueOf(WifiConfigManager.this.uploadSpeed));
                        contentValues.put(WifiConfigurationBeanDao.Properties.DownloadSpeed.columnName, Double.valueOf(WifiConfigManager.this.downloadSpeed));
                        // 2 = encrypted network, 1 = open network
                        if (scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("WPA")) {
                            contentValues.put(WifiConfigurationBeanDao.Properties.SecurityType.columnName, Integer.valueOf(2));
                        } else {
                            contentValues.put(WifiConfigurationBeanDao.Properties.SecurityType.columnName, Integer.valueOf(1));
                        }
                        contentValues.put(WifiConfigurationBeanDao.Properties.LastConnectState.columnName, Integer.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Speed.columnName, speed);
                        // SpeedTime is in milliseconds, unlike UpdateTime, which is in seconds.
                        contentValues.put(WifiConfigurationBeanDao.Properties.SpeedTime.columnName, Long.valueOf(System.currentTimeMillis()));
                        try {
                            contentResolver.insert(CoreContentProvider.getContentUri("WIFI_CONFIGURATION_BEAN"), contentValues);
                        } catch (Exception e) {
                        }
                    } else {
                        Iterator it = beans.iterator();
                        while (it.hasNext()) {
                            WifiConfigurationBean bean = (WifiConfigurationBean) it.next();
                            contentValues.put(WifiConfigurationBeanDao.Properties.UpdateTime.columnName, Long.valueOf(System.currentTimeMillis() / 1000));
                            contentValues.put(WifiConfigurationBeanDao.Properties.Modified.columnName, Integer.valueOf(1));
                            // Existing rows keep all their other columns; only UpdateTime,
                            // Modified, Speed and SpeedTime change.
                            contentValues.put(WifiConfigurationBeanDao.Properties.Speed.columnName, speed);
                            contentValues.put(WifiConfigurationBeanDao.Properties.SpeedTime.columnName, Long.valueOf(System.currentTimeMillis()));
                            WifiConfigManager.updateByBssid(bean.getRSSID(), contentResolver, contentValues);
                        }
                    }
                }
            }
        });
    }

    /**
     * Queues recording a safety value for the network the device is connected to now, found the
     * same way as in updateSpeed. safe goes into Safe and the current time in milliseconds into
     * SafeTime. If the connected BSSID is not among the scan entries, nothing is written.
     */
    public final void updateSafe(final int safe) {
        this.handler.post(new Runnable() {
            public final void run() {
                NetworkTypes networkTypes = new NetworkTypes(WifiConfigManager.this.context);
                WifiInfo connectionInfo = networkTypes.getConnectionInfo();
                ScanResult scanResult = null;
                for (ScanResult candidate : networkTypes.getWifiList()) {
                    if (candidate.BSSID.equals(connectionInfo.getBSSID())) {
                        scanResult = candidate;
                        break;
                    }
                }
                if (scanResult != null) {
                    SelectionBuilder selectionBuilder = new SelectionBuilder();
                    selectionBuilder.add(WifiConfigurationBeanDao.Properties.Ssid.eq(scanResult.SSID));
                    List<WifiConfigurationBean> beans = WifiConfigurationBeanQueries.queryWifiConfigurationBean(WifiConfigManager.this.context, selectionBuilder.build());
                    ContentResolver contentResolver = WifiConfigManager.this.context.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    if (beans.size() == 0) {
                        contentValues.put(WifiConfigurationBeanDao.Properties.RSSID.columnName, scanResult.BSSID);
                        contentValues.put(WifiConfigurationBeanDao.Properties.Ssid.columnName, scanResult.SSID);
                        contentValues.put(WifiConfigurationBeanDao.Properties.Enabled.columnName, Integer.valueOf(1));
                        // frequency above 4000 MHz counts as the 5 GHz band
                        String band = "0HZ";
                        if (scanResult != null) {
                            band = scanResult.frequency / 2000 > 1 ? "5.0GHZ" : "2.4GHZ";
                        }
                        contentValues.put(WifiConfigurationBeanDao.Properties.Frequency.columnName, band);
                        contentValues.put(WifiConfigurationBeanDao.Properties.SafeTime.columnName, Long.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Safe.columnName, Integer.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Speed.columnName, Long.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.SpeedTime.columnName, Long.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Deleted.columnName, Boolean.valueOf(false));
                        contentValues.put(WifiConfigurationBeanDao.Properties.LastDayConnectTime.columnName, Long.valueOf(System.currentTimeMillis()));
                        contentValues.put(WifiConfigurationBeanDao.Properties.UpdateTime.columnName, Long.valueOf(System.currentTimeMillis() / 1000));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Password.columnName, "");
                        contentValues.put(WifiConfigurationBeanDao.Properties.Modified.columnName, Integer.valueOf(1));
                        contentValues.put(WifiConfigurationBeanDao.Properties.UploadSpeed.columnName, Double.valueOf(WifiConfigManager.this.uploadSpeed));
                        contentValues.put(WifiConfigurationBeanDao.Properties.DownloadSpeed.columnName, Double.valueOf(WifiConfigManager.this.downloadSpeed));
                        // 2 = encrypted network, 1 = open network
                        if (scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("WPA")) {
                            contentValues.put(WifiConfigurationBeanDao.Properties.SecurityType.columnName, Integer.valueOf(2));
                        } else {
                            contentValues.put(WifiConfigurationBeanDao.Properties.SecurityType.columnName, Integer.valueOf(1));
                        }
                        contentValues.put(WifiConfigurationBeanDao.Properties.LastConnectState.columnName, Integer.valueOf(0));
                        // These replace the 0 defaults for Safe and SafeTime put earlier in this
                        // same ContentValues, so a new row stores the incoming safe value.
                        contentValues.put(WifiConfigurationBeanDao.Properties.Safe.columnName, Integer.valueOf(safe));
                        contentValues.put(WifiConfigurationBeanDao.Properties.SafeTime.columnName, Long.valueOf(System.currentTimeMillis()));
                        try {
                            contentResolver.insert(CoreContentProvider.getContentUri("WIFI_CONFIGURATION_BEAN"), contentValues);
                        } catch (Exception e) {
                        }
                    } else {
                        Iterator it = beans.iterator();
                        while (it.hasNext()) {
                            WifiConfigurationBean bean = (WifiConfigurationBean) it.next();
                            contentValues.put(WifiConfigurationBeanDao.Properties.UpdateTime.columnName, Long.valueOf(System.currentTimeMillis() / 1000));
                            contentValues.put(WifiConfigurationBeanDao.Properties.Modified.columnName, Integer.valueOf(1));
                            // Existing rows keep their other columns; only UpdateTime, Modified,
                            // Safe and SafeTime are rewritten.
                            contentValues.put(WifiConfigurationBeanDao.Properties.Safe.columnName, Integer.valueOf(safe));
                            contentValues.put(WifiConfigurationBeanDao.Properties.SafeTime.columnName, Long.valueOf(System.currentTimeMillis()));
                            WifiConfigManager.updateByBssid(bean.getRSSID(), contentResolver, contentValues);
                        }
                    }
                }
            }
        });
    }

    /**
     * Queues recording a connection state for the network named ssid. The first scan entry whose
     * SSID matches supplies the SSID used to query rows, and its capabilities set SecurityType on
     * every row written. Unlike the other update methods, this one matches on name rather than
     * BSSID.
     */
    public final void updateState(final String ssid, final int state) {
        this.handler.post(new Runnable() {
            public final void run() {
                ScanResult scanResult = null;
                for (ScanResult candidate : new NetworkTypes(WifiConfigManager.this.context).getWifiList()) {
                    // Both sides go through removeQuotedString, so a quoted name, such as one from
                    // WifiInfo.getSSID, can still match the name in a scan entry.
                    if (NetworkTypes.removeQuotedString(candidate.SSID).equals(NetworkTypes.removeQuotedString(ssid))) {
                        scanResult = candidate;
                        break;
                    }
                }
                if (scanResult != null) {
                    SelectionBuilder selectionBuilder = new SelectionBuilder();
                    // The query uses the scan entry's SSID as the scan reports it, not the ssid
                    // argument.
                    selectionBuilder.add(WifiConfigurationBeanDao.Properties.Ssid.eq(scanResult.SSID));
                    List<WifiConfigurationBean> beans = WifiConfigurationBeanQueries.queryWifiConfigurationBean(WifiConfigManager.this.context, selectionBuilder.build());
                    ContentResolver contentResolver = WifiConfigManager.this.context.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    if (beans.size() == 0) {
                        contentValues.put(WifiConfigurationBeanDao.Properties.RSSID.columnName, scanResult.BSSID);
                        contentValues.put(WifiConfigurationBeanDao.Properties.Ssid.columnName, scanResult.SSID);
                        contentValues.put(WifiConfigurationBeanDao.Properties.Enabled.columnName, Integer.valueOf(1));
                        // frequency above 4000 MHz counts as the 5 GHz band
                        String band = "0HZ";
                        if (scanResult != null) {
                            band = scanResult.frequency / 2000 > 1 ? "5.0GHZ" : "2.4GHZ";
                        }
                        contentValues.put(WifiConfigurationBeanDao.Properties.Frequency.columnName, band);
                        contentValues.put(WifiConfigurationBeanDao.Properties.SafeTime.columnName, Long.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Safe.columnName, Integer.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Speed.columnName, Long.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.SpeedTime.columnName, Long.valueOf(0));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Deleted.columnName, Boolean.valueOf(false));
                        contentValues.put(WifiConfigurationBeanDao.Properties.LastDayConnectTime.columnName, Long.valueOf(System.currentTimeMillis()));
                        contentValues.put(WifiConfigurationBeanDao.Properties.UpdateTime.columnName, Long.valueOf(System.currentTimeMillis() / 1000));
                        contentValues.put(WifiConfigurationBeanDao.Properties.Password.columnName, "");
                        contentValues.put(WifiConfigurationBeanDao.Properties.Modified.columnName, Integer.valueOf(1));
                        contentValues.put(WifiConfigurationBeanDao.Properties.UploadSpeed.columnName, Double.valueOf(WifiConfigManager.this.uploadSpeed));
                        contentValues.put(WifiConfigurationBeanDao.Properties.DownloadSpeed.columnName, Double.valueOf(WifiConfigManager.this.downloadSpeed));
                        // 2 = encrypted network, 1 = open network
                        if (scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("WPA")) {
                            contentValues.put(WifiConfigurationBeanDao.Properties.SecurityType.columnName, Integer.valueOf(2));
                        } else {
                            contentValues.put(WifiConfigurationBeanDao.Properties.SecurityType.columnName, Integer.valueOf(1));
                        }
                        contentValues.put(WifiConfigurationBeanDao.Properties.LastConnectState.columnName, Integer.valueOf(0));
                        // The default 0 put just above is replaced by the incoming state, so a new
                        // row stores the state as given, including 2.
                        contentValues.put(WifiConfigurationBeanDao.Properties.LastConnectState.columnName, Integer.valueOf(state));
                        try {
                            contentResolver.insert(CoreContentProvider.getContentUri("WIFI_CONFIGURATION_BEAN"), contentValues);
                        } catch (Exception e) {
                        }
                    } else {
                        // Unlike the other update paths, rows updated here get no new UpdateTime
                        // or Modified value; only SecurityType and LastConnectState are written.
                        Iterator it = beans.iterator();
                        while (it.hasNext()) {
                            WifiConfigurationBean bean = (WifiConfigurationBean) it.next();
                            // capabilities is the scan's security description. Any mention of WEP
                            // or WPA counts as encrypted, and WPA2 also counts because it contains
                            // "WPA".
                            if (scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("WPA")) {
                                contentValues.put(WifiConfigurationBeanDao.Properties.SecurityType.columnName, Integer.valueOf(2));
                            } else {
                                contentValues.put(WifiConfigurationBeanDao.Properties.SecurityType.columnName, Integer.valueOf(1));
                            }
                            // A stored LastConnectState of 2 is kept, not overwritten by the
                            // incoming state. The ContentValues object is shared across loop
                            // iterations, so each bean starts again from the incoming state.
                            contentValues.put(WifiConfigurationBeanDao.Properties.LastConnectState.columnName, Integer.valueOf(state));
                            // Worked cases: a stored 2 with an incoming state of 0 stays 2, while
                            // a stored 1 with an incoming state of 0 becomes 0.
                            if (bean.getLastConnectState().intValue() == 2) {
                                contentValues.put(WifiConfigurationBeanDao.Properties.LastConnectState.columnName, Integer.valueOf(2));
                            }
                            WifiConfigManager.updateByBssid(bean.getRSSID(), contentResolver, contentValues);
                        }
                    }
                }
            }
        });
    }

    /**
     * EventBus handler for network state changes; only a CONNECTED detailed state does anything.
     * It reads the NetworkInfo from the event intent's "networkInfo" extra. When Wi-Fi reports a
     * BSSID, it stamps LastDayConnectTime on the first stored row whose SSID matches, then posts a
     * TrafficUsageBuilder event for the connected SSID. It does not go through the worker handler,
     * so its query and update run on the thread EventBus calls it on.
     */
    public final void onEvent(EventNetworkStateChanged eventNetworkStateChanged) {
        switch (((NetworkInfo) eventNetworkStateChanged.intent.getParcelableExtra("networkInfo")).getDetailedState()) {
            case CONNECTED:
                WifiInfo connectionInfo = ((WifiManager) this.context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                // An empty SelectionBuilder loads every stored row; the match by SSID is then done
                // in memory below.
                List<WifiConfigurationBean> beans = WifiConfigurationBeanQueries.queryWifiConfigurationBean(this.context, new SelectionBuilder());
                // With no connection info or no BSSID, nothing is written and no event is posted.
                if (!(connectionInfo == null || connectionInfo.getBSSID() == null)) {
                    // WifiInfo.getSSID can wrap the name in double quotes, so both sides drop
                    // every quote character before comparing; "\"Home\"" and "Home" then match.
                    String ssid = connectionInfo.getSSID().replace("\"", "");
                    WifiConfigurationBean wifiConfigurationBean = null;
                    for (WifiConfigurationBean candidate : beans) {
                        if (candidate.getSsid().replace("\"", "").equals(ssid)) {
                            wifiConfigurationBean = candidate;
                            break;
                        }
                    }
                    if (wifiConfigurationBean != null) {
                        // Setting the time on the bean changes only this in-memory object; the
                        // stored row changes through the ContentValues update below.
                        wifiConfigurationBean.setLastDayConnectTime(System.currentTimeMillis());
                        ContentResolver contentResolver = this.context.getContentResolver();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(WifiConfigurationBeanDao.Properties.LastDayConnectTime.columnName, Long.valueOf(System.currentTimeMillis()));
                        // Only LastDayConnectTime is written, to every row that shares this row's
                        // RSSID.
                        updateByBssid(wifiConfigurationBean.getRSSID(), contentResolver, contentValues);
                    }
                    // The label keeps the SSID exactly as WifiInfo returns it, without the quote
                    // stripping used for matching above.
                    TrafficUsageBuilder trafficUsageBuilder = new TrafficUsageBuilder();
                    trafficUsageBuilder.setType(3);
                    trafficUsageBuilder.label = connectionInfo.getSSID();
                    // Posted whenever a BSSID is present, whether or not a stored row matched.
                    EventBus.getDefault().post(trafficUsageBuilder);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
