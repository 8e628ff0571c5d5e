package com.evvolor.pronetcut.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.evvolor.pronetcut.adapter.FragmentListPagerAdapter;
import com.evvolor.pronetcut.clean.DataPlanFragment;
import com.evvolor.pronetcut.clean.FirewallFragment;
import com.evvolor.pronetcut.clean.HomeFragment;
import com.evvolor.pronetcut.clean.WifiConnectFragment;
import com.internet.security.evvolor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: a pager over the four tabs, 0 home, 1 firewall, 2 Wi-Fi and 3 data plan.
 * Intents come with CLEAR_TOP, so "fragment_index" (the tab) and "start" are read both when the
 * screen is created and when it is brought back.
 */
public class MainActivity extends BaseActivity {

	/**
	 * The selected tab; both names are read by the tabs.
	 */
	public int currentPage = 0;
	public int currentTab = 0;

	private ViewPager viewpager;
	private HomeFragment homeFragment;
	private FirewallFragment firewallFragment;
	private WifiConnectFragment wifiConnectFragment;
	private DataPlanFragment dataPlanFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		homeFragment = new HomeFragment();
		firewallFragment = new FirewallFragment();
		wifiConnectFragment = new WifiConnectFragment();
		dataPlanFragment = new DataPlanFragment();
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(homeFragment);
		fragments.add(firewallFragment);
		fragments.add(wifiConnectFragment);
		fragments.add(dataPlanFragment);

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// All four tabs stay alive: Home and the Wi-Fi tab show the figures the data-plan tab posts.
		viewpager.setOffscreenPageLimit(3);
		viewpager.setAdapter(new FragmentListPagerAdapter(getFragmentManager(), fragments, this));
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				firewallFragment.setAlphaViewPage(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				currentTab = position;
				if (position == 0) {
					homeFragment.updateAD();
				} else if (position == 2) {
					wifiConnectFragment.updateAD();
				} else if (position == 3) {
					dataPlanFragment.updateAD();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		showTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showTab(intent);
	}

	/**
	 * Moves to the intent's tab; without "fragment_index" the tab stays as it is. "start" 1 on the
	 * Wi-Fi tab turns Wi-Fi on.
	 */
	private void showTab(Intent intent) {
		int index = intent.getIntExtra("fragment_index", currentPage);
		if (index < 0 || index > 3) {
			index = 0;
		}
		currentPage = index;
		currentTab = index;
		viewpager.setCurrentItem(index, false);
		if (index == 2 && intent.getIntExtra("start", 0) == 1) {
			// After the pager has laid out, so the Wi-Fi tab has its views.
			viewpager.post(new Runnable() {
				@Override
				public void run() {
					wifiConnectFragment.openWifi();
				}
			});
		}
	}

	public ViewPager getViewpager() {
		return viewpager;
	}

	/**
	 * The data-plan tab starts its settings screen through this activity, so the result is handed
	 * on to it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			dataPlanFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
