/*
 * Mutable holder tying a download's file, address, size and title to its notification and id.
 */
package com.bratetra.other;

import android.app.Notification;

public class NotificationInfo {
	public long totalLength;
	public String fileName;
	public String title;
	public String url;
	public String filePath;
	public int notificationId;

	public Notification notification;
}
