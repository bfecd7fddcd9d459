package com.bratetra.other;

import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.bratetra.activity.pager.ViewPagerTitleIndicator;

public class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    private ViewPagerTitleIndicator titleIndicator;
    private SparseArray<AppListController> pages=new SparseArray<AppListController>();
    
    public TabPageChangeListener(SparseArray<AppListController> pages,ViewPagerTitleIndicator titleIndicator) {
        // The caller's SparseArray replaces the default one, so controllers the caller adds later
        // are seen here too.
        this.pages=pages;
        this.titleIndicator = titleIndicator;
    }
    
    @Override
    public void onPageSelected(int pos) {
        // SparseArray.get returns null for a position with no controller, and the next call would
        // then throw.
        AppListController page=pages.get(pos);
        page.checkEmptyState();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Casting positionOffset, which lies between 0 and 1, truncates it to 0 for any partial
        // scroll, so only the page position reaches the indicator.
        titleIndicator.updateCurrentPage(position, (int) positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

}
