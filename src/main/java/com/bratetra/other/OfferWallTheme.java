/*
 * Holds the image asset names, accent color and progress-image format that style the offer wall.
 * applyStyle fills all 22 values from one of four presets chosen by the platform style enum, while
 * individual setters change one value each. Because a preset overwrites everything, a single-value
 * override survives only if it is made after applyStyle. Before any preset or setter runs, names
 * are null and the color is 0.
 */
package com.bratetra.other;

import android.graphics.Color;

import com.bratetra.DianJinPlatform;

/**
 * 广告墙样式设置
 */
public class OfferWallTheme {

	private String navbarImage;
	private String buttonClickImage;
	private String buttonImage;
	private String downloadManagerImage;
	private String downloadManagerClickImage;
	private String indicatorImage;
	/**
	 * An ARGB int as produced by android.graphics.Color; 0 means fully transparent.
	 */
	private int color;
	private String appDetailImage;
	private String appDetailClickImage;
	private String listItemButtonImage;
	private String listItemButtonClickImage;
	private String appButtonImage;
	private String appButtonClickImage;
	private String installButtonImage;
	private String installButtonPressImage;
	private String installButtonImageAlt;
	private String installButtonPressImageAlt;
	private String installedImage;
	private String bigButtonBackground;
	private String bigButtonClickBackground;
	private String bigButtonDisabledBackground;
	/**
	 * Each preset's value has one %s placeholder, so String.format with one argument yields a
	 * single asset name, e.g. argument 3 on the blue preset gives
	 * dianjin_blue_progress_state3.png.
	 */
	private String progressStateFormat;

	public String getProgressStateFormat() {
		return progressStateFormat;
	}

	public void setProgressStateFormat(String progressStateFormat) {
		this.progressStateFormat = progressStateFormat;
	}

	/**
	 * 设置广告墙样式
	 * 
	 * @param style
	 *            广告墙样式
	 */
	public void applyStyle(DianJinPlatform.OfferWallStyle style) {
		// A null style throws NullPointerException at the switch; an unlisted constant leaves
		// every current value unchanged.
		switch (style) {
		case BLUE:
			applyBlueStyle();
			break;
		case ORANGE:
			applyOrangeStyle();
			break;
		case PINK:
			applyPinkStyle();
			break;
		case BROWN:
			applyBrownStyle();
			break;
		default:
			break;
		}
	}

	/**
	 * Blue preset with accent #1f91f8; the Alt install images match the main install images here.
	 */
	private void applyBlueStyle() {
		setNavbarImage("dianjin_navbar_blue.png");
		setButtonImage("dianjin_bt_blue.9.png");
		setButtonClickImage("dianjin_bt_blue_click.9.png");
		setDownloadManagerImage("dianjin_bt_download_manager_blue.png");
		setDownloadManagerClickImage("dianjin_bt_download_manager_blue_click.png");
		setIndicatorImage("dianjin_indicator_blue.png");
		setListItemButtonImage("dianjin_button_blue.9.png");
		
		setListItemButtonClickImage("dianjin_button_blue_click.9.png");
		setAppButtonImage("dianjin_button_blue.9.png");
		setAppButtonClickImage("dianjin_button_blue_click.9.png");
		setInstalledImage("dianjin_installed.9.png");
		// Install images come in normal and pressed pairs, with a second Alt pair alongside.
		setInstallButtonImage("dianjin_common_blue.9.png"); 
		setInstallButtonPressImage("dianjin_common_blue_press.9.png");
		setInstallButtonImageAlt("dianjin_common_blue.9.png"); 
		setInstallButtonPressImageAlt("dianjin_common_blue_press.9.png");
		setBigButtonBackground("big_button_background_blue.png");
		setBigButtonClickBackground("big_button_background_click_blue.png");
		// The disabled big-button background is the same file in all four presets.
		setBigButtonDisabledBackground("big_button_disenable_background.png");
		setColor(Color.parseColor("#1f91f8"));
		// The app-detail images are also identical in every preset; only the other names vary by
		// color.
		setAppDetailImage("dianjin_app_detail.9.png");
		setAppDetailClickImage("dianjin_app_detail_click.9.png");
		setProgressStateFormat("dianjin_blue_progress_state%s.png");
	}

