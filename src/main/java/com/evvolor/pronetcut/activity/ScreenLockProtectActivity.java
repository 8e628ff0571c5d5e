/*
 * Shows a full-screen lock page built on a ViewPager with an empty fragment at index 0, the
 * protect fragment at 1 and, above JELLY_BEAN_MR2, a notification fragment at 2. Swiping to page 0
 * runs onSlideFinishLock and then finishes the activity; a broadcast receiver also finishes it on
 * either of two custom actions. The AppUtils shown flag is set on create and on each new intent,
 * and cleared on destroy. Both fragments' receivers are released on unlock and again on destroy.
 */
package com.evvolor.pronetcut.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.R;
import com.evvolor.pronetcut.adapter.SupportFragmentListPagerAdapter;
import com.evvolor.pronetcut.clean.ScreenLockNotificationFragment;
import com.evvolor.pronetcut.clean.ScreenLockProtectFragment;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.eventbus.message.EventVpnFirewall;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.evvolor.pronetcut.manager.ScreenLockManager;
import com.evvolor.pronetcut.manager.TrafficSaveManager;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 锁屏页面界面
 *
 */
public class ScreenLockProtectActivity extends BaseSupportActivity
		implements ScreenLockNotificationFragment.NavigationListener,ScreenLockProtectFragment.ScreenLockProtectCallback{

	private ViewPager viewPager;
	private SupportFragmentListPagerAdapter pagerAdapter;
	private ScreenLockProtectFragment notificationFragment;
	private List<Fragment> fragments;
	private ScreenLockReceiver receiver = new ScreenLockReceiver();
	private ScreenLockNotificationFragment adSettingsFragment;
	/**
	 * Makes the settings-icon animation play only on the first visit to page 2.
	 */
	private boolean settingsIconAnimated = false;
	/**
	 * Starts at 1 because the pager opens on the middle page; afterwards only pages 1 and 2 are
	 * stored.
	 */
	private int currentIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AppUtils.setScreenLockShown(this,true);
		setContentView(com.internet.security.evvolor.R.layout.activity_screen_lock_protect);

		viewPager = (ViewPager) findViewById(com.internet.security.evvolor.R.id.viewpager);
		
		initViewPager();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evvolor.pronetcut.action_finish_lock_screen");
		intentFilter.addAction("com.evvolor.pronetcut.ACTION_SCREEN_BOOST");
		registerReceiver(receiver, intentFilter);

		LogUtils.e("ScreenLock","ScreenLockProtectActivity -onCreate");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.e("ScreenLock","ScreenLockProtectActivity -onNewIntent");
		AppUtils.setScreenLockShown(this,true);
		// Every relaunch returns to the middle page.
		setIntent(intent);
		viewPager.setCurrentItem(1);
	}

	protected void initViewPager() {
		fragments = new ArrayList<Fragment>();
		// Blank placeholder at index 0; selecting it is the unlock gesture.
		fragments.add(new Fragment());
		notificationFragment = new ScreenLockProtectFragment();
		notificationFragment.init(this);
		fragments.add(notificationFragment);
		// Page 2 and adSettingsFragment exist only on these versions. onPageSelected uses the
		// fragment without a null check because index 2 can only be selected when the page exists.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			adSettingsFragment = new ScreenLockNotificationFragment();
			adSettingsFragment.init(this, this);
			fragments.add(adSettingsFragment);
		}
		
		pagerAdapter = new SupportFragmentListPagerAdapter(getSupportFragmentManager(), fragments,this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(1, true);
		// A limit of 3 keeps every page alive while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				

			}

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					ScreenLockProtectActivity.this.onSlideFinishLock();
					finish();
				} else if (arg0 == 1) {
					currentIndex = 1;
				} else if (arg0 == 2) {
					currentIndex = 2;
					adSettingsFragment.refreshAD();

					if (!settingsIconAnimated) {
						settingsIconAnimated = true;
						adSettingsFragment.animationSettingsIcon();

					}
				}
			}
		});

	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Failures while hiding the system bars are swallowed so resume carries on.
		try {
			hideSystemUiBarFromView(this.getWindow().getDecorView());
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onSlideFinishLock() {
		// On a background thread, reads the lock-period data and the NetControlManager block
		// counts and sorts them into buckets for log strings. For example, 250000 falls in
		// "100k~500KB" and 5 blocks fall in "4~10".
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object[] lockTData = ScreenLockManager.getLastLockDataFlow(null,ScreenLockProtectActivity.this);
				// The first array element is unboxed as a Long, so it must be a non-null Long.
				long kbLockTData = (Long) (lockTData[0]);

				String flowLevel;
				if (kbLockTData < 100000) {
					flowLevel = "< 100KB";
				} else if (kbLockTData < 500000) {
					flowLevel = "100k~500KB";
				} else if (kbLockTData < 1000000) {
					flowLevel = "500k~1M";
				} else if (kbLockTData < 10000000) {
					flowLevel = "1M~10M";
				} else {
					flowLevel = ">= 10M";
				}

				String lockVpnUsedLog = "锁屏页 -锁屏间使用流量:" + flowLevel;
				

				int totalCount = 0;

				NetControlManager ncm = NetControlManager
						.getInstance(getApplicationContext());
				if (ncm.isEnableNMVPN()) {
					Map<String, Integer> blocks = ncm.getBlockAppAndCount();

					if (blocks != null) {
						Set<String> keys = blocks.keySet();
						for (String packageName : keys) {
							// Sums the block counts across all packages into one total.
							totalCount += blocks.get(packageName).intValue();
						}
					}

					String blockLog = "锁屏页 -锁屏间阻止次数:";
					if (totalCount == 0) {
						blockLog += "=0";
					} else if (totalCount <= 3) {
						blockLog += "1~3";
					} else if (totalCount <= 10) {
						blockLog += "4~10";
					} else if (totalCount <= 20) {
						blockLog += "11~20";
					} else {
						blockLog += ">20";
					}

					
				}

			}
		}).start();

		// The steps below run on the calling thread right away, without waiting for the thread
		// started above.
		TrafficSaveManager.clearLastRecords();

		EventVpnFirewall event = new EventVpnFirewall();
		event.state = 5;
		EventSendMessage.postRemoteAndLoal(event, true);
		// 记录显示的次数
		AppUtils.writeScreenLockShowFrequency(
				this,
				NetControlManager.getInstance(getApplicationContext())
						.isEnableNMVPN());
		// The same releases run again in onDestroy, so on the unlock path each fragment's release
		// method is called twice.
		if (adSettingsFragment != null) {
			adSettingsFragment.cancelBroadcastReceiver();
		}
		
		if(notificationFragment != null){
			notificationFragment.unregisterReceiver();
		}
	}

	/**
	 * Finishes the activity on either registered action, without checking which one arrived.
	 */
	final class ScreenLockReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.e("ScreenLock","ScreenLockProtectActivity -onReceive:"+intent.getAction());

			finish();
		}
	}

	@Override
	protected void onDestroy() {
		AppUtils.setScreenLockShown(this,false);
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		if (adSettingsFragment != null) {
			adSettingsFragment.cancelBroadcastReceiver();
		}
		
		if(notificationFragment != null){
			notificationFragment.unregisterReceiver();
		}
		LogUtils.e("ScreenLock","ScreenLockProtectActivity -onDestroy");
		super.onDestroy();

	}

	/**
	 * Adds immersive, layout, navigation and fullscreen flags to the value read from the view,
	 * choosing flags by API level, and applies them only when the sticky bit is absent from that
	 * value.
	 */
	public void hideSystemUiBarFromView(View view) {
		try {
			// Only apply the flags while immersive sticky is not yet set
			int uiOptions = view.getWindowVisibility();
			boolean is2X = (uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != uiOptions;
			if (is2X) {
				int newUiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE
					     | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					     | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					     | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					     | View.SYSTEM_UI_FLAG_LOW_PROFILE;
					if (Build.VERSION.SDK_INT >= 14) {
					    newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
					}
				if (Build.VERSION.SDK_INT >= 16) {
			        // available since Android 4.1
			        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			    }
				if (Build.VERSION.SDK_INT >= 18) {
			        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			    }
				view.setSystemUiVisibility(newUiOptions);
			}
		} catch (Exception e) {

		}

	}

	public void gotoNotification() {
		viewPager.setCurrentItem(2, true);
	}

	@Override
	public void goBack() {
		viewPager.setCurrentItem(1, true);
	}

	@Override
	public void onBackPressed() {
		// Back only moves from page 2 to page 1 and never calls super, so on page 1 it does
		// nothing and does not close the lock page.
		try{
			if (currentIndex == 2) {
			viewPager.setCurrentItem(1, true);
			}
		}catch (Exception e) {
			
		}
		
	}
	
	/**
	 * Forwards to the protect fragment created in initViewPager, so it must only be called after
	 * onCreate.
	 */
	public void setNotifiCount(int count) {
		notificationFragment.setNotifiCount(count);
	}

	public void onFbClicked() {
		fbAdLog();
	}
}
