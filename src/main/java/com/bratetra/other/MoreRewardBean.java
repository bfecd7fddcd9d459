/*
 * Builds a serializable reward bean from a JSON object. Four string fields are copied from
 * top-level keys, and each element of the "items" array becomes one ListItem, kept in array order.
 * Missing keys give optString's empty string and optInt's 0. A missing "items" array leaves
 * rewardItems empty rather than null.
 */
package com.bratetra.other;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更多奖励: the reward steps of an offer.
 */
public class MoreRewardBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<ListItem> rewardItems = new ArrayList<ListItem>();
	public String awardIcon;
	public String unfinishedIcon;
	public String finishIcon;
	public String description;

	/**
	 * Returns null for a null object.
	 */
	public static MoreRewardBean parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		MoreRewardBean bean = new MoreRewardBean();
		bean.awardIcon = json.optString("award_icon");
		bean.unfinishedIcon = json.optString("unfinished_icon");
		bean.finishIcon = json.optString("finish_icon");
		bean.description = json.optString("description");
		JSONArray items = json.optJSONArray("items");
		// The null check sits in the loop condition, so a missing array ends the loop before the
		// first pass.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			ListItem listItem = new ListItem();
			listItem.title = item.optString("title");
			listItem.versionCode = item.optString("version_code");
			listItem.downloadUrl = item.optString("download_url");
			listItem.iconUrl = item.optString("icon_url");
			// A missing sort_order reads as 0.
			listItem.sortOrder = item.optInt("sort_order");
			bean.rewardItems.add(listItem);
		}
		return bean;
	}
}
