/*
 * Shows one article in a WebView, building its address from the intent's "id" extra plus a client
 * id from NewsManager. loadUrlFromIntent sets url; onCreate then loads it through onRefresh, and
 * onNewIntent blanks the page before loading the new one. The WebViewClient turns pull-to-refresh
 * off while a page loads and back on when it finishes or fails, so a pull reload is only possible
 * between loads. The back key walks the WebView history before leaving the screen. When
 * isEnterToolsbar holds, leaving opens the news list and skips the slide-out transition. Close and
 * idle events finish the screen.
 */
package com.evvolor.pronetcut.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.eventbus.message.EventCloseNewsPages;
import com.evvolor.pronetcut.eventbus.message.EventIdle;
import com.evvolor.pronetcut.manager.NewsManager;
import com.evvolor.pronetcut.view.ActionBar;
import com.evvolor.pronetcut.view.DisableSwipeRefreshLayout;

public class NewsDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	String url = null;
	private WebView webView;
	private ProgressBar progressBar;
	private DisableSwipeRefreshLayout refreshLayout;
	private View webContainer;

	/**
	 * H5页面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
			de.greenrobot.event.EventBus.getDefault().register(this);
		}
		webContainer = findViewById(R.id.rlt_webcontent);
		refreshLayout = (DisableSwipeRefreshLayout) findViewById(R.id.refreshlayout);
		// Pull is off until the first page finishes or fails in webViewClient.
		refreshLayout.setRefreshAble(false);
		refreshLayout.setColorSchemeColors(0xffa7cc32, 0xfffab533, 0xffb4b4b4);

		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");

		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);
		refreshLayout.setOnRefreshListener(this);
		((ActionBar) findViewById(R.id.actionbar)).setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadUrlFromIntent(getIntent());
		if (!TextUtils.isEmpty(url)) {
			webContainer.setVisibility(View.VISIBLE);
			onRefresh();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent still returns the first intent, so the new intent's flag is copied onto it;
		// later isEnterToolsbar checks then see the current value.
		getIntent().putExtra("enter_tools_bar",
				intent.getBooleanExtra("enter_tools_bar", false));
		// Blanking first keeps the old article from showing while the new one loads. onKeyDown
		// also treats the blank page as the start of history.
		webView.loadUrl("about:blank");
		loadUrlFromIntent(intent);
		webView.loadUrl(url);
	}

	private void loadUrlFromIntent(Intent intent) {
		String articleId = intent.getStringExtra("id");
		// Without an id, only the base address is loaded. With one, the article path and the
		// client id query are appended.
		url = "http://hdfsdfsdubii.com/";
		if (!TextUtils.isEmpty(articleId)) {
			url += "article/" + articleId + "?id=" + NewsManager.getDetailClientId(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isEnterToolsbar()){
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes this screen first. Then, when entered from the tools bar,
		// the news list is opened in its place.
		super.onBackPressed();
		if (isEnterToolsbar()) {
			ActivityNavigator.toNewsList(this, false);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The slide-out is skipped when entered from the tools bar, since the news list is being
		// opened in its place.
		if (!isEnterToolsbar()) {
			overridePendingTransition(R.anim.slide_empty, R.anim.slide_right_out);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
			de.greenrobot.event.EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onRefresh() {
		if (TextUtils.isEmpty(url)) {
			// With no url there is nothing to load, so the spinner is cleared and pull disabled
			// after one second.
			refreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshAble(false);
					refreshLayout.setRefreshing(false);
				}
			}, 1000);
			return;
		}

		// The first call loads url. Later calls reload whatever page is current, which may be a
		// link the user followed.
		if (webView.getUrl() == null) {
			webView.loadUrl(url);
		} else {
			webView.reload();
		}
	}

	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap) {
			Log.e("NewsDetailWeb", "onPageStarted :" + paramString);
			// Blocks pull-to-refresh while this load runs, so a reload cannot overlap it.
			refreshLayout.setRefreshAble(false);
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(paramWebView, paramString, paramBitmap);
		}

		@Override
		public void onPageFinished(WebView paramWebView, String paramString) {
			Log.e("NewsDetailWeb", "onPageFinished :" + paramString);
			refreshLayout.setRefreshAble(true);
			refreshLayout.setRefreshing(false);
			progressBar.setVisibility(View.GONE);
			super.onPageFinished(paramWebView, paramString);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("NewsDetailWeb", "shouldOverrideUrlLoading :" + url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e("NewsDetailWeb", "onReceivedError :" + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A failed load re-enables pull so the user can retry.
			refreshLayout.setRefreshAble(true);
			refreshLayout.setRefreshing(false);
			progressBar.setVisibility(View.GONE);
		}
	};
	WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView webView, int progress) {
			progressBar.setProgress(progress);
			super.onProgressChanged(webView, progress);
		}

		@Override
		public boolean onJsAlert(WebView arg0, String arg1, String arg2, JsResult arg3) {
			return super.onJsAlert(arg0, arg1, arg2, arg3);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Steps back in WebView history unless the current page is the blank one set by
			// onNewIntent, whose history leads to the previous article. Returning true stops the
			// default back handling from also running.
			if (!"about:blank".equals(webView.getUrl()) && webView.canGoBack()) {
				webView.goBack();
			} else {
				onBackPressed();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onEventMainThread(EventCloseNewsPages closeNewsPages) {
		if (!isFinishing()) {
			finish();
		}
	}

	public void onEventMainThread(EventIdle idle) {
		finish();
	}


}
