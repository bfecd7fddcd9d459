package com.bratetra.other;

import java.io.Serializable;

/**
 * One reward step; sortOrder 1 = not finished yet.
 */
public class ListItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;
	public String versionCode;
	public String downloadUrl;
	public String iconUrl;
	/**
	 * Read with optInt, so it is 0 when sort_order is missing.
	 */
	public int sortOrder;
}
