/*
 * Builds one tab per page of a ViewPager from a TabsAdapter and keeps the selected tab in step
 * with the pager. setAdapter and setViewPager may be called in either order. Each calls initTabs,
 * which waits until both are set and then rebuilds every tab from scratch.
 */
package com.obvovia.viewpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A strip of equally wide tabs, one for each page of a ViewPager: tapping a tab shows its page,
 * and the tab of the page shown is selected.
 */
public class FixedTabsView extends LinearLayout implements ViewPager.OnPageChangeListener {
	private TabsAdapter mAdapter;
	private ViewPager mPager;

	public FixedTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(TabsAdapter adapter) {
		mAdapter = adapter;
		initTabs();
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// This replaces any page listener set on the pager before, so onPageSelected here is what
		// moves the selection.
		mPager.setOnPageChangeListener(this);
		initTabs();
	}

	private void initTabs() {
		if (mAdapter == null || mPager == null) {
			return;
		}
		removeAllViews();
		// The tab count comes from the pager's own adapter, not from TabsAdapter, so asking
		// TabsAdapter for each index assumes both cover the same pages.
		for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
			final int position = i;
			View tab = mAdapter.getView(i);
			tab.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the strip.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		}
		// Marks the page already shown, since no page change fires for it.
		selectTab(mPager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}

	public void onPageSelected(int position) {
		selectTab(position);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
	}
}
