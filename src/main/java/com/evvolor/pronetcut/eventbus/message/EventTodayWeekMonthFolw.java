package com.evvolor.pronetcut.eventbus.message;

/**
 * Mobile traffic totals in bytes for today, this week and this month, in-process only; a null
 * total counts as 0. usedDataSize (plan usage) and totalMonthFlow (plan size) stay 0 unless the
 * poster sets them, and WifiConnectFragment ignores events whose usedDataSize is not above 0.
 */
public final class EventTodayWeekMonthFolw {

	public EventTodayWeekMonthFolw(Long todayFlow, Long weekFlow, Long monthFlow) {
		this.todayFlow = todayFlow == null ? 0L : todayFlow;
		this.weekFlow = weekFlow == null ? 0L : weekFlow;
		this.monthFlow = monthFlow == null ? 0L : monthFlow;
	}

	public long todayFlow = 0;
	public long weekFlow = 0;
	public long monthFlow = 0;

	public long usedDataSize = 0;
	public long totalMonthFlow = 0;

}
