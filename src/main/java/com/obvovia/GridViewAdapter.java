/*
 * Feeds a MenuItemData to a grid: the count comes from the data, and each cell is filled with the
 * icon and name at its position.
 */
package com.obvovia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovia.google.free.R;

/**
 * Adapter of the menu and paint grids: each cell is a menu_item showing its item's icon and name.
 */
public class GridViewAdapter extends BaseAdapter {
	private Context mContext;
	private MenuItemData mData;

	public GridViewAdapter(Context context, MenuItemData data) {
		mContext = context;
		mData = data;
	}

	public int getCount() {
		return mData.getCount();
	}

	/**
	 * The item is just its position, so click handlers work with indexes rather than data objects.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only a missing cell is inflated; a recycled one keeps its layout and just has its icon
		// and text replaced.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.menu_item, parent, false);
		}
		((ImageView) view.findViewById(R.id.imageview)).setImageDrawable(mData.getIcon(position));
		((TextView) view.findViewById(R.id.textview)).setText(mData.getName(position));
		return view;
	}
}
