package com.evvolor.pronetcut.eventbus.message;

import com.evvolor.pronetcut.database.DeviceBean;

/**
 * A device's tag or remark was edited; carries the edited record. Plain bus message, in-process
 * only.
 */
public final class EventDeviceInfoChanged {

	public EventDeviceInfoChanged(DeviceBean deviceBean) {
		this.deviceBean = deviceBean;
	}

	public DeviceBean deviceBean;

}
