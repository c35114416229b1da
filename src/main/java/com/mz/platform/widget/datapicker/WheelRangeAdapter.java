/*
 * Supplies the integers min through max as wheel items, the text at index i being min + i: min 1
 * and max 12 give 12 items, and max below min gives none.
 */
package com.mz.platform.widget.datapicker;

import android.content.Context;

/**
 * The whole numbers from min to max, both included.
 */
public class WheelRangeAdapter extends WheelTextAdapter {

	private final int min;
	private final int max;

	public WheelRangeAdapter(Context context, int min, int max) {
		super(context);
		this.min = min;
		this.max = max;
	}

	@Override
	public int getCount() {
		return Math.max(0, max - min + 1);
	}

	@Override
	public CharSequence getItemText(int index) {
		return String.valueOf(min + index);
	}
}