	/**
	 * Brown preset with accent #bc7e2c; its installed image reuses a common pressed-button image
	 * instead of dianjin_installed.9.png.
	 */
	private void applyBrownStyle() {
		setNavbarImage("dianjin_navbar_brown.png");
		setButtonImage("dianjin_bt_brown.9.png");
		setButtonClickImage("dianjin_bt_brown_click.9.png");
		setDownloadManagerImage("dianjin_bt_download_manager_brown.png");
		setDownloadManagerClickImage("dianjin_bt_download_manager_brown_click.png");
		setIndicatorImage("dianjin_indicator_brown.png");
		setListItemButtonImage("dianjin_button_brown.9.png");
		setListItemButtonClickImage("dianjin_button_brown_click.9.png");
		setAppButtonImage("dianjin_button_brown.9.png");
		setAppButtonClickImage("dianjin_button_brown_click.9.png");
		setInstalledImage("dianjin_common_bt_press.9.png");
		setInstallButtonImage("dianjin_common_brown.9.png"); 
		setInstallButtonPressImage("dianjin_common_brown_click.9.png");
		setInstallButtonImageAlt("dianjin_common_brown.9.png"); 
		setInstallButtonPressImageAlt("dianjin_common_brown_click.9.png");
		setBigButtonBackground("dianjin_big_button_background_brown.png");
		setBigButtonClickBackground("big_button_background_click_brown.png");
		setBigButtonDisabledBackground("big_button_disenable_background.png");
		// Color.parseColor with a six-digit hex string yields full alpha, same as Color.rgb.
		setColor(Color.parseColor("#bc7e2c"));
		setAppDetailImage("dianjin_app_detail.9.png");
		setAppDetailClickImage("dianjin_app_detail_click.9.png");
		setProgressStateFormat("dianjin_brown_progress_state%s.png");
	}

	/**
	 * Orange preset; it uses the green indicator image and builds its accent from components with
	 * Color.rgb(116, 175, 37).
	 */
	private void applyOrangeStyle() {

		setNavbarImage("dianjin_navbar_orange.png");
		setButtonImage("dianjin_bt_orange.9.png");
		setButtonClickImage("dianjin_bt_orange_click.9.png");
		setDownloadManagerImage("dianjin_bt_download_manager_orange.png");
		setDownloadManagerClickImage("dianjin_bt_download_manager_orange_click.png");
		setIndicatorImage("dianjin_indicator_green.png");
		setListItemButtonImage("dianjin_button_orange.9.png");
		setListItemButtonClickImage("dianjin_button_orange_click.9.png");
		setAppButtonImage("dianjin_button_orange.9.png");
		setAppButtonClickImage("dianjin_button_orange_click.9.png");
		setInstalledImage("dianjin_orange_install_disable.9.png");
		setInstallButtonImage("dianjin_orange_install_normal.9.png"); 
		setInstallButtonPressImage("dianjin_orange_install_press.9.png");
		// The Alt normal install image here is a plain .png, while its pressed partner is a
		// nine-patch.
		setInstallButtonImageAlt("dianjin_orange_install_normal.png"); 
		setInstallButtonPressImageAlt("dianjin_orange_install_press.9.png");
		setBigButtonBackground("big_button_background_orange.png");
		setBigButtonClickBackground("big_button_background_click_orange.png");
		setBigButtonDisabledBackground("big_button_disenable_background.png");
		setColor(Color.rgb(116, 175, 37));
		setAppDetailImage("dianjin_app_detail.9.png");
		setAppDetailClickImage("dianjin_app_detail_click.9.png");
		setProgressStateFormat("dianjin_orange_progress_state%s.png");
	}

	/**
	 * Pink preset with accent #e45580; download-manager and list images use the rosy names, and
	 * the list item's normal and click images are the same file.
	 */
	private void applyPinkStyle() {
		setNavbarImage("dianjin_navbar_pink.png");
		setButtonImage("dianjin_bt_pink.9.png");
		// The button click image here is a plain .png, while the normal button image is a
		// nine-patch.
		setButtonClickImage("dianjin_bt_pink_click.png");
		setDownloadManagerImage("dianjin_bt_download_manager_rosy.png");
		setDownloadManagerClickImage("dianjin_bt_download_manager_rosy_click.png");
		setIndicatorImage("dianjin_indicator_pink.png");
		setListItemButtonImage("dianjin_button_rosy.9.png");
		setListItemButtonClickImage("dianjin_button_rosy.9.png");
		setAppButtonImage("dianjin_button_rosy.9.png");
		setAppButtonClickImage("dianjin_button_rosy_click.9.png");
		setInstalledImage("dianjin_installed.9.png");
		setInstallButtonImage("dianjin_common_pink.9.png"); 
		setInstallButtonPressImage("dianjin_common_pink_click.9.png");
		setInstallButtonImageAlt("dianjin_common_pink.9.png"); 
		setInstallButtonPressImageAlt("dianjin_common_pink_click.9.png");
		setBigButtonBackground("big_button_background_pink.png");
		setBigButtonClickBackground("big_button_background_click_pink.png");
		setBigButtonDisabledBackground("big_button_disenable_background.png");
		setColor(Color.parseColor("#e45580"));
		setAppDetailImage("dianjin_app_detail.9.png");
		setAppDetailClickImage("dianjin_app_detail_click.9.png");
		setProgressStateFormat("dianjin_pink_progress_state%s.png");
	}

