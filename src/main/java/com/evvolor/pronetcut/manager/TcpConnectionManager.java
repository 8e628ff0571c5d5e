package com.evvolor.pronetcut.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.eventbus.message.AppConnectInfo;
import com.evvolor.pronetcut.eventbus.message.EventPackageName;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's TCP connections per app, read from /proc/net/tcp and /proc/net/tcp6 (one line per
 * socket: hex addresses and ports, kernel state, owner uid) and keyed by the packages of each uid.
 * reloadActiveTcpConnections takes a snapshot; the counts and lookups read the last snapshot.
 * It also raises the two connection-driven notices: an app holding many connections in the
 * background (AppConnectInfo, shown by PushToolsBar) and a firewall-listed app using mobile data
 * (EventPackageName, shown by showProtectNotification).
 */
public final class TcpConnectionManager {

	/** Kernel TCP states (include/net/tcp_states.h), as the st column gives them. */
	private static final int STATE_ESTABLISHED = 1;
	private static final int STATE_SYN_SENT = 2;
	private static final int STATE_SYN_RECV = 3;
	private static final int STATE_LISTEN = 10;

	/** Filters for getTcpConnections: one bit, 1 << state, for each kernel state counted. */
	public static final int TCP_ESTABLISHED = 1 << STATE_ESTABLISHED;
	public static final int TCP_LISTEN = 1 << STATE_LISTEN;
	/** Connections open or being opened: established, SYN sent, SYN received. */
	public static final int connectionFilter = TCP_ESTABLISHED | (1 << STATE_SYN_SENT) | (1 << STATE_SYN_RECV);

	/** A snapshot older than this is reloaded by getActiveTcpConnectionsForNow. */
	private static final long SNAPSHOT_MAX_AGE_MS = 2000L;
	/** Established connections from which a background app is reported. */
	private static final int BACKGROUND_CONNECTION_THRESHOLD = 10;
	/** Least time between two protect notifications. */
	private static final long PROTECT_NOTICE_GAP_MS = 60L * 60L * 1000L;
	private static final int PROTECT_NOTIFICATION_ID = 12004;
	private static final String PROTECT_CHANNEL_ID = "firewall_protect";

	private static TcpConnectionManager instance;

	private final Context context;
	private volatile Map<String, List<ConnectionInfo>> connections = Collections.emptyMap();
	private volatile long loadedAt;
	/** Package → day of year it was last reported by doNetworkBlock. */
	private final Map<String, Integer> protectNoticeDays = new HashMap<String, Integer>();
	private long lastProtectNoticeTime;

	/** One TCP socket: local (src) and remote (dest) address as InetAddress.getHostAddress gives them, and the kernel state. */
	public static final class ConnectionInfo {
		public final String srcIp;
		public final String destIp;
		/** Kernel TCP state (1 established ... 10 listen); 0 never comes from the kernel. */
		public final int status;

		public ConnectionInfo(String srcIp, String destIp, int status) {
			this.srcIp = srcIp;
			this.destIp = destIp;
			this.status = status;
		}
	}

