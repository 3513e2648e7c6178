package com.obvovia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;

/**
 * The items of a popup grid: item i is named names[i] and shows the level-list's drawable at
 * level i.
 */
public class MenuItemData {
	private String[] mNames;
	private Drawable[] mIcons;

	public MenuItemData(Context context, LevelListDrawable icons, String[] names, int count) {
		mNames = names;
		mIcons = new Drawable[count];
		for (int i = 0; i < count; i++) {
			icons.setLevel(i);
			mIcons[i] = icons.getCurrent();
		}
	}

	public int getCount() {
		return mIcons.length;
	}

	public String getName(int position) {
		return mNames[position];
	}

	public Drawable getIcon(int position) {
		return mIcons[position];
	}
}