	public String getNavbarImage() {
		return navbarImage;
	}

	/**
	 * Each setter changes one value only; a later applyStyle call resets it along with the other
	 * 21.
	 */
	public void setNavbarImage(String navbarImage) {
		this.navbarImage = navbarImage;
	}

	public String getBigButtonClickBackground() {
		return bigButtonClickBackground;
	}

	public String getBigButtonBackground() {
		return bigButtonBackground;
	}

	public void setButtonClickImage(String buttonClickImage) {
		this.buttonClickImage = buttonClickImage;
	}

	public void setButtonImage(String buttonImage) {
		this.buttonImage = buttonImage;
	}

	public void setDownloadManagerImage(String downloadManagerImage) {
		this.downloadManagerImage = downloadManagerImage;
	}

	public void setDownloadManagerClickImage(String downloadManagerClickImage) {
		this.downloadManagerClickImage = downloadManagerClickImage;
	}

	public String getIndicatorImage() {
		return indicatorImage;
	}

	public void setIndicatorImage(String indicatorImage) {
		this.indicatorImage = indicatorImage;
	}

	/**
	 * Returns 0 until a preset or setColor has run.
	 */
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getListItemButtonImage() {
		return listItemButtonImage;
	}

	public void setListItemButtonImage(String listItemButtonImage) {
		this.listItemButtonImage = listItemButtonImage;
	}

	public void setAppButtonImage(String appButtonImage) {
		this.appButtonImage = appButtonImage;
	}

	public String getListItemButtonClickImage() {
		return listItemButtonClickImage;
	}

	public void setListItemButtonClickImage(String listItemButtonClickImage) {
		this.listItemButtonClickImage = listItemButtonClickImage;
	}

	public void setAppButtonClickImage(String appButtonClickImage) {
		this.appButtonClickImage = appButtonClickImage;
	}

	public String getInstallButtonImage() {
		return installButtonImage;
	}

	public void setInstallButtonImage(String installButtonImage) {
		this.installButtonImage = installButtonImage;
	}

	public String getInstallButtonPressImage() {
		return installButtonPressImage;
	}

	public void setInstallButtonPressImage(String installButtonPressImage) {
		this.installButtonPressImage = installButtonPressImage;
	}

	public void setInstallButtonImageAlt(String installButtonImageAlt) {
		this.installButtonImageAlt = installButtonImageAlt;
	}

	public void setInstallButtonPressImageAlt(String installButtonPressImageAlt) {
		this.installButtonPressImageAlt = installButtonPressImageAlt;
	}

	public String getInstalledImage() {
		return installedImage;
	}

	public void setInstalledImage(String installedImage) {
		this.installedImage = installedImage;
	}

	public void setBigButtonBackground(String bigButtonBackground) {
		this.bigButtonBackground = bigButtonBackground;
	}

	public void setBigButtonClickBackground(String bigButtonClickBackground) {
		this.bigButtonClickBackground = bigButtonClickBackground;
	}

	public void setBigButtonDisabledBackground(
			String bigButtonDisabledBackground) {
		this.bigButtonDisabledBackground = bigButtonDisabledBackground;
	}

	public String getAppDetailImage() {
		return appDetailImage;
	}

	public void setAppDetailImage(String appDetailImage) {
		this.appDetailImage = appDetailImage;
	}

	public String getBigButtonDisabledBackground() {
		return bigButtonDisabledBackground;
	}

	public String getAppDetailClickImage() {
		return appDetailClickImage;
	}

	public void setAppDetailClickImage(String appDetailClickImage) {
		this.appDetailClickImage = appDetailClickImage;
	}
}
