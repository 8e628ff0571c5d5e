/*
 * Builds and launches the intents for the app's screens. The to* methods skip null contexts and
 * start the screen at once. The get* methods only build the Intent, so other code can start it
 * later or wrap it. Most of them set the shared "enter_tools_bar" and "NOTIFICATION_FLAG" extras,
 * which BaseActivity reads back, and add FLAG_ACTIVITY_CLEAR_TOP so an existing copy of the target
 * in the task is reused and the activities above it are dropped. The toSaveResult family turns
 * many optional results into extras, using -1 to mean "leave this extra out".
 */
package com.evvolor.pronetcut.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvolor.pronetcut.beans.FirewallRequest;
import com.evvolor.pronetcut.beans.HubiiArticle;
import com.evvolor.pronetcut.domain.NetControlInfo;
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.utils.SpeedTestUtils;
import com.evvolor.pronetcut.weather.Address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ActivityNavigator {

	public static void toMain(Context ctx, int tabIndex) {
		if (ctx != null) {
			ctx.startActivity(getMainIntent(ctx, tabIndex, false));
		}
	}

	/**
	 * Same as the two-argument form, plus an int "start" extra on top of the main intent.
	 */
	public static void toMain(Context ctx, int tabIndex, int start) {
		if (ctx != null) {
			Intent intent = getMainIntent(ctx, tabIndex, false);
			intent.putExtra("start", start);
			ctx.startActivity(intent);
		}
	}

	/**
	 * A tabIndex of -1 leaves "fragment_index" out of the intent altogether rather than storing
	 * -1.
	 */
	public static Intent getMainIntent(Context ctx, int tabIndex,
			boolean zealToolsbarPosition) {
		Intent intent = new Intent(ctx, MainActivity.class);
		if (tabIndex != -1)
			intent.putExtra("fragment_index", tabIndex);
		intent.putExtra("enter_tools_bar", zealToolsbarPosition);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Differs from getMainIntent only in writing "enter_save_result" instead of "enter_tools_bar";
	 * BaseActivity.isEnterSaveResult reads that key back.
	 */
	public static Intent getMainIntent2(Context ctx, int tabIndex,
			boolean fromSaveResult) {
		Intent intent = new Intent(ctx, MainActivity.class);
		if (tabIndex != -1)
			intent.putExtra("fragment_index", tabIndex);
		intent.putExtra("enter_save_result", fromSaveResult);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static void toAbout(Context ctx) {
		if (ctx != null) {
			ctx.startActivity(new Intent(ctx, AboutActivity.class));
		}
	}

	/**
	 * Needs an Activity, because the result comes back to ctx's onActivityResult under
	 * requestCode.
	 */
	public static void toAppIgnoreList(Activity ctx, int requestCode) {
		if (ctx != null) {
			ctx.startActivityForResult(
					new Intent(ctx, AppIgnoreListActivity.class), requestCode);
		}
	}

	/**
	 * Both shorter overloads lead to the four-argument form, with start defaulting to 0 and
	 * needSecurity to false.
	 */
	public static void toCheckAll(Context ctx, int checkFlag) {
		toCheckAll(ctx, 0, checkFlag, false);
	}

	public static void toCheckAll(Context ctx, int start, int checkFlag) {
		toCheckAll(ctx, start, checkFlag, false);
	}

	public static void toCheckAll(Context ctx, int start, int checkFlag,
			boolean needSecurity) {
		if (ctx != null) {
			ctx.startActivity(getCheckAllIntent(ctx, start, checkFlag,
					needSecurity, null, false));
		}
	}

	/**
	 * The extra keys differ from the parameter names: checkFlag is stored as "checkTag" and
	 * needSecurity as "checkAll".
	 */
	public static Intent getCheckAllIntent(Context ctx, int start,
			int checkFlag, boolean needSecurity, String notificationFlag,
			boolean zealToolsbarPosition) {
		Intent newIntent = new Intent(ctx, CheckAllActivity.class);
		newIntent.putExtra("start", start);
		newIntent.putExtra("checkTag", checkFlag);
		newIntent.putExtra("checkAll", needSecurity);
		newIntent.putExtra("NOTIFICATION_FLAG", notificationFlag);
		newIntent.putExtra("enter_tools_bar", zealToolsbarPosition);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return newIntent;
	}

	/**
	 * Passes -1 as "from" when no caller-specific origin applies.
	 */
	public static void toDevices(Context ctx) {
		if (ctx != null) {
			ctx.startActivity(getDevicesIntent(ctx, -1));
		}
	}

	public static Intent getDevicesIntent(Context ctx, int from) {
		Intent intent = new Intent(ctx, DevicesNeoActivity.class);
		intent.putExtra("from", from);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Unlike most builders here it adds no CLEAR_TOP flag, so each start stacks a new
	 * SpyProtectActivity.
	 */
	public static Intent getSpyProtect(Context ctx, String ssid, int from) {
		Intent intent = new Intent(ctx, SpyProtectActivity.class);
		intent.putExtra("ssid", ssid);
		intent.putExtra("from", from);
		return intent;
	}

	/**
	 * Does nothing when ssid is null or empty, as well as when ctx is null.
	 */
	public static void toDeviceOffline(Context ctx, String ssid) {
		if (ctx != null && (!TextUtils.isEmpty(ssid))) {
			Intent intent = new Intent(ctx, DeviceOfflineActivity.class);
			intent.putExtra("ssid", ssid);
			ctx.startActivity(intent);
		}
	}

	public static void toCleanHistory(Context ctx) {
		if (ctx != null) {
			ctx.startActivity(new Intent(ctx, CleanHistoryActivity.class));
		}
	}

	public static void toDataUsageReport(Context ctx) {
		if (ctx != null) {
			ctx.startActivity(getDataUsageReportIntent(ctx, false));
		}
	}

	public static Intent getDataUsageReportIntent(Context ctx,
			boolean zealToolsbarPosition) {
		Intent intent = new Intent(ctx, DataUsageReportActivity.class);
		intent.putExtra("enter_tools_bar", zealToolsbarPosition);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static void toGoldenballAd(Context ctx) {
		if (ctx != null) {
			ctx.startActivity(new Intent(ctx, GoldenballsAdActivity.class));
		}
	}

	public static void toJunkClean(Context ctx, boolean zealToolsbarPosition) {
		if (ctx != null) {
			Intent intent = new Intent(ctx, JunkCleanActivity.class);
			intent.putExtra("enter_tools_bar", zealToolsbarPosition);
			ctx.startActivity(intent);
		}
	}

	public static void toPortableHotspot(Context ctx) {
		if (ctx != null) {
			ctx.startActivity(getPortableHotspotIntent(ctx, false));
		}
	}

	public static Intent getPortableHotspotIntent(Context ctx,
			boolean zealToolsbarPosition) {
		Intent intent = new Intent(ctx, PortableHotspotActivity.class);
		intent.putExtra("enter_tools_bar", zealToolsbarPosition);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static void toSetting(Context ctx, boolean zealChangeLanguage) {
		if (ctx != null) {
			Intent intent = new Intent(ctx, SettingActivity.class);
			intent.putExtra("langchanged", zealChangeLanguage);
			ctx.startActivity(intent);
		}
	}

	public static void toSpeedBoost(Context ctx, boolean zealToolsbarPosition) {
		if (ctx != null) {
			ctx.startActivity(getSpeedBoostIntent(ctx, null, null, -1,
					zealToolsbarPosition));
		}
	}

	/**
	 * Also skips the launch when the activity is already finishing, since its result could no
	 * longer be delivered.
	 */
	public static void toSpeedBoost(Activity ctx, int requestCode) {
		if (ctx != null && !ctx.isFinishing()) {
			ctx.startActivityForResult(
					getSpeedBoostIntent(ctx, null, null, -1, false), requestCode);
		}
	}

	/**
	 * The HashMap goes in as a Serializable extra. A null notificationFlag is stored as a null
	 * string, which BaseActivity.onResume treats as no notification click.
	 */
	public static Intent getSpeedBoostIntent(Context ctx,
			String notificationFlag, HashMap<String, Long> pushData,
			int pushType, boolean zealToolsbarPosition) {
		Intent intent = new Intent(ctx, SpeedBoostActivity.class);
		intent.putExtra("NOTIFICATION_FLAG", notificationFlag);
		intent.putExtra("PushToolsBar_data", pushData);
		intent.putExtra("PushToolsBar_type", pushType);
		intent.putExtra("enter_tools_bar", zealToolsbarPosition);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Each int or long argument equal to -1 is left out of the intent. skipAnim uses setFlags, so
	 * FLAG_ACTIVITY_NO_ANIMATION is the only flag on the intent. Unlike the to* helpers, ctx is
	 * not checked for null. For example, toSaveResultCheckWifi passes startFrom 4, resultType 3
	 * and its wifiState, and -1 for both delays, so neither "dns_speed" nor "http_speed" is
	 * written.
	 */
	public static void toSaveResult(Context ctx, boolean skipAnim,
			int startFrom, int resultType, boolean zealSpeedResult,
			boolean zealSecurityResult, int scanState, long dnsDelay,
			long httpDelay, boolean zealToolsbarPosition, int wifiState,
			long flow, Serializable extra) {
		Intent intent = new Intent(ctx, SaveResultActivity.class);
		if (skipAnim)
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		if (startFrom != -1)
			intent.putExtra("start_from", startFrom);
		if (resultType != -1)
			intent.putExtra("result_type", resultType);
		intent.putExtra("security_test_success", zealSecurityResult);
		intent.putExtra("security_step", scanState);
		intent.putExtra("speed_test_success", zealSpeedResult);
		if (dnsDelay != -1)
			intent.putExtra("dns_speed", dnsDelay);
		if (httpDelay != -1)
			intent.putExtra("http_speed", httpDelay);
		intent.putExtra("enter_tools_bar", zealToolsbarPosition);
		if (wifiState != -1)
			intent.putExtra("state", wifiState);
		if (flow != -1)
			intent.putExtra("killed_app_flow", flow);
		intent.putExtra("extra", extra);
		ctx.startActivity(intent);
	}

	/**
	 * Same mapping as the overload above, plus "apps" and "connects". These two are written even
	 * when they are 0 or -1, and are logged before the intent is built.
	 */
	public static void toSaveResult(Context ctx, boolean skipAnim,
			int startFrom, int resultType, boolean zealSpeedResult,
			boolean zealSecurityResult, int scanState, long dnsDelay,
			long httpDelay, boolean zealToolsbarPosition, int wifiState,
			long flow, Serializable extra, int appcount, int dysize) {
		LogUtils.js(appcount + " " + dysize);
		Intent intent = new Intent(ctx, SaveResultActivity.class);
		if (skipAnim)
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		if (startFrom != -1)
			intent.putExtra("start_from", startFrom);
		if (resultType != -1)
			intent.putExtra("result_type", resultType);
		intent.putExtra("security_test_success", zealSecurityResult);
		intent.putExtra("security_step", scanState);
		intent.putExtra("speed_test_success", zealSpeedResult);
		intent.putExtra("apps", appcount);
		intent.putExtra("connects", dysize);
		if (dnsDelay != -1)
			intent.putExtra("dns_speed", dnsDelay);
		if (httpDelay != -1)
			intent.putExtra("http_speed", httpDelay);
		intent.putExtra("enter_tools_bar", zealToolsbarPosition);
		if (wifiState != -1)
			intent.putExtra("state", wifiState);
		if (flow != -1)
			intent.putExtra("killed_app_flow", flow);
		intent.putExtra("extra", extra);
		ctx.startActivity(intent);
	}

	/**
	 * Reports a failed speed check: startFrom 2, speed_test_success false, and httpDelay -1, so
	 * only "dns_speed" can appear.
	 */
	public static void toSaveResultCheckSpeedError(Context ctx,
			long dnsDelay, boolean zealToolsbarPosition,
			SpeedTestUtils.SpeedTestParams testParms) {
		ActivityNavigator.toSaveResult(ctx, false, 2, -1, false, false, -1,
				dnsDelay, -1, zealToolsbarPosition, -1, -1, testParms);
	}

	/**
	 * Animation is kept only when startFrom is 2 and dnsDelay is 0. For example, startFrom 2 with
	 * dnsDelay 35 gives skipAnim true, while startFrom 2 with dnsDelay 0 gives false.
	 */
	public static void toSaveResultCheckAllNormal(Context ctx,
			int startFrom, long dnsDelay, long httpDelay,
			boolean zealToolsbarPosition, SpeedTestUtils.SpeedTestParams testParms) {
		ActivityNavigator.toSaveResult(ctx,
				dnsDelay != 0 || startFrom != 2,
				startFrom, -1, true, false, -1, dnsDelay, httpDelay,
				zealToolsbarPosition, -1, -1, testParms);
	}

	/**
	 * The Integer goes in as the Serializable "extra" value, since Integer implements
	 * Serializable.
	 */
	public static void toSaveResultCheckSecurity(Context ctx,
			boolean zealSecurityResult, int scanState,
			boolean zealToolsbarPosition, Integer testParms) {
		ActivityNavigator.toSaveResult(ctx, true, 3, -1, false,
				zealSecurityResult, scanState, -1, -1, zealToolsbarPosition,
				-1, -1, testParms);
	}

	public static void toSaveResultCheckWifi(Context ctx, int wifiState,
			boolean zealToolsbarPosition) {
		ActivityNavigator.toSaveResult(ctx, true, 4, 3, false, false, -1, -1,
				-1, zealToolsbarPosition, wifiState, -1, null);
	}

	/**
	 * result becomes "result_type" and flow becomes "killed_app_flow", unless either is -1.
	 */
	public static void toSaveResultSpeedBoost(Context ctx,
			boolean skipAnim, int result, long flow, boolean zealToolsbarPosition, int appcount, int dysize) {
		ActivityNavigator.toSaveResult(ctx, skipAnim, 1, result, false, false,
				-1, -1, -1, zealToolsbarPosition, -1, flow, null, appcount, dysize);
	}

	public static void toNetworkSpeed(Context ctx) {
		if (ctx != null) {
			ctx.startActivity(getNetworkSpeedIntent(ctx, false));
		}
	}

	public static Intent getNetworkSpeedIntent(Context ctx,
			boolean zealToolsbarPosition) {
		Intent intent = new Intent(ctx, NetworkSpeedActivity.class);
		intent.putExtra("enter_tools_bar", zealToolsbarPosition);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static void toDataUsageReportDetail2(Context ctx,
			List<TrafficRankInfo> item, String date) {
		if (ctx != null || item == null) {
			Intent intent = new Intent(ctx, DataUsageReportDetailActivity.class);
			// The cast only succeeds when the runtime List class implements Serializable, such as
			// ArrayList; otherwise it throws ClassCastException.
			intent.putExtra("trafficInfo", (Serializable) item);
			intent.putExtra("date", date);
			ctx.startActivity(intent);
		}
	}

	public static void toNewsList(Context ctx,
			boolean zealToolsbarPosition) {
		if (ctx != null) {
			ctx.startActivity(getNewsListIntent(ctx, null, zealToolsbarPosition));
		}
	}

	/**
	 * toNewsList passes a null address, which is stored as a null extra.
	 */
	public static Intent getNewsListIntent(Context ctx, Address address,
			boolean zealToolsbarPosition) {
		Intent intent = new Intent(ctx, NewsActivity.class);
		intent.putExtra("enter_tools_bar", zealToolsbarPosition);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("address", address);
		return intent;
	}

	/**
	 * Adds no CLEAR_TOP flag, so repeated detail screens stack on top of each other.
	 */
	public static Intent getNewsDetailIntent(Context ctx, String id,
			boolean zealToolsbarPosition) {
		Intent intent = new Intent(ctx, NewsDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("enter_tools_bar", zealToolsbarPosition);
		return intent;
	}

	/**
	 * Returns null when ctx is null, so callers must check the result before starting it.
	 */
	public static Intent getNewsToastIntent(Context ctx, Address address,
			ArrayList<HubiiArticle> list, String notificationFlag) {
		if (ctx != null) {
			Intent intent = new Intent(ctx, NewsToastActivity.class);
			intent.putExtra("address", address);
			intent.putExtra("NOTIFICATION_FLAG", notificationFlag);
			intent.putParcelableArrayListExtra("newsList", list);
			return intent;
		}
		return null;
	}

	public static void toDataUsage(Context ctx) {
		if (ctx != null) {
			ctx.startActivity(getDataUsageIntent(ctx, false));
		}
	}

	public static Intent getDataUsageIntent(Context ctx,
			boolean zealToolsbarPosition) {
		Intent intent = new Intent(ctx, DataUsageActivity.class);
		intent.putExtra("enter_tools_bar", zealToolsbarPosition);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * The result returns to ctx under requestCode, as with the other ForResult launchers.
	 */
	public static void toDataPlanSetting(Activity ctx, int requestCode) {
		if (ctx != null) {
			ctx.startActivityForResult(getDataPlanIntent(ctx, false),
					requestCode);
		}
	}

	public static Intent getDataPlanIntent(Context ctx,
			boolean zealToolsbarPosition) {
		Intent intent = new Intent(ctx, DataPlanSettingActivity.class);
		intent.putExtra("enter_tools_bar", zealToolsbarPosition);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static void toFirewallAppList(Activity ctx) {
		if (ctx != null) {
			ctx.startActivity(getFirewallAppListIntent(ctx, false));
		}
	}

	public static Intent getFirewallAppListIntent(Context ctx,
			boolean zealToolsbarPosition) {
		Intent intent = new Intent(ctx, FirewallAppListActivity.class);
		intent.putExtra("enter_tools_bar", zealToolsbarPosition);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static void toFirewallLog(Activity ctx) {
		if (ctx != null) {
			ctx.startActivity(getFirewallIntent(ctx, false));
		}
	}

	public static Intent getFirewallIntent(Context ctx,
			boolean zealToolsbarPosition) {
		Intent intent = new Intent(ctx, FirewallProtectLogActivity.class);
		intent.putExtra("enter_tools_bar", zealToolsbarPosition);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * The FirewallRequest is placed in a separate Bundle under "firewall_screen_lock_log", and
	 * putExtras merges that key into the intent's existing extras.
	 */
	public static Intent getFirewallIntent(Context ctx,
			FirewallRequest fs, boolean zealToolsbarPosition) {
		Intent intent = new Intent(ctx, FirewallProtectLogActivity.class);
		intent.putExtra("enter_tools_bar", zealToolsbarPosition);
		Bundle bundle = new Bundle();
		bundle.putSerializable("firewall_screen_lock_log", fs);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static void toLanguageActivity(Activity ctx, int requestCode) {
		if (ctx != null) {
			ctx.startActivityForResult(new Intent(ctx, LanguageActivity.class),
					requestCode);
		}
	}

	public static Intent getFirewallRecommendIntent(Context ctx,
			List<NetControlInfo> recommendProtectList,
			boolean zealToolsbarPosition) {
		Intent intent = new Intent(ctx, FirewallAppRecommendActivity.class);
		intent.putExtra("enter_tools_bar", zealToolsbarPosition);
		// Same cast rule as above: the list's runtime class must implement Serializable.
		intent.putExtra("firewall_auto_app_protect_list",
				(Serializable) recommendProtectList);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
}
