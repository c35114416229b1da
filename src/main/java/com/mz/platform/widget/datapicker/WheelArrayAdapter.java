package com.mz.platform.widget.datapicker;

import android.content.Context;

/**
 * The items of an array, shown by toString; a null array has no items.
 */
public class WheelArrayAdapter<T> extends WheelTextAdapter {

	private final T[] items;

	public WheelArrayAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
