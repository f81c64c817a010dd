package com.albevia.budiu.framework.datepicker.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items for the numbers min to max, each shown with a String.format pattern (e.g. "%02d").
 * Items are inflated from the item resource (a plain TextView when none is set) and the number
 * goes in the TextView with the item text resource id (the item view itself when 0).
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private final Context mContext;

	private final int mMinValue;

	private final int mMaxValue;

	private final String mFormat;

	private int mItemResourceId = 0;

	private int mItemTextResourceId = 0;

	private final DataSetObservable mObservable = new DataSetObservable();

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		mContext = context;
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	public void setItemResource(int itemResourceId) {
		mItemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		mItemTextResourceId = itemTextResourceId;
	}

	@Override
	public int getItemsCount() {
		return mMaxValue - mMinValue + 1;
	}

	private CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = mMinValue + index;
		return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = (convertView != null) ? convertView : newItemView(parent);
		textView(view).setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		View view = (convertView != null) ? convertView : newItemView(parent);
		textView(view).setText("");
		return view;
	}

	private View newItemView(ViewGroup parent) {
		if (mItemResourceId == 0) {
			return new TextView(mContext);
		}
		return LayoutInflater.from(mContext).inflate(mItemResourceId, parent, false);
	}

	private TextView textView(View view) {
		if (mItemTextResourceId == 0) {
			return (TextView) view;
		}
		return (TextView) view.findViewById(mItemTextResourceId);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}
}
