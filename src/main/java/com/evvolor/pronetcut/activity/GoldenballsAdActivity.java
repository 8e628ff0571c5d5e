/*
 * Shows a full-screen native ad over a dandelion animation, keeping the ad panel off-screen until
 * an ad loads. onCreate binds the views, then initData measures the screen, parks the panel one
 * screen width to the left, sets up the AdManager fields and callback and starts loading. Last,
 * listener wires a tap on the root. A load from either ad network triggers the same delayed
 * slide-in and stops the dandelion animation. The close button or a tap on the root finishes the
 * activity, and onResume asks the manager to refresh on each return to the front.
 */
package com.evvolor.pronetcut.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.manager.DisplayUtils;
import com.evvolor.pronetcut.utils.AdConfig2;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.view.FlyDandelionView;

public class GoldenballsAdActivity extends Activity  implements View.OnClickListener{


	private AdManager adManager;
	private ApplicationEx app;
	FlyDandelionView dandelionView;
	LinearLayout adLayout;
	private RelativeLayout rootLayout;
	int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_goldenballs_ad);

		//透明化状态栏
		StatusBarUtils.translucentStatusBar(this);

		// The order matters: initData reads adLayout and dandelionView, so initView must run
		// first.
		initView();

		initData();

		listener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate, so adManager already exists here, and runs again each time the
		// activity comes back to the front.
		adManager.refreshAd();
	}

	public void initView() {
		dandelionView = (FlyDandelionView) findViewById(R.id.fly_dandelion);
		adLayout = (LinearLayout) findViewById(R.id.facebook_egg_ad);
		rootLayout = (RelativeLayout) findViewById(R.id.facebook_root);
	}


	@SuppressWarnings("deprecation")
	public void initData() {
		app = (ApplicationEx) getApplication();

		final DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;

		// The panel is 16dp narrower than the screen, and its margins push it a whole screen width
		// to the left so it starts hidden; on a 1080-pixel screen leftMargin becomes -1080.
		RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
		adLayoutParams.width = screenWidth - DisplayUtils.dp2Px(16);
		adLayoutParams.leftMargin = -screenWidth;
		adLayoutParams.rightMargin = screenWidth;
		adLayout.setLayoutParams(adLayoutParams);

		/**
		 * 初始化广告
		 */
		adManager = new AdManager();
		adManager.context = this;
		adManager.activity = this;

		adManager.facebookFirst = true;

		adManager.showCloseButton = true;

		AdConfig2.setAdId(adManager, "COLORFUL_EGG");

		//Facebook UI布局
		adManager.facebookLayoutId = R.layout.facebook_goldenballs_native_ads;

		//AdMob UI布局
		adManager.admobContentLayoutId = R.layout.admob_goldenballs_native_ads_content;
		adManager.admobInstallLayoutId = R.layout.admob_goldenballs_native_ads_install;

		//未配置时默认为28
		int adCloseSize = app.getAdCloseSize();
		// A value of 0 from the application means no size was configured, so 28 is used instead.
		adManager.closeSize = adCloseSize == 0 ? 28 : adCloseSize;

		//绑定Activity根视图
		adManager.rootView = findViewById(android.R.id.content);

		//回调

		adManager.setCallback(new AdManager.AdCallback() {
			@Override
			public void onAdmobLoaded() {
				// Waits 1.5 s, then animates translationX from 0 to the screen width plus 8dp over
				// 1 s, which offsets the negative left margin and brings the panel into view; the
				// onFbLoaded branch below does the same.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						int dis = screenWidth + DisplayUtils.dp2Px(8);
						ObjectAnimator xTranslate
								= ObjectAnimator.ofFloat(adLayout, "translationX", 0F, dis);
						xTranslate.setDuration(1000);
						xTranslate.start();

						dandelionView.stopAnimation(false);
					}
				}, 1500L);
			}

			@Override
			public void onAdmobFailed(int errCode) {

			}

			@Override
			public void onFbLoaded() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						int dis = screenWidth + DisplayUtils.dp2Px(8);
						ObjectAnimator xTranslate
								= ObjectAnimator.ofFloat(adLayout, "translationX", 0F, dis);
						xTranslate.setDuration(1000);
						xTranslate.start();

						dandelionView.stopAnimation(false);
					}
				}, 1500L);

			}

			@Override
			public void onFbFailed(int errCode) {

			}

			@Override
			public void onClosedClick() {
				finish();
			}
		});
		adManager.initAd();
		dandelionView.startAnimation();
	}


	public void listener() {
		rootLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.facebook_root:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Passes true here, unlike the false passed when an ad loads.
		dandelionView.stopAnimation(true);
		super.onDestroy();
	}
}
