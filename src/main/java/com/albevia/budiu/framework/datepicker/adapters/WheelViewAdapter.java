/*
 * Supplies a wheel with item views by index, an empty-item view and the item count, and lets it
 * register observers to react to data changes.
 */
package com.albevia.budiu.framework.datepicker.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter{
	View getEmptyItem(View convertView, ViewGroup parent);
	View getItem(int index, View convertView, ViewGroup parent);
	int getItemsCount();
	void registerDataSetObserver(DataSetObserver observer);
	void unregisterDataSetObserver(DataSetObserver observer);
}
