/*
 * Adapter for the traffic report list. Each TrafficReportItem becomes one card: either a day's
 * mobile usage with up to three ranked apps, or a week's usage with a histogram and up to three
 * app icons. An optional ad row, added by the initAd callbacks, sits at list position 1, so
 * getView maps position 0 to report 0 and positions 2 onward to reports 1 onward. Only the first
 * report card can show the data plan prompt and the savings line. Cards are recycled through
 * ReportViewHolder, so every bind sets the visibility of each section it uses, and the helper
 * methods fill the ranked rows and toggle sections. Tapping a card with non-zero mobile usage
 * opens the detail screen with that card's rank list and date.
 */
package com.evvolor.pronetcut.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.beans.TrafficReportItem;
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.evvolor.pronetcut.manager.TrafficSaveManager;
import com.evvolor.pronetcut.utils.AdConfig2;
import com.evvolor.pronetcut.utils.AppIconLoader;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.DateUtils2;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.utils.NetworkUtils;
import com.evvolor.pronetcut.view.CircleProgress;
import com.evvolor.pronetcut.view.FontIconView;
import com.evvolor.pronetcut.view.HistogramView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 流量日报adapter;
 */
@SuppressWarnings("deprecation")
public final class TrafficReportAdapter extends BaseAdapter {
	// ViewHolder
	private final class ReportViewHolder {

		TextView date;

		/**
		 * checkDetail and lines are shown when ranked apps exist, and hidden in the empty state.
		 */
		LinearLayout checkDetail;
		View lines;
		/**
		 * dayData and weekData are the two alternative card bodies. Only one is visible per bind,
		 * and an empty week card uses dayData.
		 */
		LinearLayout dayData;
		LinearLayout weekData;

		TextView todayPrompt;

		/**
		 * The data plan prompt and its row, shown only on the first report card when no plan is
		 * set.
		 */
		TextView dataPlanSetting;
		LinearLayout setPlan;

		View powerBoostButton;
		/**
		 * The savings line, which is only visible on the first report card.
		 */
		TextView flowSavePercent;

		/**
		 * The day total; it also receives the week total when a week has no ranked apps.
		 */
		TextView totalFlow;
		TextView noAppData;
		TextView unit;

		/**
		 * Three day-ranking rows. Each row is a layout whose children share ids, so they are
		 * looked up inside the row.
		 */
		View itemOne;
		ImageView itemOneIcon;
		TextView itemOneName;
		TextView itemOneFlow;
		TextView itemOneNumber;

		View itemTwo;
		ImageView itemTwoIcon;
		TextView itemTwoName;
		TextView itemTwoFlow;
		TextView itemTwoNumber;

		View itemThree;
		ImageView itemThreeIcon;
		TextView itemThreeName;
		TextView itemThreeFlow;
		TextView itemThreeNumber;

		TextView weekTotalFlow;
		TextView weekUnit;
		CircleProgress weekCircle;
		HistogramView weekHistogram;

		/**
		 * Three week-ranking slots, each holding only an icon and a traffic figure.
		 */
		View appOne;
		ImageView appOneIcon;
		TextView appOneFlow;

		View appTwo;
		ImageView appTwoIcon;
		TextView appTwoFlow;

		View appThree;
		ImageView appThreeIcon;
		TextView appThreeFlow;

	}

	/**
	 * Report cards in display order. Index 0 is the only card that can get the plan prompt and the
	 * savings line.
	 */
	private List<TrafficReportItem> reports;
	/**
	 * Package-private, so the click listener classes in this package can open screens from it.
	 */
	Activity activity;

	/**
	 * The value -1 means no data plan: the first card then offers the plan prompt, and the daily
	 * limit falls back to a fixed 100 * 1024 * 1024.
	 */
	private long totalDataFlow = 0;

	final LayoutInflater inflater;

	/**
	 * Holds at most one entry, adContainer, added by the ad callbacks. Its presence inserts the ad
	 * row.
	 */
	private final List<ViewGroup> adViews = new ArrayList<ViewGroup>();
	private ViewGroup adContainer;
	private AdManager adManager;
	
