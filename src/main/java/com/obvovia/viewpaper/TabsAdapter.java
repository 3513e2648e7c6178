/*
 * Contract for supplying the view shown as the tab at a given position.
 */
package com.obvovia.viewpaper;

import android.view.View;

public interface TabsAdapter {
	
	public View getView(int position);

}
