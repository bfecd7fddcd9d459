/*
 * Holds the look of an offer banner: five ARGB colors, each starting at its public default, and an
 * optional OfferBanner style. Getters and setters read and write the fields directly with no
 * checks. The style is reported only after a setter call has marked it as chosen.
 */
package com.bratetra.resource;

import com.bratetra.OfferBanner;

public class BannerConfig {
    /**
     * Colors are packed ARGB ints; each default here has alpha 0xFF, so it is fully opaque.
     */
    public static final int DEFAULT_BACKGROUND_COLOR = 0xFF1673B1;
    public static final int DEFAULT_APP_NAME_COLOR = 0xFFFFFFFF;
    public static final int DEFAULT_APP_DETAIL_COLOR = 0xFFFFFF66;
    public static final int DEFAULT_REWARD_TIP_COLOR = 0xFF66CCFF;
    public static final int DEFAULT_OVERLAY_COLOR = 0xFF6EADD8;
    /**
     * Stays false until setBannerStyle runs, and nothing sets it back to false.
     */
    private boolean isUseStyle = false;
    private OfferBanner.OfferBannerStyle style;

    private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    private int appNameColor = DEFAULT_APP_NAME_COLOR;
    private int appDetailColor = DEFAULT_APP_DETAIL_COLOR;
    private int rewardTipColor = DEFAULT_REWARD_TIP_COLOR;
    private int overlayColor = DEFAULT_OVERLAY_COLOR;

    /**
     * Returns null until setBannerStyle has been called, then whatever that call was given, which
     * may itself be null.
     */
    public OfferBanner.OfferBannerStyle getBannerStyle() {
        if (isUseStyle) {
            return style;
        } else {
            return null;
        }
    }

    public void setBannerStyle(OfferBanner.OfferBannerStyle style) {
        this.style = style;
        this.isUseStyle = true;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getNameColor() {
        return appNameColor;
    }

    public void setNameColor(int appNameColor) {
        this.appNameColor = appNameColor;
    }

    public int getDetailColor() {
        return appDetailColor;
    }

    public void setDetailColor(int appDetailColor) {
        this.appDetailColor = appDetailColor;
    }

    public int getRewardColor() {
        return rewardTipColor;
    }

    public void setRewardColor(int rewardTipColor) {
        this.rewardTipColor = rewardTipColor;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }
}
