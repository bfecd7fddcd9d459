package com.bratetra.other;

/**
 * Same loader as BannerDrawables, reached under this name.
 */
public class ViewStyler extends BannerDrawables {
}
