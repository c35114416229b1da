/*
 * Base adapter for WheelView: subclasses supply the count and text, and getItemView renders an
 * index as one centred, single-line, ellipsized black line at 18 sp.
 */
package com.mz.platform.widget.datapicker;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a WheelView, each shown as one line of text.
 */
public abstract class WheelTextAdapter {

	private static final int TEXT_SIZE_SP = 18;

	protected final Context context;

	protected WheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getCount();

	public abstract CharSequence getItemText(int index);

	public View getItemView(int index, View convertView, ViewGroup parent) {
		// A reused TextView is reconfigured and given the new text; any other view is replaced
		// with a new TextView, so WheelView's slot cache ends up holding TextViews.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		configureTextView(view);
		view.setText(getItemText(index));
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		view.setTextColor(Color.BLACK);
		view.setSingleLine(true);
		view.setEllipsize(TextUtils.TruncateAt.END);
	}
}
