package com.calleto.untilb;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET for the offers server; call it off the main thread.
 */
public final class HttpHelper {

	/**
	 * Key, in the app's global setting preferences, of the offers server's base URL
	 * (scheme, host and optional path), for example "http://127.0.0.1:8080".
	 */
	public static final String KEY_SERVER_URL = "offer_server_url";

	/** The app's global setting preferences file (ApplicationEx.getGlobalSettingPreference). */
	private static final String GLOBAL_SETTING = "global_setting";

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	private HttpHelper() {
	}

	/**
	 * Fetches url and returns the response body, or null on any error or a status other than 200.
	 * A relative url (a path from URLList) is resolved against the server set under
	 * KEY_SERVER_URL; with no server set it returns null without a request.
	 */
	public static String getJson(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String fullUrl = url;
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			String base = context.getSharedPreferences(GLOBAL_SETTING, Context.MODE_MULTI_PROCESS)
					.getString(KEY_SERVER_URL, null);
			if (TextUtils.isEmpty(base)) {
				AdLog.info("HttpHelper", "no offer server set");
				return null;
			}
			if (base.endsWith("/")) {
				base = base.substring(0, base.length() - 1);
			}
			fullUrl = base + (url.startsWith("/") ? url : "/" + url);
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fullUrl).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				AdLog.info("HttpHelper", "status " + connection.getResponseCode() + " for " + fullUrl);
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			AdLog.info("HttpHelper", "request failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
