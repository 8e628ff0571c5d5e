/*
 * Click handler for the first report card's savings line, set when isEnableNMVPN is off. It opens
 * the main screen, passing 1.
 */
package com.evvolor.pronetcut.adapter;

import android.view.View;

import com.evvolor.pronetcut.activity.ActivityNavigator;

final class MainClickListener implements View.OnClickListener {

	final TrafficReportAdapter reportAdapter;

	MainClickListener(TrafficReportAdapter reportAdapter) {

		this.reportAdapter = reportAdapter;
	}

	@Override
	public void onClick(View v) {

		// 跳转Dashboard
		ActivityNavigator.toMain(reportAdapter.activity,
				1);

	}
}
