/*
 * Shows the Wi-Fi tab of MainActivity: a header with the current connection's name, state and live
 * upload and download speed, above a list of scanned networks split into labelled groups, with a
 * NetworkCardAdapter list swapped in while Wi-Fi is being turned off. Wi-Fi broadcasts go to
 * wifiHelper through a registered receiver, and the fragment is registered as wifiHelper's
 * WifiStateListener. EventBus events supply the network type, speeds and data usage. Scan results,
 * database records and saved configurations are merged on a worker HandlerThread, and the built
 * items reach the list only through uiHandler. The flags connecting, connected, checking and
 * skipNextDisconnect are shared by the callbacks, click handlers and a background safety-check
 * thread, and decide what the header shows and whether the speed-boost button works.
 */
package com.evvolor.pronetcut.clean;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.activity.MainActivity;
import com.evvolor.pronetcut.adapter.NetworkCardAdapter;
import com.evvolor.pronetcut.adapter.WifiListAdapter;
import com.evvolor.pronetcut.beans.WifiItem;
import com.evvolor.pronetcut.dao.WifiConfigurationBeanQueries;
import com.evvolor.pronetcut.dialog.OperationListDialog;
import com.evvolor.pronetcut.dialog.PasswordDialog;
import com.evvolor.pronetcut.dialog.WifiDetailDialog;
import com.evvolor.pronetcut.domain.WifiConfigurationBean;
import com.evvolor.pronetcut.eventbus.message.EventConnectionTypeChanged;
import com.evvolor.pronetcut.eventbus.message.EventFlag;
import com.evvolor.pronetcut.eventbus.message.EventNoop;
import com.evvolor.pronetcut.eventbus.message.EventRefreshSpeed;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.eventbus.message.EventTick;
import com.evvolor.pronetcut.eventbus.message.EventTodayWeekMonthFolw;
import com.evvolor.pronetcut.eventbus.message.EventWifiScanMode;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.manager.DisplayUtils;
import com.evvolor.pronetcut.manager.HotspotManager;
import com.evvolor.pronetcut.manager.NetworkTypes;
import com.evvolor.pronetcut.manager.WifiConfigManager;
import com.evvolor.pronetcut.utils.AdConfig2;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.view.DisableSwipeRefreshLayout;
import com.evvolor.pronetcut.view.RedTipTextView;

import db.orm.dao.query.SelectionBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements OperateListener so OperationListDialog can report which action was picked for a
 * network, and WifiStateListener so wifiHelper can report connection and Wi-Fi state changes.
 */
