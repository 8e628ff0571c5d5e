/*
 * Runs as a long-lived Android service that watches Wi-Fi, mobile, hotspot, screen and
 * airplane-mode changes and turns them into event-bus messages. EventSendMessage wrappers among
 * those messages are relayed to a bound client through the ParcelableTransfer binder.
 * stateReceiver and onStartCommand each dispatch on the intent action. Three repeating wakeup
 * alarms re-enter onStartCommand with the REPEATING, CHECKINGWIFI and REFRESHNEWS actions to ping
 * connections, scan Wi-Fi and refresh news, weather and remote settings. Screen on and off retune
 * the alarm periods, start or stop a 2-second speed sampler, and decide whether the VPN firewall
 * service starts, sometimes after a delay on a StartVpnThread.
 */
package com.evvolor.pronetcut.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.greenrobot.event.EventBus;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.beans.AppInfo2;
import com.evvolor.pronetcut.database.AppDatabase;
import com.evvolor.pronetcut.eventbus.message.EventConnectionTypeChanged;
import com.evvolor.pronetcut.eventbus.message.EventConnectivityChanged;
import com.evvolor.pronetcut.eventbus.message.EventFlightmodeChanged;
import com.evvolor.pronetcut.eventbus.message.EventForeground;
import com.evvolor.pronetcut.eventbus.message.EventMobilSignalStrengthsChanged;
import com.evvolor.pronetcut.eventbus.message.EventNetworkStateChanged;
import com.evvolor.pronetcut.eventbus.message.EventNormalBoost;
import com.evvolor.pronetcut.eventbus.message.EventNormalBoostResult;
import com.evvolor.pronetcut.eventbus.message.EventPackageAdd;
import com.evvolor.pronetcut.eventbus.message.EventPackageName;
import com.evvolor.pronetcut.eventbus.message.EventPackageRemove;
import com.evvolor.pronetcut.eventbus.message.EventPing;
import com.evvolor.pronetcut.eventbus.message.EventPong;
import com.evvolor.pronetcut.eventbus.message.EventRefreshSpeed;
import com.evvolor.pronetcut.eventbus.message.EventRefreshWifiList;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.eventbus.message.EventVpnFirewall;
import com.evvolor.pronetcut.eventbus.message.EventVpnShowLock;
import com.evvolor.pronetcut.eventbus.message.EventWeakerSignal;
import com.evvolor.pronetcut.eventbus.message.EventWifiApClientsChanged;
import com.evvolor.pronetcut.eventbus.message.EventWifiApStateChanged;
import com.evvolor.pronetcut.eventbus.message.EventWifiScanMode;
import com.evvolor.pronetcut.eventbus.message.EventWifiStateChanged;
import com.evvolor.pronetcut.manager.AppStatusManager;
import com.evvolor.pronetcut.manager.ConfigManager;
import com.evvolor.pronetcut.manager.DeviceScanner;
import com.evvolor.pronetcut.manager.HotspotManager;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.evvolor.pronetcut.manager.NewsManager;
import com.evvolor.pronetcut.manager.PushToolsBar;
import com.evvolor.pronetcut.manager.ScreenLockManager;
import com.evvolor.pronetcut.manager.TcpConnectionManager;
import com.evvolor.pronetcut.manager.TrafficDataManager;
import com.evvolor.pronetcut.manager.ToolsBarNotifier;
import com.evvolor.pronetcut.manager.WifiConfigManager;
import com.evvolor.pronetcut.utils.AppProcessUtils;
import com.evvolor.pronetcut.utils.CachePackageNames;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.FileUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.utils.SpeedTestUtils;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.weather.Address;
import com.evvolor.pronetcut.weather.TempPrefs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Publishes its instance for getInstance. Keeps timing state such as the check multiplier both in
 * a static field and in prefs under check_multipler. The REPEATING handler reads the multiplier
 * from prefs, not from the field.
 */
