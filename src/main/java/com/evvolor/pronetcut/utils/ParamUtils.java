package com.evvolor.pronetcut.utils;

import android.content.Context;

import com.evvolor.pronetcut.weather.ApiClient;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Request parameters shared by the app's server calls.
 */
public final class ParamUtils {

	private ParamUtils() {
	}

	/**
	 * Adds the device's base parameters (the same set as ApiClient.getBaseParam: channel, package,
	 * version, OS, Android ID, language, time zone) to json. Returns false, with json possibly
	 * half filled, when the context or json is missing or a value cannot be added.
	 */
	public static boolean makeBasicParam4Json(Context context, JSONObject json) {
		if (context == null || json == null)
			return false;
		try {
			Map params = ApiClient.getBaseParam(context);
			for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext(); ) {
				Map.Entry entry = (Map.Entry) iterator.next();
				json.put((String) entry.getKey(), entry.getValue());
			}
			return true;
		} catch (Exception e) {
			LogUtils.e("ParamUtils", "makeBasicParam4Json: " + e.getMessage());
			return false;
		}
	}
}
