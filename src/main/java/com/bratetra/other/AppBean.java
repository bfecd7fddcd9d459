/*
 * Holds one offer, built from a detail JSON reply or through setters, and is Serializable.
 * parseResponseData reads every key with the opt getters, so missing keys leave 0, an empty string
 * or NaN instead of throwing. The install state starts as APP_NOT_INSTALLED and the screenshot
 * list starts empty, so neither is null on a new bean. activeTime is served by two getter/setter
 * pairs, so both names read and write the same value.
 */
package com.bratetra.other;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bratetra.other.StoragePaths.AppStatus;

/**
 * One offer (app) of the wall. equals stays identity: lists remove beans by reference.
 */
public class AppBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps beans serialized before a compatible class change readable.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int advId;
	private int grade;
	private int sort;
	private int size;
	private String packageName;
	private String name;
	private String version;
	private String updateTime;
	private String desc;
	private String detail;
	private String downloadUrl;
	private String iconUrl;
	private String moneyName;
	private String moneyUnit;
	private String operate;
	private String earnedDesc;
	private float money;
	private boolean needRegister;
	/** Activation time; set from the server's active_time and on install. */
	private long activeTime;
	private AppStatus appInstallState = AppStatus.APP_NOT_INSTALLED;
	private float progress;
	private List<String> screenshotsUrl = new ArrayList<String>();
	private MoreRewardBean moreRewardBean;

	public AppBean() {
	}

	/**
	 * Builds a bean from the app detail reply: the list item keys plus "app_screenshot" (array of
	 * URLs) and "more_reward" (object).
	 */
	public static AppBean parseResponseData(JSONObject json) {
		AppBean bean = new AppBean();
		bean.id = json.optInt("app_id");
		bean.packageName = json.optString("app_key");
		// optString gives "" for a missing key, so trim has a string to work on.
		bean.name = json.optString("app_name").trim();
		bean.version = json.optString("app_version");
		bean.updateTime = json.optString("app_time");
		bean.desc = json.optString("app_desc");
		bean.detail = json.optString("app_detail");
		bean.downloadUrl = json.optString("app_package");
		bean.iconUrl = json.optString("app_icon");
		bean.size = json.optInt("app_size");
		bean.moneyName = json.optString("dev_money_name");
		bean.moneyUnit = json.optString("dev_money_unit");
		bean.operate = json.optString("operate");
		// A missing app_money gives NaN; getRewardTip then shows 0, because (int) of NaN is 0.
		bean.money = (float) json.optDouble("app_money");
		bean.grade = json.optInt("app_grade");
		// Only the value 2 marks the offer as needing registration; a missing key reads 0 and
		// gives false.
		bean.needRegister = json.optInt("adv_is_more") == 2;
		bean.advId = json.optInt("adv_id");
		bean.activeTime = json.optLong("active_time");
		bean.earnedDesc = json.optString("award_desc");
		JSONArray shots = json.optJSONArray("app_screenshot");
		// The null test is part of the loop condition, so a missing or non-array app_screenshot
		// leaves the list empty.
		for (int i = 0; shots != null && i < shots.length(); i++) {
			bean.screenshotsUrl.add(shots.optString(i));
		}
		// optJSONObject passes null to MoreRewardBean.parse when more_reward is missing or not an
		// object.
		bean.moreRewardBean = MoreRewardBean.parse(json.optJSONObject("more_reward"));
		return bean;
	}

	/** e.g. prefix "激活获得", money 12.7, unit "个", name "金币" gives "激活获得12个金币". */
	public String getRewardTip(String prefix) {
		// The cast truncates toward zero, e.g. -1.5 gives -1. Unset unit or name fields print as
		// "null" through string concatenation.
		return prefix + (int) money + moneyUnit + moneyName;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getAdvId() { return advId; }
	public void setAdvId(int advId) { this.advId = advId; }
	public void setGrade(int grade) { this.grade = grade; }
	public void setSort(int sort) { this.sort = sort; }
	public int getSize() { return size; }
	public void setSize(int size) { this.size = size; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getUpdateTime() { return updateTime; }
	public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public void setDetail(String detail) { this.detail = detail; }
	public String getDownloadUrl() { return downloadUrl; }
	public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
	public String getIconUrl() { return iconUrl; }
	public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
	public String getMoneyName() { return moneyName; }
	public void setMoneyName(String moneyName) { this.moneyName = moneyName; }
	public String getMoneyUnit() { return moneyUnit; }
	public void setMoneyUnit(String moneyUnit) { this.moneyUnit = moneyUnit; }
	public String getOperate() { return operate; }
	public void setOperate(String operate) { this.operate = operate; }
	public String getEarnedDesc() { return earnedDesc; }
	public void setEarnedDesc(String earnedDesc) { this.earnedDesc = earnedDesc; }
	public float getMoney() { return money; }
	public void setMoney(float money) { this.money = money; }
	public boolean isNeedRegister() { return needRegister; }
	public void setIsNeedRegister(boolean needRegister) { this.needRegister = needRegister; }
	public long getActiveTime() { return activeTime; }
	public void setActiveTime(long activeTime) { this.activeTime = activeTime; }
	/**
	 * Same field as getActiveTime/setActiveTime; the two pairs are interchangeable.
	 */
	public long getActivationTime() { return activeTime; }
	public void setActivationTime(long activationTime) { this.activeTime = activationTime; }
	public AppStatus getAppInstallState() { return appInstallState; }
	public void setAppInstallState(AppStatus appInstallState) { this.appInstallState = appInstallState; }
	public float getProgress() { return progress; }
	public void setProgress(float progress) { this.progress = progress; }
	/**
	 * Returns the bean's own list, so changes made through it change the bean.
	 */
	public List<String> getScreenshotsUrl() { return screenshotsUrl; }
	public MoreRewardBean getMoreRewardBean() { return moreRewardBean; }
}
