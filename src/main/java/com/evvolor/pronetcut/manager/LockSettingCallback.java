/*
 * Handles the server response to the lock settings request: when the JSON has status code 0, it
 * copies each field of its data object into the app's PreferenceStore under lock_controller_*
 * keys, which ScreenLockManager's getters later read, then stamps lock_enable_day. A missing field
 * or wrong type throws inside the try block and is printed, which stops the copying at that field;
 * setters already called for earlier fields are not undone.
 */
package com.evvolor.pronetcut.manager;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.LogUtils;

import org.json.JSONObject;

final class LockSettingCallback extends AjaxCallback<JSONObject> {
	/**
	 * Used only to get the PreferenceStore once the response arrives.
	 */
	final Context context;

	LockSettingCallback(final Context context) {
		super();
		this.context = context;
	}

	/**
	 * A null json or a nonzero status code leaves every stored setting unchanged.
	 */
	@Override
	public final void callback(final String url, final JSONObject json, final AjaxStatus status) {
		LogUtils.d("lock_controller", "callback json:" + (json != null ? json.toString() : "null"));
		if (json != null) {
			try {
				JSONObject statusTemp = json.getJSONObject("status");
				if (statusTemp.getInt("code") == 0) {
					ApplicationEx localAppEX = ApplicationEx.getInstance();
					if (localAppEX != null) {
						PreferenceStore manager = localAppEX.getSettingManagerInstance(this.context);
						JSONObject temp = json.getJSONObject("data");
						
						// update lock_controller_flow
						long flow = temp.getInt("flow") * 1000;
						// flow is scaled by 1000 before storing; for example, 500 is stored as
						// 500000, the same as getLockSetting's default.
						manager.setLong("lock_controller_flow", flow);

						int threshold_num = temp.getInt("prevent_times");
						manager.setInt("lock_controller_prevent_times", threshold_num);

						// flow_none is scaled the same way; for example, 50 becomes 50000, the
						// default threshold used when the VPN firewall is off.
						long threshold = temp.getInt("flow_none") * 1000;
						manager.setLong("lock_controller_flow_disable", threshold);

						int times_day = temp.getInt("times_day");
						manager.setInt("lock_controller_times_day", times_day);

						// Stored as the raw string that isBetweenShowSlot later hands to
						// ShowTimeSlots.
						String times_show = temp.getString("time_show");
						manager.setString("lock_controller_times_show", times_show);

						int times_compensate = temp.getInt("times_compensate");
						manager.setInt("lock_controller_times_compensate", times_compensate);

						int switch4x = temp.getInt("switch4x");
						manager.setInt("lock_controller_switchfor4", switch4x);
						
						int delayshow = temp.getInt("delayshow");
						manager.setInt("lock_controller_delayshow", delayshow);
						
						int switchScreenOff = temp.getInt("switchscreenoff");
						manager.setInt("lock_controller_swtich_screenoff", switchScreenOff);
						
						int protectkill = temp.getInt("protectkill");
						manager.setInt("lock_controller_protectkill", protectkill);

						// Records the day, as DateUtils' day-of-year number, on which these
						// settings were last applied.
						manager.setInt("lock_enable_day", DateUtils.getTodayDayInYear());
						LogUtils.d("lock_controller", "parse success, flow:" + flow + ", prevent_times:" 
								+ threshold_num + ", flow_none:" + threshold + ", times_compensate:"
								+ times_compensate + ", switchScreenOff:" + switchScreenOff + ", protectkill:"
								+ protectkill + ", times_day:" + times_day + ", time_show:" + times_show
								+ ", switchfor4: " + switch4x);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
