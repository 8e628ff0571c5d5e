/*
 * Turns event-bus events about mobile and background traffic, data plans, daily usage, weak Wi-Fi
 * signal, background connections, app lists and Wi-Fi device scans into custom RemoteViews
 * notifications, and opens a news or weather toast activity. onCreate must run before any event
 * arrives, because it sets the context, the PackageManager and the NotificationManager and
 * subscribes the object. Most events pass through stopPushTools, which reads and updates the
 * timestamps and daily counters in the "remote_service_config" preferences; the event handler then
 * writes its own timestamp and the global one. News takes another path: connectWifiNewsToast, then
 * messageHandler or onNewsAddressReady, then showNewsToast, guarded by isPreparingNews.
 */
package com.evvolor.pronetcut.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.beans.HubiiArticle;
import com.evvolor.pronetcut.database.ArticleDatabase;
import com.evvolor.pronetcut.domain.NetControlInfo;
import com.evvolor.pronetcut.domain.PushInfo;
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.eventbus.message.AppConnectInfo;
import com.evvolor.pronetcut.eventbus.message.EventAppInfoList;
import com.evvolor.pronetcut.eventbus.message.EventHubiiListResponse;
import com.evvolor.pronetcut.eventbus.message.EventScanWifiDeviceUpdateNew;
import com.evvolor.pronetcut.eventbus.message.EventToosBarIsShow;
import com.evvolor.pronetcut.eventbus.message.EventWeakerSignal;
import com.evvolor.pronetcut.eventbus.message.TrafficCounters;
import com.evvolor.pronetcut.eventbus.message.TrafficStatsBuilder;
import com.evvolor.pronetcut.eventbus.message.TrafficUsageBuilder;
import com.evvolor.pronetcut.service.WifiRemoteService;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.utils.ReportUtils;
import com.evvolor.pronetcut.view.WeatherToastView;
import com.evvolor.pronetcut.weather.Address;
import com.evvolor.pronetcut.weather.TempPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 推送管理类
 */
public final class PushToolsBar {
	/**
	 * Built in the constructor. It carries the article-list callback's result back as a what==1
	 * message, so onNewsAddressReady runs on the thread that constructed this object.
	 */
	private Handler messageHandler = null;
	private boolean pushEnabled = true;