	public static synchronized TcpConnectionManager getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new TcpConnectionManager(app != null ? app : context);
		}
		return instance;
	}

	private TcpConnectionManager(Context context) {
		this.context = context;
	}

	/**
	 * The last snapshot, package → its connections; reloaded first when older than two seconds,
	 * so it is cheap to call for every packet. The map must not be modified.
	 */
	public Map<String, List<ConnectionInfo>> getActiveTcpConnectionsForNow() {
		if (System.currentTimeMillis() - loadedAt > SNAPSHOT_MAX_AGE_MS) {
			reloadActiveTcpConnections();
		}
		return connections;
	}

	/**
	 * Takes a new snapshot of the TCP connections. Files that cannot be read (Android 10 and up
	 * keep /proc/net/tcp from apps) add nothing.
	 */
	public synchronized void reloadActiveTcpConnections() {
		Map<Integer, List<ConnectionInfo>> byUid = new HashMap<Integer, List<ConnectionInfo>>();
		for (String path : new String[]{"/proc/net/tcp", "/proc/net/tcp6"}) {
			try {
				parseConnections(readText(path), byUid);
			} catch (IOException e) {
				LogUtils.debug("TcpConnectionManager", "cannot read " + path + ": " + e.getMessage());
			}
		}
		PackageManager pm = context.getPackageManager();
		Map<String, List<ConnectionInfo>> byPackage = new HashMap<String, List<ConnectionInfo>>();
		for (Map.Entry<Integer, List<ConnectionInfo>> entry : byUid.entrySet()) {
			String[] packages = null;
			try {
				packages = pm.getPackagesForUid(entry.getKey());
			} catch (Exception e) {
			}
			if (packages == null) {
				continue;
			}
			List<ConnectionInfo> list = Collections.unmodifiableList(entry.getValue());
			for (String pkg : packages) {
				byPackage.put(pkg, list);
			}
		}
		connections = Collections.unmodifiableMap(byPackage);
		loadedAt = System.currentTimeMillis();
	}

	private static String readText(String path) throws IOException {
		StringBuilder text = new StringBuilder();
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
		return text.toString();
	}

	/**
	 * Adds the sockets listed in content, the text of /proc/net/tcp or /proc/net/tcp6, to byUid
	 * under their owner uid. Columns: sl, local_address, rem_address, st, tx:rx queue, tr:when,
	 * retrnsmt, uid, ... Malformed lines are skipped.
	 */
	static void parseConnections(String content, Map<Integer, List<ConnectionInfo>> byUid) {
		BufferedReader reader = new BufferedReader(new StringReader(content));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length < 8 || !fields[0].endsWith(":")) {
					continue;
				}
				try {
					String src = parseAddress(fields[1]);
					String dest = parseAddress(fields[2]);
					int state = Integer.parseInt(fields[3], 16);
					int uid = Integer.parseInt(fields[7]);
					if (src == null || dest == null) {
						continue;
					}
					List<ConnectionInfo> list = byUid.get(uid);
					if (list == null) {
						list = new ArrayList<ConnectionInfo>();
						byUid.put(uid, list);
					}
					list.add(new ConnectionInfo(src, dest, state));
				} catch (Exception e) {
					// A malformed line.
				}
			}
		} catch (IOException e) {
			// Reading a String does not fail.
		}
	}

	/**
	 * The address of an "ADDRESS:PORT" column: 8 hex digits for IPv4, 32 for IPv6, each 32-bit
	 * word printed in the device's (little-endian) byte order. IPv4-mapped IPv6 addresses come
	 * out as plain IPv4. Null when malformed.
	 */
	static String parseAddress(String column) throws Exception {
		int colon = column.indexOf(':');
		String hex = colon >= 0 ? column.substring(0, colon) : column;
		if (hex.length() != 8 && hex.length() != 32) {
			return null;
		}
		byte[] raw = new byte[hex.length() / 2];
		for (int word = 0; word < raw.length / 4; word++) {
			for (int b = 0; b < 4; b++) {
				int pos = word * 8 + (3 - b) * 2;
				raw[word * 4 + b] = (byte) Integer.parseInt(hex.substring(pos, pos + 2), 16);
			}
		}
		return InetAddress.getByAddress(raw).getHostAddress();
	}

	/**
	 * How many of pkg's connections in the last snapshot are in a state selected by filter
	 * (TCP_ESTABLISHED, TCP_LISTEN, connectionFilter, or their union).
	 */
	public int getTcpConnections(String pkg, int filter) {
		if (pkg == null) {
			return 0;
		}
		List<ConnectionInfo> list = connections.get(pkg);
		if (list == null) {
			return 0;
		}
		int count = 0;
		for (ConnectionInfo info : list) {
			if (info.status > 0 && info.status < 31 && ((1 << info.status) & filter) != 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Reports the user app, other than the one in front, that holds the most established
	 * connections, when it holds at least ten: posts AppConnectInfo, which PushToolsBar shows as
	 * the background-connections notice.
	 */
	public void checkConnect() {
		reloadActiveTcpConnections();
		String front = AppUtils.getCurrentPkg(context);
		String top = new AppUtils().getTopPackageName(context);
		String bestPkg = null;
		int bestCount = 0;
		for (String pkg : connections.keySet()) {
			if (pkg.equals(front) || pkg.equals(top) || !AppUtils.isUserApp(pkg, context)) {
				continue;
			}
			int count = getTcpConnections(pkg, TCP_ESTABLISHED);
			if (count > bestCount) {
				bestCount = count;
				bestPkg = pkg;
			}
		}
		if (bestPkg == null || bestCount < BACKGROUND_CONNECTION_THRESHOLD) {
			return;
		}
		String label = labelOf(bestPkg);
		if (label != null) {
			EventBus.getDefault().post(new AppConnectInfo(1, bestPkg, label, bestCount));
		}
	}

	/**
	 * Refreshes the snapshot and, while the firewall is on and the device uses mobile data,
	 * reports one firewall-listed app that has connections open (EventPackageName, which the
	 * service turns into showProtectNotification). Each app is reported at most once a day, and
	 * reports are at least an hour apart.
	 */
	public void doNetworkBlock() {
		reloadActiveTcpConnections();
		NetControlManager firewall = NetControlManager.getInstance(context);
		if (!firewall.isEnableNMVPN() || !NetworkUtils.isMobile(context)) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - lastProtectNoticeTime < PROTECT_NOTICE_GAP_MS && now >= lastProtectNoticeTime) {
			return;
		}
		int today = DateUtils.getTodayDayInYear();
		for (String pkg : firewall.getBlockedPkgList()) {
			Integer day = protectNoticeDays.get(pkg);
			if ((day == null || day != today) && getTcpConnections(pkg, connectionFilter) > 0) {
				protectNoticeDays.put(pkg, today);
				lastProtectNoticeTime = now;
				EventBus.getDefault().post(new EventPackageName(pkg));
				return;
			}
		}
	}

	/**
	 * Notifies that the firewall-listed app pkg is using mobile data and is cut off while the
	 * screen is off; a tap opens the firewall list. Nothing is shown for a package that is not
	 * installed.
	 */
	public void showProtectNotification(String pkg) {
		String label = labelOf(pkg);
		if (label == null) {
			return;
		}
		try {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager == null) {
				return;
			}
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel(PROTECT_CHANNEL_ID,
						context.getString(R.string.tcp_protect_channel_name), NotificationManager.IMPORTANCE_LOW));
			}
			Intent intent = ActivityNavigator.getFirewallAppListIntent(context, true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, PROTECT_NOTIFICATION_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PROTECT_CHANNEL_ID)
					.setSmallIcon(R.drawable.notification_icon)
					.setContentTitle(context.getString(R.string.tcp_protect_title, label))
					.setContentText(context.getString(R.string.tcp_protect_content))
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentIntent(pendingIntent);
			manager.notify(PROTECT_NOTIFICATION_ID, builder.build());
		} catch (Exception e) {
			LogUtils.error("TcpConnectionManager", "showProtectNotification failed: " + e);
		}
	}

	private String labelOf(String pkg) {
		if (pkg == null) {
			return null;
		}
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
			return info.loadLabel(pm).toString();
		} catch (Exception e) {
			return null;
		}
	}
}
