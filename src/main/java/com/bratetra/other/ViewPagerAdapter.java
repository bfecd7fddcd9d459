/*
 * Feeds a ViewPager with the root views of AppListController pages stored by position, plus a
 * title per position for callers. instantiateItem adds a page's root view to the pager and returns
 * that same view as the page key. isViewFromObject can therefore match by identity, and
 * destroyItem removes the view again.
 */
package com.bratetra.other;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

public class ViewPagerAdapter extends PagerAdapter {

	private SparseArray<AppListController> pageViews;
	private SparseArray<String> titles;

	public ViewPagerAdapter(SparseArray<AppListController> pageViews,
			SparseArray<String> titles, Context context) {
		super();
		this.pageViews = pageViews;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		// A null page array counts as no pages; otherwise every position from 0 to size minus 1
		// needs an entry, since instantiateItem and destroyItem use the lookup directly.
		return pageViews == null ? 0 : pageViews.size();
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pageViews.get(position).getRootView());
		return pageViews.get(position).getRootView();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pageViews.get(position).getRootView());

	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null saves no pager state, matching the empty restoreState.
		return null;
	}

	public SparseArray<String> getTitles() {
		return titles;
	}
}
