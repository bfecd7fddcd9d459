package com.bratetra.other;

import android.app.Notification;

/**
 * Plain data holder; the notification id is kept with the notification so it can later be updated
 * or cancelled.
 */
public class NotificationInfo {
	public long timestamp;
	public String iconUrl;
	public String title;
	public String content;
	public String packageName;
	public int notificationId;

	public Notification notification;
}
