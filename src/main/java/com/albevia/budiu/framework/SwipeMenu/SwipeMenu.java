package com.albevia.budiu.framework.SwipeMenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items one row of a SwipeMenuListView reveals when it is swiped to the left, in order from
 * left to right. A SwipeMenuCreator fills it once for each row view.
 */
public class SwipeMenu {

	private final Context mContext;
	/**
	 * Kept in the order added, which is the left-to-right order of the buttons. getMenuItems
	 * returns this list itself.
	 */
	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
