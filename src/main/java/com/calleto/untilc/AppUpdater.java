package com.calleto.untilc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.calleto.untilb.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Checks the update server for a newer version of the app and downloads and installs it.
 * <p>
 * The server is the URL under the global setting "update_server_url"; with none set no update is
 * ever offered. It is asked with GET parameters package, version_code and language, and answers
 * JSON {"version_code": int, "title": String, "description": String, "force_update": boolean,
 * "url": String}, url being the APK (or a store page, opened as it is).
 */
public class AppUpdater {
	private static final String TAG = "AppUpdater";

	/** Key of the update server URL in the app's global setting preferences. */
	public static final String KEY_SERVER_URL = "update_server_url";

	/** what of the message sent to the handler each time the download progress changes. */
	public static final int MESSAGE_PROGRESS = 999;

	/** The app's global setting preferences file (ApplicationEx.getGlobalSettingPreference). */
	private static final String GLOBAL_SETTING = "global_setting";

	/** Time an optional update was last offered, in the preferences given to the constructor. */
	private static final String KEY_LAST_OFFER = "app_updater_last_offer";

	/** An optional update is offered at most once a day; a forced one each time. */
	private static final long OFFER_INTERVAL = 24L * 60 * 60 * 1000;

	/**
	 * Gives the dialog shown while the update downloads; cancelUpdate closes it.
	 */
	public interface DialogProvider {
		Dialog getDialog();
	}

	/**
	 * The server's answer about the newest version.
	 */
	public static final class UpdateInfo {
		private final int versionCode;
		private final String title;
		private final String description;
		private final boolean forceUpdate;
		private final String url;

		UpdateInfo(int versionCode, String title, String description, boolean forceUpdate, String url) {
			this.versionCode = versionCode;
			this.title = title;
			this.description = description;
			this.forceUpdate = forceUpdate;
			this.url = url;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		/** The running version may not be used any more; only true when the server said so. */
		public boolean isForceUpdate() {
			return forceUpdate;
		}
	}

	private final Activity activity;
	private final Context appContext;
	private final SharedPreferences preferences;
	private final Handler handler;
	private final DialogProvider dialogProvider;
	private final Locale locale;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile UpdateInfo updateInfo;
	private volatile int progress;
	private volatile boolean cancelled;
	private Dialog dialog;

	/**
	 * @param preferences where the time of the last offered update is kept
	 * @param handler receives MESSAGE_PROGRESS while the update downloads
	 * @param locale language the update's title and description are asked in
	 */
	public AppUpdater(Activity activity, SharedPreferences preferences, Handler handler,
			DialogProvider dialogProvider, Locale locale) {
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		this.preferences = preferences;
		this.handler = handler;
		this.dialogProvider = dialogProvider;
		this.locale = locale;
	}

	/**
	 * Asks the server whether a newer version exists and whether to offer it now. Blocks on the
	 * network, so call it off the main thread. False without a server, on any error, when the
	 * app is up to date, or for an optional update already offered within the last day.
	 */
	public boolean isUpdatable() {
		String server = appContext.getSharedPreferences(GLOBAL_SETTING, Context.MODE_MULTI_PROCESS)
				.getString(KEY_SERVER_URL, null);
		if (TextUtils.isEmpty(server)) {
			return false;
		}
		int currentVersion;
		try {
			currentVersion = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return false;
		}
		String url = server + (server.contains("?") ? "&" : "?")
				+ "package=" + Uri.encode(appContext.getPackageName())
				+ "&version_code=" + currentVersion
				+ "&language=" + Uri.encode(locale != null ? locale.toString() : "");
		String response = HttpHelper.getJson(appContext, url);
		if (TextUtils.isEmpty(response)) {
			return false;
		}
		UpdateInfo info;
		try {
			JSONObject json = new JSONObject(response);
			info = new UpdateInfo(json.optInt("version_code"), json.optString("title"),
					json.optString("description"), json.optBoolean("force_update", false),
					json.optString("url"));
		} catch (Exception e) {
			Log.w(TAG, "bad update answer", e);
			return false;
		}
		if (info.versionCode <= currentVersion || TextUtils.isEmpty(info.url)) {
			return false;
		}
		updateInfo = info;
		long now = System.currentTimeMillis();
		if (!info.forceUpdate) {
			long lastOffer = preferences.getLong(KEY_LAST_OFFER, 0);
			if (lastOffer > 0 && now - lastOffer < OFFER_INTERVAL && now >= lastOffer) {
				return false;
			}
		}
		preferences.edit().putLong(KEY_LAST_OFFER, now).apply();
		return true;
	}

	/**
	 * The answer of the last isUpdatable call that found a newer version; null before.
	 */
	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}

	/**
	 * Download progress, 0 to 100.
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * Downloads the new version with the provider's dialog showing, then opens it for installing.
	 * A url that is not http(s) (a store page) is opened directly.
	 */
	public void update() {
		final UpdateInfo info = updateInfo;
		if (info == null) {
			return;
		}
		if (!info.url.startsWith("http://") && !info.url.startsWith("https://")) {
			openUrl(info.url);
			return;
		}
		cancelled = false;
		progress = 0;
		dialog = dialogProvider != null ? dialogProvider.getDialog() : null;
		if (dialog != null && !activity.isFinishing()) {
			dialog.show();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				final File apk = download(info.url);
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						dismissDialog();
						if (cancelled) {
							return;
						}
						if (apk != null) {
							install(apk, info.url);
						} else {
							// The browser gets a second try at the download.
							openUrl(info.url);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Stops a running download, deletes what was downloaded and closes the dialog.
	 */
	public void cancelUpdate() {
		cancelled = true;
		dismissDialog();
	}

	/**
	 * Downloads url to the app's files; null on error or when cancelled.
	 */
	private File download(String url) {
		File dir = appContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = appContext.getFilesDir();
		}
		File apk = new File(dir, "update.apk");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			long total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int count;
				while ((count = in.read(buffer)) != -1) {
					if (cancelled) {
						break;
					}
					out.write(buffer, 0, count);
					done += count;
					if (total > 0) {
						setProgress((int) (done * 100 / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (cancelled) {
				apk.delete();
				return null;
			}
			setProgress(100);
			return apk;
		} catch (Exception e) {
			Log.w(TAG, "update download failed", e);
			apk.delete();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void setProgress(int value) {
		if (value != progress) {
			progress = value;
			if (handler != null) {
				handler.sendEmptyMessage(MESSAGE_PROGRESS);
			}
		}
	}

	private void install(File apk, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			appContext.startActivity(intent);
		} catch (Exception e) {
			// A file URI is refused from Android 7 on, and there may be no installer; the
			// browser then fetches the APK instead.
			Log.w(TAG, "cannot open the downloaded update", e);
			openUrl(url);
		}
	}

	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			appContext.startActivity(intent);
		} catch (Exception e) {
			Log.w(TAG, "no app to open " + url, e);
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// the window may already be gone with its activity
			}
		}
	}
}
