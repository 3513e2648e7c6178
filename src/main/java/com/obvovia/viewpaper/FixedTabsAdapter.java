/*
 * Supplies tab views: each call inflates a new tab button from a layout and labels it with the
 * title at that position.
 */
package com.obvovia.viewpaper;

import android.app.Activity;
import android.view.View;

import com.obvovia.google.free.R;

public class FixedTabsAdapter implements TabsAdapter {
	
	private String[] mTitles ={"BACk","BRA","PANTIES"};
	
	private Activity mContext;
	
	public FixedTabsAdapter(Activity ctx) {
		mContext = ctx;
	}
	
	@Override
	public View getView(int position) {
		ViewPagerTabButton tab = (ViewPagerTabButton)mContext.getLayoutInflater().inflate(R.layout.tab_fixed, null);
		// Positions past the last title still get a tab, but with no label.
		if(position < mTitles.length) {
			tab.setText(mTitles[position]);
		}
		return tab;
	}

}
