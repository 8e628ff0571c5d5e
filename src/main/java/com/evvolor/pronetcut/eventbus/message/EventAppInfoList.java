/*
 * Event carrying a list of NetControlInfo. setAppInfo stores the given list itself, not a copy,
 * and returns this so the call can be chained.
 */
package com.evvolor.pronetcut.eventbus.message;

import com.evvolor.pronetcut.domain.NetControlInfo;

import java.util.List;


public final class EventAppInfoList {

	public List<NetControlInfo> appInfos;

	public final EventAppInfoList setAppInfo(List<NetControlInfo> infos) {
		this.appInfos = infos;
		return this;
	}
}
