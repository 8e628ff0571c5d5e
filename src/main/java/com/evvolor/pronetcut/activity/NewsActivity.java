/*
 * Shows a list of news articles under a weather header, filled first from the local article store
 * and cached weather, then refreshed by asking for a new list over the event bus. initData takes
 * country and language from the locale and loads the stored articles for that pair. It then picks
 * a location from the intent, the last held location or saved prefs, and fills the weather view
 * from that city's cached JSON. A pull, or a first show with no stored articles, calls onRefresh,
 * which posts a list request with code 100. The matching response swaps the adapter's articles and
 * stops the spinner. firstResume is true only before onStart and after onStop, so onNewIntent
 * reloads only while the screen is not started.
 */
package com.evvolor.pronetcut.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.adapter.NewsAdapter;
import com.evvolor.pronetcut.beans.HubiiArticle;
import com.evvolor.pronetcut.database.ArticleDatabase;
import com.evvolor.pronetcut.eventbus.message.EventCloseNewsPages;
import com.evvolor.pronetcut.eventbus.message.EventHubiiListResponse;
import com.evvolor.pronetcut.eventbus.message.EventHubiiRequest;
import com.evvolor.pronetcut.eventbus.message.EventIdle;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.manager.NewsManager;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.view.DisableSwipeRefreshLayout;
import com.evvolor.pronetcut.weather.Address;
import com.evvolor.pronetcut.weather.DayWeather;
import com.evvolor.pronetcut.weather.HourWeather;
import com.evvolor.pronetcut.weather.TempPrefs;
import com.evvolor.pronetcut.weather.WeatherParser;
import com.evvolor.pronetcut.weather.WeatherView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private View rootView;

	private ListView newsListView;

	private WeatherView weatherView;

	private DisableSwipeRefreshLayout refreshLayout;

	private NewsAdapter newsAdapter;

	/**
	 * Main-thread handler. finishIfUntouched is removed from it in onPause, so that runnable
	 * cannot fire while the screen is paused.
	 */
	Handler handler = new Handler();

	/**
	 * Finishes the screen only if dispatchTouchEvent has not seen any touch yet.
	 */
	Runnable finishIfUntouched = new Runnable() {

		@Override
		public void run() {
			if (!userTouched)
				finish();
		}
	};;

	String country;
	String language;
	/**
	 * Last resolved address; initData reuses it when a later intent carries no "address" extra.
	 */
	Address location;
	boolean resumed = false;
	boolean needRefresh = true;
	/**
	 * Starts true, is cleared in onStart and set again in onStop, so onNewIntent can tell whether
	 * the activity is currently started.
	 */
	boolean firstResume = true;
	boolean userTouched = false;
	/**
	 * Set by initData when stored articles were found; when false, the caller starts a network
	 * refresh right away.
	 */
	boolean hasLocalArticles = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		// The check avoids a second register call for a subscriber that is already registered,
		// which EventBus rejects.
		if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
			de.greenrobot.event.EventBus.getDefault().register(this);
		}
		rootView = findViewById(R.id.ll_root);
		refreshLayout = (DisableSwipeRefreshLayout) findViewById(R.id.refreshlayout);
		refreshLayout.setColorSchemeColors(0xffa7cc32, 0xfffab533, 0xffb4b4b4);
		newsListView = (ListView) findViewById(R.id.lv_news);
		LayoutInflater inflater = LayoutInflater.from(this);
		View headerView = inflater.inflate(R.layout.layout_news_header, null);
		// The header is added before setAdapter, which older ListView versions require.
		newsListView.addHeaderView(headerView);
		weatherView = (WeatherView) headerView.findViewById(R.id.weather_view);
		// Hidden until fillView in initData gets cached weather to show.
		weatherView.setVisibility(View.GONE);
		newsAdapter = new NewsAdapter(this);
		newsListView.setAdapter(newsAdapter);
		refreshLayout.setRefreshAble(true);
		refreshLayout.setOnRefreshListener(this);
		initData(getIntent());

		if (!hasLocalArticles) {
			// Posting defers setRefreshing until the layout is attached, so the spinner actually
			// appears for the first automatic refresh.
			refreshLayout.post(new Runnable() {

				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
					onRefresh();
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.e("Network_Master", "NewsActivity - onNewIntent");
		if (intent.getBooleanExtra("enter_tools_bar", false)) {
			LogUtils.e("Network_Master",
					"NewsActivity - onNewIntent - EnterPushToolsBar");
			// Reloads only when the activity is stopped, meaning the user is not looking at the
			// old list.
			if (firstResume) {
				LogUtils.e("Network_Master",
						"NewsActivity - onNewIntent - reset firstResume Flag");
				needRefresh = true;
				initData(intent);
				// Scrolls back to the weather header, because the list contents may have just been
				// replaced.
				newsListView.setSelection(0);
				if (!hasLocalArticles) {
					refreshLayout.setRefreshing(true);
					onRefresh();
				}
			}
		}
		
	}

	@Override
	protected void onStart() {
		firstResume = false;
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		handler.removeCallbacks(finishIfUntouched);
	}

	@Override
	protected void onStop() {
		firstResume = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
			de.greenrobot.event.EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_empty, R.anim.slide_right_out);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch, on any view, sets the flag before normal dispatch. Nothing in this class
		// clears it again.
		userTouched = true;
		return super.dispatchTouchEvent(event);
	}

	private void initData(Intent intent) {
		// Reset on each call so an earlier true value cannot suppress the refresh when the store
		// is now empty.
		hasLocalArticles = false;
		int hasData = -1;
		Locale locale = LayoutUtils.getLocale(this);
		country = LayoutUtils.getCountry2Ways(this, locale);
		language = locale.getLanguage();
		String countryLanguager = NewsManager.getCountryLanguage(country, language);
		LogUtils.d("NewsActivity", "initData - countryLanguager:"+countryLanguager);
		// Stored articles are keyed by the combined country-language string. A null or empty
		// result leaves the adapter's current list untouched.
		List<HubiiArticle> articles = ArticleDatabase.getInstance(this).getArticleList(countryLanguager);
		LogUtils.d("NewsActivity", "HubiiDb-getArticleList, list size is "
				+ (articles != null ? String.valueOf(articles.size()) : "null"));
		if (articles != null && articles.size() > 0) {
			hasData = 0;
			newsAdapter.articles = articles;
			newsAdapter.notifyDataSetChanged();
			hasLocalArticles = true;
		}

		String fristInit = hasData == 0 ? "新闻数据-有数据" : "新闻数据-无数据";
		fristInit += ", countryLanguage-" + (TextUtils.isEmpty(countryLanguager) ? "无值" : "有值");
		Map<String, String> contentMap = new HashMap<String, String>();
		contentMap.put("数据初始化", fristInit);

		Address address = null;
		Address intentAddress = null;
		if (intent != null) {
			intentAddress = (Address) intent.getSerializableExtra("address");
		}
		// Priority order: the intent's address, then the held location, then the last saved
		// location. For example, an intent without an address after an earlier one with an address
		// reuses that earlier address.
		if (intentAddress != null) {
			address = intentAddress;
			location = address;
		} else {
			if (location != null)
				address = location;
			else
				address = TempPrefs.getLastLocation(this);
		}

		if (address != null) {
			location = address;
			// Cached weather is keyed by city name. Empty content skips the weather fill entirely.
			String content = TempPrefs.getCacheData(this, address.city);
			JSONObject json;
			if (!TextUtils.isEmpty(content)) {
				// The JSON must hold the arrays "forecast24Hours" and "forecast10Days". A missing
				// array or bad text throws JSONException, which is only logged, so the weather
				// view keeps its previous state.
				try {
					json = new JSONObject(content);
					List<HourWeather> weathers = WeatherParser.get24HourWhether(json
							.getJSONArray("forecast24Hours"));
					List<DayWeather> days = WeatherParser.get10DayWhether(json
							.getJSONArray("forecast10Days"));
					weatherView.fillView(weathers, days, address);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		hasData = weatherView.getVisibility() == View.VISIBLE ? 1 : -1;
	}

	@Override
	public void onRefresh() {
		LogUtils.d("NewsActivity", "callNews: country is " + country + ", language is " + language);
		// 100 is the request code that the list response handler below checks for.
		EventSendMessage.postRemote(EventHubiiRequest.createListRequest(country, language, 100), false);
	}

	public void onEventMainThread(EventHubiiListResponse eventHubiiListResponse) {
		LogUtils.d("NewsActivity", "EventHubiiListResponse: requestCode is " + (eventHubiiListResponse==null?"null":eventHubiiListResponse.requestCode));
		// Responses with any other request code, or a null event, are ignored. On failure the
		// current articles stay and only a toast is shown.
		if (eventHubiiListResponse != null && eventHubiiListResponse.requestCode == 100) {
			if (eventHubiiListResponse.success) {
				newsAdapter.articles = eventHubiiListResponse.articles;
				newsAdapter.notifyDataSetChanged();
				stopRefreshing();
			} else {
				Toast.makeText(this, R.string.news_list_request_failed, Toast.LENGTH_SHORT).show();
				stopRefreshing();
			}
		}
	}

	private void stopRefreshing() {
		refreshLayout.setRefreshing(false);
	}

	public void onEventMainThread(EventCloseNewsPages closeNewsPages) {
		// The check skips a second finish and slide transition while the screen is already
		// closing.
		if (!isFinishing()) {
			finish();
		}
	}

	public void onEventMainThread(EventIdle idle) {
		finish();
	}
}
