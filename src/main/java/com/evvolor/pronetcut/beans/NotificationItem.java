package com.evvolor.pronetcut.beans;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;

/**
 * A posted notification as the lock screen lists it: title, text, large icon, whether it can be
 * cleared, the intent that opens it, and the package, tag, id and key that name it.
 */
public class NotificationItem {

	private String notificationTitle;

	private String notificationContent;

	private String packageName;

	/**
	 * The notification's large icon; null when it has none.
	 */
	private Bitmap notificationIcon;

	private boolean isClearable;

	private PendingIntent pendingIntent;

	private StatusBarNotification notification;

	private String tag;

	private int id;

	/**
	 * Set from API 20 on; null before.
	 */
	private String key;

	public String getNotificationTitle() {
		return notificationTitle;
	}

	public void setNotificationTitle(String notificationTitle) {
		this.notificationTitle = notificationTitle;
	}

	public String getNotificationContent() {
		return notificationContent;
	}

	public void setNotificationContent(String notificationContent) {
		this.notificationContent = notificationContent;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Bitmap getNotificationIcon() {
		return notificationIcon;
	}

	public void setNotificationIcon(Bitmap notificationIcon) {
		this.notificationIcon = notificationIcon;
	}

	public boolean isClearable() {
		return isClearable;
	}

	public void setIsClearable(boolean isClearable) {
		this.isClearable = isClearable;
	}

	public PendingIntent getPendingIntent() {
		return pendingIntent;
	}

	public void setPendingIntent(PendingIntent pendingIntent) {
		this.pendingIntent = pendingIntent;
	}

	public StatusBarNotification getNotification() {
		return notification;
	}

	public void setNotification(StatusBarNotification notification) {
		this.notification = notification;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