	/**
	 * Set in onCreate and used to turn package names into app labels.
	 */
	private PackageManager packageManager;
	/**
	 * Set in onCreate and fetched again before each notify call.
	 */
	private NotificationManager notificationManager;
	private Context context;
	/**
	 * The type is the notification id. The ids posted here are 2, 3, 5, 6, 7, 8, 9, 10 and 11, so
	 * cancelling one removes only that kind.
	 */
	public void cancelNotification(int type){
		notificationManager.cancel(type);
	}
	/**
	 * Must be called before any event is handled: every onEvent method reads context.
	 * registerSticky makes greenrobot EventBus deliver the latest sticky event of each subscribed
	 * type at once, and the isRegistered check keeps the object from being registered twice.
	 */
	public void onCreate(Context context) {
		this.context = context;
		packageManager = this.context.getPackageManager();
		if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this))
			de.greenrobot.event.EventBus.getDefault().registerSticky(this);
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * After this the object gets no more events. Its fields stay set, so direct calls such as
	 * cancelNotification still work.
	 */
	public void onDestroy() {
		de.greenrobot.event.EventBus.getDefault().unregister(this);
	}

	// 类型 ，消息 ，相关的流量使用情况
	public void showPushToolsBar(int androidid, PushInfo pushInfo, HashMap<String, Long> tMap) {
		// Cleared for an unknown androidid or an unknown push type under id 7, so that nothing is
		// posted with empty text and a null PendingIntent.
		boolean isOpen = true;
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
		RemoteViews view = null;
		// API 21 and later use the white layout and older releases the other one; both must have
		// ll_root, tv_push_title, tv_push_content and btn_function.
		if (Build.VERSION.SDK_INT >= 21) {
			view = new RemoteViews((this.context.getPackageName()), R.layout.push_tools_bar_white);// 自定义布局文件
		} else {
			view = new RemoteViews((this.context.getPackageName()), R.layout.push_tools_bar_back);// 自定义布局文件
		}
		// Mirrors the root layout for right-to-left locales, because RemoteViews cannot inherit
		// the direction of a hosting view.
		view.setInt(R.id.ll_root, "setLayoutDirection", LayoutUtils.isLayoutReverse(this.context) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
		CharSequence title = "", content = "", btnText = "";
		Intent intent = null;
		PendingIntent pendingIntent = null;
		// androidid is both the notification id and the PendingIntent request code.
		// FLAG_CANCEL_CURRENT replaces an older intent with the same code, so a new push of a kind
		// carries fresh extras and replaces only that kind's notification.
		switch (androidid) {
		// Mobile-traffic alert. The whole usage map goes to the boost screen, while the text names
		// only the app that onEvent(TrafficUsageBuilder) picked.
		case 3:
			// 移动数据流量监控:应用名+流量使用情况
			String appName = pushInfo.getTrafficTopAppName();
			title = this.context.getResources().getString(R.string.push_3g_4g_traffic_title);
			content = Html.fromHtml(this.context.getResources().getString(R.string.push_3g_4g_traffic_content, appName));
			btnText = this.context.getText(R.string.push_btn_repair);
			intent = ActivityNavigator.getSpeedBoostIntent(context, "click_notification_3g_4g_traffic", tMap, 3, true);
			ReportUtils.postShowNotifyCation(this.context, "show_notification_3g_4g_traffic");
			pendingIntent = PendingIntent.getActivity(this.context, 3, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// Enable Boost functions
			RedPointManager.getInstance(context).tryShowRedpointModBoost();
			break;
		// Background-connection alert. The title holds the app name and its connection count
		// formatted for the locale, for example 42 connections.
		case 10:
			title = Html.fromHtml(this.context.getResources().getString(R.string.push_back_connect_title, pushInfo.getTrafficTopAppName(), DateUtils.formatNumber(context, pushInfo.getConnectCount())));
			content = this.context.getResources().getString(R.string.push_back_connect_contents);
			btnText = this.context.getText(R.string.push_back_connect_button);
			intent = ActivityNavigator.getSpeedBoostIntent(context, "click_notification_back_connect", tMap, 10, true);
			ReportUtils.postShowNotifyCation(this.context, "show_notification_back_connect");
			pendingIntent = PendingIntent.getActivity(this.context, 10, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// Enable Boost functions
			RedPointManager.getInstance(context).tryShowRedpointModBoost();
			break;
		// Background-traffic alert. backTrafficTop is the number of apps in the usage map.
		case 5:
			// 后台流量监控
			int backCount = pushInfo.getBackTrafficTop();
			title = this.context.getResources().getString(R.string.push_back_traffic_title);
			// Picks the string by count: 4 uses the plural string, 1 the singular one, and 0 or a
			// negative value the zero string with no number.
			if (backCount > 1)
				content = Html.fromHtml(this.context.getResources().getString(R.string.push_back_traffic_contents, DateUtils.formatNumber(context, backCount)));
			else if (backCount == 1)
				content = Html.fromHtml(this.context.getResources().getString(R.string.push_back_traffic_content, DateUtils.formatNumber(context, backCount)));
			else
				content = this.context.getResources().getString(R.string.push_back_traffic_zero_content);
			btnText = this.context.getText(R.string.push_btn_repair);
			intent = ActivityNavigator.getSpeedBoostIntent(context, "click_notification_back_traffic", tMap, 5, true);
			ReportUtils.postShowNotifyCation(this.context, "show_notification_back_traffic");
			pendingIntent = PendingIntent.getActivity(this.context, 5, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// Enable Boost functions
			RedPointManager.getInstance(context).tryShowRedpointModBoost();
			break;
		// Weak-signal alert. It opens the check-all screen and takes no data from pushInfo.
		case 2:
			title = this.context.getResources().getString(R.string.push_wifi_conn_weak_signals_title);
			content = this.context.getResources().getString(R.string.push_wifi_conn_weak_signalst_content);
			btnText = this.context.getText(R.string.push_btn_strengthen);
			intent = ActivityNavigator.getCheckAllIntent(context, 1, 3, true, "click_notification_weak_signals", true);
			ReportUtils.postShowNotifyCation(this.context, "show_notification_weak_signals");
			pendingIntent = PendingIntent.getActivity(this.context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			break;
		// Data-plan alert, shared by push type 1 (no plan set) and type 2 (plan used up).
		case 7:// 1、流量使用未设置 2、流量用完
			switch (pushInfo.getPushType()) {
			case 1:
				// Today's ranking is filled with app info and sorted with gprsComparator, and its
				// first entry gives the app named in the title.
				ArrayList<TrafficRankInfo> appList = TrafficDataManager.getInstance(context).getRankInfoListToday();
				TrafficRankInfo.fillAppInfo2(appList, TrafficRankInfo.createOsAAndRemoveList(context), context);
				Collections.sort(appList, TrafficRankInfo.gprsComparator);
				String topAppName = "";
				long topUsedFlow = 0l;
				if (appList.size() > 0) {
					topAppName = appList.get(0).appName;
					topUsedFlow = appList.get(0).mobileTraffic;
				}
				// An app is named only when it used more than 1 MiB (1,048,576 bytes). For example
				// 900 KB falls to the generic title, with today's total taken from pushInfo
				// instead.
				if (!topAppName.isEmpty()&&topUsedFlow>1024*1024L) {
					title = Html.fromHtml(context.getResources().getString(R.string.data_plan_noneset_title_app, topAppName, FileSizeUtils.formatFileSize(context, topUsedFlow)));
					content = context.getResources().getString(R.string.data_plan_noneset_title);
				} else {
					title = context.getResources().getString(R.string.data_plan_noneset_title);
					content = Html.fromHtml(context.getResources().getString(R.string.data_plan_noneset_content, FileSizeUtils.formatFileSize(context, pushInfo.getlTodayFlow())));
				}
				btnText = context.getResources().getString(R.string.data_plan_noneset_btn);
				break;
			case 2:
				// Shows the used percentage and the remaining amount from the TrafficStatsBuilder
				// fields copied into pushInfo.
				title = Html.fromHtml(context.getResources().getString(R.string.data_plan_overused_title, pushInfo.getfUsedPercent()));
				content = Html.fromHtml(context.getResources().getString(R.string.data_plan_overused_content, FileSizeUtils.formatFileSize(context, pushInfo.getlSubplus())));
				btnText = context.getResources().getString(R.string.data_plan_overused_btn);
				break;
			default:
				isOpen = false;
				break;
			}
			// Only a recognised push type builds the intent and reports the show event, so an
			// unknown type posts nothing under id 7.
			if (isOpen) {
				intent = ActivityNavigator.getMainIntent(context, 3, true);
				intent.putExtra("NOTIFICATION_FLAG", "click_notification_data_plan");
				ReportUtils.postShowNotifyCation(this.context, "show_notification_data_plan");
				pendingIntent = PendingIntent.getActivity(this.context, 7, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			}
			break;
		default:
			isOpen = false;
			break;
		}
		// Every case that kept isOpen set has filled in title, content, button text and
		// pendingIntent by now.
		if (isOpen) {
			view.setTextViewText(R.id.tv_push_title, title);
			view.setTextViewText(R.id.tv_push_content, content);
			view.setTextViewText(R.id.btn_function, btnText);
			builder.setContent(view).setAutoCancel(true).setSmallIcon(R.drawable.notification_icon).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setContentIntent(pendingIntent);
			Notification notification = builder.build();
			// Sets the legacy icon field as well as the one from setSmallIcon on the builder.
			notification.icon = R.drawable.notification_icon;
			notificationManager.notify(androidid, notification);
		}
	}

	/**
	 * Returns true to block the push. type is the preference key holding this kind's last push
	 * time, _num the key of its count for today, and _limit the daily maximum. It writes only the
	 * counters; callers write the timestamps after they show something. The checks in order: the
	 * startup and foreground check, one hour since any push, 2.5 hours since this kind, quiet
	 * hours, the three-day rule and the daily limit.
	 */
	public boolean stopPushTools(String type, String _num, int _limit) {
		boolean result = false;
		long curreanTime = System.currentTimeMillis();
		if (isPushBlocked(curreanTime)) {
			result = true;
		} else {
			// Defaults to 0, so the hour rule cannot block the first push ever made.
			long lastPushTime = this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).getLong("last_all_push_time", 0l);
			// 3,600,000 ms is one hour. The keys back_connections_times and lock_apps skip this
			// global gap but still face every later check.
			if (curreanTime - lastPushTime < 3600000 && !_num.equals("back_connections_times") && !_num.equals("lock_apps")) { // 一个小时的间隔
				LogUtils.e("Network_Master", "1小时限制推送，当前时间：" + curreanTime + "上次时间：" + lastPushTime);
				result = true;
			} else {
				Calendar calendar = Calendar.getInstance();
				int day = calendar.get(Calendar.DAY_OF_YEAR);
				// The default is now minus 9,000,000, so for a kind never pushed the gap equals
				// exactly 9,000,000 and the strict test below lets it through.
				long lastTime = this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).getLong(type, curreanTime - 9000000);
				int push_day = this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).getInt("push_day", 1);
				int timesBack = this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).getInt(_num, 0);
				LogUtils.e("Network_Master", "lastTime:" + lastTime + "=========timesBack:" + timesBack + "========curreanTime" + curreanTime + "System.currentTimeMillis() - lastTime==" + (curreanTime - lastTime));
				// 9,000,000 ms is 2.5 hours. For example, a last push at 10:00 blocks until 12:30,
				// since at 12:00 the gap is 7,200,000.
				if ((curreanTime - lastTime) < 9000000) { // 间隔时间为2.5个小时了
					result = true;
				}
				if (!result) {
					// 23点到第二天7点是不推送的
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					// Blocks at hour 23 and at hours 0 through 6, so pushes happen only from 07:00
					// to 22:59.
					if (23 <= hour || hour <= 6) {
						LogUtils.e("Network_Master", "时段" + hour);
						result = true;
					}

				}
				// 是不是三天弹一次

				if (!result) {
					// These two kinds need at least three days since push_day. For example day 100
					// with push_day 98 gives 2 and blocks. push_day is shared by all kinds, so any
					// push on a new day also restarts this wait. Across new year, day 2 against
					// push_day 364 gives 362 and passes.
					if (_num.equals("times_dataplan_noneset") || _num.equals("device_protect_times")) {
						int schangePush_day = Math.abs(day - push_day);
						if (schangePush_day < 3) {
							LogUtils.e("Network_Master", "times_dataplan_noneset 直接返回 day =" + day + " push_day = " + push_day);
							result = true;
						}
					}
				}

				if (!result) {
					// push_day is one value shared by every kind. The first kind allowed on a new
					// day moves it, clears the daily counters and sets its own counter to 1.
					if (day == push_day) {
						// With a limit of 3, the counts 0, 1 and 2 pass and raise the counter, and
						// 3 blocks. A passing result adds one to the counter even if the caller
						// then shows nothing.
						if (timesBack >= _limit) {
							LogUtils.e("Network_Master", "次数" + timesBack);
							result = true;
						} else {
							this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).edit().putInt(_num, timesBack + 1).commit();
						}
					} else {
						// 当前天与存储的推送天不一样，重置当前推送天，本类次数记为1
						this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).edit().putInt("push_day", day).commit();
						// Only these nine counters are reset. A counter key added later must be
						// listed here, or it keeps counting across days unless its own kind is the
						// one that starts the new day.
						this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).edit()
								.putInt("times_mobile", 0).putInt("times_back", 0).putInt("times_dataplan_noneset", 0)
								.putInt("times_dataplan_overused", 0).putInt("times_signal", 0).putInt("back_connections_times", 0)
								.putInt("lock_apps", 0).putInt("device_protect_times", 0).putInt("spoof_network", 0)
								.putInt(_num, 1).commit();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns true to block the news toast. It uses the same startup and foreground check, then
	 * allows only hours 8, 9, 19 and 20, and then needs two hours since last_all_news_time. It has
	 * no daily counter.
	 */
	public boolean stopNewsToast() {
		boolean result = false;
		long currentTime = System.currentTimeMillis();
		if (isPushBlocked(currentTime)) {
			result = true;
		} else {
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			boolean isTimeQuantum = ((hour >= 8 && hour <= 9) || (hour >= 19 && hour <= 20));
			if (!isTimeQuantum) {
				result = true;
			} else {
				// Written only by writeLastNewsTime after a toast is actually launched. A failed
				// try does not start the two-hour wait.
				long lastTime = this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).getLong("last_all_news_time", 0);
				if ((currentTime - lastTime) < 2 * 60 * 60 * 1000) { // 间隔时间为2个小时
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Blocks during the first 60 seconds after WifiRemoteService was created, and whenever this
	 * app counts as in the foreground.
	 */
	private boolean isPushBlocked(long paramLong) {
		boolean bool = false;
		if (paramLong - WifiRemoteService.getInstance().getCreateTime() < 60 * 1000) {// 服务启动1分钟之内不推送
			LogUtils.d("Network_Master", "specialsStopPushTools- 服务刚启动1分钟之内不处理消息");
			bool = true;
		} else {
			// 检测是否处于前台中
			boolean processForeground = isProcessForeground(context);
			if (processForeground) {
				bool = true;
				LogUtils.d("Network_Master", "specialsStopPushTools- processForeground");
			}
		}
		return bool;
	}

	/**
	 * 检测本应用是否处于前台
	 */
	public static boolean isProcessForeground(Context paramContext) {
		// Starts as true, so every path that does not clear it reports the app as in the
		// foreground.
		boolean bool = true;
		if (Build.VERSION.SDK_INT >= 21) {// 5.0
			// On API 21 and later the top package comes from AppUtils. When it is empty, the
			// service's own foreground flag and its ping decide instead.
			String topAppPackage = new AppUtils().getTopPackageName(paramContext);
			if (!TextUtils.isEmpty(topAppPackage)) { // 比较本应用包名与前台应用包名
				try {
					String processPackage = paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(), 0).packageName;
					if (processPackage != null) {
						if (!processPackage.equals(topAppPackage)) {
							bool = false;
							return bool;
						}
					} else {
						return false;
					}
				} catch (Exception paramContext1) {
					return false;
				}
			} else {
				// 获取不到前台应用时，根据服务的前台状态和ping结果判断
				if (!WifiRemoteService.getInstance().getIsForeground()
						|| !WifiRemoteService.getInstance().pingLocalServie()) {
					bool = false;
				}
			}
		} else {
			// Before API 21 the package of the current top task is compared with this app's
			// package.
			String topActivity = AppUtils.getCurrentPkg(paramContext);
			if (!topActivity.equals(paramContext.getPackageName())) {
				bool = false;
			}
		}
		return bool;

	}

	/**
	 * type 1 is mobile traffic, 2 is background traffic and 3 is the news toast. appUsage maps
	 * package names to usage values.
	 */
	public void onEvent(TrafficUsageBuilder builder) {
		final int type = builder.type;
		final Map<String, Long> appDataKeys = builder.appUsage;
		boolean isShowToogleToast = true;
		switch (type) {
		case 1:// 数据流量,应用名+流量使用情况
			LogUtils.e("PUSHTOOLS", "数据流量消息通知");
			// Allows up to 3 mobile-traffic pushes a day.
			isShowToogleToast = stopPushTools("last_time_mobile_traffic", "times_mobile", 3);
			if (!isShowToogleToast) {
				if(appDataKeys!=null){
					Iterator<Map.Entry<String, Long>> entrySet = appDataKeys.entrySet().iterator();
					// Only the first entry of the map names the app, so which app appears depends
					// on the map's iteration order.
					Map.Entry<String, Long> entry = entrySet.next();
					PushInfo pushInfo = new PushInfo();
					try {
						// If the package is not installed, the exception skips both the
						// notification and the timestamp writes. The daily counter was already
						// raised by stopPushTools.
						pushInfo.setTrafficTopAppName(packageManager.getApplicationInfo(entry.getKey().toString(), PackageManager.GET_META_DATA).loadLabel(packageManager).toString());
						showPushToolsBar(3, pushInfo, builder.appUsage);
						// The kind's own timestamp feeds the 2.5-hour rule, and writeLastPushTime
						// feeds the one-hour rule.
						this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).edit().putLong("last_time_mobile_traffic", System.currentTimeMillis()).commit();
						writeLastPushTime();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				
			}
			break;
		case 2:// 后台流量,应用名+流量使用情况
			isShowToogleToast = stopPushTools("last_time_back_traffic", "times_back", 3);
			if (!isShowToogleToast) {
				if(appDataKeys!=null){
					PushInfo pushInfo = new PushInfo();
					// Only the number of apps is passed. The map itself goes to the boost screen
					// through showPushToolsBar.
					pushInfo.setBackTrafficTop(appDataKeys.size());
					showPushToolsBar(5, pushInfo, builder.appUsage);
					this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).edit().putLong("last_time_back_traffic", System.currentTimeMillis()).commit();
					writeLastPushTime();
				}
				
			}
			break;
		case 3:// 弹新闻通知
			// The news toast has its own gate instead of stopPushTools, so it does not use push
			// counters or last_all_push_time.
			isShowToogleToast = stopNewsToast();
			if (!isShowToogleToast) {
				connectWifiNewsToast();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Both data-plan kinds share the timestamp key data_plan_warnning, so either one blocks the
	 * other for 2.5 hours. Each keeps its own counter with a limit of 1 a day, and the three-day
	 * rule applies to the no-plan kind.
	 */
	public void onEvent(TrafficStatsBuilder builder) {
		PushInfo pushInfo = new PushInfo();
		boolean isShowToogleToast = true;
		LogUtils.e("Network_Master", "EventDataPlanWarning =" + builder.type);
		switch (builder.type) {
		case 1:// 流量未设置套餐
			isShowToogleToast = false;
			pushInfo.setPushType(1);
			isShowToogleToast = stopPushTools("data_plan_warnning", "times_dataplan_noneset", 1);
			break;
		case 2:// 流量已用完
			isShowToogleToast = false;
			pushInfo.setPushType(2);
			isShowToogleToast = stopPushTools("data_plan_warnning", "times_dataplan_overused", 1);
			break;
		default:
			isShowToogleToast = true;
			break;
		}
		// Any other builder type leaves the flag true, so only types 1 and 2 reach this point.
		if (!isShowToogleToast) {
			pushInfo.setfUsedPercent(builder.usedPercent);
			pushInfo.setlSubplus(builder.subplus);
			pushInfo.setlTodayFlow(builder.todayFlow);
			showPushToolsBar(7, pushInfo, null);
			// Save time
			this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).edit().putLong("data_plan_warnning", System.currentTimeMillis()).commit();
			writeLastPushTime();
		}

	}

	/**
	 * Posts a daily usage summary under id 6, at most once per day of the year, between 19:00 and
	 * 21:59. It does not go through stopPushTools and does not write last_all_push_time, so other
	 * pushes do not hold it back and it does not hold them back.
	 */
	public void onEvent(TrafficCounters counters) {
		boolean pushNotification = (counters != null);
		Calendar calendar = null;
		if (pushNotification) {
			calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			LogUtils.e("Network_Master", "monitor hour =" + hour);
			pushNotification = 19 <= hour && hour <= 21;
		}
		if (pushNotification) {
			TrafficDataManager trafficDataManager = TrafficDataManager.getInstance(context);
			long currentValue = trafficDataManager.getTodayValue();
			// Falls back to the event's mobile byte count when TrafficDataManager has nothing for
			// today.
			if (currentValue == 0)
				currentValue = counters.mobileBytes;
			ArrayList<TrafficRankInfo> appList = TrafficDataManager.getInstance(context.getApplicationContext()).getRankInfoListToday();
			int appsCount = 0;
			// The app count is taken after fillAppInfo2 runs over the list, so it reflects the
			// filled list, not the raw ranking.
			if (appList != null) {
				TrafficRankInfo.fillAppInfo2(appList, TrafficRankInfo.createOsAAndRemoveList(context), context);
				appsCount = appList.size();
			}
			CharSequence str = "";
			// With zero usage str stays empty, and the check below then posts nothing and leaves
			// push_datausage_day unchanged.
			if (currentValue > 0) {
				if (appsCount > 0) {
					str = Html.fromHtml(context.getString(R.string.data_usage_today_title_apps, appsCount, FileSizeUtils.formatFileSize(context, currentValue)));
				} else {
					str = Html.fromHtml(context.getString(R.string.data_usage_today_title, FileSizeUtils.formatFileSize(context, currentValue)));
				}
			}
			LogUtils.e("Network_Master", "monitor strTitle =" + str);
			// calendar is set here, because this block runs only when counters was non-null and
			// the hour check set it.
			int day = calendar.get(Calendar.DAY_OF_YEAR);
			int push_day = context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).getInt("push_datausage_day", 1);
			LogUtils.e("Network_Master", "monitor day =" + day + " push_day = " + push_day);
			// Comparing day of year against the stored day limits the summary to one per day. The
			// stored day is updated only after a post.
			if (!str.equals("") && day != push_day){
				int androidid = 6;
				notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
				RemoteViews m_view=null;
				if (Build.VERSION.SDK_INT >= 21) {
					m_view = new RemoteViews((this.context.getPackageName()), R.layout.push_tools_bar_white);// 自定义布局文件
				} else {
					m_view = new RemoteViews((this.context.getPackageName()), R.layout.push_tools_bar_back);// 自定义布局文件
				}
				m_view.setInt(R.id.ll_root, "setLayoutDirection", LayoutUtils.isLayoutReverse(this.context) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
				CharSequence m_title = "", m_content = "", m_btnText = "";
				m_title=str;
				m_content=this.context.getString(R.string.data_usage_today_content);
				m_btnText=this.context.getText(R.string.data_usage_today_btn);
				Intent mintent=ActivityNavigator.getDataUsageReportIntent(this.context, true);
				mintent.putExtra("NOTIFICATION_FLAG", "click_notification_data_usage");
				ReportUtils.postShowNotifyCation(this.context, "show_notification_data_usage");
				PendingIntent pendingIntent=PendingIntent.getActivity(this.context, 6, mintent, PendingIntent.FLAG_CANCEL_CURRENT);
				LogUtils.e("Network_Master", "monitor show =");
				m_view.setTextViewText(R.id.tv_push_title, m_title);
				m_view.setTextViewText(R.id.tv_push_content, m_content);
				m_view.setTextViewText(R.id.btn_function, m_btnText);
				builder.setContent(m_view).setAutoCancel(true).setSmallIcon(R.drawable.notification_icon).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setContentIntent(pendingIntent);
				Notification notification = builder.build();
				notification.icon = R.drawable.notification_icon;
				notificationManager.notify(androidid, notification);
				//更新状态
				this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).edit().putInt("push_datausage_day", day).commit();
			}
		}
	}

	/**
	 * The user setting is_show_wifi_signal, true by default, is checked first, so a turned-off
	 * setting never touches the push counters.
	 */
	public void onEvent(EventWeakerSignal eventWeakerSignal) {
		boolean isShowNotification = new PreferenceStore(context).getBoolean("is_show_wifi_signal", true);
		if (isShowNotification)
			isShowNotification = !stopPushTools("last_time_signal", "times_signal", 3);
		if (isShowNotification) {
			showPushToolsBar(2, new PushInfo(), null);
			this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).edit().putLong("last_time_signal", System.currentTimeMillis()).commit();
			writeLastPushTime();
		}
	}

	/**
	 * Types 1 and 2 cancel the notifications with ids 1 and 2; id 2 is the weak-signal alert.
	 * Other types do nothing.
	 */
	public  void onEvent(EventToosBarIsShow eventToosBarIsShow) {
		switch (eventToosBarIsShow.getType()){
			case 1: {
				// 取消推送消息通知
				cancelNotification(1);
				break;
			}
			case 2: {
				cancelNotification(2);
				break;
			}
		}

	}

	/**
	 * Background-connection alert. Its counter key is exempt from the one-hour global gap, but the
	 * 2.5-hour gap, quiet hours and the limit of 3 a day still apply.
	 */
	public void onEvent(AppConnectInfo connectInfo) {
		if (connectInfo != null) {
			// 需要对全局进行干扰判断
			if (!stopPushTools("back_connections", "back_connections_times", 3)) {
				// Stored in PreferenceStore before the notification is built, so it is written
				// even if showing fails later.
				new PreferenceStore(context).setLong("connect_notification_time", System.currentTimeMillis());
				PushInfo pushInfo = new PushInfo();
				pushInfo.setTrafficTopAppName(connectInfo.getAppName());
				pushInfo.setpName(connectInfo.getpName());
				pushInfo.setConnectCount(connectInfo.getConnect_count());
				// Maps the package to its connection count and passes it as the usage map to the
				// boost screen.
				HashMap<String, Long> map = new HashMap<String, Long>();
				map.put(connectInfo.getpName(), (long) connectInfo.getConnect_count());
				showPushToolsBar(10, pushInfo, map);
				// 更新最后推送时间全局的
				this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).edit().putLong("back_connections", System.currentTimeMillis()).commit();
				writeLastPushTime();
			}
		}
	}

	public  void onEvent(EventAppInfoList eventAppInfoList) {
		int androidid =11;
		// The gate runs before the list is checked, so a passing result raises the lock_apps
		// counter (limit 1) even when the list turns out empty. Like back connections, this kind
		// skips the one-hour gap.
		boolean isShowNotification = !stopPushTools("last_lock_app", "lock_apps", 1);
		if (isShowNotification && eventAppInfoList != null && eventAppInfoList.appInfos != null && eventAppInfoList.appInfos.size() > 0) {
			List<NetControlInfo> appInfos = eventAppInfoList.appInfos;
			String appName = "";
			// Only the first app's label goes into the text. If the lookup fails, appName stays
			// empty and nothing is shown or saved.
			NetControlInfo appInfo = appInfos.get(0);
			try {
				appName = packageManager.getApplicationInfo(appInfo.getPkgname(), PackageManager.GET_ACTIVITIES).loadLabel(packageManager).toString();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(appName)) {
				notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
				RemoteViews m_view = null;
				if (Build.VERSION.SDK_INT >= 21) {
					m_view = new RemoteViews((this.context.getPackageName()), R.layout.push_tools_bar_white);// 自定义布局文件
				} else {
					m_view = new RemoteViews((this.context.getPackageName()), R.layout.push_tools_bar_back);// 自定义布局文件
				}
				m_view.setInt(R.id.ll_root, "setLayoutDirection", LayoutUtils.isLayoutReverse(this.context) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
				CharSequence m_title = "", m_content = "", m_btnText = "";
				m_title = Html.fromHtml(this.context.getString(R.string.push_lockscreen_app_title));
				m_content = Html.fromHtml(this.context.getString(R.string.push_lockscreen_auto_add_app_content, appName));
				m_btnText = this.context.getText(R.string.data_usage_today_btn);
				// The whole list goes to the firewall recommendation screen, not only the app
				// named in the text.
				Intent mintent = ActivityNavigator.getFirewallRecommendIntent(this.context, appInfos, true);
				mintent.putExtra("NOTIFICATION_FLAG", "click_notification_lockscreen_apps");
				ReportUtils.postShowNotifyCation(this.context, "show_notification_lockscreen_apps");
				PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 11, mintent, PendingIntent.FLAG_CANCEL_CURRENT);
				m_view.setTextViewText(R.id.tv_push_title, m_title);
				m_view.setTextViewText(R.id.tv_push_content, m_content);
				m_view.setTextViewText(R.id.btn_function, m_btnText);
				builder.setContent(m_view).setAutoCancel(true).setSmallIcon(R.drawable.notification_icon).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setContentIntent(pendingIntent);
				Notification notification = builder.build();
				notification.icon = R.drawable.notification_icon;
				notificationManager.notify(androidid, notification);
				this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).edit().putLong("last_lock_app", System.currentTimeMillis()).commit();
				writeLastPushTime();
			}
		}
	}

	/**
	 * Feeds the one-hour gap in stopPushTools. Every notification path except the daily usage
	 * summary calls it after posting.
	 */
	public void writeLastPushTime() {
		this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).edit().putLong("last_all_push_time", System.currentTimeMillis()).commit();
	}

	/**
	 * Feeds the two-hour gap in stopNewsToast.
	 */
	public void writeLastNewsTime() {
		this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).edit().putLong("last_all_news_time", System.currentTimeMillis()).commit();
	}

	/**
	 * When device protection is off, the id 9 prompt is tried whatever the event holds, even a
	 * null event. Otherwise a scan with new or blacklisted devices leads to the id 8 alert. Both
	 * branches use last_spoof_time for the 2.5-hour gap, but only the id 8 branch writes it.
	 */
	public void onEvent(EventScanWifiDeviceUpdateNew event) {
		int androidid = 0;
		boolean isOpen = false;
		Intent intent = null;
		CharSequence title = "", content = "", btnText = "";
		PendingIntent pendingIntent = null;
		if (!AppUtils.isDeviceProtectEnabled(this.context)) {
			// Limit of 1 a day, and the device_protect_times key also brings in the three-day rule
			// in stopPushTools.
			isOpen = !stopPushTools("last_spoof_time", "device_protect_times", 1);
			if (isOpen) {
				// 推送设备保护未开启的消息
				androidid = 9;
				notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
				RemoteViews m_view = null;
				if (Build.VERSION.SDK_INT >= 21) {
					m_view = new RemoteViews((this.context.getPackageName()), R.layout.push_tools_bar_white);// 自定义布局文件
				} else {
					m_view = new RemoteViews((this.context.getPackageName()), R.layout.push_tools_bar_back);// 自定义布局文件
				}
				m_view.setInt(R.id.ll_root, "setLayoutDirection", LayoutUtils.isLayoutReverse(this.context) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
				title = Html.fromHtml(this.context.getString(R.string.push_device_protect_notopen_title));
				content = this.context.getString(R.string.push_device_protect_notopen_content);
				btnText = this.context.getText(R.string.push_device_protect_btn);
				intent = ActivityNavigator.getSpyProtect(this.context, null, 5);
				intent.putExtra("NOTIFICATION_FLAG", "click_notification_device_protect_notopen");
				ReportUtils.postShowNotifyCation(this.context, "show_notification_device_protect_notopen");
				pendingIntent = PendingIntent.getActivity(this.context, 9, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				m_view.setTextViewText(R.id.tv_push_title, title);
				m_view.setTextViewText(R.id.tv_push_content, content);
				m_view.setTextViewText(R.id.btn_function, btnText);
				builder.setContent(m_view).setAutoCancel(true).setSmallIcon(R.drawable.notification_icon).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setContentIntent(pendingIntent);
				Notification notification = builder.build();
				notification.icon = R.drawable.notification_icon;
				notificationManager.notify(androidid, notification);
				// Update last time
				writeLastPushTime();
			}
		} else if (event != null && (event.newDeviceCount > 0 || event.blackDeviceCount > 0)) {
			isOpen = !stopPushTools("last_spoof_time", "spoof_network", 3);
			if (isOpen) {
				androidid = 8;
				// Blacklisted devices take precedence: with 2 new and 1 blacklisted device, the
				// single blacklisted-device title is used.
				boolean isNewDevicePush = (event.blackDeviceCount == 0);
				int deviceCount = isNewDevicePush ? event.newDeviceCount : event.blackDeviceCount;
				notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
				RemoteViews m_view = null;
				if (Build.VERSION.SDK_INT >= 21) {
					m_view = new RemoteViews((this.context.getPackageName()), R.layout.push_tools_bar_white);// 自定义布局文件
				} else {
					m_view = new RemoteViews((this.context.getPackageName()), R.layout.push_tools_bar_back);// 自定义布局文件
				}
				m_view.setInt(R.id.ll_root, "setLayoutDirection", LayoutUtils.isLayoutReverse(this.context) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
				// A count above 1 uses the string with the number in it, and a count of 1 the
				// single-device string without one.
				if (deviceCount > 1) {
					title = Html.fromHtml(this.context.getString(isNewDevicePush ? R.string.push_wifi_scan_newdev_title : R.string.push_wifi_scan_blackdev_title, deviceCount));
				} else {
					title = Html.fromHtml(this.context.getString(isNewDevicePush ? R.string.push_wifi_scan_newdev_title_single : R.string.push_wifi_scan_blackdev_title_single));
				}
				content = this.context.getString(isNewDevicePush ? R.string.push_wifi_scan_newdev_content : R.string.push_wifi_scan_blackdev_content);
				btnText = this.context.getText(R.string.push_wifi_scan_newdev_btn);
				intent = ActivityNavigator.getDevicesIntent(this.context, 1);
				intent.putExtra("NOTIFICATION_FLAG", "click_notification_wifi_scan_newdev");
				ReportUtils.postShowNotifyCation(this.context, "show_notification_wifi_scan_newdev");
				pendingIntent = PendingIntent.getActivity(this.context, 8, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				m_view.setTextViewText(R.id.tv_push_title, title);
				m_view.setTextViewText(R.id.tv_push_content, content);
				m_view.setTextViewText(R.id.btn_function, btnText);
				builder.setContent(m_view).setAutoCancel(true).setSmallIcon(R.drawable.notification_icon).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setContentIntent(pendingIntent);
				Notification notification = builder.build();
				notification.icon = R.drawable.notification_icon;
				notificationManager.notify(androidid, notification);
				// Update last time
				this.context.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE).edit().putLong("last_spoof_time", System.currentTimeMillis()).commit();
				writeLastPushTime();
			}
		}
	}

	/**
	 * Stores the given time under its own PreferenceStore key. The gates in this class do not read
	 * that key.
	 */
	public static void setDeviceProtectLastPushTime(Context context, long time) {
		new PreferenceStore(context).setLong("device_protect_last_push_time", time);
	}

	/**
	 * @Description:zh--检测新闻通知是否具备条件
	 * 				en--Detects if the news notification is conditional
	 */
	public void connectWifiNewsToast() {
		// Stops at once if news is turned off. Otherwise it marks a preparation as running, works
		// out the country-language key, and either uses cached articles or requests a list. Every
		// path ends in showNewsToast or clears isPreparingNews.
		LogUtils.e("Network_Master", "PushToolsBar-connectWifiNewsToast 1");
		boolean isOpenNews = NewsManager.isStatusOpen(context);
		if (!isOpenNews) {
			LogUtils.e("Network_Master", "PushToolsBar-connectWifiNewsToast（skip - openFlag false）");
			return;
		}
		// A second call while one preparation is running returns here. The flag is cleared by
		// every failure branch, by each early return in showNewsToast, and one second after a
		// toast is launched.
		synchronized (isPreparingNews) {
			if (isPreparingNews) {
				LogUtils.e("Network_Master", "PushToolsBar-connectWifiNewsToast（skip - preparing）");
				return;
			}
			isPreparingNews = true;
			preparingStartTime = System.currentTimeMillis();
		}

		LayoutUtils.init(context);
		Locale currentLocale = LayoutUtils.get().getCurrentLocale();
		String country = LayoutUtils.getCountry2Ways(context, currentLocale);
		String language = currentLocale.getLanguage();
		LogUtils.e("Network_Master", "PushToolsBar-connectWifiNewsToast country =" + country + " lang = " + language);
		final String countryLanguage = NewsManager.getCountryLanguage(country, language);
		LogUtils.e("Network_Master", "PushToolsBar-connectWifiNewsToast countryLanguage =" + countryLanguage);
		// With cached articles for this country and language, it goes straight on with hasLocated
		// false, so the last stored location is loaded.
		boolean hasArticles = ArticleDatabase.getInstance(context).hasArticles(countryLanguage);
		if (hasArticles) {
			onNewsAddressReady(countryLanguage, null, false);
		} else {
			LogUtils.e("Network_Master", "PushToolsBar-connectWifiNewsToast（have no 12HourNews - requestNewsList）");
			// With no cached articles it requests a list. The callback ends in one of two ways: it
			// posts a what==1 message to messageHandler, or it clears isPreparingNews.
			NewsManager.callArticleList(context, country, currentLocale.getLanguage(), new NewsManager.ArticleListListener() {

				@Override
				public void onArticleListEnd(EventHubiiListResponse event) {
					LogUtils.e("Network_Master", "PushToolsBar-connectWifiNewsToast（onArticleListEnd）");
					if (event != null) {
						if (event.success) {
							// A successful reply with no articles can still show a toast, but only
							// when the weather cache for the last location is valid. The address
							// is then passed with isAddressLoaded true.
							if (event.articles == null || event.articles.size() <= 0) {
								LogUtils.e("Network_Master", "PushToolsBar-proccessEmptyNews（failed - requestNewsList success,but list is null）");
								Address address = TempPrefs.getLastLocation(context);
								LogUtils.e("Network_Master", "PushToolsBar-connectWifiNewsToast（onNewsRequestEnd, prepare LocationAddress is " + (address != null ? address.getLog() : "null") + "）");
								boolean hasLastCache = WeatherToastView.hasValidCache(context, address);
								if (hasLastCache) {
									Message msg = new Message();
									msg.what = 1;
									msg.obj = countryLanguage;
									msg.getData().putSerializable("address", address);
									msg.getData().putBoolean("isAddressLoaded", true);
									messageHandler.sendMessage(msg);
								} else {
									isPreparingNews = false;
									LogUtils.e("Network_Master", "PushToolsBar-proccessEmptyNews（failed - proccessEmptyNews no valid weatherCache）");
								}
							} else {
								// Articles arrived: the message carries no address, so the handler
								// reads hasLocated as false and onNewsAddressReady loads the last
								// location.
								Message msg = new Message();
								msg.what = 1;
								msg.obj = countryLanguage;
								messageHandler.sendMessage(msg);
							}
						} else {
							// A failed request is handled like an empty one: it goes on only with
							// a valid weather cache.
							LogUtils.e("Network_Master", "PushToolsBar-proccessEmptyNews（failed - requestNewsList failed）");
							Address address = TempPrefs.getLastLocation(context);
							LogUtils.e("Network_Master", "PushToolsBar-connectWifiNewsToast（onNewsRequestEnd, prepare LocationAddress is " + (address != null ? address.getLog() : "null") + "）");
							boolean hasLastCache = WeatherToastView.hasValidCache(context, address);
							if (hasLastCache) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = countryLanguage;
								msg.getData().putSerializable("address", address);
								msg.getData().putBoolean("isAddressLoaded", true);
								messageHandler.sendMessage(msg);
							} else {
								isPreparingNews = false;
								LogUtils.e("Network_Master", "PushToolsBar-proccessEmptyNews（failed - proccessEmptyNews no valid weatherCache）");
							}
						}
					} else {
						// A null reply is handled like a failed request.
						LogUtils.e("Network_Master", "PushToolsBar-proccessEmptyNews（failed - requestNewsList event is null）");
						Address address = TempPrefs.getLastLocation(context);
						LogUtils.e("Network_Master", "PushToolsBar-connectWifiNewsToast（onNewsRequestEnd, prepare LocationAddress is " + (address != null ? address.getLog() : "null") + "）");
						boolean hasLastCache = WeatherToastView.hasValidCache(context, address);
						if (hasLastCache) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = countryLanguage;
							msg.getData().putSerializable("address", address);
							msg.getData().putBoolean("isAddressLoaded", true);
							messageHandler.sendMessage(msg);
						} else {
							isPreparingNews = false;
							LogUtils.e("Network_Master", "PushToolsBar-proccessEmptyNews（failed - proccessEmptyNews no valid weatherCache）");
						}
					}
				}
			});
		}
	}

	/**
	 * Read and written on the calling thread, the handler thread and the callback's thread. Any
	 * change must keep every exit path clearing it, or news toasts stop for good.
	 */
	Boolean isPreparingNews = false;
	long preparingStartTime = 0;

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so this object must be
	 * built on a thread that has one.
	 */
	public PushToolsBar() {
		messageHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String countryLanguage = (String) msg.obj;
					Address address = (Address) msg.getData().getSerializable("address");
					// what 1 comes from the article-list callback. Without the isAddressLoaded
					// extra the value is false and the location is loaded later.
					boolean hasLocated = msg.getData().getBoolean("isAddressLoaded", false);
					onNewsAddressReady(countryLanguage, address, hasLocated);
				} else if (msg.what == 2) {
					String countryLanguage = msg.getData().getString("countryLanguage");
					Address address = (Address) msg.getData().getSerializable("address");
					showNewsToast(address, countryLanguage);
				}
				super.handleMessage(msg);
			};
		};
	}

	/**
	 * Loads the last stored location only when the caller did not already supply one. A null
	 * location is passed on to showNewsToast as it is.
	 */
	void onNewsAddressReady(String countryLanguage, Address address, boolean hasLocated) {
		if (!hasLocated) {
			address = TempPrefs.getLastLocation(context);
			LogUtils.e("Network_Master", "PushToolsBar-connectWifiNewsToast（onNewsRequestEnd, prepare LocationAddress is " + (address != null ? address.getLog() : "null") + "）");
		}
		showNewsToast(address, countryLanguage);
	}

	/**
	 * @param address        定位的地址
	 * @param countryLanguage 新闻的国家语言
	 */
	void showNewsToast(Address address, String countryLanguage) {
		// Each early return clears isPreparingNews, because no delayed reset will run when no
		// toast is launched.
		String src = "show_toast_news_weather";
		final boolean isCharging = AppStatusManager.getInstance().isCharging();
		if (isCharging) {
			isPreparingNews = false;
			LogUtils.e("Network_Master", "PushToolsBar-connectWifiNewsToast（failed - pc&pb CharginPage is Showing）");
			return;
		}

		final boolean isLocked = AppUtils.isScreenLockShowing(context);
		if (isLocked) {
			isPreparingNews = false;
			LogUtils.e("Network_Master", "PushToolsBar-connectWifiNewsToast（failed - NM ScreenLockPage is Showing）");
			return;
		}

		Configuration conf = context.getResources().getConfiguration();
		// The toast is shown only in portrait with the hardware keyboard hidden.
		boolean showToast = (conf.orientation == Configuration.ORIENTATION_PORTRAIT && conf.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES);
		if (!showToast) {
			isPreparingNews = false;
			LogUtils.e("Network_Master", "PushToolsBar-connectWifiNewsToast（failed - screen is not Portrait or keyboard is Showing）");
			return;
		}
		// Takes up to 3 articles for this country and language. On the weather-cache path the list
		// may be empty.
		ArrayList<HubiiArticle> limitArticleList = ArticleDatabase.getInstance(context).getLimitArticleList(countryLanguage, 3);
		Intent toastIntent = ActivityNavigator.getNewsToastIntent(context, address, limitArticleList, src);
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
		// activity.
		toastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(toastIntent);
		LogUtils.e("Network_Master", "PushToolsBar-connectWifiNewsToast（showNewsToast - Success）");
		writeLastNewsTime();

		// Keeps the flag set for one second after launch, so a quick repeat call cannot launch a
		// second toast. The Handler posts to the current thread's Looper.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				LogUtils.e("Network_Master", "PushToolsBar-connectWifiNewsToast（showNewsToast - end）");
				isPreparingNews = false;
			}
		}, 1000);
	}
}
