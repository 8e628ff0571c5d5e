/*
 * Drives the home screen: it shows the current connection (Wi-Fi, mobile, the flight-mode value or
 * none) in a central circle with status texts and tool tiles, and sends tile taps to other screens
 * through ActivityNavigator. The view tree is built once in onCreateView: initView, then initData,
 * then ad setup and click bindings, then sticky EventBus registration. Background sources (the
 * five-second Wi-Fi timer, async EventBus handlers and the update-check thread) store fields such
 * as networkType, signalText and rssi and post codes to messageHandler, which makes the view
 * changes on the main thread. Main-thread events may also change views directly. onResume and
 * onPause start and stop the timer, the wave animation, the rating and update dialogs, and banner
 * ad reporting.
 */
package com.evvolor.pronetcut.clean;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calleto.untilb.AdOffer;
import com.calleto.untilc.AppUpdater;
import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.activity.BaseActivity;
import com.evvolor.pronetcut.activity.MainActivity;
import com.evvolor.pronetcut.dao.WifiConfigurationBeanDao;
import com.evvolor.pronetcut.dao.WifiConfigurationBeanQueries;
import com.evvolor.pronetcut.dialog.DownloadProgressDialog;
import com.evvolor.pronetcut.dialog.UpdateDialog;
import com.evvolor.pronetcut.dialog2.RatingDialog;
import com.evvolor.pronetcut.domain.WifiConfigurationBean;
import com.evvolor.pronetcut.eventbus.message.EventBase;
import com.evvolor.pronetcut.eventbus.message.EventConnectionTypeChanged;
import com.evvolor.pronetcut.eventbus.message.EventFlightmodeChanged;
import com.evvolor.pronetcut.eventbus.message.EventMobilSignalStrengthsChanged;
import com.evvolor.pronetcut.eventbus.message.EventNoop;
import com.evvolor.pronetcut.eventbus.message.EventRedPointChange;
import com.evvolor.pronetcut.eventbus.message.EventScanWifiDeviceUpdate;
import com.evvolor.pronetcut.eventbus.message.EventTick;
import com.evvolor.pronetcut.eventbus.message.EventTodayWeekMonthFolw;
import com.evvolor.pronetcut.eventbus.message.EventWifiHotspotChanged;
import com.evvolor.pronetcut.eventbus.message.EventWifiStateChanged;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.manager.DisplayUtils;
import com.evvolor.pronetcut.manager.NetworkTypes;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.manager.RedPointManager;
import com.evvolor.pronetcut.utils.AdConfig2;
import com.evvolor.pronetcut.utils.AdUtils;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.BoostStats;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.DateUtils2;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.utils.NetworkUtils;
import com.evvolor.pronetcut.utils.SignalUtils;
import com.evvolor.pronetcut.view.HomePageScrollView;
import com.evvolor.pronetcut.view.RedTipFontIconView;
import com.evvolor.pronetcut.view.RedTipTextView;
import com.evvolor.pronetcut.view.SignalView;
import com.evvolor.pronetcut.view.SizeChangeLinearLayout;
import com.evvolor.pronetcut.view.TouchLinearLayout;
import com.evvolor.pronetcut.view.WaveView;
import com.evvolor.pronetcut.view.WifiView;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class HomeFragment extends Fragment {

	/**
	 * Codes posted to messageHandler; the handler's switch picks the view update from these
	 * values. The mobile-signal event posts MESSAGE_UPDATE_SIGNALVIEW as the literal 3 with the
	 * strength in arg1, so changing this value breaks that path.
	 */
	public static final int MESSAGE_UPDATE_CENTER_CIRCLE = 1;
	public static final int MESSAGE_UPDATE_WIFIVIEW = 2;
	public static final int MESSAGE_UPDATE_SIGNALVIEW = 3;
	public static final int MESSAGE_UPDATE_WIFI_STATE = 4;
	public static final int MESSAGE_UPDATE = 6;
	public static final int MESSAGE_UPDATE_PROGRESS = 999;

	private ApplicationEx app = null;
	private ApplicationEx appInstance;
	/**
	 * AQuery wrapper over rootView, used to bind click handlers by method name. AQuery finds those
	 * methods reflectively, so each must stay public, take a View and keep the exact name given in
	 * onCreateView.
	 */
	private AQuery $ = null;

	private long startTime = 0;

	/**
	 * Set from NetworkTypes in initData and from EventConnectionTypeChanged. The code compares it
	 * with 4096 (logged as TYPE_WIFI) and 268435458 (the flight-mode branch), and tests bit 0x2000
	 * for the mobile types 8193, 8194 and 8196. The start value 0 matches none of these.
	 */
	private int networkType = 0;
	private boolean wifiEnabling = false;
	/**
	 * signalText and rssi are written on the timer thread and read by the handler when
	 * MESSAGE_UPDATE_CENTER_CIRCLE arrives.
	 */
	private String signalText;
	private int rssi = 0;
	private int spare = 0;
	private FrameLayout bigCircleLayout;
	private View smallCircle;
	private View centerCircle;
	private AdManager adManager;
	private boolean needFling = false;
	private boolean pendingUpdate = false;
	float density;
	private RelativeLayout textButtonLayout;// 下面的文字和按钮所在的layout，需要设置高度
	/**
	 * Filled from the intent extra "height" in initData. onSizeChange computes it only while it is
	 * still 0 and the scroll view has not moved.
	 */
	private int minHeight = 0;// 需要设置的高度
	float textButtonX;
	float textButtonY;
	/**
	 * Start position of the main button, captured lazily in onResume or on the first scroll. A
	 * value of 0 means "not captured yet", and the scroll animation interpolates from these
	 * values.
	 */
	float smallCircleX;
	float smallCircleY;
	private SizeChangeLinearLayout sizeChangeLayout;
	private ApplicationEx application;
	private LinearLayout detailsLayout;
	private LinearLayout detailsLayout2;
	HomePageScrollView scrollView;

	private TouchLinearLayout wifiSafeLayout;
	private TouchLinearLayout wifiSignalLayout;
	private TouchLinearLayout wifiSpeedLayout;
	private RedTipFontIconView networkBoostIcon;
	private RedTipFontIconView networkProtectIcon;
	private RedTipTextView networkSpeedTitle;

	private TextView signalToolsText;

	private TextView speedText;

	private WifiView wifiView;
	private SignalView signalView;
	private View flightView;
	private TextView wifiCheckedText;
	private TextView speedBoostDescribe;
	private TextView speedBoostTitle;

	private TextView personalHotspotTitle;
	private TextView personalHotspotDescribe;

	private TextView wifiDeviceText;
	private TextView wifiDeviceText2;

	private TextView reportTitle;
	private TextView reportDescribe;
	private TextView keyOptimization;
	private TextView keyOptimizationDescribe;
	private int deviceCount = 0;
	/**
	 * Stops onResume from stacking rating dialogs; the dialog's dismiss listener clears it.
	 */
	boolean dialogShown = false;
	WaveView waveView;

	private TextView safeText;
	private RelativeLayout securityCheckButton;
	private TextView optimizeText;
	/**
	 * Last Wi-Fi connection info read by the view refresh; its BSSID and SSID choose which saved
	 * record is shown.
	 */
	private WifiInfo connectionInfo;

	private RatingDialog boostDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// installDays counts the days since the stored install time. If no time is stored, the
		// current time is passed in. installDays > 0 is one of the conditions for showing the
		// weekly usage text.
		app = (ApplicationEx) getActivity().getApplication();
		PreferenceStore pf = new PreferenceStore(getActivity());
		long installTime = pf.getLong("inStall_time", System.currentTimeMillis());
		installDays = DateUtils2.getDistanceInstallTime(installTime);
	}

	private int installDays;
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		// rootView is kept across view recreation, so inflating, binding, ad setup and EventBus
		// registration run only on the first call. Later calls return the same tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home, null);
			// From API 21 a 26 dp top padding is added to the content.
			if (android.os.Build.VERSION.SDK_INT>=21){
				rootView.setPadding(0, DisplayUtils.dp2Px(26), 0, 0);
			}
			$ = new AQuery(rootView);
			initView();
			// initView must run first, because initData uses the views it looks up.
			initData();
			//广告初始化
			if (getActivity() != null) {
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
			}

			// Native ad manager for the HOME slot. It renders into rootView with the Facebook or
			// AdMob layouts set below, and its callback only logs results; updateAD refreshes it.
			adManager = new AdManager();
			adManager.context = getActivity();
			adManager.activity = getActivity();
			adManager.facebookEnabled = true;
			AdConfig2.setAdId(adManager, "HOME");

			adManager.facebookLayoutId = R.layout.facebook_right_button_top_title;
			adManager.admobContentLayoutId = R.layout.admob_rightbutton_native_ads_content;
			adManager.admobInstallLayoutId = R.layout.admob_rightbutton_native_ads_install;
			adManager.adContainer = rootView;
			adManager.setCallback(new com.evvolor.pronetcut.manager.AdManager.AdCallback() {

				@Override
				public void onFbLoaded() {
					LogUtils.e("Homefragment", "onFbLoaded");

				}

				@Override
				public void onFbFailed(int code) {
					LogUtils.e("Homefragment", "onFbFailed = " + code);

				}

				@Override
				public void onAdmobLoaded() {
					LogUtils.e("Homefragment", "onAdmobLoaded");

				}

				@Override
				public void onAdmobFailed(int code) {
					LogUtils.e("Homefragment", "onAdmobFailed = " + code);

				}
			});
			adManager.initAd();
			wifiSafeLayout = (TouchLinearLayout) rootView.findViewById(R.id.ll_wifi_safe);
			wifiSignalLayout = (TouchLinearLayout) rootView.findViewById(R.id.ll_wifi_signal);
			wifiSpeedLayout = (TouchLinearLayout) rootView.findViewById(R.id.ll_wifi_speed);
			lionAdContainer = (LinearLayout) rootView.findViewById(R.id.lion_ad_container);

			// 测试总检测按钮（免费监测，securitycheck_button）
			$.id(R.id.small_circle).clicked(this, "onTestTotal");
			$.id(R.id.securitycheck_button).clicked(this, "onTestTotal");

			$.id(R.id.mask_view2).clicked(this, "onTestTotal");
			// mask_view2 is bound to onTestTotal but starts unclickable, so it takes no taps until
			// something makes it clickable.
			rootView.findViewById(R.id.mask_view2).setClickable(false);

			// 网络加速
			$.id(R.id.speed_booster).clicked(this, "onSpeedBoost");

			// 安全检测
			$.id(R.id.ll_wifi_safe).clicked(this, "onSecurityCheckAction");

			// 速度测试
			$.id(R.id.ll_wifi_speed).clicked(this, "onSpeedTestAction");

			$.id(R.id.ll_wifi_signal).clicked(this, "onWifiSignal");

			$.id(R.id.rl_sideslip_menu).clicked(this, "onMenu");
			// 个人热点点击事件
			$.id(R.id.personal_hotspot).clicked(this, "onPersonalHotspot");

			// 防网络偷窃
			$.id(R.id.anti_rub_network).clicked(this, "onAntiRubNetwork");

			// 流量统计报告
			$.id(R.id.data_usage_report).clicked(this, "onDataUsageReport");

			// 网络测速
			$.id(R.id.network_speed).clicked(this, "onNetworkSpeed");
			centerCircle.setVisibility(View.VISIBLE);

			// Sticky registration comes last, so events already posted (connection type, device
			// scan and others) are delivered at once into views that initView has already found.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().registerSticky(this);
			}
		}
		return rootView;

	}

	/**
	 * Calls onUp on each of the three touch tiles; the scroll listener calls this on every scroll
	 * change.
	 */
	public void onTouchLayoutOnUp() {
		if (wifiSafeLayout != null) {
			wifiSafeLayout.onUp();
		}
		if (wifiSignalLayout != null) {
			wifiSignalLayout.onUp();
		}
		if (wifiSpeedLayout != null) {
			wifiSpeedLayout.onUp();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// visible and resumed are true only between onResume and onPause. autoFling and the circle
		// pulses depend on them.
		visible = true;
		updateAD();
		waveView.startWave(1000, 1, getResources().getColor(R.color.main_page_circle_white_color3), 1f);
		resumed = true;
		appInstance = ApplicationEx.getInstance();
		// The timer is recreated here only if cancelWifiSignalTimer stopped a running one. A timer
		// that never started waits for a Wi-Fi event or a view refresh instead.
		if (wifiTimerPaused) {
			if (wifiTimer == null) {
				createWifiSignalTimer();
			}
			wifiTimerPaused = false;
		}
		if (BoostStats.getIsAgreeShowDialog(getActivity())) {
			int cleanTimes = BoostStats.getCleanTimes(getActivity().getApplicationContext());
			int boostTimes = BoostStats.getTodayBoostTimes(getActivity().getApplicationContext());
			long lastBoostTime = BoostStats.getLastBoostTime(getActivity().getApplicationContext());
			// Day numbers are whole UTC days since the epoch (INTERVAL_DAY is 86,400,000 ms). If
			// the last boost fell on an earlier day, today's count is reset to 0 before the check
			// below. For example, a last boost at 86,399,999 ms is day 0 and now at 86,400,000 ms
			// is day 1, so the count resets.
			if (System.currentTimeMillis() / AlarmManager.INTERVAL_DAY > lastBoostTime / AlarmManager.INTERVAL_DAY) {
				BoostStats.setTodayBoostTimes(getActivity().getApplicationContext(), 0);
				boostTimes = 0;
			}
			// The rating dialog appears after 10 or more cleans, or when BoostStats.isOverData
			// holds and there was at least one boost today. One dialog instance is created and
			// then reused.
			if (cleanTimes >= 10 || (BoostStats.isOverData(getActivity()) && boostTimes > 0)) {
				if (!dialogShown) {
					dialogShown = true;
					if (getActivity() != null && !getActivity().isFinishing()) {
						if (boostDialog == null) {
							boostDialog = new RatingDialog(getActivity(), R.style.dialog);
							boostDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									dialogShown = false;
								}
							});
						}
						if (!boostDialog.isShowing()) {
							boostDialog.show();
						}
					}
				}
			}
		}
		// An X of 0 means the position was not captured yet, so a button that really sits at x 0
		// is captured again on every resume.
		if (smallCircleX == 0) {
			smallCircleX = smallCircle.getX();
			smallCircleY = smallCircle.getY();
		}
		// A new download dialog and updater are built on each resume while no download dialog is
		// showing; the update check runs off the main thread and only posts MESSAGE_UPDATE back to
		// the handler.
		if (updateDialog == null || !updateDialog.isShowing()) {
			updateDialog = new DownloadProgressDialog(getActivity());
			Display displayd = getActivity().getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lps = updateDialog.getWindow().getAttributes();
			// The download dialog is stretched to the full display width.
			lps.width = displayd.getWidth();
			updateDialog.getWindow().setAttributes(lps);
			updateDialog.setOnUpdateDownloadListener(new DownloadProgressDialog.DownloadListener() {

				@Override
				public void cancleDoenload() {
					if (updater != null) {
						updater.cancelUpdate();
					}
				}
			});
			// The updater gets updateDialog through this provider.
			dialogProvider = new AppUpdater.DialogProvider() {

				@Override
				public Dialog getDialog() {

					return updateDialog;
				}
			};
			final SharedPreferences ps = getActivity().getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE);
			final Locale locale = Locale.getDefault();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// updater is assigned here on the worker thread, and MESSAGE_UPDATE is posted
					// only after that assignment, so the handler's update branch reads this
					// instance.
					updater = new AppUpdater(getActivity(), ps, messageHandler, dialogProvider, locale);
					if (updater.isUpdatable()) {
						messageHandler.sendEmptyMessage(MESSAGE_UPDATE);
					}
				}
			}).start();
		}

		// initLionAd replaces the banner. When an ad was obtained, its display start is reported
		// for HOME_PAGE, and onPause later reports success for the same ad.
		initLionAd();
		if (lionAd != null) {
			com.calleto.untilb.AdManager.getInstance(ApplicationEx.getInstance()).onAdShowBegin("HOME_PAGE", lionAd.id);

		}
	}

	AppUpdater.DialogProvider dialogProvider;
	DownloadProgressDialog updateDialog;
	AppUpdater updater;

	@Override
	public void onDestroy() {
		// Pending handler messages are dropped first, so no queued update reaches views after
		// destruction. The handler also rechecks the activity on each message.
		messageHandler.removeCallbacksAndMessages(null);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		super.onDestroy();
		if ($ != null) {
			$.clear();
		}
		// Also sets wifiTimerPaused when a timer was running.
		cancelWifiSignalTimer();
	}

	@Override
	public void onPause() {
		// The wave and the timer stop while hidden. cancelWifiSignalTimer sets wifiTimerPaused so
		// that onResume restarts the timer.
		waveView.stopWave();
		cancelWifiSignalTimer();
		super.onPause();
		visible = false;
		// Show success is reported only while the activity is not finishing.
		if (lionAd != null) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				com.calleto.untilb.AdManager.getInstance(getActivity().getApplicationContext()).onAdShowSuccess("HOME_PAGE", lionAd);

			}
		}
		resumed = false;
	}

	/**
	 * Gates the centre-circle pulse animations so that none start while the fragment is paused.
	 */
	private boolean resumed;

	// ==========================================================================
	// 回调接口
	// ==========================================================================

	private HomeCallback callback;
	View rootView;
	private int screenWidth;
	private int screenHeight;
	private LinearLayout lionAdContainer;
	private LinearLayout lionAdView;
	/**
	 * Ad fetched for HOME_PAGE in initLionAd. It is null when none is available; then a fixed
	 * promo is shown and no show events are reported.
	 */
	private AdOffer lionAd;

	public void setCallback(HomeCallback callback) {
		this.callback = callback;
	}

	final class ViewHolder {
	}

	public interface HomeCallback {
	}

	// ==========================================================================
	// 内部方法
	// ==========================================================================
	public void initView() {

		// Looks up the views; rootView must already be inflated. The Wi-Fi and signal indicators
		// get their colours and start at state 0 here.
		networkBoostIcon = (RedTipFontIconView) rootView.findViewById(R.id.network_boost_icon);
		networkProtectIcon = (RedTipFontIconView) rootView.findViewById(R.id.network_protect_icon);
		networkSpeedTitle = (RedTipTextView) rootView.findViewById(R.id.network_speed_title);
		sizeChangeLayout = (SizeChangeLinearLayout) rootView.findViewById(R.id.big_layout);
		application = (ApplicationEx) getActivity().getApplication();
		bigCircleLayout = (FrameLayout) rootView.findViewById(R.id.big_circle_layout);

		detailsLayout = (LinearLayout) rootView.findViewById(R.id.details_layout);
		detailsLayout2 = (LinearLayout) rootView.findViewById(R.id.details_layout2);
		scrollView = (HomePageScrollView) rootView.findViewById(R.id.home_page_scrollView);
		timeLeftText = (TextView) rootView.findViewById(R.id.time_left_text);
		textButtonLayout = (RelativeLayout) rootView.findViewById(R.id.text_button_layout);
		wifiCheckedText = (TextView) rootView.findViewById(R.id.text_wifi_checked_activity_main);
		safeText = (TextView) rootView.findViewById(R.id.tv_wifi_safe);// 安全
		signalToolsText = (TextView) rootView.findViewById(R.id.tv_wifi_signal_tools);// 信号强度
		speedText = (TextView) rootView.findViewById(R.id.tv_wifi_speed);// 速度
		securityCheckButton = (RelativeLayout) rootView.findViewById(R.id.securitycheck_button);// 快速检测
		optimizeText = (TextView) rootView.findViewById(R.id.optimize_text);// 优化
		centerCircle = rootView.findViewById(R.id.center_circle);// 中心圆
		smallCircle = rootView.findViewById(R.id.small_circle);// 主按钮
		waveView = (WaveView) rootView.findViewById(R.id.big_circle);// 动画效果

		wifiView = (WifiView) rootView.findViewById(R.id.wifiView);// wifi
		wifiView.setFillColor(getResources().getColor(R.color.main_page_wifi_blue_color1));
		wifiView.setBackColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
		wifiView.setNUMBER(4);
		wifiView.setState(0);

		signalView = (SignalView) rootView.findViewById(R.id.signalView);
		signalView.setFillColor(getResources().getColor(R.color.main_page_wifi_blue_color1));
		signalView.setBackColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
		signalView.setNUMBER(3);
		signalView.setState(0);

		flightView = rootView.findViewById(R.id.flightView);// 飞行模式

		keyOptimization = (TextView) rootView.findViewById(R.id.key_optimization);// 底部加速
		keyOptimizationDescribe = (TextView) rootView.findViewById(R.id.key_optimization_describe);
		speedBoostTitle = (TextView) rootView.findViewById(R.id.speed_boost_title);// 顶部加速
		speedBoostDescribe = (TextView) rootView.findViewById(R.id.speed_boost_describe);
		personalHotspotTitle = (TextView) rootView.findViewById(R.id.personal_hotspot_title);// 个人热点
		personalHotspotDescribe = (TextView) rootView.findViewById(R.id.personal_hotspot_describe);
		wifiDeviceText = (TextView) rootView.findViewById(R.id.tv_wifi_device);// 防止蹭网
		wifiDeviceText2 = (TextView) rootView.findViewById(R.id.tv_wifi_device2);
		reportTitle = (TextView) rootView.findViewById(R.id.tv_report_title);// 流量管理
		reportDescribe = (TextView) rootView.findViewById(R.id.tv_report_des);

		// Fills the device count from the last sticky scan result, so a scan that finished before
		// this view existed still shows.
		EventScanWifiDeviceUpdate eventScanWifiDeviceUpdate = EventBus.getDefault().getStickyEvent(EventScanWifiDeviceUpdate.class);
		if (eventScanWifiDeviceUpdate != null) {
			deviceCount = eventScanWifiDeviceUpdate.devices.size();
			String count = DateUtils.formatNumber(getActivity(), deviceCount);
			wifiDeviceText.setText(count);
			wifiDeviceText2.setText(count);
		}

	}

	boolean visible = false;

	public void initData() {
		// Reads the active network's type now, so the handlers have a value before the first
		// EventConnectionTypeChanged. With no active network it stays 0.
		NetworkInfo info = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info != null) {
			networkType = NetworkTypes.getType(info);
		}
		networkProtectIcon.setShowRedTip(false, false);
		{
			// When the boost red point should show, the badge is set and autoFling runs. On first
			// creation visible is still false, so autoFling only marks the scroll view to fling on
			// its next show.
			if (RedPointManager.getInstance(getActivity()).isShowModBoost()) {
				networkBoostIcon.setShowRedTip(true, true, 5, 5);

				autoFling();

			} else {
				networkBoostIcon.setShowRedTip(false, false);
			}
		}

		sizeChangeLayout.setOnsizeChangeListener(new SizeChangeLinearLayout.OnSizeChangeListener() {

			@Override
			public void onSizeChange(float x, float y) {
				if (!scrollView.getIsMoved()) {// 没有移动scrollview，minHeight才会被赋值
					if (minHeight == 0) {
						// Example: with density 2 and y of 1500 px, minHeight is 1500 - 740 = 760
						// px.
						minHeight = (int) (y - 370 * density);
						textButtonLayout.setMinimumHeight(minHeight);
					}
				}
			}
		});

		wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		scrollView.setScrollViewListener(new HomePageScrollView.ScrollViewListener() {

			@Override
			public void onPullToLoad() {
				if (AdManager.hasFBApp(getActivity())) {

				}
			}

			@Override
			public void showAd(int index) {

			}

			// l is the scroll offset; the animated range is allHeight - segmentHeight, which is
			// the height of views[0]. Example: heights of 900 and 300 give allHeight 1200 and a
			// 900 px range, so l = 450 gives percentage 0.5.
			@Override
			public void onScrollChanged(int l, int t, View[] views) {
				onTouchLayoutOnUp();
				if (smallCircleY == 0) {// 上滑动的过程中初始化位置
					textButtonX = textButtonLayout.getX();
					textButtonY = textButtonLayout.getY();
					smallCircleX = smallCircle.getX();
					smallCircleY = smallCircle.getY();
				}
				float allHeight = views[0].getHeight() + views[1].getHeight();
				float segmentHeight = views[1].getHeight();
				// Past the range nothing is updated, so the positions and alphas of the last frame
				// stay.
				if (l < allHeight - segmentHeight) {
					float percentage = l / (allHeight - segmentHeight);
					// Within 3 px of the top the button keeps its circle background and the big
					// circle is fully shown. Beyond that the big circle is hidden at once (alpha
					// 0) and views[1] becomes clickable.
					if (l <= 3) {
						smallCircle.setBackgroundResource(R.drawable.shape_main_page_circle2);// 设置主按钮的背景

						bigCircleLayout.setAlpha(1);

						views[1].setClickable(false);
					} else {
						smallCircle.setBackgroundColor(Color.TRANSPARENT);
						views[1].setClickable(true);
						bigCircleLayout.setAlpha(0);
					}
					// The fade-in starts at two thirds of the range. Alpha is about 0 at
					// percentage 0.66 and about 1.02 at percentage 1.
					if (l >= (allHeight - segmentHeight) / 1.5) {// 快要到底部时segment按钮渐现
						views[1].setAlpha((percentage - 0.66f) * 3);
					} else {
						views[1].setAlpha(0);// 底部按钮
					}
					// With a 900 px range, l = 150 gives percentage 1/6 and alpha 0.5, and l = 300
					// gives alpha 0.
					if (l < allHeight / 3) {// 滑动距离小于1/3时，中间文字区域渐隐
						detailsLayout.setAlpha(1 - percentage * 3);
						textButtonLayout.setAlpha(1 - percentage * 3);
					} else {
						detailsLayout.setAlpha(0);
						textButtonLayout.setAlpha(0);
					}

					// X moves linearly from smallCircleX to -42 dp at percentage 1, while the
					// scale falls to 0.355 (1 - 0.645).
					smallCircle.setX((float) (smallCircleX - (smallCircleX + 42 * density) * (percentage)));
					float scale = 1 - 0.645f * (percentage);
					smallCircle.setScaleX(scale);// 放大缩小时小按钮原h，w不变
					smallCircle.setScaleY(scale);
					// height2 puts the button's centre at allHeight - segmentHeight / 2, the
					// middle of views[1] when the two views are stacked from 0. Y interpolates
					// from smallCircleY to it.
					float height2 = (float) (allHeight - segmentHeight / 2 - (smallCircle.getHeight() / 2));
					smallCircle.setY((float) (smallCircleY - (smallCircleY - height2) * percentage));

				}
			}
		});

		// This overwrites minHeight from the intent extra. When the extra is 0, minHeight stays 0,
		// so onSizeChange can compute it later. The layout's minimum is set 475 dp below the
		// extra.
		minHeight = getActivity().getIntent().getIntExtra("height", 0);
		textButtonLayout.setMinimumHeight((int) (minHeight - 475 * density));

	}

	private Timer wifiTimer;

	/**
	 * Starts a Timer whose task first runs after 1 s and then every 5 s on the timer's own thread,
	 * so it only writes fields and posts messages. Each caller checks wifiTimer == null first, so
	 * only one timer runs.
	 */
	public void createWifiSignalTimer() {
		wifiTimer = new Timer();
		wifiTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// Off Wi-Fi this posts MESSAGE_UPDATE_SIGNALVIEW with arg1 0. That skips the level
				// update and only pulses the circle.
				if (networkType == 4096) {
					if (getActivity() != null) {
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						if (wifiInfo != null) {
							// Locales whose string contains "ar" get the percent string before the
							// number; all others get it after.
							if (LayoutUtils.getLocale(getActivity()).toString().toLowerCase().contains("ar")) {
								signalText = getActivity().getString(R.string.percent)
										+ DateUtils.formatNumber(getActivity(), DateUtils.levelPercentAndSingleImprove(getActivity(), wifiInfo.getRssi(), wifiInfo.getBSSID()));
							} else {
								signalText = DateUtils.formatNumber(getActivity(), DateUtils.levelPercentAndSingleImprove(getActivity(), wifiInfo.getRssi(), wifiInfo.getBSSID()))
										+ getActivity().getString(R.string.percent);
							}
							rssi = wifiInfo.getRssi();
							messageHandler.sendEmptyMessage(MESSAGE_UPDATE_CENTER_CIRCLE);
						}
					}
				} else {// update signalview
					messageHandler.sendEmptyMessage(MESSAGE_UPDATE_SIGNALVIEW);
				}

			}
		}, 1000, 5000);

	}

	private boolean wifiTimerPaused = false;
	private WifiManager wifiManager;
	private TextView timeLeftText;

	/**
	 * Only a running timer sets wifiTimerPaused, so onResume restarts exactly the timers that
	 * pausing stopped.
	 */
	private void cancelWifiSignalTimer() {
		if (wifiTimer != null) {
			wifiTimer.cancel();
			wifiTimer = null;
			wifiTimerPaused = true;
		}
	}

	/**
	 * Sends the main check by network type. The flight value opens system settings while the
	 * airplane-mode setting is on; otherwise it calls toMain with 2 and posts EventNoop. Wi-Fi
	 * opens the full check with a true flag. Every other type, including 0, opens it with 1, 1.
	 */
	public void onTestTotal(View v) {
		logEvent("home_allcheck_click");
		switch (v.getId()) {
			case R.id.small_circle:
				break;

			case R.id.mask_view2:
				break;

			case R.id.securitycheck_button:
				break;
		}
		if (networkType == 268435458) {
			if (Settings.System.getInt(getActivity().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
				try {
					// A failure to start the settings screen is ignored.
					startActivityForResult(new Intent("android.settings.SETTINGS"), 0);

				} catch (Exception localException) {

				}
			} else {
				if (getActivity() != null && !getActivity().isFinishing()) {
					ActivityNavigator.toMain(getActivity(), 2);
					EventBus.getDefault().post(new EventNoop());

				}

			}
		} else if (networkType == 4096) {
			ActivityNavigator.toCheckAll(getActivity(), 1, 0, true);
		} else {
			ActivityNavigator.toCheckAll(getActivity(), 1, 1);
		}

	}

	public void onSpeedTestAction(View v) {
		// Runs only for Wi-Fi or a type with bit 0x2000 set. For example, 8196 & 0x2000 = 0x2000,
		// while 268435458 & 0x2000 = 0.
		if (networkType == 4096 || (networkType & 0x2000) != 0) {
			logEvent("home_speedtest_click");
			ActivityNavigator.toCheckAll(getActivity(), 1, 1);
		}

	}

	public void onWifiSignal(View v) {
		// The signal check runs only on Wi-Fi; on other types the tap does nothing.
		if (networkType == 4096) {
			logEvent("home_signalcheck_click");
			ActivityNavigator.toCheckAll(getActivity(), 3);
		}

	}

	public void onSecurityCheckAction(View v) {
		// The security check runs only on Wi-Fi.
		if (networkType == 4096) {
			logEvent("home_securitycheck_click");
			ActivityNavigator.toCheckAll(getActivity(), 1, 2);
		}

	}

	public void onSpeedBoost(View v) {
		logEvent("home_speedboost_click");
		ActivityNavigator.toSpeedBoost(getActivity(), false);// 打开加速组件
	}

	public void onPersonalHotspot(View v) {
		ActivityNavigator.toPortableHotspot(getActivity());
	}

    public void onAntiRubNetwork(View v) {
        logEvent("home_devices_click");
        ActivityNavigator.toDevices(getActivity());
    }

	public void onDataUsageReport(View v) {
		ActivityNavigator.toDataUsageReport(getActivity());
	}

	public void onNetworkSpeed(View v) {
		ActivityNavigator.toNetworkSpeed(getActivity());
		// Opening the speed screen clears the red tip on the protect icon.
		networkProtectIcon.setShowRedTip(false, false);
	}

	public void onMenu(View v) {
		ActivityNavigator.toSetting(getActivity(), false);
	}

	public void onPcAdLayout(View v) {
		AppUtils.switchPreomoteApp(getActivity(), 1,
				true);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void refreshWifiColors() {
		int white = getActivity().getResources().getColor(R.color.white);
		int graywhite = getActivity().getResources().getColor(R.color.graywhite);
		TextView fivWifiSafe = (TextView) rootView.findViewById(R.id.fiv_wifi_safe);
		TextView fivWifiSignalTools = (TextView) rootView.findViewById(R.id.fiv_wifi_signal_tools);
		TextView fivWifiSpeed = (TextView) rootView.findViewById(R.id.fiv_wifi_speed);
		if (networkType == 4096) {
			safeText.setTextColor(white);
			speedText.setTextColor(white);
			signalToolsText.setTextColor(white);

			fivWifiSafe.setTextColor(white);
			fivWifiSignalTools.setTextColor(white);
			fivWifiSpeed.setTextColor(white);

		} else if (networkType == 268435458) {
			safeText.setTextColor(graywhite);
			speedText.setTextColor(graywhite);
			signalToolsText.setTextColor(graywhite);
			fivWifiSafe.setTextColor(graywhite);
			fivWifiSignalTools.setTextColor(graywhite);
			fivWifiSpeed.setTextColor(graywhite);
            safeText.setText("N/A");
            speedText.setText("N/A");
            signalToolsText.setText("N/A");
        } else if ((networkType & 0x2000) != 0) {

			long speed = getActivity().getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE).getLong("4gdata_download_speed", 0L);
			if (speed > 0 && getActivity() != null) {
				speedText.setText(DateUtils.formatSpeed(speed));
			} else {
				speedText.setText("N/A");
			}
			safeText.setText("N/A");
			signalToolsText.setText("N/A");

			safeText.setTextColor(graywhite);
			speedText.setTextColor(white);
			signalToolsText.setTextColor(graywhite);
			fivWifiSafe.setTextColor(graywhite);
			fivWifiSignalTools.setTextColor(graywhite);
			fivWifiSpeed.setTextColor(white);

		}
	}

	/**
	 * Stores the new type and starts the Wi-Fi timer if needed. For 8193, 8194 and 8196 it keeps
	 * the event label as operatorName; other types keep the earlier label. It then posts
	 * MESSAGE_UPDATE_WIFIVIEW, so the redraw goes through the handler.
	 */
	public void onEventMainThread(EventConnectionTypeChanged event) {
		networkType = event.networkType;
		switch (event.networkType) {
			case 4096:
				LogUtils.e("EventConnectionTypeChanged", "TYPE_WIFI");

				if (wifiTimer == null) {
					createWifiSignalTimer();
				}

				break;
			case 8193:
			case 8194:
			case 8196:
				operatorName = event.label;
				LogUtils.e("EventConnectionTypeChanged", "TYPE_GPRS");

				break;

			case 268435457:
			case 268435458:
				LogUtils.e("EventConnectionTypeChanged", "TYPE_NONE");

				break;

		}
		messageHandler.sendEmptyMessage(MESSAGE_UPDATE_WIFIVIEW);

	}

	public void onEventMainThread(EventWifiStateChanged event) {
		wifiEnabling = event.isEnable();
		LogUtils.e("EventWifiStateChanged", "mWifiEnabling = " + wifiEnabling);
		messageHandler.sendEmptyMessage(MESSAGE_UPDATE_WIFI_STATE);
	}

	/**
	 * Updates the device texts only on Wi-Fi and only for a positive count; a count of 0 leaves
	 * the previous texts. One device uses the singular string, and more devices pass the count
	 * into the string.
	 */
	public void onEventMainThread(EventScanWifiDeviceUpdate event) {
		if (networkType == 4096) {
			deviceCount = event.devices.size();
			if (deviceCount > 0) {
				String count = DateUtils.formatNumber(getActivity(), deviceCount);
				if (wifiDeviceText != null) {
					wifiDeviceText.setText(count);
				}
				timeLeftText.setText(R.string.device_sharing_bandwidth);
				if (deviceCount > 1) {
					wifiDeviceText2.setText(Html.fromHtml(getString(R.string.device_sharing_bandwidth_color, count)));
				} else {
					wifiDeviceText2.setText(Html.fromHtml(getString(R.string.device_sharing_bandwidth_color_one)));
				}

			}
		}

	}

	/**
	 * Only type 1001 is handled; it shows or hides the boost badge.
	 */
	public void onEventMainThread(EventRedPointChange event) {
		if (event != null) {
			switch (event.type) {

				case 1001:
					if (event.visible) {

						if (networkBoostIcon != null) {
							networkBoostIcon.setShowRedTip(true, true, 5, 5);
						}
					} else {
						if (networkBoostIcon != null) {
							networkBoostIcon.setShowRedTip(false, false);
						}
					}
					break;

			}
		}

	}

	/**
	 * Tick events arrive off the main thread, so this only posts a full view refresh.
	 */
	public void onEventAsync(EventTick event) {
		messageHandler.sendEmptyMessage(MESSAGE_UPDATE_WIFIVIEW);
	}

	public void onEventAsync(EventWifiHotspotChanged event) {
		LogUtils.e("EventWifiHotspotChanged", "333");

	}

	public void onEvent(EventBase event) {

	}

	/**
	 * Acts only when flight mode turns on while networkType already holds the flight value. It
	 * switches MainActivity's pager to item 1 and shows the flight-mode layout; turning flight
	 * mode off is left to the next connection type event.
	 */
	public void onEventMainThread(EventFlightmodeChanged event) {
		if (event.enabled) {
			LogUtils.e("EventFlightmodeChanged", "Flymode");
			if (networkType == 268435458) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					ViewPager viewpager = ((MainActivity) getActivity()).getViewpager();
					if (viewpager != null) {
						viewpager.setCurrentItem(1);
					}
				}
				refreshWifiColors();

				rootView.findViewById(R.id.wifi_devices_share).setVisibility(View.GONE);
				wifiView.setVisibility(View.GONE);
				signalView.setVisibility(View.GONE);
				flightView.setVisibility(View.VISIBLE);
				wifiCheckedText.setText(R.string.flighting_mode);
				optimizeText.setText(R.string.shutdown_flight);
				keyOptimization.setText(R.string.shutdown_flight);
				optimizeText.setTextColor(getResources().getColor(R.color.white));
				optimizeText.setBackgroundResource(R.drawable.selector_gray_orange);

			}
		}

	}

	/**
	 * Posts code 3 with the strength in arg1; in the handler a positive value sets signalView's
	 * level.
	 */
	public void onEventAsync(EventMobilSignalStrengthsChanged event) {
		LogUtils.e("EventMobilSignalStrengthsChanged", "Signal = " + event.signalStrength);
		Message message = new Message();
		message.what = 3;
		message.arg1 = event.signalStrength;
		messageHandler.sendMessage(message);
	}

	/**
	 * Does nothing unless the SIM is normal. On Saturdays, once installDays is above 0, it shows
	 * this week's usage, otherwise today's. A byte count of 0 keeps the current text.
	 */
	public void onEventMainThread(final EventTodayWeekMonthFolw event) {
		if (getActivity() != null && NetworkUtils.isSimNormal(getActivity())) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (DateUtils2.isSaturday() && installDays > 0) {
						long bytes = event.weekFlow;
						if (bytes > 0) {
							reportDescribe.setText(Html.fromHtml(getString(R.string.data_usage_week_title, FileSizeUtils.formatFileSize(getActivity(), bytes))));
						}
					} else {
						long bytes = event.todayFlow;
						if (bytes > 0) {
							reportDescribe.setText(Html.fromHtml(getString(R.string.data_usage_today_title, FileSizeUtils.formatFileSize(getActivity(), bytes))));
						}
					}
				}
			});

		}
	}

	/**
	 * Created on the main thread, so every message is handled there. Each message is dropped once
	 * the fragment is detached or the activity is finishing.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {

			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			switch (message.what) {
				case MESSAGE_UPDATE_CENTER_CIRCLE:// update centercircle 1
					// A "0%" reading is shown as the not-tested text. The level is rssi mapped to
					// 0..4 by calculateSignalLevel; for example, -50 dBm gives 4.
					if ("0%".equals(signalText)) {
						signalText = getString(R.string.wifi_not_test);
					}
					signalToolsText.setText(signalText);

					wifiView.setState(WifiManager.calculateSignalLevel(rssi, 5));
					// The 500 ms alpha pulse (1, 0.3, 1) runs only while resumed, and when it ends
					// it restarts the wave with inner radius 80.
					if (resumed) {
						ObjectAnimator animator = ObjectAnimator.ofFloat(centerCircle, "alpha", 1f, 0.3f, 1f).setDuration(500);
						animator.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								if (getActivity() != null) {
									waveView.setInnerRadius(80);
									waveView.startWave(1000, 1, getResources().getColor(R.color.main_page_circle_white_color3), 1f);
								}
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});
						animator.start();
					}
					break;
				case MESSAGE_UPDATE_WIFIVIEW:// networkType 2
					LogUtils.e("updateByNetworkType", "mNetworkType = 0x" + Integer.toHexString(networkType));
					refreshWifiColors();

					if (networkType == 4096) {// wifi

						rootView.findViewById(R.id.wifi_devices_share).setVisibility(View.VISIBLE);// wifi_devices_share
						wifiView.setVisibility(View.VISIBLE);// wifiView
						flightView.setVisibility(View.GONE);// flight_mode
						signalView.setVisibility(View.GONE);// signal

						connectionInfo = wifiManager.getConnectionInfo();
						if (connectionInfo != null) {
							String bssid = connectionInfo.getBSSID();
							String ssid = NetworkTypes.convertValidString(connectionInfo.getSSID());
							// With no BSSID the tiles read N/A and no timer is started. Otherwise
							// the saved record for this SSID decides the texts.
							if (bssid == null) {

								safeText.setText("N/A");
								speedText.setText("N/A");
								signalToolsText.setText("N/A");
							} else {

								if (wifiTimer == null) {
									createWifiSignalTimer();
								}
								db.orm.dao.query.SelectionBuilder query = null;
								// If building the query throws, query is passed on unbuilt or
								// null. If the lookup throws, configs becomes null, which takes
								// the "not checked" branch below.
								try {
									query = new db.orm.dao.query.SelectionBuilder();
									query.add(WifiConfigurationBeanDao.Properties.Ssid.eq(ssid));
									query.build();
								} catch (Exception e) {
									e.printStackTrace();
								}
								List<WifiConfigurationBean> configs;
								try {
									configs = WifiConfigurationBeanQueries.queryWifiConfigurationBean(ApplicationEx.getInstance(), query);
								} catch (Exception e) {
									e.printStackTrace();
									configs = null;
								}
								if (configs != null) {
									// With no saved record, every tile reads not tested and the
									// button offers optimising.
									if (configs.size() <= 0) {
										optimizeText.setBackgroundResource(R.drawable.mainpage_button_bkg1);
										optimizeText.setText(R.string.main_text_optimize_button);
										if (TextUtils.isEmpty(ssid)) {
											wifiCheckedText.setText(R.string.wifi_is_not_checked);
										} else {
											wifiCheckedText.setText(getString(R.string.wifi_is_not_checked_name, ssid));
										}
										keyOptimization.setText(R.string.one_key_optimize);
										keyOptimizationDescribe.setText(R.string.boost_describe);
										safeText.setText(getString(R.string.wifi_not_test));
										speedText.setText(getString(R.string.wifi_not_test));
										signalToolsText.setText(getString(R.string.wifi_not_test));
									} else {
										// Only the first matching record is used. Safe-test codes
										// 0 to 5 map to N/A, four issue texts and the safe text;
										// any other value leaves safeText unchanged.
										WifiConfigurationBean bean = configs.get(0);
										if (bean != null) {
											String safeResult = null;
											switch (bean.getSafeTestResult()) {
												case 0:
													safeResult = "N/A";
													break;
												case 1:
													safeResult = getString(R.string.wifi_not_encryption);
													break;
												case 2:
													safeResult = getString(R.string.dns_hijacking);
													break;
												case 3:
													safeResult = getString(R.string.arp_attack);
													break;
												case 4:
													safeResult = getString(R.string.ssl_hijacking);
													break;
												case 5:
													safeResult = getString(R.string.wifi_safe);
													break;
												default:
													break;
											}
											if (safeResult != null) {
												safeText.setText(safeResult);
											}
											if (bean.getHistorySpeed() != null && bean.getHistorySpeed().longValue() != 0L) {
												if (getActivity() != null) {
													speedText.setText(DateUtils.formatSpeed(bean.getHistorySpeed().longValue()));
												}
											} else {
												speedText.setText("N/A");
											}
											// The network is shown as safe when the record is a
											// common Wi-Fi or its safe test result is 5; otherwise
											// the not-checked texts and button are shown.
											if (!bean.getIsCommonWifi() && bean.getSafeTestResult().intValue() != 5) {
												optimizeText.setBackgroundResource(R.drawable.mainpage_button_bkg1);
												optimizeText.setText(R.string.main_text_optimize_button);
												if (TextUtils.isEmpty(ssid)) {
													wifiCheckedText.setText(R.string.wifi_is_not_checked);
												} else {
													wifiCheckedText.setText(getString(R.string.wifi_is_not_checked_name, ssid));
												}
											} else {
												optimizeText.setBackgroundResource(R.drawable.mainpage_button_bkg2);
												optimizeText.setText(R.string.main_text_optimize_button2);
												if (TextUtils.isEmpty(ssid)) {
													wifiCheckedText.setText(R.string.wifi_is_safe);
												} else {
													wifiCheckedText.setText(getString(R.string.wifi_is_safe_name, ssid));
												}
											}
											keyOptimization.setText(R.string.one_key_optimize);
											keyOptimizationDescribe.setText(R.string.boost_describe);
											optimizeText.setTextColor(getResources().getColor(R.color.main_page_button_color));
											// The sticky scan result overrides the stored count.
											// Without one, the last deviceCount is used, and 0
											// shows the rub-network description with an empty
											// count.
											EventScanWifiDeviceUpdate stickyEvent = EventBus.getDefault().getStickyEvent(EventScanWifiDeviceUpdate.class);
											if (stickyEvent != null) {
												deviceCount = stickyEvent.devices.size();
											}
											if (deviceCount > 0) {
												String count = DateUtils.formatNumber(getActivity(), deviceCount);
												wifiDeviceText.setText(count);
												timeLeftText.setText(R.string.device_sharing_bandwidth);
												if (deviceCount > 1) {
													wifiDeviceText2.setText(Html.fromHtml(getString(R.string.device_sharing_bandwidth_color, count)));
												} else {
													wifiDeviceText2.setText(Html.fromHtml(getString(R.string.device_sharing_bandwidth_color_one)));
												}
											} else {
												wifiDeviceText.setText("");
												wifiDeviceText2.setText(R.string.rub_network_describe);
												timeLeftText.setText(R.string.rub_network_describe);
											}
										}
									}
								} else {
									optimizeText.setBackgroundResource(R.drawable.mainpage_button_bkg1);
									optimizeText.setText(R.string.main_text_optimize_button);
									optimizeText.setTextColor(getResources().getColor(R.color.main_page_button_color));
									wifiCheckedText.setText(R.string.wifi_is_not_checked);
								}
							}
						}

					} else if (networkType == 268435458) {// flight mode

						// On the flight value the Wi-Fi and signal views are hidden, the buttons
						// offer to leave flight mode, and the device count resets to 0.
						rootView.findViewById(R.id.wifi_devices_share).setVisibility(View.GONE);// wifi_devices_share
						wifiView.setVisibility(View.GONE);// wifiView
						signalView.setVisibility(View.GONE);// signal
						flightView.setVisibility(View.VISIBLE);// flight_mode

						wifiCheckedText.setText(R.string.flighting_mode);
						optimizeText.setText(R.string.shutdown_flight);
						keyOptimization.setText(R.string.shutdown_flight);
						keyOptimizationDescribe.setText(R.string.flighting_mode);
						optimizeText.setTextColor(getResources().getColor(R.color.white));
						optimizeText.setBackgroundResource(R.drawable.selector_gray_orange);
						wifiDeviceText2.setText(R.string.rub_network_mobile_describe);
						deviceCount = 0;

					} else if ((networkType & 0x2000) != 0) {// mobile

						rootView.findViewById(R.id.wifi_devices_share).setVisibility(View.GONE);// wifi_devices_share
						wifiView.setVisibility(View.GONE);// wifiView
						signalView.setVisibility(View.VISIBLE);// signal
						flightView.setVisibility(View.GONE);

						// The title is the operator label plus a generation suffix; for example,
						// the label "Op" with type 8194 gives "Op 3G". Without a label the
						// not-open text is shown with no suffix. Other mobile types add the
						// localised network word unless the label already contains "network", in
						// any case.
						String operName = operatorName != null ? operatorName : getString(R.string.not_open);
						switch (networkType) {
							case 8193:
								if (operatorName != null) {
									operName += " 2G";
								}
								optimizeText.setText(R.string.main_text_optimize_button_2G);

								break;
							case 8194:
								if (operatorName != null) {
									operName += " 3G";
								}
								optimizeText.setText(R.string.main_text_optimize_button_3G);

								break;

							case 8196:
								if (operatorName != null) {
									operName += " 4G";
								}
								optimizeText.setText(R.string.main_text_optimize_button_4G);
								break;

							default:
								if (operatorName != null && !operName.toLowerCase().contains("network")) {
									operName += " " + getString(R.string.network);
								}
								optimizeText.setText(R.string.main_text_optimize_button_mobile);
								break;

						}
						wifiCheckedText.setText(operName);
						// The bottom key copies the button text chosen above.
						keyOptimization.setText(optimizeText.getText() + "");
						keyOptimizationDescribe.setText(R.string.boost_mobile_describe);

						optimizeText.setBackgroundResource(R.drawable.mainpage_button_bkg2);
						optimizeText.setTextColor(getResources().getColor(R.color.main_page_button_color));

						wifiDeviceText2.setText(R.string.rub_network_mobile_describe);
						deviceCount = 0;

					} else {// no network

						// With no network only the indicator views change; the texts keep their
						// last values.
						wifiView.setVisibility(View.GONE);// wifiView
						signalView.setVisibility(View.GONE);// signal
						flightView.setVisibility(View.VISIBLE);// flight_mode
					}

					break;
				case MESSAGE_UPDATE_SIGNALVIEW:// 3
					// The timer sends arg1 0, which skips the level change, so for timer messages
					// only the pulse below runs.
					if (message.arg1 > 0) {
						signalView.setState(SignalUtils.getSignalLevel(message.arg1, 3));
					}

					if (resumed) {

						ObjectAnimator animator = ObjectAnimator.ofFloat(centerCircle, "alpha", 1f, 0.3f, 1f).setDuration(500);
						animator.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								if (getActivity() != null) {
									waveView.setInnerRadius(80);
									waveView.startWave(1000, 1, getResources().getColor(R.color.main_page_circle_white_color3), 1f);
								}
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});
						animator.start();
					}
					break;
				case MESSAGE_UPDATE_WIFI_STATE:// 4
					// When Wi-Fi is disabled, the Wi-Fi indicator and the device share row are
					// hidden. Enabling changes nothing until the next view refresh.
					if (!wifiEnabling) {

						rootView.findViewById(R.id.wifi_devices_share).setVisibility(View.GONE);
						wifiView.setVisibility(View.GONE);// wifiView
					}
					break;
				case MESSAGE_UPDATE_PROGRESS:// 999
					// Copies the updater's current download progress into the download dialog.
					updateDialog.setProgress(updater.getProgress());
					break;
				case MESSAGE_UPDATE:// 6
					if (getActivity() == null || getActivity().isFinishing())
						return;
					// Shows the update offer from the updater's info at full display width.
					// Confirming starts the update and closes the dialog. Cancelling a forced
					// update ends the process with System.exit(0); cancelling any other update
					// only closes the dialog.
					final UpdateDialog dialog = new UpdateDialog(getActivity());
					Display displayd = getActivity().getWindowManager().getDefaultDisplay();
					WindowManager.LayoutParams lps = dialog.getWindow().getAttributes();
					lps.width = displayd.getWidth();
					dialog.getWindow().setAttributes(lps);
					dialog.setTitle(updater.getUpdateInfo().getTitle());
					dialog.setDescription(updater.getUpdateInfo().getDescription());
					dialog.setOnUpdateListener(new UpdateDialog.UpdateListener() {

						@Override
						public void updateApp() {
							updater.update();
							dialog.dismiss();
						}

						@Override
						public void CancleupdateApp() {
							if (updater.getUpdateInfo().isForceUpdate()) {
								System.exit(0);
							} else {
								dialog.dismiss();
							}

						}
					});
					dialog.show();
					break;

			}
		}

	};
	/**
	 * Last mobile operator label from EventConnectionTypeChanged. While it is null the mobile
	 * title shows the not-open text.
	 */
	private String operatorName = null;

	/**
	 * Clears the container, inflates a new banner and fills it from the HOME_PAGE ad or, when
	 * there is none, from fixed promo resources. It also sets lionAd, which onResume and onPause
	 * use for show reporting.
	 */
	public void initLionAd() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each resume shows one new banner in place of the last.
		lionAdContainer.removeAllViews();
		lionAdView = (LinearLayout) mInflater.inflate(R.layout.lionmobi_banner_ad_big, lionAdContainer, false);
		lionAdContainer.addView(lionAdView);
		ImageView mLionAdIcon = (ImageView) lionAdView.findViewById(R.id.lion_ad_img);
		TextView mLionAdTitle = (TextView) lionAdView.findViewById(R.id.lion_ad_title);
		TextView mLionAdDescription = (TextView) lionAdView.findViewById(R.id.lion_ad_description);
		lionAd = com.calleto.untilb.AdManager.getInstance(ApplicationEx.getInstance()).getAd("HOME_PAGE");

		if (lionAd != null) {
			AdUtils.inflateLionAd(getActivity().getApplicationContext(), lionAdView, mLionAdIcon, mLionAdTitle, mLionAdDescription, lionAd);
		} else {
			mLionAdIcon.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.powerclean_icon));
			mLionAdTitle.setText(getActivity().getApplicationContext().getResources().getString(R.string.activity_result_pc_title));
			mLionAdDescription.setText(getActivity().getApplicationContext().getResources().getString(R.string.activity_result_pc_info));

			AQuery $ = this.$;
		}

	}

	/**
	 * Refreshes the native ad only while MainActivity's current page is 0; the cast requires
	 * MainActivity as the host. Called from onResume.
	 */
	public void updateAD() {
		boolean isOnHomePage = false;
		if (getActivity() != null && !getActivity().isFinishing() && (((MainActivity) getActivity()).currentPage == 0)) {
			isOnHomePage = true;
		}
		if (adManager != null && isOnHomePage) {
			adManager.refreshAd();
		}
	}

	/**
	 * Forwards the event name to BaseActivity.fbLog; nothing is logged when the fragment is
	 * detached or the host is not a BaseActivity.
	 */
	private void logEvent(String event) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).fbLog(event);
		}
	}

	/**
	 * visible is true only between onResume and onPause, so a call from initData during creation
	 * defers the fling to the next show.
	 */
	public void autoFling() {
		if (visible) {
			scrollView.fling(1);// 自动向下滑动表明引导该页面
		} else {
			scrollView.setFirst(true);// 下次显示主界面时，自动向下滑动表明引导该页面
		}
	}

}