public class WifiRemoteService extends Service
{
    /**
     * Holds the last connection event posted from CONNECTIVITY_CHANGE. It is static, so it
     * outlives one service instance in the same process. It is compared with equals so that
     * repeated broadcasts for the same connection are not posted again.
     */
    private static EventConnectionTypeChanged lastConnectionChange;
    /**
     * Runs on the main thread for each action registered in onCreate. It builds one connection
     * event from the active network before the switch, so every case works from the same snapshot.
     * Every case ends in return, so nothing falls through.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver()
    {
	// Stays null until the first SERVICE_STATE broadcast, so that first broadcast always posts.
	// Later broadcasts post only when the airplane flag flips.
	private Boolean lastAirplaneState;
	public final void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
	{
	    String action = paramAnonymousIntent.getAction();
	    if (action == null)
		return;
	    EventConnectionTypeChanged localEventConnectionTypeChanged = new EventConnectionTypeChanged(connectivityManager.getActiveNetworkInfo());
	    switch (action)
	    {
	    // On screen on, clients are told the firewall is in state 2. The 60-second REPEATING
	    // period is restored if a screen-off mode was active, and the speed sampler restarts.
	    case "android.intent.action.SCREEN_ON":
		LogUtils.debug("nmlogs", "remote service screen on.");
		try
		{
		    // With the VPN on, state 2 is posted; on mobile, the block count and background data
		    // are also refreshed with mode 2. The second check covers a device that supports the
		    // VPN but has it turned off.
		    if (vpnManager.isEnableNMVPN())
		    {
			EventVpnFirewall localEventVpnFirewall2 = new EventVpnFirewall();
			localEventVpnFirewall2.state = 2;
			EventSendMessage.postRemoteAndLoal(localEventVpnFirewall2, true);
			if (localEventConnectionTypeChanged.isMobile())
			{
			    vpnManager.updateBlockcount();
			    vpnManager.updateBgdata(2);
			}
		    }
		    if ((vpnManager.isSuppertNMVPN()) && (!vpnManager.isEnableNMVPN()) && (localEventConnectionTypeChanged.isMobile()))
			vpnManager.updateBgdata(2);
		}
		catch (Exception localException1)
		{
		    localException1.printStackTrace();
		}
		// setRefreshTimer starts a new timer only for the connection types it accepts. For any
		// other type it just cancels the old one.
		setRefreshTimer(true, localEventConnectionTypeChanged.networkType);
		try
		{
		    // repeatState 0 is the 60 s screen-on period. The guard stops a repeated SCREEN_ON
		    // from rescheduling the alarm, because setRepeating with a start time of now fires at
		    // once. Multiplier 1 is saved so that REPEATING, which reads it from prefs, pings
		    // after 5 minutes.
		    if (repeatState != 0)
		    {
			repeatState = 0;
			repeatingAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 60000L, repeatingIntent);
			ApplicationEx.getInstance().refreshIntervalMs = 60000L;
			checkMultiplier = 1L;
			if (prefs != null)
			{
			    SharedPreferences.Editor localEditor3 = prefs.edit();
			    localEditor3.putLong("check_multipler", checkMultiplier);
			    localEditor3.apply();
			}
		    }
		    // Resets the CHECKINGWIFI period to 30 s or 300 s from the application's enabled flag.
		    // This replaces the longer period set on screen off.
		    updateCheckInterval(ApplicationEx.getInstance().enabled);
		}
		catch (Exception localException6)
		{
		    localException6.printStackTrace();
		}
		return;
	    // On screen off, and unless the hotspot is on, the VPN firewall starts in mode 1, either
	    // now or after the ScreenLockManager delay in seconds. A pending StartVpnThread is
	    // interrupted first, which makes its sleep throw and so cancels its start.
	    case "android.intent.action.SCREEN_OFF":
	        try
		{
		    if (!wifiApManager.isWifiApEnabled())
		    {
			LogUtils.debug("nmlogs", "screenoff startvpn1.");
			int k = ScreenLockManager.geDelayShow(WifiRemoteService.this);
			if ((vpnStartThread != null) && (vpnStartThread.isAlive()))
				vpnStartThread.interrupt();
			// The delayed path is taken only when isAllowAdd is false and the delay is above 0. In
			// every other case startVpnFirewall runs at once, and it re-checks screen, network and
			// call state itself.
			if ((vpnManager != null) && (!vpnManager.isAllowAdd()))
			{
			    if (k > 0)
			    {
				vpnStartThread = new StartVpnThread(1, k);
				vpnStartThread.start();
			    }
			    else
				startVpnFirewall(1);
			}
			else
				startVpnFirewall(1);
			if ((vpnManager.isSuppertNMVPN()) && (!vpnManager.isEnableNMVPN()) && (localEventConnectionTypeChanged.isMobile()))
				vpnManager.updateBgdata(1);
		    }
		    // show is true here, so showVpnLock can post STATE_SHOW even while lockShown is set.
		    showVpnLock(true);
		}
		catch (Exception localException5)
		{
		    localException5.printStackTrace();
		}
		// Stops the speed sampler and posts a zero speed, if a sampler was running.
		setRefreshTimer(false, localEventConnectionTypeChanged.networkType);
		try
		{
		    // There are two screen-off modes. When isStopHighStat(1, 6) holds, repeatState 2 sets
		    // REPEATING to 6,000,000 ms (100 min) with multiplier 100 and CHECKINGWIFI to
		    // 30,000,000 ms (500 min). Otherwise repeatState 1 uses 300,000 ms with multiplier 5,
		    // so REPEATING pings only after 300,000 × 5 ms, which is 25 minutes.
		    if (StatusBarUtils.isStopHighStat(1, 6))
		    {
			if (repeatState != 2)
			{
			    repeatState = 2;
			    repeatingAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 6000000L, repeatingIntent);
			    ApplicationEx.getInstance().refreshIntervalMs = 6000000L;
			    checkMultiplier = 100L;
			    if (prefs != null)
			    {
				SharedPreferences.Editor localEditor2 = prefs.edit();
				localEditor2.putLong("check_multipler", checkMultiplier);
				localEditor2.apply();
			    }
			}
			// The checking alarm is reset on every screen off, whether or not repeatState changed.
			checkingAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 30000000L, checkingIntent);
			return;
		    }
		    if (repeatState != 1)
		    {
			repeatState = 1;
			repeatingAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 300000L, repeatingIntent);
			ApplicationEx.getInstance().refreshIntervalMs = 300000L;
			checkMultiplier = 5L;
			if (prefs != null)
			{
			    SharedPreferences.Editor localEditor1 = prefs.edit();
			    localEditor1.putLong("check_multipler", checkMultiplier);
			    localEditor1.apply();
			}
		    }
		    checkingAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 300000L, checkingIntent);
		    return;
		}
		catch (Exception localException4)
		{
		    localException4.printStackTrace();
		    return;
		}
	    case "android.intent.action.SERVICE_STATE":
		  // Airplane mode is read from the system setting rather than from the intent extras, so
		  // every service-state broadcast triggers a fresh read.
		  boolean bool = Settings.System.getInt(getContentResolver(), "airplane_mode_on", 0) != 0;
		  if ((lastAirplaneState == null) || (lastAirplaneState.booleanValue() != bool))
		  {
		      lastAirplaneState = bool;
		      EventSendMessage.postRemoteAndLoal(new EventFlightmodeChanged(bool), true);
		  }
		  return;
	    case "android.net.wifi.WIFI_AP_STATE_CHANGED":
	    {
		// Any AP state of 12 or above counts as enabled. When enabled, notifyAll wakes the ARP
		// thread, which waits on this service's monitor while the hotspot is off. The raw state
		// value is posted in every case.
		int i = paramAnonymousIntent.getIntExtra("wifi_state", -1);
		wifiApEnabled = (i >= 12);
		if (wifiApEnabled)
		    synchronized (WifiRemoteService.this)
		    {
			WifiRemoteService.this.notifyAll();
		    }
		EventSendMessage.postRemoteAndLoal(new EventWifiApStateChanged(i), true);
		return;
	    }
	    case "android.net.wifi.SCAN_RESULTS":
		// wifiManager is looked up again if it is still null. The results are kept in scanResults
		// and also drive checkWeakSignal. An exception from the scan query is dropped without a
		// post.
		if (wifiManager == null)
		    wifiManager = ((WifiManager)getSystemService(Context.WIFI_SERVICE));
		if (wifiManager != null)
		    try
		    {
			scanResults = wifiManager.getScanResults();
			checkWeakSignal();
			if (scanResults != null)
			    EventSendMessage.postRemote(new EventRefreshWifiList(scanResults), true);
			return;
		    }
		    catch (Exception localException3)
		    {
		    }
		return;
	    case "android.net.conn.CONNECTIVITY_CHANGE":
		    // Pong and the raw connectivity change are posted locally on every broadcast. The
		    // connection event is labelled, posted and used to restart the sampler only when it
		    // differs from lastConnectionChange.
		    LogUtils.debug("nmlogs", "ConnectivityManager.CONNECTIVITY_ACTION");
		    EventBus.getDefault().post(new EventPong());
		    EventBus.getDefault().post(new EventConnectivityChanged(paramAnonymousIntent));
		    if (!localEventConnectionTypeChanged.equals(lastConnectionChange))
		    {
		    lastConnectionChange = localEventConnectionTypeChanged;
		    operatorDatabase = AppDatabase.getInstance(WifiRemoteService.this);
		    // When the database reports it is initialised, the event's label is set to the
		    // operator name before the event is posted.
		    if (operatorDatabase.isMbInited())
		        localEventConnectionTypeChanged.label = operatorDatabase.getOperator();
		    // While the screen is on, the sampler is restarted for any type except 268435458,
		    // which stops it instead. With the screen off, the sampler is left as it is.
		    if (!ScreenLockManager.isScreenOff(getApplicationContext()))
		    {
			boolean bool1 = false;
			if (localEventConnectionTypeChanged.networkType != 268435458)
			    bool1 = true;
			setRefreshTimer(bool1, localEventConnectionTypeChanged.networkType);
		    }
		    EventSendMessage.postRemoteAndLoal(localEventConnectionTypeChanged, true);
		}
		// On mobile, the current mobile interface names are saved under
		// traffic_utils_mobile_ifaces. A null or empty set leaves the stored set unchanged.
		if (localEventConnectionTypeChanged.isMobile())
		{
			Set<String> localSet = FileSizeUtils.getMobileIfacesNoCache();
			if ((localSet != null) && (localSet.size() != 0))
			{
			    SharedPreferences.Editor localEditor = prefs.edit();
			    localEditor.putStringSet("traffic_utils_mobile_ifaces", localSet);
			    localEditor.apply();
			}
		}
		// With the VPN on and the screen off, the firewall starts in mode 2 only on mobile, with
		// the hotspot off and no call in progress. In any other case, including whenever the
		// screen is on, state 2 is posted instead. The delay and cancel rules are the same as for
		// SCREEN_OFF.
		if (vpnManager.isEnableNMVPN())
		{
			if (ScreenLockManager.isScreenOff(WifiRemoteService.this))
			{
				if ((!wifiApManager.isWifiApEnabled()) && (localEventConnectionTypeChanged.isMobile()) && (!callStateManager.calling) && (!callStateManager.isCalling()))
				{
					int i = ScreenLockManager.geDelayShow(WifiRemoteService.this);
					if ((vpnStartThread != null) && (vpnStartThread.isAlive()))
						vpnStartThread.interrupt();
					if ((vpnManager != null) && (!vpnManager.isAllowAdd()))
					{
						if (i > 0)
						{
							vpnStartThread = new StartVpnThread(2, i);
							vpnStartThread.start();
						}
						else
							startVpnFirewall(2);
					}
					else
						startVpnFirewall(2);
				}
				else
				{
					EventVpnFirewall localEventVpnFirewall3 = new EventVpnFirewall();
					localEventVpnFirewall3.state = 2;
					EventSendMessage.postRemoteAndLoal(localEventVpnFirewall3, true);
				}
			}
			else
			{
				EventVpnFirewall localEventVpnFirewall2 = new EventVpnFirewall();
				localEventVpnFirewall2.state = 2;
				EventSendMessage.postRemoteAndLoal(localEventVpnFirewall2, true);
			}
		}
		return;
	    case "android.net.wifi.WIFI_STATE_CHANGED":
		LogUtils.debug("nmlogs", "WIFI_STATE_CHANGED_ACTION");
		int j = paramAnonymousIntent.getIntExtra("wifi_state", 0);
		EventSendMessage.postRemoteAndLoal(new EventWifiStateChanged(j), true);
		// wifi_state 3 is WifiManager.WIFI_STATE_ENABLED, so a scan starts as soon as Wi-Fi turns
		// on. A failing startScan is ignored.
		if ((paramAnonymousIntent.getIntExtra("wifi_state", 0) == 3) && (wifiManager != null))
		{
		    LogUtils.debug("GETWIFILIST", "Scan At WIFI_STATE_CHANGED_ACTION");
		    try
		    {
			wifiManager.startScan();
			return;
		    }
		    catch (Exception localException2)
		    {
			return;
		    }
		}
		return;
	    case "android.net.wifi.STATE_CHANGE":
		// The Wi-Fi network state changed, so the change is posted locally and the weak-signal
		// check runs again, which may post EventWeakerSignal.
		EventBus.getDefault().post(new EventNetworkStateChanged(paramAnonymousIntent));
		checkWeakSignal();
		LogUtils.debug("nmlogs", "NETWORK_STATE_CHANGED_ACTION");
		return;
	    default:
		return;
	    }
	}
    };
    private HotspotManager wifiApManager;
    /**
     * Its calling flag and its isCalling() result both gate the VPN start.
     */
    private ScreenLockManager callStateManager;
    private NetControlManager vpnManager;
    /**
     * Holds at most one pending delayed start. Callers interrupt a live thread before replacing
     * it.
     */
    private StartVpnThread vpnStartThread;
    /**
     * StartVpnThread holds this lock through both its sleep and its start, so two delayed starts
     * never run startVpnFirewall at the same time.
     */
    private Object vpnLock = new Object();
    private String networkBlockTag = "NETWORKBLOCK";
    private TelephonyManager telephonyManager;
    /**
     * Written by the receiver on the main thread and read by the ARP thread, which is why it is
     * volatile.
     */
    private volatile boolean wifiApEnabled;
    /** Whether the connected Wi-Fi's signal was weak at the last check. */
    private boolean weakSignal;
    private Thread arpScanThread;
    /**
     * Value 0 is the 60 s screen-on period, 1 the 5-minute screen-off period and 2 the 100-minute
     * one. It is compared before rescheduling, so a repeat of the same screen event keeps the
     * current alarm.
     */
    private int repeatState = 0;
    /**
     * Counts speed samples. Every fifth sample, about 10 s at the 2 s period, triggers
     * doNetworkBlock and then resets the count.
     */
    private int blockCheckCounter;
    private PendingIntent checkingIntent;
    private ConnectivityManager connectivityManager;
    private AlarmManager checkingAlarm;
    private ConfigManager configManager;
    public long createTime;
    private DeviceScanner sessionManager;
    private ToolsBarNotifier appStateManager;
    private WifiManager wifiManager;
    private List<ScanResult> scanResults;
    private AppDatabase operatorDatabase;
    private PushToolsBar trafficManager;
    private NewsManager newsManager;
    /**
     * The previous traffic totals and sample time from the speed sampler. A sample time of 0 marks
     * the first tick, which only records a baseline.
     */
    private long lastRxBytes;
    private long lastTxBytes;
    private long lastSpeedSampleTime;
    /**
     * Scales the REPEATING ping threshold and is set to 1, 5 or 100 by the screen events.
     */
    private static long checkMultiplier = 1L;
    private SharedPreferences prefs;
    /**
     * Reloaded from prefs on each REPEATING pass, so the last ping time survives a process
     * restart.
     */
    private static long lastRepeatingCheckTime = 0L;
    private WifiConfigManager protectManager;
    /**
     * Handed to clients in onBind. When a client connects, it passes its own ParcelableTransfer,
     * which becomes the relay target. The client then receives the sticky events, so it starts
     * with the current state.
     */
    private final ParcelableTransfer.ParcelableTransferStub serviceBinder = new ParcelableTransfer.ParcelableTransferStub()
    {
	public final void onConnect(ParcelableTransfer paramAnonymousParcelableTransfer)
	{
	    remoteService = paramAnonymousParcelableTransfer;
	    EventSendMessage.sendStickyEvents(paramAnonymousParcelableTransfer);
	}
    };
    private AlarmManager newsAlarm;
    private PendingIntent newsIntent;
    /**
     * The bound client's callback. It is null while no client is bound, and then
     * onEvent(EventSendMessage) sends nothing.
     */
    private ParcelableTransfer remoteService;
    private Timer refreshTimer;
    private AlarmManager repeatingAlarm;
    private PendingIntent repeatingIntent;
    private static WifiRemoteService instance;
    private boolean foreground = false;
    /**
     * Time of the last app-kill pass. A boost within 30 minutes of it is refused.
     */
    private long lastBoostTime = 0L;

