package com.obvovia.viewpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A tab of FixedTabsView, as the tab_fixed layout inflates it.
 */
public class ViewPagerTabButton extends Button {

	public ViewPagerTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
