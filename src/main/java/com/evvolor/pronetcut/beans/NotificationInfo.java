package com.evvolor.pronetcut.beans;

import java.io.Serializable;

/**
 * Names one posted notification for cancelling: by key from API 21, otherwise by package, tag and
 * id. Travels as an intent extra.
 */
public class NotificationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String packageName;

	public String tag;

	public int id;

	public String key;
}