    /**
     * Starts VpnFirewallService and sets background data to mode 1. This happens only if, at call
     * time, the VPN is enabled, the screen is off, the network is mobile and no call is active.
     * The conditions are checked here because a StartVpnThread may call this seconds after the
     * event that triggered it. Modes 1 and 2 do the same work and differ only in the log text; any
     * other value does nothing.
     */
    private void startVpnFirewall(int flag)
    {
	EventConnectionTypeChanged localEventConnectionTypeChanged = new EventConnectionTypeChanged(connectivityManager.getActiveNetworkInfo());
	PowerManager localPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
	if ((vpnManager.isEnableNMVPN()) && (!localPowerManager.isScreenOn()) && (localEventConnectionTypeChanged.isMobile()) && (!callStateManager.calling) && (!callStateManager.isCalling()))
	{
		if (flag == 1)
		{
			startService(new Intent(this, VpnFirewallService.class));
			LogUtils.debug("nmlogs", "start vpn when screeoff on thread.");
			vpnManager.updateBgdata(1);
		}
		else if (flag == 2)
		{
			startService(new Intent(this, VpnFirewallService.class));
			vpnManager.updateBgdata(1);
			LogUtils.debug("nmlogs", "startvpn on net change and mobile on thread. " + localEventConnectionTypeChanged.isMobile());
		}
	}
    }

