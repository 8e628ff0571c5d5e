package com.evvolor.pronetcut.beans;

import com.evvolor.pronetcut.domain.TrafficRankInfo;

import java.util.List;

/**
 * One entry of the data usage report: a day, or a week with its daily totals, with the mobile
 * bytes used and the apps that used them.
 */
public class TrafficReportItem {

	/**
	 * The day, or for a week its date range, as display text.
	 */
	private String date;

	/**
	 * Mobile bytes used in the day or week.
	 */
	private long totalMoblie;

	/**
	 * The apps' usage, most first. It is passed on as an intent extra, so it must be a
	 * serializable list such as an ArrayList.
	 */
	private List<TrafficRankInfo> list;

	private boolean weekdata;

	/**
	 * For a week, the mobile bytes of each day.
	 */
	private List<Long> weekDataList;

	/**
	 * For a week, the day offset of each entry of weekDataList.
	 */
	private List<Integer> weekDate;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getTotalMoblie() {
		return totalMoblie;
	}

	public void setTotalMoblie(long totalMoblie) {
		this.totalMoblie = totalMoblie;
	}

	public List<TrafficRankInfo> getList() {
		return list;
	}

	public void setList(List<TrafficRankInfo> list) {
		this.list = list;
	}

	public boolean isWeekdata() {
		return weekdata;
	}

	public void setWeekdata(boolean weekdata) {
		this.weekdata = weekdata;
	}

	public List<Long> getWeekDataList() {
		return weekDataList;
	}

	public void setWeekDataList(List<Long> weekDataList) {
		this.weekDataList = weekDataList;
	}

	public List<Integer> getWeekDate() {
		return weekDate;
	}

	public void setWeekDate(List<Integer> weekDate) {
		this.weekDate = weekDate;
	}
}
