/*
 * Builds the platform's stock buttons in code. createButton picks a private builder by ButtonType,
 * and each builder sizes a Button through DensityUtils.toPx, adds layout rules, text and colours,
 * and returns ButtonBuilder.getButton(). Every builder reads the shared DianJinPlatform.sContext,
 * so that context must be set before the first call. The back button looks up its resting and
 * pressed background names in two static maps that are filled once at class load. The detail
 * button takes its images from BannerDrawables, and the menu and install buttons accept a style
 * but do not use it.
 */
package com.bratetra.other;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratetra.DianJinPlatform;
import com.bratetra.DianJinPlatform.OfferWallStyle;

import java.util.HashMap;

public class ButtonFactory {
	public static enum ButtonType {
		BACK, MENU, INSTALL, APP_DETAIL, DOWNLOAD_EDIT
	}

	/**
	 * Pressed-state nine-patch names keyed by style; normalImages holds the matching resting
	 * image, so a style needs an entry in both maps or the back button receives a null name.
	 */
	private static HashMap<OfferWallStyle, String> pressedImages = new HashMap<OfferWallStyle, String>();
	private static HashMap<OfferWallStyle, String> normalImages = new HashMap<OfferWallStyle, String>();

	static {
		// Runs once when the class loads, so both maps are filled before any builder reads them.
		initImages();
	}

	private static void initImages() {
		pressedImages.put(OfferWallStyle.ORANGE,
				"dianjin_bt_orange_click.9.png");
		normalImages.put(OfferWallStyle.ORANGE, "dianjin_bt_orange.9.png");

		pressedImages.put(OfferWallStyle.BROWN, "dianjin_bt_brown_click.9.png");
		normalImages.put(OfferWallStyle.BROWN, "dianjin_bt_brown.9.png");
		
		pressedImages.put(OfferWallStyle.BLUE, "dianjin_bt_blue_click.9.png");
		normalImages.put(OfferWallStyle.BLUE, "dianjin_bt_blue.9.png");
				
		pressedImages.put(OfferWallStyle.PINK, "dianjin_bt_pink_click.9.png");
		normalImages.put(OfferWallStyle.PINK, "dianjin_bt_pink.9.png");
	}

	/**
	 * Null comes back only through the default branch; a null type throws NullPointerException at
	 * the switch, because switching on an enum reads its ordinal.
	 */
	public static Button createButton(ButtonType type, OfferWallStyle style) {
		Button button = null;
		switch (type) {
		case BACK:
			button = createBackButton(style);
			break;
		case MENU:
			button = createMenuButton(style);
			break;
		case INSTALL:
			button = createInstallButton(style);
			break;
		case APP_DETAIL:
			button = createDetailButton(style);
			break;
		case DOWNLOAD_EDIT:
			button = createEditButton();
			break;
		default:
			break;
		}
		return button;
	}

	/**
	 * This is the only builder that takes no style and sets no background; it anchors six units in
	 * from the parent's right edge, where the back button anchors to the left.
	 */
	private static Button createEditButton(){
		int width = DensityUtils.toPx(DianJinPlatform.sContext, 61);
		int height = DensityUtils.toPx(DianJinPlatform.sContext, 34);
		RelativeLayout.LayoutParams btnEditParams = new RelativeLayout.LayoutParams(
				width,
				height);
		 btnEditParams.rightMargin = DensityUtils.toPx(DianJinPlatform.sContext, 6);
		 btnEditParams.addRule(RelativeLayout.CENTER_VERTICAL);
		 btnEditParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		 ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
		 builder.setLayoutParams(btnEditParams).setText("编辑")
			.setTextSize(14f).setGravity(Gravity.CENTER)
			.setTextColor(Color.WHITE);
		return builder.getButton();
	}
	
	private static Button createBackButton(OfferWallStyle style) {
		Logger.info("createBackButton","createBackButton--DianJinPlatform.sContext="+DianJinPlatform.sContext);
		ButtonBuilder bb = new ButtonBuilder(DianJinPlatform.sContext);
		RelativeLayout.LayoutParams btnBackParams = new RelativeLayout.LayoutParams(
				DensityUtils.toPx(DianJinPlatform.sContext, 61),
				DensityUtils.toPx(DianJinPlatform.sContext, 34));
		btnBackParams.addRule(RelativeLayout.CENTER_VERTICAL);
		btnBackParams.leftMargin = DensityUtils.toPx(DianJinPlatform.sContext, 6);

		// Both maps are read with the same style so the two states match, and ButtonBuilder
		// receives the resting image first and the pressed image second.
		bb.setLayoutParams(btnBackParams)
				.setPressedBackgroundImage(normalImages.get(style),
						pressedImages.get(style)).setText("返回")
				.setTextColor(Color.WHITE).setTextSize(14f)
				.setGravity(Gravity.CENTER);
		return bb.getButton();
	}

	private static Button createMenuButton(OfferWallStyle style) {
		ButtonBuilder bb;
		int width = DensityUtils.toPx(DianJinPlatform.sContext, 28);
		int height = DensityUtils.toPx(DianJinPlatform.sContext, 24);
		RelativeLayout.LayoutParams btnMenuParams = new RelativeLayout.LayoutParams(
				width, height);
		btnMenuParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The converted top margin is reused on the right, so the icon sits nine units from both
		// the top and the right edge.
		btnMenuParams.topMargin = DensityUtils.toPx(DianJinPlatform.sContext,9);
		btnMenuParams.rightMargin = btnMenuParams.topMargin;

		bb = new ButtonBuilder(DianJinPlatform.sContext);
		bb.setLayoutParams(btnMenuParams).setBackgroundImage(
				"dianjin_menu.png", "dianjin_menu_click.png");
		return bb.getButton();
	}

	/**
	 * Sets no text and no background; the caller adds the label and the styling afterwards, as
	 * DownloadExpandableAdapter does per row.
	 */
	private static Button createInstallButton(OfferWallStyle style) {
		ButtonBuilder bb;
		int width = DensityUtils.toPx(DianJinPlatform.sContext, 66);
		int height = DensityUtils.toPx(DianJinPlatform.sContext, 33);
		int rightMargin = DensityUtils.toPx(DianJinPlatform.sContext, 8);
		RelativeLayout.LayoutParams installParams = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(width, height));
		installParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		installParams.addRule(RelativeLayout.CENTER_VERTICAL);
		installParams.setMargins(0, 0, rightMargin, 0);
		bb = new ButtonBuilder(DianJinPlatform.sContext);
		bb.setLayoutParams(installParams).setGravity(Gravity.CENTER)
				.setTextSize(12f).setFocusable(false).setTextColor(Color.WHITE);
		return bb.getButton();
	}

	private static Button createDetailButton(OfferWallStyle style) {
		ButtonBuilder bb;
		int width = DensityUtils.toPx(DianJinPlatform.sContext, 96);
		int height = DensityUtils.toPx(DianJinPlatform.sContext, 34);
		bb = new ButtonBuilder(DianJinPlatform.sContext);
		// Uses LinearLayout params, so this button lays out as intended only inside a LinearLayout
		// parent; BannerDrawables.forStyle is called twice, once for each image.
		bb.setLayoutParams(new LinearLayout.LayoutParams(width, height))
				.setFocusable(false).setTextColor(Color.rgb(146, 146, 146))
				.setTextSize(14f).setGravity(Gravity.CENTER)
				.setPressedBackgroundImage(
						BannerDrawables.forStyle(style).getAppDetailImage(),
						BannerDrawables.forStyle(style).getAppDetailClickImage());
		return bb.getButton();
	}
}