    /**
     * Starts or stops the 2-second sampler that turns TrafficStats totals into receive and send
     * speeds. Starting first cancels any running timer, then creates a new one only for type 4096
     * or for a type with bit 0x2000 set. Stopping cancels the timer, clears the field and posts a
     * zero speed so that clients drop the last value.
     */
    public void setRefreshTimer(boolean isStart, int connectType)
    {
	if (isStart)
	{
	    if (refreshTimer != null)
				refreshTimer.cancel();
	    if ((connectType == 4096) || ((connectType & 0x2000) != 0))
	    {
			refreshTimer = new Timer();
			// Runs first after 10 ms and then every 2000 ms, on the Timer's own thread.
			refreshTimer.schedule(new TimerTask()
			{
			    public final void run()
			    {
				long txBytes = TrafficStats.getTotalTxBytes();
				long totalRxBytes = TrafficStats.getTotalRxBytes();
				long now = System.currentTimeMillis();
				// Speed is bytes per second, from the change in the totals over the elapsed wall
				// time. For example, 500,000 more received bytes over 2,000 ms gives 500,000 ×
				// 1000 / 2000 = 250,000 B/s. A zero interval skips the tick, which avoids a
				// division by zero.
				long timePass = now - lastSpeedSampleTime;
				if (timePass != 0L)
				{
				    // On the first tick lastSpeedSampleTime is still 0, so only the baseline is
				    // stored.
				    if (lastSpeedSampleTime > 0L)
				    {
						long rxSpeed = (totalRxBytes - lastRxBytes) * 1000L / timePass;
						long txSpeed = (txBytes - lastTxBytes) * 1000L / timePass;
						EventSendMessage.postRemoteAndLoal(new EventRefreshSpeed(rxSpeed, txSpeed), false);
				    }
				    lastSpeedSampleTime = System.currentTimeMillis();
				    lastRxBytes = totalRxBytes;
				    lastTxBytes = txBytes;
				    blockCheckCounter++;
				    // The counter is cleared in finally, so even a failing doNetworkBlock waits
				    // another five ticks before the next attempt.
				    if (blockCheckCounter >= 5L)
				    {
						try
						{
						    TcpConnectionManager.getInstance(getApplicationContext()).doNetworkBlock();
						}
						catch (Exception e)
						{
						    LogUtils.debug(networkBlockTag, "NetworkBlock Exception " + e.getMessage());
						}
						finally
						{
						    blockCheckCounter = 0;
						}
				    }
				}
			    }
			}, 10L, 2000L);
		    }
		}
		else if (refreshTimer != null)
		{
		    refreshTimer.cancel();
		    refreshTimer = null;
		    EventSendMessage.postRemoteAndLoal(new EventRefreshSpeed(0L, 0L), false);
		}
    }

