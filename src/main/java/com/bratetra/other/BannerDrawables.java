/*
 * Loads asset images into drawables and combines them into button selectors. It also caches one
 * OfferWallTheme per OfferWallStyle, created on first request and shared afterwards. Many of the
 * public methods just forward to getDrawable, getTheme, createSelector or applyButtonBackground.
 * setButtonBackground forwards too, but with its image arguments swapped.
 */
package com.bratetra.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import com.bratetra.DianJinPlatform.OfferWallStyle;
import com.bratetra.OfferBanner.OfferBannerStyle;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the images in assets/ and builds themes and button selectors from them. Names ending in
 * ".9.png" go through NinePatchUtils, other names become BitmapDrawables. Selector helpers take
 * the pressed image first, then the normal one, except setButtonBackground.
 */
public class BannerDrawables {

	/**
	 * OfferBanner background image per banner style.
	 */
	public static Map<OfferBannerStyle, String> styleDrawables = new HashMap<OfferBannerStyle, String>();

	/**
	 * Filled lazily by the synchronized getTheme. Every caller gets the same theme instance, so
	 * changing a returned theme affects all later users of that style.
	 */
	private static Map<OfferWallStyle, OfferWallTheme> themes = new EnumMap<OfferWallStyle, OfferWallTheme>(OfferWallStyle.class);

	static {
		// Only these four banner styles have a background; any other style gets null from the map.
		styleDrawables.put(OfferBannerStyle.BLUE, "dianjin_offer_banner_bg_blue.png");
		styleDrawables.put(OfferBannerStyle.BROWN, "dianjin_offer_banner_bg_brown.png");
		styleDrawables.put(OfferBannerStyle.ORANGE, "dianjin_offer_banner_bg_orange.png");
		styleDrawables.put(OfferBannerStyle.PINK, "dianjin_offer_banner_bg_pink.png");
	}

	/**
	 * Returns null when the asset cannot be read.
	 */
	public static Drawable getDrawable(Context context, String fileName) {
		try {
			// A null fileName throws NullPointerException here, which the catch turns into a null
			// result.
			if (fileName.endsWith(".9.png")) {
				return NinePatchUtils.loadDrawable(context, fileName);
			}
			return new BitmapDrawable(loadBitmap(context, fileName));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Drawable loadDrawable(Context context, String fileName) {
		return getDrawable(context, fileName);
	}

	public static Drawable getAssetDrawable(Context context, String fileName) {
		return getDrawable(context, fileName);
	}

	/**
	 * Returns null when the asset cannot be read.
	 */
	public static Bitmap loadBitmap(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			// decodeStream returns null when the data is not a decodable image.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Close failures are ignored, so they cannot replace the decoded result.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Synchronized so two threads asking for the same style cannot build two themes.
	 */
	public static synchronized OfferWallTheme getTheme(OfferWallStyle style) {
		OfferWallTheme theme = themes.get(style);
		if (theme == null) {
			theme = new OfferWallTheme();
			// applyStyle runs before put, so no caller can receive an unstyled theme.
			theme.applyStyle(style);
			themes.put(style, theme);
		}
		return theme;
	}

	public static OfferWallTheme getStyle(OfferWallStyle style) {
		return getTheme(style);
	}

	public static OfferWallTheme forStyle(OfferWallStyle style) {
		return getTheme(style);
	}

	public static OfferWallTheme getStyleConfig(OfferWallStyle style) {
		return getTheme(style);
	}

	public static StateListDrawable createSelector(Context context, String pressed, String normal) {
		StateListDrawable d = new StateListDrawable();
		// StateListDrawable uses the first state set that matches; the empty set matches any
		// state, so it must come last.
		d.addState(new int[] { android.R.attr.state_pressed }, getDrawable(context, pressed));
		d.addState(new int[] {}, getDrawable(context, normal));
		return d;
	}

	public static StateListDrawable createStateDrawable(Context context, String pressed, String normal) {
		return createSelector(context, pressed, normal);
	}

	public static StateListDrawable getSelectorDrawable(Context context, String pressed, String normal) {
		return createSelector(context, pressed, normal);
	}

	public static void applyButtonBackground(Context context, Button button, String pressed, String normal) {
		button.setBackgroundDrawable(createSelector(context, pressed, normal));
	}

	public static void setSelector(Context context, Button button, String pressed, String normal) {
		applyButtonBackground(context, button, pressed, normal);
	}

	public static void setBackground(Context context, Button button, String pressed, String normal) {
		applyButtonBackground(context, button, pressed, normal);
	}

	public static void setPressedBackground(Context context, Button button, String pressed, String normal) {
		applyButtonBackground(context, button, pressed, normal);
	}

	/**
	 * Takes the normal image first.
	 */
	public static void setButtonBackground(Context context, Button button, String normal, String pressed) {
		// Swaps the arguments back into the pressed-first order of applyButtonBackground.
		applyButtonBackground(context, button, pressed, normal);
	}

	public static void setButtonBackgrounds(Context context, Button button, String pressed, String normal,
			String disabled) {
		StateListDrawable d = new StateListDrawable();
		// A minus sign means "not enabled"; listed first, so a disabled button shows this image
		// even while pressed.
		d.addState(new int[] { -android.R.attr.state_enabled }, getDrawable(context, disabled));
		d.addState(new int[] { android.R.attr.state_pressed }, getDrawable(context, pressed));
		d.addState(new int[] {}, getDrawable(context, normal));
		button.setBackgroundDrawable(d);
	}

	/**
	 * An enabled button gets the style's install images, a disabled one the installed image.
	 */
	public static void styleButton(Context context, Button button, OfferWallStyle style, boolean enabled) {
		OfferWallTheme theme = getTheme(style);
		// A disabled button gets one plain drawable from the installed image, with no pressed
		// state.
		button.setEnabled(enabled);
		if (enabled) {
			applyButtonBackground(context, button, theme.getInstallButtonPressImage(), theme.getInstallButtonImage());
		} else {
			button.setBackgroundDrawable(getDrawable(context, theme.getInstalledImage()));
		}
	}

	public static void applyButtonStyle(Context context, Button button, OfferWallStyle style, boolean enabled) {
		styleButton(context, button, style, enabled);
	}
}
