/*
 * Click handler for the first report card's data plan link. It opens the data plan setting screen
 * from the adapter's activity, passing 1.
 */
package com.evvolor.pronetcut.adapter;

import android.view.View;

import com.evvolor.pronetcut.activity.ActivityNavigator;

final class DataPlanClickListener implements View.OnClickListener {
	
	final TrafficReportAdapter reportAdapter;
	
	DataPlanClickListener(TrafficReportAdapter reportAdapter){
		
		this.reportAdapter = reportAdapter;
	}
	
	@Override
	public void onClick(View v) {
		
		// 跳转设置页面
		ActivityNavigator.toDataPlanSetting(reportAdapter.activity, 1);
		
	}
}