	public TrafficReportAdapter(Activity activity,
			List<TrafficReportItem> reports, long totalDataFlow) {
		this.activity = activity;
		this.reports = reports;
		this.totalDataFlow = totalDataFlow;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only updates the field. The plan prompt and the daily limit change on the next bind.
	 */
	public void setToatalDataFlow(long totalDataFlow) {
		this.totalDataFlow = totalDataFlow;
	}

	@Override
	public int getCount() {
		// The ad row is counted only when there is at least one report. For example, 3 reports
		// with an ad loaded give 4 rows, and 0 reports give 0 rows.
		return adViews.size() > 0 ? (reports.size() > 0 ? reports.size() + 1 : reports.size()) : reports.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads reports directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 1 is the ad row, so the ad appears after the first report card.
		return adViews.size() > 0 ? (position == 1 ? 1 : 0) : 0;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
			// The ad row returns the stored container directly and ignores convertView.
			if (getItemViewType(position) == 1) {
				return adViews.get(0);
			} 
			
			// Cards are inflated once, with their child views cached in a ReportViewHolder tag for
			// recycling.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_traffic_report, parent, false);
				ReportViewHolder holder = new ReportViewHolder();

				holder.date = (TextView) convertView.findViewById(R.id.tv_date);

				holder.checkDetail = (LinearLayout) convertView.findViewById(R.id.ll_check_detail);
				holder.lines = convertView.findViewById(R.id.lines);
				holder.dayData = (LinearLayout) convertView.findViewById(R.id.day_data);
				holder.weekData = (LinearLayout) convertView.findViewById(R.id.week_data);

				holder.todayPrompt = (TextView) convertView.findViewById(R.id.tv_today_prompt);

				holder.dataPlanSetting = (TextView) convertView.findViewById(R.id.tv_data_plan_setting);
				holder.setPlan = (LinearLayout) convertView.findViewById(R.id.ll_set_plan);

				holder.powerBoostButton = convertView.findViewById(R.id.btn_power_boost);
				holder.flowSavePercent = (TextView) convertView.findViewById(R.id.flow_save_percent);

				holder.totalFlow = (TextView) convertView.findViewById(R.id.tv_total_flow);
				holder.noAppData = (TextView) convertView.findViewById(R.id.tv_no_app_data);
				holder.unit = (TextView) convertView.findViewById(R.id.tv_unit);

				holder.itemOne = convertView.findViewById(R.id.item_one);
				// The three ranking rows share child ids, so each child is looked up within its
				// own row rather than the whole card.
				holder.itemOneIcon = (ImageView) holder.itemOne.findViewById(R.id.iv_icon);
				holder.itemOneName = (TextView) holder.itemOne.findViewById(R.id.tv_name);
				holder.itemOneFlow = (TextView) holder.itemOne.findViewById(R.id.tv_flow_size);
				holder.itemOneNumber = (TextView) holder.itemOne.findViewById(R.id.tv_number);

				holder.itemTwo = convertView.findViewById(R.id.item_two);
				holder.itemTwoIcon = (ImageView) holder.itemTwo.findViewById(R.id.iv_icon);
				holder.itemTwoName = (TextView) holder.itemTwo.findViewById(R.id.tv_name);
				holder.itemTwoFlow = (TextView) holder.itemTwo.findViewById(R.id.tv_flow_size);
				holder.itemTwoNumber = (TextView) holder.itemTwo.findViewById(R.id.tv_number);

				holder.itemThree = convertView.findViewById(R.id.item_three);
				holder.itemThreeIcon = (ImageView) holder.itemThree.findViewById(R.id.iv_icon);
				holder.itemThreeName = (TextView) holder.itemThree.findViewById(R.id.tv_name);
				holder.itemThreeFlow = (TextView) holder.itemThree.findViewById(R.id.tv_flow_size);
				holder.itemThreeNumber = (TextView) holder.itemThree.findViewById(R.id.tv_number);

				holder.weekTotalFlow = (TextView) convertView.findViewById(R.id.tv_week_total_flow);
				holder.weekUnit = (TextView) convertView.findViewById(R.id.tv_week_unit);
				holder.weekCircle = (CircleProgress) convertView.findViewById(R.id.circle_pb);
				holder.weekHistogram = (HistogramView) convertView.findViewById(R.id.histongam_view);

				holder.appOne = convertView.findViewById(R.id.app_one);
				// The week slot children have distinct ids and are looked up from the card itself.
				holder.appOneIcon = (ImageView) convertView.findViewById(R.id.iv_icon_one);
				holder.appOneFlow = (TextView) convertView.findViewById(R.id.tv_flow_one);

				holder.appTwo = convertView.findViewById(R.id.app_two);
				holder.appTwoIcon = (ImageView) convertView.findViewById(R.id.iv_icon_two);
				holder.appTwoFlow = (TextView) convertView.findViewById(R.id.tv_flow_two);

				holder.appThree = convertView.findViewById(R.id.app_three);
				holder.appThreeIcon = (ImageView) convertView.findViewById(R.id.iv_icon_three);
				holder.appThreeFlow = (TextView) convertView.findViewById(R.id.tv_flow_three);

				convertView.setTag(holder);

			}
			
			ReportViewHolder viewHolder = (ReportViewHolder) convertView.getTag();

			// Positions after the ad shift down by one. With an ad, position 0 maps to report 0,
			// position 2 to report 1, and position 3 to report 2.
			if (adViews.size() > 0 && position != 0) {
				position--;
			}
			
			final TrafficReportItem item = reports.get(position);
			final List<TrafficRankInfo> rankInfos = item.getList();

			final View setPlan = viewHolder.setPlan;
			final TextView dataPlanSetting = viewHolder.dataPlanSetting;
			final TextView flowSavePercent = viewHolder.flowSavePercent;
			long totalMoblie = item.getTotalMoblie();

			if (position == 0) {
				// The prompt needs both no plan set (-1) and a normal SIM; otherwise its row is
				// hidden.
				if (activity != null && totalDataFlow == -1 && NetworkUtils.isSimNormal(activity)) {

					dataPlanSetting.setText(Html.fromHtml(activity
							.getResources().getString(
									R.string.data_usage_report_data_plan)));
					setPlan.setVisibility(View.VISIBLE);
					dataPlanSetting.setOnClickListener(new DataPlanClickListener(this));
				} else {
					setPlan.setVisibility(View.GONE);
				}

				flowSavePercent.setVisibility(View.VISIBLE);
				// With isEnableNMVPN on, the line shows today's saving as a percentage of this
				// card's mobile usage. Otherwise it invites the user to turn it on and links to
				// the main screen.
				if (NetControlManager.getInstance(activity).isEnableNMVPN()) {

					long todayTrafficSave = TrafficSaveManager
							.getTodayTrafficSave();

					// A zero mobile total or a zero saving leaves the line empty, so no division
					// happens.
					if (totalMoblie == 0 || todayTrafficSave == 0) {
						flowSavePercent.setText("");
					} else {

						// Example: saving 50 MB of 200 MB mobile gives 50.0 / 200 * 100 = 25,
						// formatted as "25" with at most two decimals.
						NumberFormat format = NumberFormat.getInstance();
						format.setMaximumFractionDigits(2);
						String str = format.format(todayTrafficSave * 1.0
								/ totalMoblie * 100);
						// Tiny ratios that format as "0" after rounding to two decimals also clear
						// the line.
						if (!"0".equals(str)) {
							flowSavePercent.setText(activity.getResources()
									.getString(R.string.save_flow_percent, str)
									+ activity.getResources().getString(
											R.string.percent));
						} else {
							flowSavePercent.setText("");
						}
					}
				} else {
					flowSavePercent.setText(activity.getResources().getString(R.string.open_firewall_save_flow));
					flowSavePercent.setOnClickListener(new MainClickListener(this));
				}

			} else {
				// Both are hidden for later cards because a recycled view may still show them from
				// the first card.
				setPlan.setVisibility(View.GONE);
				flowSavePercent.setVisibility(View.GONE);
			}

			// Week cards use the weekData body, and an empty week falls back to the day body's
			// empty state.
			if (item.isWeekdata()) {
				viewHolder.dayData.setVisibility(View.GONE);
				viewHolder.weekData.setVisibility(View.VISIBLE);

				// 一周流量使用情况
				if (rankInfos.size() == 0) {

					viewHolder.todayPrompt.setText(activity.getResources()
							.getString(R.string.data_usage_week_data));
					// Passing true makes bindEmptyState hide weekData and show dayData, so the
					// no-data text and total become visible.
					bindEmptyState(viewHolder, true);

				} else if (rankInfos.size() == 1) // 只显示一个ITEM
				{
					// With one or two apps, the unused slots are hidden explicitly because a
					// recycled card may have shown them.
					showItems(viewHolder, viewHolder.appOne);
					hideViews(viewHolder.appTwo, viewHolder.appThree);
					bindWeekRankItem(viewHolder.appOneIcon, viewHolder.appOneFlow, rankInfos.get(0));

				} else if (rankInfos.size() == 2) // 显示两个ITEM
				{
					showItems(viewHolder, viewHolder.appOne, viewHolder.appTwo);
					hideViews(viewHolder.appThree);
					bindWeekRankItem(viewHolder.appOneIcon, viewHolder.appOneFlow, rankInfos.get(0));
					bindWeekRankItem(viewHolder.appTwoIcon, viewHolder.appTwoFlow, rankInfos.get(1));

				} else {
					// With three or more apps, only the first three are shown. Nothing needs
					// hiding because all slots are used.
					showItems(viewHolder, viewHolder.appOne, viewHolder.appTwo, viewHolder.appThree);
					bindWeekRankItem(viewHolder.appOneIcon, viewHolder.appOneFlow, rankInfos.get(0));
					bindWeekRankItem(viewHolder.appTwoIcon, viewHolder.appTwoFlow, rankInfos.get(1));
					bindWeekRankItem(viewHolder.appThreeIcon, viewHolder.appThreeFlow, rankInfos.get(2));
				}
			} else {
				viewHolder.todayPrompt.setText(activity.getResources().getString(R.string.data_usage_report));
				viewHolder.dayData.setVisibility(View.VISIBLE);
				viewHolder.weekData.setVisibility(View.GONE);
				// Day cards keep dayData visible from the lines above; with no apps, only the
				// ranking rows and detail parts are hidden.
				if (rankInfos.size() == 0) {
					bindEmptyState(viewHolder, false);
				} else if (rankInfos.size() == 1) // 只显示一个ITEM
				{
					showItems(viewHolder, viewHolder.itemOne);
					hideViews(viewHolder.itemTwo, viewHolder.itemThree);
					bindRankItem(viewHolder.itemOneIcon, viewHolder.itemOneName,
							viewHolder.itemOneFlow, rankInfos.get(0));
					// Rank labels are written only for the rows being shown.
					showRankNumbers(viewHolder.itemOneNumber);

				} else if (rankInfos.size() == 2) // 显示两个ITEM
				{
					showItems(viewHolder, viewHolder.itemOne, viewHolder.itemTwo);
					hideViews(viewHolder.itemThree);
					bindRankItem(viewHolder.itemOneIcon, viewHolder.itemOneName, viewHolder.itemOneFlow, rankInfos.get(0));
					bindRankItem(viewHolder.itemTwoIcon, viewHolder.itemTwoName, viewHolder.itemTwoFlow, rankInfos.get(1));
					showRankNumbers(viewHolder.itemOneNumber, viewHolder.itemTwoNumber);

				} else {
					// Only the first three ranked apps appear, even when rankInfos holds more.
					showItems(viewHolder, viewHolder.itemOne, viewHolder.itemTwo, viewHolder.itemThree);

					bindRankItem(viewHolder.itemOneIcon, viewHolder.itemOneName, viewHolder.itemOneFlow, rankInfos.get(0));

					bindRankItem(viewHolder.itemTwoIcon, viewHolder.itemTwoName, viewHolder.itemTwoFlow, rankInfos.get(1));

					bindRankItem(viewHolder.itemThreeIcon, viewHolder.itemThreeName, viewHolder.itemThreeFlow,
							rankInfos.get(2));

					showRankNumbers(viewHolder.itemOneNumber, viewHolder.itemTwoNumber, viewHolder.itemThreeNumber);
				}
			}

			if (item.isWeekdata()) {

				viewHolder.weekHistogram.setTrafficData(
						item.getWeekDataList(), item.getWeekDate());
				viewHolder.weekTotalFlow.setText(FileSizeUtils.formatFileSize(activity,
						item.getTotalMoblie(), false));
				viewHolder.weekUnit
						.setText(FileSizeUtils.getFileSizeUnit(activity, item.getTotalMoblie()));

				// With no ranked apps, the week card shows the day body, so its total and unit
				// fields also get the week total.
				if (rankInfos.size() == 0) {
					viewHolder.totalFlow.setText(FileSizeUtils.formatFileSize(activity, item.getTotalMoblie(), false));
					viewHolder.unit.setText(FileSizeUtils.getFileSizeUnit(activity, item.getTotalMoblie()));
				}

			} else {

				final TextView totalFlow = viewHolder.totalFlow;
				// with a data plan: the plan spread over the month; without one: a fixed 100 MB
				final long dailyLimit = totalDataFlow != -1 ? totalDataFlow / DateUtils2.getDayOfMonth()
						: 100 * 1024 * 1024;
				// Only usage strictly above the limit uses the overtop colour; usage equal to the
				// limit stays normal.
				if (item.getTotalMoblie() > dailyLimit) {
					totalFlow.setTextColor(activity.getResources().getColor(
							R.color.data_usage_flow_overtop));
				} else {
					totalFlow.setTextColor(activity.getResources().getColor(
							R.color.data_usage_flow_normal));
				}

				viewHolder.date.setText(item.getDate());
				viewHolder.totalFlow.setText(FileSizeUtils.formatFileSize(
						activity, item.getTotalMoblie(), false));
				viewHolder.unit
						.setText(FileSizeUtils.getFileSizeUnit(activity, item.getTotalMoblie()));

			}

			// Set for both card kinds, so week cards get their date as well.
			viewHolder.date.setText(item.getDate());

			// 查看详情
			convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Uses the rank list and date captured in this bind, so a recycled
							// card opens the report it currently shows.
							ActivityNavigator.toDataUsageReportDetail2(activity, rankInfos, item.getDate());

						}
			});

			// setOnClickListener makes the view clickable, so clickability has to be set
			// afterwards: cards with zero mobile usage ignore taps.
			if (item.getTotalMoblie() > 0) {
				convertView.setClickable(true);
			} else {
				convertView.setClickable(false);
			}
			return convertView;

	}

	/**
	 * Labels the rows in order by passing 1.0f, 2.0f and 3.0f to DateUtils.formatNumber. Callers
	 * pass exactly the number views of the rows they show.
	 */
	private void showRankNumbers(TextView... views) {

		for (int i = 0; i < views.length; i++) {

			views[i].setVisibility(View.VISIBLE);
			views[i].setText(DateUtils.formatNumber(activity, (i + 1.0f)));
		}

	}

	/**
	 * 绑定流量排行item状态
	 */
	private void bindRankItem(ImageView icon, TextView name, TextView flow,
			TrafficRankInfo rankInfo) {
		// The name and mobile traffic are set before the icon is loaded, and exceptions are
		// printed and swallowed. Type 0 loads the app's icon, while types 1 and 2 draw a size-36
		// icon-font glyph and a matching name colour.
		try {
			name.setText(rankInfo.appName);
			flow.setText(FileSizeUtils.formatFileSize(activity, rankInfo.mobileTraffic));
			PackageManager pm = activity.getPackageManager();

			if (pm != null) {
				if (rankInfo.type == 0) {
					AppIconLoader.setImage(rankInfo.getPname(), pm, icon);
					name.setTextColor(activity.getResources().getColor(
							R.color.result_pc_download_title_color));

				} else if (rankInfo.type == 1) {
					icon.setImageBitmap(FontIconView.toBitmap(activity,
							"squatters", activity.getResources().getString(
									R.string.icon_squatters_android_machine),
							36, activity.getResources().getColor(
									R.color.data_usage_flow_sys)));
					name.setTextColor(activity.getResources().getColor(
							R.color.data_usage_flow_sys));

				} else if (rankInfo.type == 2) {
					icon.setImageBitmap(FontIconView.toBitmap(
							activity,
							"icomoon",
							activity.getResources().getString(
									R.string.icon_uninstall_app),
							36,
							activity.getResources().getColor(
									R.color.data_usage_app_info_content)));
					name.setTextColor(activity.getResources().getColor(
							R.color.data_usage_app_info_content));

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches a card to its empty state: the no-data text is shown, and the detail link, divider,
	 * week body and all three day rows are hidden. For week data, the day body is made visible so
	 * that text can appear.
	 */
	private static void bindEmptyState(ReportViewHolder holder,
			boolean isWeekData) {
		holder.noAppData.setVisibility(View.VISIBLE);
		holder.checkDetail.setVisibility(View.GONE);
		holder.lines.setVisibility(View.GONE);
		holder.weekData.setVisibility(View.GONE);
		if (isWeekData) {
			holder.dayData.setVisibility(View.VISIBLE);
		}

		holder.itemOne.setVisibility(View.GONE);
		holder.itemTwo.setVisibility(View.GONE);
		holder.itemThree.setVisibility(View.GONE);

	}

	/**
	 * Switches a card from the empty state to the list state and shows the given rows. Callers
	 * hide the unused rows themselves with hideViews.
	 */
	private static void showItems(ReportViewHolder holder, View... views) {
		holder.noAppData.setVisibility(View.GONE);
		holder.checkDetail.setVisibility(View.VISIBLE);
		holder.lines.setVisibility(View.VISIBLE);

		for (int i = 0; i < views.length; i++) {

			views[i].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used for ranking slots beyond the number of apps a card has.
	 */
	private static void hideViews(View... views) {

		for (int i = 0; i < views.length; i++) {

			views[i].setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定近一周流量排行item数据
	 */
	private void bindWeekRankItem(ImageView icon, TextView flow,
			TrafficRankInfo info) {
		// Follows the same icon rules as bindRankItem, but sets no name or text colour. The
		// traffic text is set first, so it stays even if icon loading throws.
		try {
			flow.setText(FileSizeUtils.formatFileSize(activity, info.mobileTraffic));
			PackageManager pm = activity.getPackageManager();

			if (pm != null) {
				if (info.type == 0) {
					AppIconLoader.setImage(info.getPname(), pm, icon);

				} else if (info.type == 1) {
					icon.setImageBitmap(FontIconView.toBitmap(activity,
							"squatters", activity.getResources().getString(
									R.string.icon_squatters_android_machine),
							36, activity.getResources().getColor(
									R.color.data_usage_flow_sys)));
				} else if (info.type == 2) {
					icon.setImageBitmap(FontIconView.toBitmap(
							activity,
							"icomoon",
							activity.getResources().getString(
									R.string.icon_uninstall_app),
							36,
							activity.getResources().getColor(
									R.color.data_usage_app_info_content)));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets up the DAILY_REPORT placement with its list layouts and a shared container, and
	 * registers callbacks that add the container once and refresh the list. Loading starts last,
	 * and refreshAD depends on this method having run.
	 */
	public void initAd() {
		adManager = new AdManager();
		adManager.activity = activity;
		adManager.context = activity;
		adManager.showCloseButton = false;
		AdConfig2.setAdId(adManager, "DAILY_REPORT");
		adManager.facebookLayoutId = R.layout.facebook_listview_2lines_ad;
		adManager.admobContentLayoutId = R.layout.admob_listview_ad_content;
		adManager.admobInstallLayoutId = R.layout.admob_listview_ad_install;

		adContainer = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_news_toast_ad, null);
		adManager.adContainer = adContainer;

		adManager.setCallback(new AdManager.AdCallback() {
			@Override
			public void onFbLoaded() {
				LogUtils.e("TrafficReportAdapter", "onFbLoaded");
				// The contains check keeps at most one ad row, even when both networks report a
				// load.
				if (!adViews.contains(adContainer)) {
					adViews.add(adContainer);
				}
				// Refreshes the list so getCount and the position shift include the ad.
				notifyDataSetChanged();
			}

			@Override
			public void onFbFailed(int errorCode) {
				// Failures are only logged; without a successful load, the list has no ad row.
				LogUtils.e("TrafficReportAdapter", "onFbFailed = " + errorCode);
			} 	

			@Override
			public void onAdmobLoaded() {
				LogUtils.e("TrafficReportAdapter", "onAdmobLoaded");
				if (!adViews.contains(adContainer)) {
					adViews.add(adContainer);
				}
				notifyDataSetChanged();
			}

			@Override
			public void onAdmobFailed(int errorCode) {
				LogUtils.e("TrafficReportAdapter", "onAdmobFailed = " + errorCode);
			}
		});
		
		adManager.initAd();
	}

	/**
	 * Requires initAd to have run first, since adManager is created there.
	 */
	public void refreshAD() {
	   adManager.refreshAd();
	}
}