public final class WifiConnectFragment extends Fragment implements OperationListDialog.OperateListener, NetworkTypes.WifiStateListener {
	private View rootView;
	/**
	 * Runs on the "WifiConnectDevice" HandlerThread; scanInfoMap, scanResults and savedConfigs are
	 * rebuilt here so database queries and list merging stay off the UI thread.
	 */
	private Handler workHandler;
	/**
	 * Created in onCreateView on the main thread. All changes to views and to the items list are
	 * posted through it.
	 */
	Handler uiHandler;
	private HotspotManager wifiApHelper;
	NetworkTypes wifiHelper;
	private float density;
	int screenWidth;
	private View headerView;
	LinearLayout adContainer;
	ProgressBar progressBar;
	private TextView connectNameText;
	TextView connectStateText;
	private LinearLayout checkButton;
	private LinearLayout speedLayout;
	private LinearLayout stateLayout;
	private TextView downloadSpeedText;
	private TextView uploadSpeedText;
	RedTipTextView checkText;
	WifiListAdapter listAdapter;
	/**
	 * The network the user last chose to connect to, or the one buildWifiItems matched to the
	 * current connection. onConnected needs it to be non-null before it reports success, and
	 * onPasswordError needs it to show its toast.
	 */
	WifiItem connectedItem;
	private AdManager adManager;
	/**
	 * Last network type from ConnectivityManager or EventConnectionTypeChanged. The value
	 * 268435458 keeps the speed-boost button disabled in updateHeader and the check thread.
	 */
	int networkType;
	WifiDetailDialog connectDialog;
	DisableSwipeRefreshLayout refreshLayout;
	OperationListDialog operationListDialog;
	/**
	 * Database records keyed by SSID, refilled on each depth refresh and read by buildWifiItems
	 * and fillWifiItem for history, password and last-state fields.
	 */
	private HashMap<String, WifiConfigurationBean> scanInfoMap;
	private List<WifiConfiguration> configurations;
	/**
	 * Saved Wi-Fi configurations keyed by unquoted SSID, so ScanResult SSIDs (which carry no
	 * quotes) can be looked up directly. It is a ConcurrentHashMap because the worker thread
	 * rebuilds it while click handlers on the UI thread read and write it.
	 */
	ConcurrentHashMap<String, WifiConfiguration> savedConfigs;
	/**
	 * After a depth refresh, this holds one ScanResult per non-empty SSID: the one with the
	 * strongest signal.
	 */
	private List<ScanResult> scanResults;
	/**
	 * Backing list of listAdapter. It is cleared and refilled only in the UI-thread runnable of
	 * buildWifiItems.
	 */
	List<WifiItem> items;
	ListView listView;
	/**
	 * True from a connect request or onConnecting until onConnected, onDisconnected,
	 * onPasswordError or Wi-Fi shutdown. While true, updateHeader ignores invalid SSIDs and
	 * fillWifiItem marks the matching item with status 5.
	 */
	boolean connecting = false;
	boolean connected = false;
	private BaseAdapter wifiAdapter;
	private long usedDataSize;
	private long totalMonthFlow;
	/**
	 * Set true just before the safety-check thread starts. Clearing it from another callback makes
	 * every later step of that thread call hideProgress and stop.
	 */
	boolean checking = false;
	/**
	 * Zero-size text built in onCreateView from fileSizeSuffix and byteShort. It is passed to
	 * FileSizeUtils.formatFileSize for both speed labels.
	 */
	private String speedSuffix = "0";
	/**
	 * True between onResume and onPause. onConnected only starts an automatic safety check while
	 * the fragment is resumed.
	 */
	private boolean resumed = false;
	/**
	 * Set when a password is submitted in the detail dialog, so that the disconnect coming before
	 * the new connection does not replace the connecting header with the plain network state.
	 * onConnected and onPasswordError clear it.
	 */
	boolean skipNextDisconnect = false;
	/**
	 * Set by onEnabling and onEnabled, and cleared by whichever of onDisabling or onDisabled runs
	 * first. That way the adapter swap and the connectedItem reset happen once per shutdown.
	 */
	private boolean wifiEnabled = true;
	private SharedPreferences prefs;
	private View downloadImage;
	private View downloadImageAlt;
	private Thread checkThread;
	private String networkName = "";
	/**
	 * Forwards every broadcast matched by the filter built in onCreateView to
	 * wifiHelper.handleEvent.
	 */
	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			wifiHelper.handleEvent(intent);
		}
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hotspot helper is only used by openWifi, which closes the hotspot before turning
		// Wi-Fi on.
		wifiApHelper = new HotspotManager(getActivity());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached. If onCreateView runs again, it returns the same view
		// without a second handler thread, receiver or EventBus registration.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_wifi_connect, null);
			// From API 21 the content is pushed down 26 dp.
			if (Build.VERSION.SDK_INT >= 21) {
				rootView.setPadding(0, DisplayUtils.dp2Px(26), 0, 0);
			}

			scanInfoMap = new HashMap();
			// The worker thread is started before any refresh can be posted, because
			// refreshListView and depthRefreshListView post straight to workHandler.
			HandlerThread handlerThread = new HandlerThread("WifiConnectDevice");
			handlerThread.start();
			workHandler = new Handler(handlerThread.getLooper());
			uiHandler = new Handler();
			headerView = findViewById2(R.id.wifi_connect_ad_title);
			progressBar = (ProgressBar) headerView.findViewById(R.id.title_progressBar);
			checkButton = (LinearLayout) headerView.findViewById(R.id.start_check2);
			checkText = (RedTipTextView) headerView.findViewById(R.id.start_check_text);
			checkText.setShowRedTip(false);
			connectNameText = (TextView) headerView.findViewById(R.id.connect_name);
			connectStateText = (TextView) headerView.findViewById(R.id.connect_state);
			if (getActivity() != null && !getActivity().isFinishing()) {
				prefs = getActivity().getSharedPreferences("wifiAcceleration", 0);
			}

			stateLayout = (LinearLayout) headerView.findViewById(R.id.state_layout);
			speedLayout = (LinearLayout) headerView.findViewById(R.id.speed_layout);
			downloadSpeedText = (TextView) headerView.findViewById(R.id.network_speed_num);
			uploadSpeedText = (TextView) headerView.findViewById(R.id.network_upload_speed_num);
			downloadImage = headerView.findViewById(R.id.img_download);
			downloadImageAlt = headerView.findViewById(R.id.img_download);
			prefs = getActivity().getSharedPreferences("wifiAcceleration", 0);
			refreshLayout = (DisableSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
			wifiHelper = new NetworkTypes(getActivity());
			adContainer = (LinearLayout) headerView.findViewById(R.id.nativeAdContainer);
			listView = (ListView) findViewById2(R.id.wifi_connect_listview);
			scanResults = new ArrayList();
			savedConfigs = new ConcurrentHashMap();
			items = new ArrayList();
			listAdapter = new WifiListAdapter(items, getActivity(), this);
			listView.setAdapter(listAdapter);
			refreshLayout.setRefreshAble(true);
			wifiAdapter = new NetworkCardAdapter(getActivity(), this);
			if (getActivity() != null && !getActivity().isFinishing() && LayoutUtils.isLayoutReverse(getActivity())) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) downloadImage.getLayoutParams();
				layoutParams.rightMargin = DisplayUtils.dp2Px(72);
				downloadImage.setLayoutParams(layoutParams);
				LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) downloadSpeedText.getLayoutParams();
				layoutParams1.leftMargin = 0;
				downloadSpeedText.setLayoutParams(layoutParams1);
				LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) uploadSpeedText.getLayoutParams();
				layoutParams2.leftMargin = DisplayUtils.dp2Px(72);
				layoutParams2.rightMargin = 0;
				uploadSpeedText.setLayoutParams(layoutParams2);
			}

			speedSuffix = getActivity().getResources().getString(R.string.fileSizeSuffix, new Object[]{DateUtils.formatNumber(getActivity(), 0.0F), getString(R.string.byteShort)});
			checkText.setText(R.string.network_boost_title);
			checkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					if (getActivity() != null && !getActivity().isFinishing()) {
						ActivityNavigator.toSpeedBoost(getActivity(), false);
						checkText.setShowRedTip(false);
					}

				}
			});
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public final void onRefresh() {
					wifiHelper.startScan();
				}
			});
			refreshLayout.setColorSchemeColors(new int[]{-5780430, -346829, -4934476});
			operationListDialog = new OperationListDialog(getActivity(), null, this);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (getActivity() != null) {
						// ListView positions count header views, so they are subtracted before
						// indexing items. Clicks on headers, or outside the list, give an index
						// outside 0..size-1 and are ignored.
						position -= listView.getHeaderViewsCount();
						if (position >= 0 && position < items.size()) {
							final WifiItem clickItem = items.get(position);
							// Items with status 3 or 4 open the operation list dialog.
							// fillWifiItem sets 4 for the connected SSID, so tapping the current
							// network shows its actions rather than reconnecting.
							if (clickItem.getStatus() != 3 && clickItem.getStatus() != 4) {
								switch (clickItem.getType()) {
								// Type 1 items have a saved configuration. They reconnect straight
								// from it with recorded state 2, disable the boost button and show
								// the connecting text under the current SSID.
								case 1:
									final WifiConfiguration scanWifi = savedConfigs.get(NetworkTypes.removeQuotedString(clickItem.getSsid()));
									if (scanWifi != null) {
										setCheckButtonState(false);
										String ssid = wifiHelper.getConnectionInfo().getSSID();
										String state = getString(R.string.tools_bar_wifi_connecting);
										connecting = true;
										connected = false;
										updateHeader(ssid, state);
										connectWifi(scanWifi, 2, false);
									}
									break;
								// Open (type 2) and password (type 3) networks open a
								// WifiDetailDialog. Any dialog already showing is dismissed first,
								// so only one is ever tracked in connectDialog.
								case 2:
								case 3:
									if (getActivity() != null && !getActivity().isFinishing()) {
										if (connectDialog != null && connectDialog.isShowing()) {
											connectDialog.dismiss();
										}

										connectDialog = new WifiDetailDialog(getActivity(), clickItem) {
											@Override
											public final void onclick(WifiItem v, String string, int whichButton) {
												// The dialog can outlive the fragment's visibility,
												// so the result is dropped unless the fragment is
												// still visible.
												if (WifiConnectFragment.this.isVisible()) {
													WifiConfiguration wifiConf = wifiHelper.createWifiInfo(v.getSsid(), string, v.getEncryptionMode());
													connecting = true;
													connected = false;
													skipNextDisconnect = true;
													String ssid = wifiHelper.getConnectionInfo().getSSID();
													String state = WifiConnectFragment.this.getString(R.string.tools_bar_wifi_connecting);
													updateHeader(ssid, state);
													// The old configuration is removed before connecting
													// unless the item's last connect state or last
													// encryption mode equals 1; a null value counts as
													// not 1. For example, lastConnectState null with
													// lastEncryptionMode 3 gives true, while
													// lastConnectState 1 gives false.
													connectWifi(wifiConf, 1, (v == null || v.getLastConnectState() == null || v.getLastConnectState() != 1) && (v == null || v.getLastEncryptionMode() == null || v.getLastEncryptionMode() != 1));
													connectedItem = v;
													setCheckButtonState(false);
													wifiHelper.startScan();

													v.setPassWord(string);
													// The new configuration is stored under its unquoted
													// SSID so the next list build files this network as
													// saved, and the password is written to
													// WifiConfigManager under the BSSID.
													savedConfigs.put(NetworkTypes.removeQuotedString(wifiConf.SSID), wifiConf);
													Activity activity;
													if ((activity = WifiConnectFragment.this.getActivity()) != null) {
														WifiConfigManager.getInstance(activity.getApplicationContext()).updatePassword(v.getBssid(), v.getPassWord());
													}

													refreshListView();
												}

											}
										};
										connectDialog.show();
										// screenWidth is filled further down in onCreateView,
										// before any click can arrive, so the dialog always opens
										// at full screen width.
										WindowManager.LayoutParams lp = connectDialog.getWindow().getAttributes();
										lp.width = screenWidth;
										connectDialog.getWindow().setAttributes(lp);
									}
								}
							} else {
								operationListDialog.setData(getActivity(), clickItem);
								operationListDialog.show();
							}

						}
					}
				}
			});
			wifiHelper.setWifiStateListener(this);
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			density = dm.density;
			// Covers network state, Wi-Fi enable state, supplicant state, network ID changes and
			// scan results. These are the broadcasts wifiHelper turns into the listener callbacks
			// below.
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.wifi.STATE_CHANGE");
			filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
			filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
			filter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");
			filter.addAction("android.net.wifi.SCAN_RESULTS");

			// A failed registration is ignored, and the fragment then simply gets no Wi-Fi
			// updates.
			try {
				getActivity().registerReceiver(wifiStateReceiver, filter);
			} catch (Exception e) {
			}

			adManager = new AdManager();
			adManager.context = getActivity();
			adManager.activity = getActivity();
			adManager.autoRefresh = false;
			// The ad loads into the header view with the "WIFI_CONNECT" id. Only a Facebook load
			// makes adContainer visible; the other callbacks just log.
			AdConfig2.setAdId(adManager, "WIFI_CONNECT");
			adManager.facebookLayoutId = R.layout.facebook_listview_ad;
			adManager.admobContentLayoutId = R.layout.admob_listview_ad_content;
			adManager.admobInstallLayoutId = R.layout.admob_listview_ad_install;
			adManager.adContainer = headerView;
			adManager.setCallback(new AdManager.AdCallback() {
				@Override
				public final void onAdmobLoaded() {
					LogUtils.e("WifiConnectFragment3", "onAdmobLoaded");

				}

				@Override
				public final void onAdmobFailed(int errorCode) {
					LogUtils.e("WifiConnectFragment3", "onAdmobFailed = " + errorCode);
				}

				@Override
				public final void onFbLoaded() {
					LogUtils.e("WifiConnectFragment3", "onFbLoaded");
					adContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public final void onFbFailed(int errorCode) {
					LogUtils.e("WifiConnectFragment3", "onFbFailed = " + errorCode);
				}

				@Override
				public final void onFbInflate(int errorCode) {
				}
			});
			adManager.initAd();
			// registerSticky delivers any sticky event already posted, such as the last
			// connection-type change, as soon as registration happens. The isRegistered check
			// prevents a duplicate-registration error.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().registerSticky(this);
			}

			// The header is set from the active network right away, without waiting for the first
			// broadcast. connected starts true only if the supplicant has already completed.
			NetworkInfo info = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			networkType = NetworkTypes.getType(info);
			setNetworkState(networkType);
			connected = wifiHelper.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED;

		}
		return rootView;
	}

	/**
	 * When disconnect is true, the older saved configuration is dropped while connecting, through
	 * connectNetworkAndDeleteOldConfi. Either way, status is recorded for the SSID in
	 * WifiConfigManager: list reconnects pass 2, new passwords pass 1, and onConnected later
	 * writes 2.
	 */
	private void connectWifi(WifiConfiguration wifiConf, int status, boolean disconnect) {
		if (disconnect) {
			wifiHelper.connectNetworkAndDeleteOldConfi(wifiConf);
		} else {
			wifiHelper.connectNetwork(wifiConf);
		}

		Activity activity = getActivity();
		if (activity != null) {
			WifiConfigManager.getInstance(activity.getApplicationContext()).updateState(wifiConf.SSID, status);
		}

	}

	public final OperationListDialog getOperationListDialog() {
		return operationListDialog;
	}

	/**
	 * Nothing changes when the title is empty after convertValidString, or while connecting and
	 * the current connection reports an invalid SSID. This keeps a transient empty SSID from
	 * blanking the header mid-connect. A null state leaves the state text as it is.
	 */
	final void updateHeader(String title, String state) {
		if (!TextUtils.isEmpty(NetworkTypes.convertValidString(title)) && (!connecting || !NetworkTypes.isInvalidSSID(wifiHelper.getConnectionInfo()))) {
			if (!TextUtils.isEmpty(title)) {
				connectNameText.setText(NetworkTypes.removeQuotedString(title));
			}

			if (state != null) {
				connectStateText.setText(state);
			}

			// The boost button is enabled only when no safety check or connection is in progress
			// and the network type is not 268435458.
			setCheckButtonState(!checking && !connecting && networkType != 268435458);
		}
	}

	/**
	 * Enabled shows the speed row with a white label and the normal background. Disabled shows the
	 * state row, a dimmed label, no red tip and the gray background. Clickability follows the flag
	 * in both cases.
	 */
	private void setCheckButtonState(boolean enable) {
		if (enable) {
			speedLayout.setVisibility(View.VISIBLE);
			stateLayout.setVisibility(View.GONE);
			checkText.setTextColor(-1);
			checkButton.setBackgroundResource(R.drawable.shape_check_button);
		} else {
			speedLayout.setVisibility(View.GONE);
			stateLayout.setVisibility(View.VISIBLE);
			checkText.setTextColor(1090519039);
			checkText.setShowRedTip(false);
			checkButton.setBackgroundResource(R.drawable.shape_check_button_gray);
		}

		checkButton.setClickable(enable);
	}

	/**
	 * Builds the header title from the network type. Mobile types show the carrier label from
	 * EventConnectionTypeChanged followed by the generation text, or the generation followed by a
	 * generic mobile label when no carrier label is known. The button is enabled first and only
	 * disabled again for 268435458.
	 */
	public final void setNetworkState(int networkType) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			setCheckButtonState(true);
			String status = "";
			switch (networkType) {
			// Type 4096 shows the current Wi-Fi SSID with an empty state and returns early,
			// skipping the shared updateHeader call at the end.
			case 4096:
				updateHeader(wifiHelper.getConnectionInfo().getSSID(), "");
				return;
			case 8193:
				if (!TextUtils.isEmpty(networkName)) {
					status = networkName + " " + getString(R.string.network_2g);
				} else {
					status = getString(R.string.network_2g) + " " + getString(R.string.tools_bar_mobile_network);
				}
				break;
			case 8194:
				if (!TextUtils.isEmpty(networkName)) {
					status = networkName + " " + getString(R.string.network_3g2);
				} else {
					status = getString(R.string.network_3g2) + " " + getString(R.string.tools_bar_mobile_network);
				}
				break;
			case 8196:
				if (!TextUtils.isEmpty(networkName)) {
					status = networkName + " " + getString(R.string.network_4g);
				} else {
					status = getString(R.string.network_4g) + " " + getString(R.string.tools_bar_mobile_network);
				}
				break;
			// This is the flight-mode label. As the last case it needs no break, and the button
			// stays disabled because updateHeader also checks this type.
			case 268435458:
				status = getString(R.string.flighting_mode);
				setCheckButtonState(false);
			}

			updateHeader(status, "");
		}
	}

	@Override
	public final void onDestroy() {
		// Pending UI runnables are dropped first, so none of them touches views after destruction.
		// The receiver field is nulled after unregistering, so a second onDestroy does not
		// unregister it again.
		uiHandler.removeCallbacksAndMessages(null);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		Activity activity = getActivity();
		if (activity != null && wifiStateReceiver != null) {
			activity.unregisterReceiver(wifiStateReceiver);
			wifiStateReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	public final void onResume() {
		super.onResume();
		resumed = true;
		// Each resume refreshes the card list, reloads networks only if wifiHelper reports state
		// 3, refreshes the ad if this tab is selected, and sends scan mode on remotely.
		wifiAdapter.notifyDataSetChanged();
		depthRefreshListView(false);
		updateAD();
		EventSendMessage.postRemote(new EventWifiScanMode(true), true);
	}

	@Override
	public final void onPause() {
		// Open dialogs are dismissed on pause so they do not outlive the visible fragment. Scan
		// mode is then sent off remotely.
		if (operationListDialog != null && operationListDialog.isShowing()) {
			operationListDialog.dismiss();
		}

		if (connectDialog != null && connectDialog.isShowing()) {
			connectDialog.dismiss();
		}

		resumed = false;
		EventSendMessage.postRemote(new EventWifiScanMode(false), true);
		super.onPause();
	}

	/**
	 * Called from the check thread, so the text change is posted to uiHandler and skipped if the
	 * activity is gone or finishing.
	 */
	private void showStateText(final int textRes) {
		uiHandler.post(new Runnable() {
			@Override
			public final void run() {
				if (getActivity() != null && !getActivity().isFinishing()) {
					connectStateText.setText(textRes);
				}

			}
		});
	}

	/**
	 * Posted to the UI thread. It hides the spinner and clears the state text, which is how an
	 * aborted check is cleaned up.
	 */
	final void hideProgress() {
		uiHandler.post(new Runnable() {
			@Override
			public final void run() {
				if (getActivity() != null && !getActivity().isFinishing()) {
					progressBar.setVisibility(View.GONE);
					connectStateText.setText("");
				}

			}
		});
	}

	/**
	 * Runs on the check thread and blocks for at least one second. It goes through encryption,
	 * DNS, ARP and HTTPS checks in order and stops at the first problem found. Result codes: 0
	 * when aborted because checking was cleared, 1 weak encryption, 2 DNS hijacking, 3 ARP attack,
	 * 4 SSL hijacking, 5 safe. Every step re-reads checking, so a disconnect part-way through
	 * returns 0 and hides the progress.
	 */
	final int runSafeCheck() {
		int status = 0;
		showStateText(R.string.get_wifi_info);
		if (!checking) {
			hideProgress();
		} else {
			try {
				// Math.round(500.0F) is 500, so this pause is 1000 ms.
				Thread.sleep(Math.round(500.0F) + 500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (!checking) {
				hideProgress();
			} else {
				showStateText(R.string.check_encryption);
				// Encryption types 1 and -1 end the check at once with result 1.
				if (wifiHelper.getEncryptionType() != 1 && wifiHelper.getEncryptionType() != -1) {
					if (!checking) {
						hideProgress();
					} else {
						showStateText(R.string.check_dns);
						if (!wifiHelper.checkDns()) {
							if (!checking) {
								hideProgress();
							} else {
								status = 2;
								showStateText(R.string.dns_hijacking);
							}
						} else if (!checking) {
							hideProgress();
						} else {
							showStateText(R.string.check_arp);
							if (wifiHelper.checkArp()) {
								if (!checking) {
									hideProgress();
								} else {
									status = 3;
									showStateText(R.string.arp_attack);
								}
							} else if (!checking) {
								hideProgress();
							} else {
								showStateText(R.string.check_ssl);
								if (wifiHelper.checkHttpsHook()) {
									if (!checking) {
										hideProgress();
									} else {
										status = 4;
										showStateText(R.string.ssl_hijacking);
									}
								} else if (!checking) {
									hideProgress();
								} else {
									status = 5;
									showStateText(R.string.wifi_safe);
								}
							}
						}
					}
				} else {
					status = 1;
					showStateText(R.string.wifi_weak_encryption);
				}
			}
		}

		return status;
	}

	private View findViewById2(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * Rebuilds items from the data already loaded, without querying the database or the scan list
	 * again.
	 */
	public final void refreshListView() {
		workHandler.post(new Runnable() {
			@Override
			public final void run() {
				buildWifiItems();
			}
		});
	}

	// Sorts the scan results into saved, open and password-protected groups and shows them in the list
	private void buildWifiItems() {
		// EventTick is posted from the worker thread each time the list is rebuilt.
		EventBus.getDefault().post(new EventTick());
		final List<WifiItem> freeWifiList = new ArrayList();
		final List<WifiItem> publicWifiList = new ArrayList();
		final List<WifiItem> passwordWifiList = new ArrayList();
		WifiInfo connectInfo = wifiHelper.getConnectionInfo();
		for (ScanResult scanWifi : scanResults) {
			WifiConfigurationBean info = scanInfoMap.get(scanWifi.SSID);
			WifiConfiguration config = savedConfigs.get(NetworkTypes.removeQuotedString(scanWifi.SSID));
			// Encrypted networks with a saved configuration and no database record count as saved
			// (type 1), with the password flag set.
			if (config != null && info == null && (scanWifi.capabilities.contains("WEP") || scanWifi.capabilities.contains("WPA"))) {
				WifiItem item = new WifiItem();
				item.setType(1);
				fillWifiItem(item, scanWifi, true);
				if (connectInfo != null && NetworkTypes.isSameSSID(item.getSsid(), connectInfo.getSSID())) {
					connectedItem = item;
					connectedItem.setTitle(true);
				}

				freeWifiList.add(item);
				continue;
			}

			// Encrypted networks with a saved configuration and a database record also count as
			// saved, unless the record's last connect state or last encryption mode is 1. Those
			// fall through to the password group.
			if (config != null && info != null && (scanWifi.capabilities.contains("WEP") || scanWifi.capabilities.contains("WPA"))
					&& (info.getLastConnectState() == null || info.getLastConnectState() != 1)
					&& (info.getLastEncryptionMode() == null || info.getLastEncryptionMode() != 1)) {
				WifiItem item = new WifiItem();
				item.setType(1);
				fillWifiItem(item, scanWifi, true);
				if (connectInfo != null && NetworkTypes.isSameSSID(item.getSsid(), connectInfo.getSSID())) {
					connectedItem = item;
					connectedItem.setTitle(true);
				}

				freeWifiList.add(item);
				continue;
			}

			// Networks whose capabilities name neither WEP nor WPA are open (type 2). Only the
			// saved and open groups can supply connectedItem.
			if (!scanWifi.capabilities.contains("WEP") && !scanWifi.capabilities.contains("WPA")) {
				WifiItem item = new WifiItem();
				item.setType(2);
				fillWifiItem(item, scanWifi, false);
				if (connectInfo != null && NetworkTypes.isSameSSID(item.getSsid(), connectInfo.getSSID())) {
					connectedItem = item;
					connectedItem.setTitle(true);
				}

				publicWifiList.add(item);
				continue;
			}

			if (!scanWifi.capabilities.contains("WEP") && !scanWifi.capabilities.contains("WPA")) {
				continue;
			}

			// Anything else is encrypted but not usable as saved, so it is listed as type 3,
			// needing a password.
			WifiItem item = new WifiItem();
			item.setType(3);
			fillWifiItem(item, scanWifi, false);
			passwordWifiList.add(item);
		}

		// Each group is sorted on its own with WifiItem's natural ordering. The groups themselves
		// always appear in the order saved, open, password.
		Collections.sort(freeWifiList);
		Collections.sort(publicWifiList);
		Collections.sort(passwordWifiList);
		uiHandler.post(new Runnable() {
			@Override
			public final void run() {
				// The list is cleared before the activity check, so a finishing activity ends up
				// with an empty list rather than stale rows. Each group that has items gets a
				// label row first, and an empty group gets no label.
				items.clear();
				if (getActivity() != null && !getActivity().isFinishing()) {
					if (freeWifiList.size() > 0) {
						WifiItem labelWifiItemx = new WifiItem();
						labelWifiItemx.setIsLabel(true);
						labelWifiItemx.setLabelText(getString(R.string.free_wifi));
						items.add(labelWifiItemx);
						items.addAll(freeWifiList);
					}

					if (publicWifiList.size() > 0) {
						WifiItem labelWifiItem2x = new WifiItem();
						labelWifiItem2x.setIsLabel(true);
						labelWifiItem2x.setLabelText(getString(R.string.public_wifi));
						items.add(labelWifiItem2x);
						items.addAll(publicWifiList);
					}

					if (passwordWifiList.size() > 0) {
						WifiItem labelWifiItem = new WifiItem();
						labelWifiItem.setIsLabel(true);
						labelWifiItem.setLabelText(getString(R.string.password_needed));
						items.add(labelWifiItem);
						items.addAll(passwordWifiList);
					}

					refreshLayout.setRefreshing(false);
					listAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	/**
	 * Copies a scan result and any matching database record into item, then works out its status
	 * against the current connection. item.getType must already be set, because the status depends
	 * on it.
	 */
	private void fillWifiItem(WifiItem item, ScanResult scanWifi, boolean savePassword) {
		WifiConfigurationBean dbBean = scanInfoMap.get(scanWifi.SSID);
		item.setSsid(scanWifi.SSID);
		item.setBssid(scanWifi.BSSID);
		item.setSavePassword(savePassword);
		item.setIsLabel(false);
		item.setLevel(scanWifi.level);
		// Capabilities containing WPA give mode 3 even if WEP is also listed; WEP alone gives 2;
		// neither gives 1.
		if (scanWifi.capabilities.contains("WPA")) {
			item.setEncryptionMode(3);
		} else if (scanWifi.capabilities.contains("WEP")) {
			item.setEncryptionMode(2);
		} else {
			item.setEncryptionMode(1);
		}

		// Frequencies are in MHz, so integer division by 2000 separates the bands. For example,
		// 2437 / 2000 = 1 gives "2.4GHZ", while 5180 / 2000 = 2 gives "5.0GHZ".
		if (scanWifi.frequency / 2000 == 1) {
			item.setFrequency("2.4GHZ");
		} else {
			item.setFrequency("5.0GHZ");
		}

		// The last connect state and last encryption mode are copied only when present, so the
		// item's own values stay as they are for null fields.
		if (dbBean != null) {
			item.setHistorySpeed(dbBean.getHistorySpeed());
			item.setHistorySpeedTime(dbBean.getHistorySpeedTime());
			item.setSafeTestTime(dbBean.getSafeTestTime());
			item.setSafeTestResult(dbBean.getSafeTestResult());
			item.setPassWord(dbBean.getPassWord());
			item.setLongitude(dbBean.getLongitude());
			item.setLatitude(dbBean.getLatitude());
			item.setLastConnectTime(dbBean.getLastDayConnectTime());
			item.setConnectTimes(dbBean.getConnectTimes());
			if (dbBean.getLastConnectState() != null) {
				item.setLastConnectState(dbBean.getLastConnectState());
			}

			if (dbBean.getLastEncryptionMode() != null) {
				item.setLastEncryptionMode(dbBean.getLastEncryptionMode());
			}
		}

		// Status is 5 for the current SSID while connecting, 4 for it once connected, 2 for other
		// saved items and 1 for the rest. It stays -1 if there is no connection info.
		int status = -1;
		WifiInfo connectInfo = wifiHelper.getConnectionInfo();
		if (connectInfo != null) {
			boolean sameSsid = NetworkTypes.isSameSSID(connectInfo.getSSID(), item.getSsid());
			if (sameSsid && connecting) {
				status = 5;
			} else if (sameSsid && connected) {
				status = 4;
			} else {
				status = item.getType() == 1 ? 2 : 1;
			}
		}

		item.setStatus(status);
	}

	/**
	 * Does the full reload on the worker thread: database records, a fresh scan list,
	 * deduplication and saved configurations, then a rebuild. It runs only when wifiHelper reports
	 * state 3 or force is true; otherwise only the card adapter is refreshed.
	 */
	public final void depthRefreshListView(boolean force) {
		if (wifiHelper.getWifiState() == 3 || force) {
			workHandler.post(new Runnable() {
				@Override
				public final void run() {
					try {
						if (getActivity() != null && !getActivity().isFinishing()) {
							// The map is cleared and refilled from every stored record. When two
							// records share an SSID, the later one wins.
							scanInfoMap.clear();
							List<WifiConfigurationBean> scanInfos = WifiConfigurationBeanQueries.queryWifiConfigurationBean(getActivity(), new SelectionBuilder());
							Iterator scanResultEntry = scanInfos.iterator();

							List<ScanResult> scanResults;
							while (scanResultEntry.hasNext()) {
								WifiConfigurationBean saveConfig = (WifiConfigurationBean) scanResultEntry.next();
								scanInfoMap.put(saveConfig.getSsid(), saveConfig);
							}

							// An empty or null scan keeps the previous results, so a momentary
							// empty scan does not wipe the list.
							scanResults = wifiHelper.getWifiList();
							if (scanResults != null && scanResults.size() != 0) {
								WifiConnectFragment.this.scanResults.clear();
								WifiConnectFragment.this.scanResults.addAll(scanResults);
							}

							if (WifiConnectFragment.this.scanResults != null && WifiConnectFragment.this.scanResults.size() != 0) {
								// Switches the list back from the card adapter to the network list
								// and allows pull-to-refresh again, but only while wifiHelper
								// reports state 2 or 3.
								uiHandler.post(new Runnable() {
									@Override
									public final void run() {
										if (getActivity() != null && !getActivity().isFinishing() && (wifiHelper.getWifiState() == 2 || wifiHelper.getWifiState() == 3)) {
											listView.setAdapter(listAdapter);
											refreshLayout.setRefreshAble(true);
										}

									}
								});
								// Keeps the strongest reading per SSID. For example, "Cafe" at -70
								// dBm and again at -50 dBm leaves only the -50 entry, since -50 >
								// -70.
								HashMap<String, ScanResult> resultMap = new HashMap();

								for (Iterator outerWifiResult = WifiConnectFragment.this.scanResults.iterator(); outerWifiResult.hasNext(); ) {
									ScanResult wifi = (ScanResult) outerWifiResult.next();
									ScanResult innerWifiResult = (ScanResult) resultMap.get(wifi.SSID);
									if (innerWifiResult != null) {
										if (wifi.level > innerWifiResult.level) {
											resultMap.put(wifi.SSID, wifi);
										}
									} else {
										resultMap.put(wifi.SSID, wifi);
									}
								}

								WifiConnectFragment.this.scanResults.clear();
								Iterator name = resultMap.keySet().iterator();

								// Networks with an empty SSID are dropped here, so they never
								// reach the list.
								while (name.hasNext()) {
									String name1 = (String) name.next();
									if (!TextUtils.isEmpty(name1)) {
										WifiConnectFragment.this.scanResults.add(resultMap.get(name1));
									}
								}

								// Saved configurations are reloaded on every depth refresh and
								// keyed by unquoted SSID, matching the lookups in buildWifiItems
								// and the click handlers.
								configurations = wifiHelper.getConfiguration();
								savedConfigs.clear();
								Iterator config = configurations.iterator();

								while (config.hasNext()) {
									WifiConfiguration wifiConf = (WifiConfiguration) config.next();
									savedConfigs.put(NetworkTypes.removeQuotedString(wifiConf.SSID), wifiConf);
								}

								buildWifiItems();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			wifiAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Turns Wi-Fi on only when wifiHelper reports state 1.
	 */
	public final void onEventMainThread(EventNoop event) {
		if (wifiHelper.getWifiState() == 1) {
			wifiHelper.openWifi();
		}

	}

	/**
	 * Shows the opening or closing text as the header title. The spinner is hidden only when
	 * closing.
	 */
	public final void onEventMainThread(EventFlag event) {
		if (event.enabled) {
			updateHeader(getString(R.string.opening_wifi), "");
		} else {
			updateHeader(getString(R.string.closeing_wifi), "");
			progressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * The type and carrier label are always stored. The header is only redrawn when no connection
	 * is in progress, or when Wi-Fi state is 0 or 1, so the connecting text is not overwritten
	 * mid-connect.
	 */
	public final void onEventMainThread(EventConnectionTypeChanged connectionType) {
		networkType = connectionType.networkType;
		networkName = connectionType.label;
		int wifiState = this.wifiHelper.getWifiState();
		if (!connecting || wifiState == 0 || wifiState == 1) {
			setNetworkState(networkType);
		}

	}

	/**
	 * Both speeds are formatted with the shared zero-size suffix, with "/s" appended.
	 */
	public final void onEventMainThread(EventRefreshSpeed event) {
		String upload = FileSizeUtils.formatFileSize(getActivity(), event.uploadSpeed, speedSuffix);
		String download = FileSizeUtils.formatFileSize(getActivity(), event.downloadSpeed, speedSuffix);
		uploadSpeedText.setText(upload + "/s");
		downloadSpeedText.setText(download + "/s");
	}

	/**
	 * Updates with zero used data are ignored, so the last known values stay in place. Stored
	 * values are exposed through getUsedDataSize and geTotalMonthFlow, and the card list is
	 * refreshed.
	 */
	public final void onEventMainThread(EventTodayWeekMonthFolw event) {
		if (event.usedDataSize > 0L) {
			usedDataSize = event.usedDataSize;
			totalMonthFlow = event.totalMonthFlow;
			wifiAdapter.notifyDataSetChanged();
		}

	}

	public final long getUsedDataSize() {
		return usedDataSize;
	}

	public final long geTotalMonthFlow() {
		return totalMonthFlow;
	}

	/**
	 * True only when the host MainActivity's currentPage is 2. A missing or finishing activity
	 * gives false.
	 */
	private boolean isMainTabSelected() {
		return getActivity() != null && !getActivity().isFinishing() ? ((MainActivity) getActivity()).currentPage == 2 : false;
	}

	public final void updateAD() {
		if (adManager != null && isMainTabSelected()) {
			adManager.refreshAd();
		}

	}

	/**
	 * Forces a reload before Wi-Fi is up, closes any hotspot and then turns Wi-Fi on.
	 */
	public final void openWifi() {
		updateHeader(getString(R.string.opening_wifi), "");
		if (wifiHelper != null) {
			depthRefreshListView(true);
			wifiApHelper.closeWifiAp();
			wifiHelper.openWifi();
		}

	}

	public final float getDensity() {
		return density;
	}

	@Override
	public final void onScanning() {
	}

	@Override
	public final void onScanResultAvailable() {
		depthRefreshListView(false);
	}

	/**
	 * While an address is being obtained, the header shows the current SSID with the getting-IP
	 * text.
	 */
	@Override
	public final void onObtainAddress() {
		updateHeader(wifiHelper.getConnectionInfo().getSSID(), getString(R.string.geting_ip));
	}

	/**
	 * Acts only on a Wi-Fi NetworkInfo (type 1) whose SSID matches connectedItem, once the
	 * supplicant state is COMPLETED. It then clears the connecting flags, records state 2 and
	 * shows "connected". If the network has no safety test dated today, this tab is selected and
	 * the fragment is resumed, it starts one background check. Otherwise the header switches to
	 * the speed-boost description after one second.
	 */
	@Override
	public final void onConnected(NetworkInfo networkInfo) {
		if (networkInfo != null && networkInfo.getType() == 1) {
			Activity activity = getActivity();
			if (activity != null) {
				WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null) {
					WifiInfo connectInfo = wifiManager.getConnectionInfo();
					if (connectInfo != null && connectedItem != null) {
						SupplicantState state = connectInfo.getSupplicantState();
						// Both SSIDs are put into quoted form before comparing, so the quoted
						// system SSID matches the item's SSID whether or not that has quotes.
						if (NetworkTypes.convertToQuotedString(connectInfo.getSSID()).equals(NetworkTypes.convertToQuotedString(connectedItem.getSsid())) && state == SupplicantState.COMPLETED) {
							connecting = false;
							skipNextDisconnect = false;
							connected = true;
							String ssid = wifiHelper.getConnectionInfo().getSSID();
							if (getActivity() != null) {
								WifiConfigManager.getInstance(getActivity().getApplicationContext()).updateState(ssid, 2);
							}

							updateHeader(ssid, getString(R.string.connected));
							final boolean refreshFirst = true;
							if (!DateUtils.thisTimeIsToday(connectedItem.getSafeTestTime()) && isMainTabSelected() && resumed) {
								// A second check does not start while one is flagged or its thread
								// is still alive.
								if (!checking && (checkThread == null || !checkThread.isAlive())) {
									// The check goes: 500 ms wait, list refresh, spinner with the
									// checking text, a random 200-700 ms pause, runSafeCheck, the
									// result stored through updateSafe, another 500 ms, then
									// cleanup on the UI thread. Before each stage, checking is
									// re-read, and if it was cleared the stage is replaced by
									// hideProgress.
									checkThread = new Thread() {
										@Override
										public final void run() {
											try {
												Thread.sleep(500L);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}

											if (refreshFirst) {
												refreshListView();
											}

											if (!checking) {
												hideProgress();
											} else {
												uiHandler.post(new Runnable() {
													@Override
													public final void run() {
														if (getActivity() != null && !getActivity().isFinishing()) {
															progressBar.setVisibility(View.VISIBLE);
															connectStateText.setText(R.string.safe_checking);
														}

													}
												});
												if (!checking) {
													hideProgress();
												} else {
													try {
														// Math.random() * 500 + 200 gives a pause from 200
														// up to just under 700 ms.
														Thread.sleep((long) (Math.random() * 500.0D + 200.0D));
													} catch (InterruptedException e) {
														e.printStackTrace();
													}

													if (!checking) {
														hideProgress();
													} else {
														final int result = runSafeCheck();
														if (result >= 0 && result <= 5 && getActivity() != null) {
															WifiConfigManager.getInstance(getActivity().getApplicationContext()).updateSafe(result);
														}

														if (!checking) {
															hideProgress();
														} else {
															try {
																Thread.sleep(500L);
															} catch (InterruptedException e) {
																e.printStackTrace();
															}

															// checking is cleared before the UI runnable, so its
															// setCheckButtonState call can re-enable the button.
															// A safe result (5) also posts EventTick.
															checking = false;
															uiHandler.post(new Runnable() {
																@Override
																public final void run() {
																	if (getActivity() != null && !getActivity().isFinishing()) {
																		progressBar.setVisibility(View.GONE);
																		if (result == 5) {
																			EventBus.getDefault().post(new EventTick());
																		}

																		setCheckButtonState(!checking && !connecting && networkType != 268435458);
																		depthRefreshListView(false);
																	}

																}
															});
														}
													}
												}
											}

										}
									};
									// checking must be true before the thread starts. If it were
									// not, the thread's first check could see false and abort at
									// once.
									checking = true;
									checkThread.start();
								}
							} else {
								uiHandler.postDelayed(new Runnable() {
									@Override
									public final void run() {
										String ssid = wifiHelper.getConnectionInfo().getSSID();
										String describe = getString(R.string.speed_boost_describe);
										updateHeader(ssid, describe);
									}
								}, 1000L);
							}

							// The list is rebuilt in both branches so the connected item shows
							// status 4.
							refreshListView();
						}
					}
				}
			}
		}

	}

	@Override
	public final void onDisconnected() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			connecting = false;
			checking = false;
			connected = false;
			if (!skipNextDisconnect) {
				NetworkInfo activeNetwork = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				setNetworkState(NetworkTypes.getType(activeNetwork));
			}

			refreshListView();
		}
	}

	@Override
	public final void onConnecting() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			connecting = true;
			connected = false;
			updateHeader(wifiHelper.getConnectionInfo().getSSID(), getString(R.string.tools_bar_wifi_connecting));
			refreshListView();
		}
	}

	@Override
	public final void onPasswordError() {
		connecting = false;
		connected = false;
		if (connectedItem != null) {
			try {
				if (getActivity() != null && !getActivity().isFinishing()) {
					Toast.makeText(getActivity(), connectedItem.getSsid() + " " + getResources().getString(R.string.worng_password), 0).show();
				}
			} catch (Exception e) {
				// If the toast throws, the method returns, leaving the configuration, status and
				// header untouched.
				return;
			}

			WifiInfo activeNetwork = wifiHelper.getConnectionInfo();
			if (activeNetwork != null) {
				wifiHelper.deleteNetWork(activeNetwork.getSSID());
				wifiHelper.deleteNetWork(NetworkTypes.convertToQuotedString(activeNetwork.getSSID()));
			}

			connectedItem.setStatus(1);
			skipNextDisconnect = false;
			updateHeader(getString(R.string.connection_failure), "");
			uiHandler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					setNetworkState(networkType);
				}
			}, 1000L);
			depthRefreshListView(false);
		}

	}

	@Override
	public final void onEnabling() {
		// Marks Wi-Fi as on again, so the next shutdown performs the adapter swap once.
		updateHeader(getString(R.string.opening_wifi), "");
		wifiEnabled = true;
	}

	@Override
	public final void onEnabled() {
		NetworkInfo activeNetwork = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		setNetworkState(NetworkTypes.getType(activeNetwork));
		wifiHelper.startScan();
		depthRefreshListView(false);
		wifiEnabled = true;
	}

	@Override
	public final void onDisabling() {
		if (getActivity() != null) {
			checking = false;
			connecting = false;
			listView.setAdapter(wifiAdapter);
			updateHeader(getString(R.string.closeing_wifi), "");
			refreshLayout.setRefreshAble(false);
			refreshLayout.setRefreshing(false);
			connectedItem = null;
			wifiEnabled = false;
		}
	}

	@Override
	public final void onDisabled() {
		if (getActivity() != null) {
			NetworkInfo activeNetwork = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			setNetworkState(NetworkTypes.getType(activeNetwork));
			checking = false;
			connecting = false;
			if (wifiEnabled) {
				listView.setAdapter(wifiAdapter);
				refreshLayout.setRefreshAble(false);
				refreshLayout.setRefreshing(false);
				uiHandler.post(new Runnable() {
					@Override
					public final void run() {
						if (getActivity() != null && !getActivity().isFinishing()) {
							setNetworkState(networkType);
						}

					}
				});
				connectedItem = null;
				wifiEnabled = false;
			}
		}
	}

	@Override
	public final void onUnknown() {
	}

	@Override
	public final void onOperateClick(View view, WifiItem wifi) {
		if (wifi != null) {
			WifiConfiguration wifiNetworkConfig = savedConfigs.get(NetworkTypes.removeQuotedString(wifi.getSsid()));
			if (wifiNetworkConfig != null) {
				switch (view.getId()) {
				case R.id.wifi_todo_connect:
					connectWifi(wifiNetworkConfig, 2, false);
					break;
				case R.id.wifi_todo_disconnect:
					wifiHelper.disConnectionWifi(wifiNetworkConfig);
					break;
				case R.id.wifi_todo_modify_password:
					if (getActivity() != null && !getActivity().isFinishing()) {
						// From API 23 the password cannot be changed from here, so a failure toast
						// is shown in place of the dialog.
						if (Build.VERSION.SDK_INT >= 23) {
							Toast.makeText(getActivity(), getString(R.string.operation_failed_reset_password), Toast.LENGTH_LONG).show();
						} else {
							new PasswordDialog(getActivity(), wifi, wifiHelper, this).show();
						}
					}
					break;
				case R.id.wifi_todo_remove_password:
				case R.id.wifi_todo_remove_password2:
					if (getActivity() != null && !getActivity().isFinishing()) {
						// On API 23 and above, a failed delete shows a toast and breaks out of the
						// switch, leaving the saved entry in place. Below 23, the entry is removed
						// from the map even when the delete fails.
						if (!wifiHelper.deleteNetWork(wifiNetworkConfig)) {
							if (Build.VERSION.SDK_INT >= 23) {
								Toast.makeText(getActivity(), getString(R.string.operation_failed_delete_password), Toast.LENGTH_LONG).show();
								break;
							}
						}

						savedConfigs.remove(NetworkTypes.removeQuotedString(wifiNetworkConfig.SSID));
						refreshListView();
					}
					break;
				case R.id.wifi_todo_speed_test:
					if (getActivity() != null && !getActivity().isFinishing()) {
						ActivityNavigator.toCheckAll(getActivity(), 1, 1);
					}
					break;
				case R.id.wifi_todo_safe_check:
					if (getActivity() != null && !getActivity().isFinishing()) {
						ActivityNavigator.toCheckAll(getActivity(), 1, 2);
					}
					break;
				case R.id.wifi_todo_rubnet_check:
					if (getActivity() != null && !getActivity().isFinishing()) {
						ActivityNavigator.toDevices(getActivity());
					}
					break;
				case R.id.wifi_todo_single_improve:
					if (getActivity() != null && !getActivity().isFinishing()) {
						ActivityNavigator.toCheckAll(getActivity(), 1, 3);
					}

				}

				// The scan runs after every branch, including the API 23 early breaks, so the list
				// soon reflects the action.
				wifiHelper.startScan();
			}
		}

	}
}
