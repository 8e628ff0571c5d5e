package com.evvolor.pronetcut.manager;

import android.app.Service;
import android.content.Context;
import android.text.TextUtils;

import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.beans.HubiiArticle;
import com.evvolor.pronetcut.database.ArticleDatabase;
import com.evvolor.pronetcut.eventbus.message.EventHubiiListResponse;
import com.evvolor.pronetcut.eventbus.message.EventHubiiRequest;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.weather.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * The news feed, run inside WifiRemoteService. Article lists come from the news server named by
 * the global setting "news_server_url" (a signed ApiClient post with action "article_list",
 * country and lang), are saved per country and language in ArticleDatabase, and answer the
 * EventHubiiRequest that NewsActivity sends. The server's news switch (action "news_setting") is
 * fetched once a day. Without a server every list request ends unsuccessful.
 *
 * Replies are the ApiResponse envelope: {"code":0, "data":{...}}, where data holds "articles"
 * (objects with ArticleId, Header, Image {url}, PublicationName, PublishedTime in ms) for a list,
 * and "status" (1 open, 0 closed) for the setting.
 */
public final class NewsManager {

	public interface ArticleListListener {
		/**
		 * Called once per request, on a worker thread, never with null.
		 */
		void onArticleListEnd(EventHubiiListResponse event);
	}

	private static final String TAG = "NewsManager";

	/**
	 * Global setting holding the news endpoint.
	 */
	public static final String KEY_SERVER_URL = "news_server_url";

	private static final String KEY_NEWS_STATUS = "news_status";
	private static final String KEY_NEWS_ENABLE_DAY = "news_enable_day";
	private static final String KEY_CLIENT_ID = "news_client_id";

	private Context context;

	/**
	 * Country-language keys with an automatic request under way.
	 */
	private final Set<String> autoRequests = Collections.synchronizedSet(new HashSet<String>());

	public void onCreate(Service service) {
		context = service.getApplicationContext();
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	/**
	 * Answers a list request from the screens with an EventHubiiListResponse carrying the same
	 * requestCode, sent back over the process bridge.
	 */
	public void onEvent(final EventHubiiRequest request) {
		if (context == null || request == null)
			return;
		callArticleList(context, request.country, request.language, new ArticleListListener() {
			@Override
			public void onArticleListEnd(EventHubiiListResponse event) {
				event.requestCode = request.requestCode;
				EventSendMessage.postRemote(event, false);
			}
		});
	}

	/**
	 * Refreshes the saved articles for this country and language in the background; a request for
	 * the same pair that is still running is not repeated.
	 */
	public void autoRequestArticleList(String country, String language) {
		if (context == null)
			return;
		final String countryLanguage = getCountryLanguage(country, language);
		if (!autoRequests.add(countryLanguage))
			return;
		callArticleList(context, country, language, new ArticleListListener() {
			@Override
			public void onArticleListEnd(EventHubiiListResponse event) {
				autoRequests.remove(countryLanguage);
				LogUtils.d(TAG, "auto request " + countryLanguage + " success:" + event.success);
			}
		});
	}

	/**
	 * Whether the server's news switch is open; open until the server says otherwise.
	 */
	public static boolean isStatusOpen(Context context) {
		return settings(context).getInt(KEY_NEWS_STATUS, 1) == 1;
	}

	/**
	 * Fetches the news switch in the background and stores it with today's day, so it is fetched
	 * again only on another day. Does nothing without a news server.
	 */
	public static void getNewsSettingFromServer(Context context) {
		final Context appContext = context.getApplicationContext();
		final String url = getServerUrl();
		if (TextUtils.isEmpty(url))
			return;
		new Thread() {
			@Override
			public void run() {
				try {
					Map params = ApiClient.getBaseParam(appContext);
					params.put("action", "news_setting");
					JSONObject reply = ApiClient.doPost(url, params);
					JSONObject data = reply.optInt("code", -1) == 0 ? reply.optJSONObject("data") : null;
					if (data != null && data.has("status")) {
						PreferenceStore store = settings(appContext);
						store.setInt(KEY_NEWS_STATUS, data.getInt("status"));
						store.setInt(KEY_NEWS_ENABLE_DAY, DateUtils.getTodayDayInYear());
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "getNewsSettingFromServer: " + e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * The key articles are saved under, for example "us_en"; "" when both parts are empty.
	 */
	public static String getCountryLanguage(String country, String language) {
		if (TextUtils.isEmpty(country) && TextUtils.isEmpty(language))
			return "";
		return (country == null ? "" : country.toLowerCase(Locale.ENGLISH)) + "_"
				+ (language == null ? "" : language.toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Requests the article list on a worker thread. A successful reply with articles replaces the
	 * saved ones for the pair. The listener, when given, gets success false without a server or
	 * on any failure.
	 */
	public static void callArticleList(Context context, final String country, final String language,
			final ArticleListListener listener) {
		final Context appContext = context.getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				EventHubiiListResponse response = new EventHubiiListResponse();
				response.success = false;
				String url = getServerUrl();
				if (!TextUtils.isEmpty(url)) {
					try {
						Map params = ApiClient.getBaseParam(appContext);
						params.put("action", "article_list");
						params.put("country", country == null ? "" : country);
						params.put("lang", language == null ? "" : language);
						JSONObject reply = ApiClient.doPost(url, params);
						if (reply.optInt("code", -1) == 0) {
							JSONObject data = reply.optJSONObject("data");
							List<HubiiArticle> articles = parseArticles(data == null ? null : data.optJSONArray("articles"));
							if (!articles.isEmpty())
								ArticleDatabase.getInstance(appContext).saveArticleList(getCountryLanguage(country, language), articles);
							response.articles = articles;
							response.success = true;
						}
					} catch (Exception e) {
						LogUtils.e(TAG, "callArticleList: " + e.getMessage());
					}
				} else {
					LogUtils.d(TAG, "callArticleList: no news server set");
				}
				if (listener != null)
					listener.onArticleListEnd(response);
			}
		}.start();
	}

	/**
	 * The id the article pages are opened with: one random id per installation, kept in the
	 * settings store.
	 */
	public static String getDetailClientId(Context context) {
		PreferenceStore store = settings(context);
		String clientId = store.getString(KEY_CLIENT_ID, null);
		if (TextUtils.isEmpty(clientId)) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			store.setString(KEY_CLIENT_ID, clientId);
		}
		return clientId;
	}

	private static List<HubiiArticle> parseArticles(JSONArray array) {
		List<HubiiArticle> articles = new ArrayList<HubiiArticle>();
		if (array == null)
			return articles;
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null || TextUtils.isEmpty(item.optString("ArticleId")))
				continue;
			HubiiArticle article = new HubiiArticle();
			article.ArticleId = item.optString("ArticleId");
			article.Header = item.optString("Header", null);
			JSONObject image = item.optJSONObject("Image");
			String imageUrl = image == null ? null : image.optString("url", null);
			article.Image = TextUtils.isEmpty(imageUrl) ? null : new HubiiArticle.HubiiImage(imageUrl);
			article.PublicationName = item.optString("PublicationName", null);
			article.PublishedTime = item.optLong("PublishedTime", 0L);
			articles.add(article);
		}
		return articles;
	}

	private static String getServerUrl() {
		ApplicationEx app = ApplicationEx.getInstance();
		return app == null ? null : app.getGlobalSettingPreference().getString(KEY_SERVER_URL, null);
	}

	private static PreferenceStore settings(Context context) {
		ApplicationEx app = ApplicationEx.getInstance();
		return app != null ? app.getSettingManagerInstance(context) : new PreferenceStore(context);
	}
}