    /**
     * Posts EventWeakerSignal (the weak-signal push) when the connected Wi-Fi's signal has fallen
     * below 25 percent, where the app's Wi-Fi icons light the dot alone; once per fall.
     */
    private void checkWeakSignal()
    {
	NetworkInfo active = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
	WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
	// Any failed condition makes weak false: mobile data, no connection or a missing WifiInfo. A
	// false result re-arms the post for the next fall.
	boolean weak = active != null && active.getType() == ConnectivityManager.TYPE_WIFI && active.isConnected()
		&& info != null && DateUtils.levelPercent(info.getRssi()) < 25;
	if (weak && !weakSignal)
	    EventBus.getDefault().post(new EventWeakerSignal());
	weakSignal = weak;
    }

    /**
     * Builds the managers, starts the ARP thread and schedules the three alarms. It then starts
     * the speed sampler if the screen is on, listens for signal strength, and initialises the
     * operator database off the main thread. Last, it registers on the event bus and registers
     * stateReceiver. prefs must be set before configManager.onCreate, which receives it.
     */
    public void onCreate()
    {
		super.onCreate();
		configManager = new ConfigManager();
		sessionManager = new DeviceScanner();
		appStateManager = new ToolsBarNotifier();
		trafficManager = new PushToolsBar();
		newsManager = new NewsManager();
		vpnManager = NetControlManager.getInstance(this);
		instance = this;
		createTime = System.currentTimeMillis();
		// counts hotspot clients from the ARP table while the access point is on
		arpScanThread = new Thread()
		{
		    public final void run()
		    {
			// The socket is opened on the first pass and reused for the life of the thread.
			DatagramSocket localDatagramSocket = null;
			byte[] arrayOfByte = new byte[32];
			while (true)
			{
			    // While the hotspot is off, the thread blocks on the service monitor until the AP
			    // receiver calls notifyAll. After waking, or after an interrupt, the loop goes on
			    // to a scan pass.
			    if (!wifiApEnabled)
			    {
				try
				{
				    synchronized (WifiRemoteService.this)
				    {
					WifiRemoteService.this.wait();
				    }
				}
				catch (InterruptedException localInterruptedException)
				{
				    localInterruptedException.printStackTrace();
				}
			    }
			    try
			    {
				if (localDatagramSocket == null)
				    localDatagramSocket = new DatagramSocket();
				// Counts rows of /proc/net/arp whose third column, the flags, equals 0x2; the
				// header row has other text there, so it is not counted. Each counted address also
				// gets a 32-byte UDP datagram on port 137, the NetBIOS name service port.
				byte[] arrayOfByte1 = FileUtils.readFile("/proc/net/arp");
				Scanner localScanner = new Scanner(new String(arrayOfByte1));
				int i = 0;
				while (localScanner.hasNextLine())
				{
				    String[] arrayOfString = localScanner.nextLine().split("\\s+");
				    if ((arrayOfString.length > 2) && ("0x2".equals(arrayOfString[2])))
				    {
						i++;
						InetAddress localInetAddress = InetAddress.getByName(arrayOfString[0]);
						localDatagramSocket.send(new DatagramPacket(arrayOfByte, arrayOfByte.length, localInetAddress, 137));
				    }
				}
				// The count is posted on every completed pass, including 0. An IOException
				// anywhere in the pass skips the post.
				EventSendMessage.postRemoteAndLoal(new EventWifiApClientsChanged(i), true);
			    }
			    catch (IOException localIOException)
			    {
			    }
			    try
			    {
					// One pass runs every 5 s while the hotspot is on.
					Thread.sleep(5000L);
				}
			    catch (InterruptedException localInterruptedException3)
			    {
				localInterruptedException3.printStackTrace();
			    }
			}
		    }
		};
		arpScanThread.start();
		protectManager = WifiConfigManager.getInstance(getApplicationContext());
		prefs = getSharedPreferences("remote_service_config", 0);
		configManager.onCreate(this, prefs);
		sessionManager.onCreate(this);
		Intent repeatingIntentObj = new Intent("com.sample.wifiservice.action.REPEATING");
		repeatingIntentObj.setClass(getApplicationContext(), WifiRemoteService.class);
		repeatingIntentObj.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// All three PendingIntents use request code 0 but different actions, so they stay
		// distinct. FLAG_UPDATE_CURRENT updates an existing one in place instead of creating a
		// second.
		repeatingIntent = PendingIntent.getService(this, 0, repeatingIntentObj, PendingIntent.FLAG_UPDATE_CURRENT);
		repeatingAlarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		repeatingAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 60000L, repeatingIntent);//tu dong scan lai du lieu 
		// Two alarms run from here: REPEATING starts at a 60 s period and is retuned by screen
		// events, CHECKINGWIFI starts at 300 s. Both use ELAPSED_REALTIME_WAKEUP, so they
		// fire in deep sleep and keep firing across wall-clock changes.
		Intent checkingIntentObj = new Intent("com.sample.wifiservice.action.CHECKINGWIFI");
		checkingIntentObj.setClass(getApplicationContext(), WifiRemoteService.class);
		checkingIntentObj.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		checkingIntent = PendingIntent.getService(this, 0, checkingIntentObj, PendingIntent.FLAG_UPDATE_CURRENT);
		checkingAlarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		checkingAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 300000L, checkingIntent);
		Intent newsIntentObj = new Intent("com.sample.wifiservice.action.REFRESHNEWS");
		newsIntentObj.setClass(getApplicationContext(), WifiRemoteService.class);
		newsIntentObj.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		newsIntent = PendingIntent.getService(this, 0, newsIntentObj, PendingIntent.FLAG_UPDATE_CURRENT);
		newsAlarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		newsAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 7200000L, newsIntent);//lay update ve news
		connectivityManager = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE));
		telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
		wifiManager = ((WifiManager)getSystemService(Context.WIFI_SERVICE));
		if (!ScreenLockManager.isScreenOff(getApplicationContext()))
			setRefreshTimer(true, new EventConnectionTypeChanged(connectivityManager.getActiveNetworkInfo()).networkType);// ve toc do
		LogUtils.error("ACTION_REPEATING", "mAlarmManager");
		// A signal change is posted only when the GSM value differs from the last one seen. 256 is
		// LISTEN_SIGNAL_STRENGTHS.
		telephonyManager.listen(new PhoneStateListener()
		{
			private int lastGsmSignal = 0;
			public final void onSignalStrengthsChanged(SignalStrength signalStrength)
			{
			    int gsmSignal = signalStrength.getGsmSignalStrength();
			    if (lastGsmSignal != gsmSignal)
			    {
					lastGsmSignal = gsmSignal;
					EventSendMessage.postRemoteAndLoal(new EventMobilSignalStrengthsChanged(gsmSignal), true);
			    }
			}
		}, 256);//get gia tri tin hieu end
		// Database setup runs on its own thread, off the main thread. If a sticky connection event
		// already exists with an empty label, it gets the operator name and is posted again.
		new Thread()
		{
		    public final void run()
		    {
				operatorDatabase = AppDatabase.getInstance(WifiRemoteService.this);
				operatorDatabase.initDatabase();
				EventConnectionTypeChanged localEventConnectionTypeChanged = (EventConnectionTypeChanged)EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
				if ((localEventConnectionTypeChanged != null) && (localEventConnectionTypeChanged.label.equals("")))
				{
				    localEventConnectionTypeChanged.label = operatorDatabase.getOperator();
				    EventSendMessage.postRemoteAndLoal(localEventConnectionTypeChanged, true);
				}
		    }
		}.start();
		// Guards against a second registration of this object, which EventBus rejects.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		appStateManager.onCreate(getApplicationContext());
		trafficManager.onCreate(this);
		TrafficDataManager.getInstance(this).onCreate(this);
		newsManager.onCreate(this);
		IntentFilter actionFiter = new IntentFilter();
		actionFiter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		actionFiter.addAction("android.net.wifi.STATE_CHANGE");
		actionFiter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		actionFiter.addAction("android.net.wifi.SCAN_RESULTS");
		actionFiter.addAction("android.intent.action.SERVICE_STATE");
		actionFiter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		actionFiter.addAction("android.intent.action.SCREEN_OFF");
		actionFiter.addAction("android.intent.action.SCREEN_ON");
		// The receiver's switch has no case for the two package actions, so it returns without
		// acting on them. onStartCommand handles those actions when an intent carrying them is
		// delivered to this service.
		actionFiter.addAction("android.intent.action.PACKAGE_ADDED");
		actionFiter.addAction("android.intent.action.PACKAGE_REMOVED");
		registerReceiver(stateReceiver, actionFiter);
		AppStatusManager.getInstance().registerAction(this);// Dang ky app lang nghe
		sendBroadcast(new Intent("com.kai.test").setPackage(getPackageName()));
		callStateManager = ScreenLockManager.initInstance(this);
		wifiApManager = new HotspotManager(this);
    }

    /**
     * Stops the managers, unregisters from the bus, the receiver and AppStatusManager, and cancels
     * the REPEATING and CHECKINGWIFI alarms. It also stops the speed sampler.
     */
    public void onDestroy()
    {
		configManager.onDestroy();
		sessionManager.onDestroy();
		protectManager.onDestroy();
		newsManager.onDestroy();
		if (EventBus.getDefault().isRegistered(this))
				EventBus.getDefault().unregister(this);
		repeatingAlarm.cancel(repeatingIntent);
		checkingAlarm.cancel(checkingIntent);
		// When stopping, the type argument is not read; only the false flag matters.
		setRefreshTimer(false, 268435458);
		appStateManager.onDestroy();
		trafficManager.onDestroy();
		TrafficDataManager.getInstance(this).onDestroy();
		unregisterReceiver(stateReceiver);
		AppStatusManager.getInstance().unregisterAction(this);
		if (callStateManager != null)
			callStateManager.unregister();
		if (vpnManager != null)
			vpnManager.cleanUp();
		super.onDestroy();
    }

    public IBinder onBind(Intent paramIntent)
    {
		return serviceBinder;
    }

    public boolean onUnbind(Intent paramIntent)
    {
		// Clearing the client stops the relaying and makes pingLocalServie return false.
		remoteService = null;
		return super.onUnbind(paramIntent);
    }

    /**
     * The super.onStartCommand calls in onStartCommand reach this method. So each handled start
     * request puts the service in the foreground with this notification again.
     */
    public void onStart(Intent paramIntent, int paramInt)
    {
		super.onStart(paramIntent, paramInt);
		Notification localNotification = new Notification(R.drawable.wifi_icon, "Foreground Service Started.", System.currentTimeMillis());
		// startForeground needs a non-zero id, so id 1 is used here.
		startForeground(1, localNotification);
    }

    /**
     * Handles package add and remove and the three alarm actions. A null intent, as on a sticky
     * restart, skips all of them. Every non-null path ends in super.onStartCommand.
     */
    public int onStartCommand(Intent paramIntent, int flags, int paramInt2)
    {
	int i;
	if (paramIntent == null)
	{
	    i = super.onStartCommand(null, flags, paramInt2);
	    return i;
	}
	Log.d("WifiRemoteService", String.format("onStartCommand action = %s, flags = %s, startId = %s", new Object[] { paramIntent.getAction(), Integer.valueOf(flags), Integer.valueOf(paramInt2) }));
	String action = paramIntent.getAction();
	if (action != null)
	    switch (action)
	    {
	    case "android.intent.action.PACKAGE_ADDED":
	    {
		// The data URI has the form package:<name>, and "package:" is 8 characters, so
		// substring(8) keeps just the name. For example, package:com.example.app gives
		// com.example.app. The event is posted locally and also wrapped in EventSendMessage for
		// the bound client.
		String packageName = paramIntent.getData().toString().substring(8);
		EventBus.getDefault().post(new EventPackageAdd(packageName));
		EventBus.getDefault().post(new EventSendMessage(new EventPackageAdd(packageName)));
		LogUtils.debug("nmlogs", "ACTION_PACKAGE_ADDED receive: " + packageName);
		break;
	    }
	    case "android.intent.action.PACKAGE_REMOVED":
		LogUtils.debug("nmlogs", "Intent.EXTRA_REPLACING: " + paramIntent.getBooleanExtra("android.intent.extra.REPLACING", false));
		// A removal that is part of an update, where EXTRA_REPLACING is true, is ignored.
		if (!paramIntent.getBooleanExtra("android.intent.extra.REPLACING", false))
		{
		    String packageName = paramIntent.getData().toString().substring(8);
		    EventBus.getDefault().post(new EventPackageRemove(packageName));
		    EventBus.getDefault().post(new EventSendMessage(new EventPackageRemove(packageName)));
		    LogUtils.debug("nmlogs", "ACTION_PACKAGE_REMOVED receive: " + packageName);
		}
		break;
	    case "com.sample.wifiservice.action.CHECKINGWIFI":
		// Scan requests are serialised on the PendingIntent object, and a failed startScan is
		// ignored.
		synchronized (checkingIntent)
		{
		    if (wifiManager != null)
		    {
			LogUtils.debug("GETWIFILIST", "Scan At ACTION_CHECKING_WIFI_LIST");
			try
			{
			    wifiManager.startScan();
			}
			catch (Exception localException2)
			{
			}
		    }
		}
		break;
	    case "com.sample.wifiservice.action.REFRESHNEWS":
		ApplicationEx localApplicationEx2 = (ApplicationEx) getApplication();
		if (localApplicationEx2 != null)
		{
		    // Remote news and lock settings are fetched only when the stored day value differs
		    // from today's day of year. The speed-test switch is fetched on every pass, using 0, 0
		    // as coordinates when no location is stored.
		    int localObject1 = localApplicationEx2.getSettingManagerInstance(this).getInt("news_enable_day", 0);
		    if (localObject1 != DateUtils.getTodayDayInYear())
			NewsManager.getNewsSettingFromServer(this);
		    int lockDay = localApplicationEx2.getSettingManagerInstance(this).getInt("lock_enable_day", 0);
		    if (lockDay != DateUtils.getTodayDayInYear())
			ScreenLockManager.getScreenSettingFromServer(this);
		    Address lastLocation = TempPrefs.getLastLocation(this);
		    SpeedTestUtils.getSwitchFromServer(this, lastLocation != null ? lastLocation.latitude : 0,
			    lastLocation != null ? lastLocation.longitude : 0);
		}
		synchronized (newsAlarm)
		{
		    if (newsManager != null)
		    {
			// Articles are requested only while news is switched on, with the current locale's
			// language and its country. Weather is requested in every case.
			boolean bool2 = NewsManager.isStatusOpen(WifiRemoteService.this);
			if (bool2)
			{
			    LogUtils.debug("ACTION_REPEAING_NEWS", "Scan At ACTION_REPEAING_NEWS");
			    LayoutUtils.init(WifiRemoteService.this);
			    Locale locale3 = LayoutUtils.get().getCurrentLocale();
			    String country = LayoutUtils.getCountry2Ways(WifiRemoteService.this, locale3);
			    String language = locale3.getLanguage();
			    LogUtils.debug("ApplicationEx", "hubii auto request locale:" + locale3.toString());
			    newsManager.autoRequestArticleList(country, language);
			}
			TempPrefs.initInstance(WifiRemoteService.this).autoRequestWeather();
		    }
		}
		break;
	    case "com.sample.wifiservice.action.REPEATING":
	    {
		synchronized (repeatingIntent)
		{
		    // Decides whether to ping. The last ping time and the multiplier come from prefs, and
		    // a ping runs once more than 300,000 ms × multiplier have passed. During the minute
		    // 00:00 the limit drops to 60,000 ms × multiplier. For example, with multiplier 5 and
		    // a last ping 20 minutes ago there is normally no ping, since 20 is under 25 minutes,
		    // but at 00:00 the 5-minute limit is passed.
		    long now = System.currentTimeMillis();
		    long checkMultiplierTemp = 1L;
		    if (prefs != null)
		    {
			lastRepeatingCheckTime = prefs.getLong("repeating_check_last_time", 0L);
			checkMultiplierTemp = prefs.getLong("check_multipler", 1L);
		    }
		    long timePass = now - lastRepeatingCheckTime;
		    boolean isDonotDisturb = false;
		    Calendar localCalendar = Calendar.getInstance();
		    localCalendar.setTimeInMillis(now);
		    // Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE.
		    int hours = localCalendar.get(11);
		    int minutes = localCalendar.get(12);
		    if ((hours == 0) && (minutes == 0))
		    {
			if (timePass > 60000L * checkMultiplierTemp)
			    isDonotDisturb = true;
		    }
		    if ((timePass > 300000L * checkMultiplierTemp) || (isDonotDisturb))
		    {
			// The new time is saved before the ping, so the next window counts from now.
			lastRepeatingCheckTime = now;
			if (prefs != null)
			{
			    SharedPreferences.Editor editor = prefs.edit();
			    editor.putLong("repeating_check_last_time", lastRepeatingCheckTime);
			    editor.apply();
			}
			EventBus.getDefault().post(new EventPing());
			TcpConnectionManager.getInstance(getApplicationContext()).checkConnect();
		    }
		    LogUtils.error("ACTION_REPEATING", "EventRepeatingTask");
		    // The pong and the lock check run on every alarm, whether or not a ping was due. With
		    // show false, showVpnLock does nothing while lockShown is set.
		    EventBus.getDefault().post(new EventPong());
		    showVpnLock(false);
		}
		break;
	    }
	    default:
		break;
	    }
	i = super.onStartCommand(paramIntent, 1, paramInt2);
	return i;
    }

    /**
     * Relays each EventSendMessage to the bound client with its sticky flag and payload. With no
     * client the message is dropped, and a RemoteException is only logged. EventBus calls onEvent
     * on the posting thread.
     */
    public void onEvent(EventSendMessage eventSendMessage)
    {
		if (remoteService != null)
		{
			try
			{
				remoteService.transact(eventSendMessage.sticky, eventSendMessage.payload);
			}
			catch (RemoteException localRemoteException)
			{
				Log.w("WifiRemoteService", "EventSendMessage", localRemoteException);
			}
		}
    }

    /**
     * State 5 clears the stored per-app counts and data and sets lockShown back to 0, so the
     * REPEATING path may post the lock again.
     */
    public void onEvent(EventVpnFirewall eventVpnFirewall)
    {
		if ((eventVpnFirewall != null) && (eventVpnFirewall.state == 5))
		{
			NetControlManager.getInstance(getApplicationContext()).clearLastCountAndData();
			CachePackageNames.lockShown = 0;
		}
    }

    public long getCreateTime()
    {
		return createTime;
    }

    public static WifiRemoteService getInstance()
    {
		return instance;
    }

    /**
     * Returns false when no client is bound. Otherwise it returns whether the client's binder
     * process is still alive.
     */
    public boolean pingLocalServie()
    {
    	if (remoteService == null)
    		return false;
    	return remoteService.asBinder().pingBinder();
    }

    public boolean getIsForeground()
    {
		return foreground;
    }

    public void onEvent(EventForeground eventForeground)
    {
		foreground = eventForeground.foreground;
    }

    public void onEvent(EventWifiScanMode eventWifiScanMode)
    {
		// High-frequency scanning sets the CHECKINGWIFI period to 30 s; otherwise it is 300 s.
		updateCheckInterval(eventWifiScanMode.isHighFrequencyScanWifi());
    }

    /**
     * Delivered on the main thread; shows a protect notification for the named package.
     */
    public void onEventMainThread(EventPackageName eventPackageName)
    {
		TcpConnectionManager.getInstance(getApplicationContext()).showProtectNotification(eventPackageName.name);
    }

    /**
     * Kills the running apps that AppProcessUtils lists and reports the gain. A boost within 30
     * minutes (1,800,000 ms) of the last one gets an all-zero result and kills nothing. The result
     * has the speed gain from the summed memory, the app count capped at 15 (22 apps report 15),
     * and the summed established and listening TCP counts.
     */
    public void onEventMainThread(EventNormalBoost eventNormalBoost)
    {
	if (System.currentTimeMillis() - lastBoostTime < 1800000L)
	{
		EventSendMessage.postRemote(new EventNormalBoostResult(0, 0, 0), true);
		return;
    }
	int tcps = 0;
	long totalMem = 0L;
	AppProcessUtils appProcessUtils = new AppProcessUtils();
	new HashMap<String, Integer>();
	List<AppInfo2> infos = appProcessUtils.getRunningAppData(this, (ApplicationEx) getApplication(), null);
	for (AppInfo2 info : infos)
    {
	    appProcessUtils.killapp(this, info.packageName);
	    tcps += info.getTcpEstablishedCount() + info.getTcpListenCount();
	    totalMem += info.memorySize;
	}//tat tien trinh cu` end
	// lastBoostTime is set only after a full pass, so a refused boost does not extend the wait.
	lastBoostTime = System.currentTimeMillis();
	EventSendMessage.postRemote(new EventNormalBoostResult(DateUtils.computeSpeedimprove(totalMem), infos.size() > 15 ? 15 : infos.size(), tcps), true);
    }

    /**
     * Decides whether the VPN lock screen should show, from the thresholds in getLockSetting.
     * Index 0 is for total app data with the VPN on, index 2 for the same with it off, and index 1
     * for the total blocked count with it on. On a match, show true posts STATE_SHOW, while show
     * false posts STATE_HIDE and sets lockShown to 1. Calls with show false are skipped while
     * lockShown is above 0, and devices without VPN support are always skipped.
     */
    private void showVpnLock(boolean show)
    {
	if ((!show) && (CachePackageNames.lockShown > 0))
	    return;
	if (!vpnManager.isSuppertNMVPN())
	    return;
	long[] vpnLock = ScreenLockManager.getLockSetting(this);
	NetControlManager vpnManager = NetControlManager.getInstance(this);
	Map<String, Long> appData = vpnManager.getAppData();
	boolean show2 = false;
	if (appData != null)
	{
	    long count = 0L;
	    // Sums the traffic values, skipping nulls, and stops at the first running total that
	    // reaches the threshold. For example, values 40 and 70 with a threshold of 100 match after
	    // the second value, at 110.
	    for(Long traffic : appData.values()){
	        if (traffic != null) {
		    count+=traffic;
		    if (vpnManager.isEnableNMVPN()) {
			if (count >= vpnLock[0]) {
			    show2 = true;
			    break;
			}
		    } else if (count >= vpnLock[2]) {
			show2 = true;
			break;
		    }
		}
	    }
	}
	// The block-count check runs only when the data check did not already match.
	if ((!show2) && (vpnManager.isEnableNMVPN()))
	{
	    Map<String, Integer> blockAppAndCount = vpnManager.getBlockAppAndCount();
	    if (blockAppAndCount != null)
	    {
	        int count = 0;
		for(Integer i : blockAppAndCount.values())
		{
		    if (i != null) {
			count+=i;
			if (count >= vpnLock[1]) {
			    show2 = true;
			    break;
			}
		    }
		}
	    }
	}
	if (show2)
	{
	    if (show)
	        EventBus.getDefault().post(new EventVpnShowLock(EventVpnShowLock.STATE_SHOW));
	    else
	    {
		EventBus.getDefault().post(new EventVpnShowLock(EventVpnShowLock.STATE_HIDE));
		CachePackageNames.lockShown = 1;
	    }
	}
    }

    /**
     * Stores the flag in the application object, then resets the CHECKINGWIFI alarm to 30,000 ms
     * when true or 300,000 ms when false. The first alarm fires at once.
     */
    private void updateCheckInterval(boolean paramBoolean)
    {
		ApplicationEx.getInstance().enabled = paramBoolean;
		if (ApplicationEx.getInstance().enabled)
			checkingAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 30000L, checkingIntent);
		else
			checkingAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 300000L, checkingIntent);
    }

    /**
     * Delays a startVpnFirewall call by delaySeconds. An interrupt during the sleep throws
     * InterruptedException, which is caught below, so the start is dropped. This is how SCREEN_OFF
     * and connectivity changes cancel a pending start.
     */
    final class StartVpnThread extends Thread
    {
		private int mode;
		private int delaySeconds;

		public StartVpnThread(int mode, int delaySeconds)
		{
		    this.mode = mode;
		    this.delaySeconds = delaySeconds;
		}
	
		
		public final void run()
		{
		    try
		    {
			synchronized (vpnLock)
			{ 
			    // vpnLock is held through the sleep, so a second thread waits until the first one
			    // finishes. An interrupt that arrives while a thread waits for the lock stays
			    // pending and makes sleep throw at once, so that start is dropped too.
			    Thread.sleep(delaySeconds * 1000L);
			    startVpnFirewall(mode);
			}
		    }
		    catch (Exception e)
		    {
			LogUtils.error("nmlogs", "StartVpnThread exception: " + e.getMessage());
		    }
		}
	    }
    
}
