/*
 * Shows a panel that slides up from the bottom over a fading mask, with weather and news items
 * taken from the intent. applyIntent resets the panel to hidden and adds up contentHeight from
 * fixed sizes plus the weather and news rows. It shows a card panel when there is no weather and
 * at least three articles, otherwise a list of at most two. onResume starts the slide-in 500 ms
 * later, once per intent. After it ends, handler message 1 makes the mask clickable after 2 s and
 * message 0 starts the slide-out after 20 s, a timer that touches pause and restart. showEndAnim
 * slides the panel down and finishes, while tapping the weather opens the full news list.
 */
package com.evvolor.pronetcut.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.adapter.NewsToastAdapter;
import com.evvolor.pronetcut.beans.HubiiArticle;
import com.evvolor.pronetcut.eventbus.message.EventIdle;
import com.evvolor.pronetcut.manager.DisplayUtils;
import com.evvolor.pronetcut.utils.NewsOnlyPanel;
import com.evvolor.pronetcut.view.NewsToastStatusView;
import com.evvolor.pronetcut.view.WeatherToastView;
import com.evvolor.pronetcut.weather.Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsToastActivity extends BaseActivity implements View.OnClickListener, NewsToastStatusView.OnStatusClickListener {
	private View maskView;
	private View closeButton;
	private View animContainer;

	private WeatherToastView weatherToastView;
	private ListView newsListView;
	private NewsToastAdapter newsAdapter;
	private NewsToastStatusView statusView;

	private Address address;
	private NewsOnlyPanel cardController;

	/**
	 * Distance in pixels the panel travels when sliding in and out; rebuilt by each applyIntent
	 * call.
	 */
	private int contentHeight = 0;

	/**
	 * Nothing here sets it to true, so the list mode takes at most two articles.
	 */
	private boolean showOneNews = false;

	boolean resumed = false;

	/**
	 * Message 0 starts the slide-out. Message 1 makes the mask clickable, so mask taps do nothing
	 * for the first 2 s after the slide-in.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showEndAnim();
			} else if (msg.what == 1) {
				maskView.setClickable(true);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_toast);

		maskView = findViewById(R.id.v_bk);
		animContainer = findViewById(R.id.ll_anim);
		weatherToastView = (WeatherToastView) findViewById(R.id.weather_view);
		newsListView = (ListView) findViewById(R.id.lv_news);
		newsAdapter = new NewsToastAdapter(this);
		newsListView.setAdapter(newsAdapter);
		closeButton = findViewById(R.id.font_icon_close);
		cardController = new NewsOnlyPanel(this);
		// 点击事件
		closeButton.setOnClickListener(this);
		weatherToastView.setOnClickListener(this);
		maskView.setOnClickListener(this);
		statusView = (NewsToastStatusView) findViewById(R.id.net_status_view);
		statusView.setToastStatusViewListner(this);

		// applyIntent ends with statusView.initData, so that call runs before statusView.onCreate.
		applyIntent(getIntent());

		statusView.onCreate();

		if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
			de.greenrobot.event.EventBus.getDefault().register(this);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		applyIntent(intent);
	}

	/**
	 * Cleared by applyIntent, so every new intent replays the slide-in.
	 */
	boolean animShown = false;

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (!animShown) {
			// Both flags are checked again after the 500 ms delay, because the screen may have
			// paused, or an earlier posted runnable may already have started the animation.
			animContainer.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (resumed) {
						if (!animShown) {
							animShown = true;
							// Starts contentHeight pixels below the resting spot and rises to 0.
							showAnimator = ObjectAnimator.ofFloat(animContainer, "translationY",
									new float[] { contentHeight, 0 });
							AlphaAnimation aa = new AlphaAnimation(0, 1);
							showAnimator.setDuration(500);
							aa.setDuration(1000);
							showAnimator.start();
							maskView.startAnimation(aa);
							animContainer.setVisibility(View.VISIBLE);
							maskView.setVisibility(View.VISIBLE);
							statusView.checkConnectStatus();
							showAnimator.addListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {
								}

								@Override
								public void onAnimationRepeat(Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									// 20000 ms until the automatic close and 2000 ms until the
									// mask accepts taps.
									handler.sendEmptyMessageDelayed(0, 20000);
									handler.sendEmptyMessageDelayed(1, 2000);
								}

								@Override
								public void onAnimationCancel(Animator animation) {
								}
							});
						}

					}

				}
			}, 500);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
			de.greenrobot.event.EventBus.getDefault().unregister(this);
		}
		statusView.onDestory();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back plays the slide-out instead of finishing at once; finish runs when that animation
		// ends.
		showEndAnim();
	}

	private void applyIntent(Intent intent) {
		// Hides everything and cancels running animators, so an intent arriving mid-show starts
		// again from the hidden state.
		animContainer.setVisibility(View.INVISIBLE);
		maskView.setVisibility(View.INVISIBLE);
		maskView.clearAnimation();
		maskView.setClickable(false);
		if (hideAnimator != null)
			hideAnimator.cancel();
		if (showAnimator != null)
			showAnimator.cancel();
		animShown = false;
		Resources res = getResources();
		// Base height is the action bar, plus the dp96 dimension, plus 3 dp for the edge.
		contentHeight = res.getDimensionPixelSize(R.dimen.actionbar_height)
				+ res.getDimensionPixelSize(R.dimen.dp96) + DisplayUtils.dp2Px(3);
		int newsCount = 0;
		if (intent != null) {
			address = (Address) intent.getSerializableExtra("address");
			weatherToastView.fillView(address);
			if (weatherToastView.getVisibility() == View.VISIBLE) {
				contentHeight += res.getDimensionPixelSize(R.dimen.dp82);
			}
			View actionBarView = findViewById(R.id.ll_actionbar);
			actionBarView.setBackgroundColor(weatherToastView.getBgColor());
			List<HubiiArticle> data = intent.getParcelableArrayListExtra("newsList");
			if(data!=null){
				newsCount = data.size();
			}
			// Example: no weather and 5 articles gives the card panel, adds dp140 and hides the
			// list. With weather shown and 5 articles, the list gets the first two.
			if(weatherToastView.getVisibility()!=View.VISIBLE && data != null && data.size()>=3){
				contentHeight += res.getDimensionPixelSize(R.dimen.dp140);
				cardController.enable();
				cardController.fillView(data);
				newsListView.setVisibility(View.GONE);
			}else {
				newsListView.setVisibility(View.VISIBLE);
				if(newsCount>0){
					List<HubiiArticle> articles = new ArrayList<HubiiArticle>();
					int maxCount = showOneNews?1: 2;//新闻展示数量
					int newsIndex = 0;
					while(newsIndex < maxCount && newsIndex < newsCount){
						articles.add(data.get(newsIndex));
						newsIndex ++;
					}
					newsAdapter.setData(articles);
					// The height is read after setData, so it matches the rows just set.
					contentHeight += newsAdapter.getItemsHeight();
					newsAdapter.notifyDataSetChanged();
				}
			}
			
		} else {
			// Without an intent there is no address, so the weather row is hidden.
			weatherToastView.setVisibility(View.GONE);
		}
		String fristInit = newsCount > 0 ? "有新闻":"无新闻";
		fristInit += "," + (weatherToastView.getVisibility() == View.VISIBLE ? "有天气":"无天气");
		Map<String, String> contentMap = new HashMap<String, String>();
		contentMap.put("数据加载", fristInit);
		statusView.initData();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.v_bk:
			showEndAnim();
			break;
		case R.id.font_icon_close:
			showEndAnim();
			break;
		case R.id.weather_view:
			toNewsList();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// A press cancels the pending automatic close while the mask shows, and release or cancel
		// re-arms it at 20 s, so the panel does not close under a finger.
		if (action == MotionEvent.ACTION_DOWN) {
			if (maskView.getVisibility() == View.VISIBLE) {
				handler.removeMessages(0);
			}
		} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			if (maskView.getVisibility() == View.VISIBLE) {
				handler.sendEmptyMessageDelayed(0, 20000);
			}

		}
		return super.dispatchTouchEvent(ev);
	}

	public void toNewsList() {
		Intent toNewsListIntent = ActivityNavigator.getNewsListIntent(this, address, true);
		toNewsListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(toNewsListIntent);
		finish();
	}

	ObjectAnimator showAnimator;
	ObjectAnimator hideAnimator;
	boolean ending = false;

	public void showEndAnim() {

		// ending blocks a second slide-out from a repeated tap, back press or timer until the
		// first one ends.
		if (!isFinishing() && !ending) {
			ending = true;
			hideAnimator = ObjectAnimator.ofFloat(animContainer, "translationY",
					new float[] { 0, contentHeight + 50 });
			AlphaAnimation aa = new AlphaAnimation(1, 0);
			hideAnimator.setDuration(300);
			aa.setDuration(300);
			hideAnimator.start();
			maskView.startAnimation(aa);
			maskView.setVisibility(View.INVISIBLE);
			hideAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				// Finishing waits for the slide-out, so the panel is seen leaving before the
				// screen closes.
				@Override
				public void onAnimationEnd(Animator animation) {
					animContainer.setVisibility(View.INVISIBLE);
					ending = false;
					finish();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}
	}

	public void onEventMainThread(EventIdle idle) {
		finish();
	}

	@Override
	public void onStatusClick(int status) {
		switch (status) {
		default:
			finish();
			break;
		}
	}
}
