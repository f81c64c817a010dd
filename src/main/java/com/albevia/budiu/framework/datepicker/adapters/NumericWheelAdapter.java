package com.albevia.budiu.framework.datepicker.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over the whole numbers minValue..maxValue: index 0 is minValue. Each item is the
 * number printed with format (String.format), shown in the TextView itemTextResource of the
 * layout itemResource; without a layout a plain centred TextView is used.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private final Context mContext;
	private final int mMinValue;
	private final int mMaxValue;
	private final String mFormat;
	private int mItemResource = 0;
	private int mItemTextResource = 0;
	private final DataSetObservable mObservable = new DataSetObservable();

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		mContext = context;
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	public void setItemResource(int itemResourceId) {
		mItemResource = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		mItemTextResource = itemTextResourceId;
	}

	@Override
	public int getItemsCount() {
		return mMaxValue - mMinValue + 1;
	}

	/**
	 * The text of the item at index, or null when index is outside the adapter.
	 */
	public CharSequence getItemText(int index) {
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
		View view = convertView != null ? convertView : newItemView(parent);
		TextView text = getTextView(view);
		if (text != null) {
			text.setText(getItemText(index));
		}
		return view;
	}

	/**
	 * A blank item of the same size, shown beyond the ends of a non-cyclic wheel.
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : newItemView(parent);
		TextView text = getTextView(view);
		if (text != null) {
			text.setText("");
		}
		return view;
	}

	private View newItemView(ViewGroup parent) {
		if (mItemResource != 0) {
			return LayoutInflater.from(mContext).inflate(mItemResource, parent, false);
		}
		TextView text = new TextView(mContext);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(20);
		int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
		text.setPadding(0, pad, 0, pad);
		return text;
	}

	private TextView getTextView(View view) {
		if (mItemTextResource != 0) {
			View text = view.findViewById(mItemTextResource);
			if (text instanceof TextView) {
				return (TextView) text;
			}
		}
		return view instanceof TextView ? (TextView) view : null;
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
