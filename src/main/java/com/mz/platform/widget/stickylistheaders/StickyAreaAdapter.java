/*
 * Turns a list of BaiduAreaBean into TextView rows that show Name, in red when isCheck is set.
 * Each row gets a section id from the upper-cased first character of Spell. A click makes that
 * area the only checked one, redraws the list and reports the area to the listener. Header views
 * show the section id turned back into its character on light gray.
 */
package com.mz.platform.widget.stickylistheaders;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mz.platform.common.area.BaiduAreaBean;

import java.util.List;
import java.util.Locale;

/**
 * Areas grouped under the first letter of their Spell ("#" for none). Tapping a row checks it
 * and reports it to the listener.
 */
public class StickyAreaAdapter extends BaseAdapter implements StickyHeaderAdapter {

	public interface OnStickyAreaClickListener {
		void onAreaClick(BaiduAreaBean area);
	}

	private final Context context;
	private final List<BaiduAreaBean> areas;
	private final int padding;
	private OnStickyAreaClickListener listener;

	public StickyAreaAdapter(Context context, List<BaiduAreaBean> areas) {
		this.context = context;
		this.areas = areas;
		// 12dp converted to pixels, e.g. 24px at a density of 2.
		this.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
	}

	public void setOnStickyAreaClickListener(OnStickyAreaClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return areas == null ? 0 : areas.size();
	}

	@Override
	public BaiduAreaBean getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only TextView convert views are reused; new views get the padding.
		TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
		final BaiduAreaBean area = getItem(position);
		view.setText(area.Name);
		view.setTextColor(area.isCheck ? Color.RED : Color.BLACK);
		// The click listener is set again on every bind, so a recycled view reports the area of
		// its current position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing every area first keeps at most one checked; notifyDataSetChanged then
				// redraws all row colors.
				for (BaiduAreaBean other : areas) {
					other.isCheck = false;
				}
				area.isCheck = true;
				notifyDataSetChanged();
				if (listener != null) {
					listener.onAreaClick(area);
				}
			}
		});
		return view;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
		view.setBackgroundColor(Color.LTGRAY);
		// The header id is a char code, so the cast gives the letter back, e.g. 66 becomes "B".
		view.setText(String.valueOf((char) getHeaderId(position)));
		return view;
	}

	@Override
	public long getHeaderId(int position) {
		// For example, "beijing" gives 'B' (66), and a null or empty Spell goes to the '#'
		// section. Sections form only from adjacent rows, so areas must be ordered by this letter
		// for each letter to appear once.
		String spell = getItem(position).Spell;
		if (TextUtils.isEmpty(spell)) {
			return '#';
		}
		return spell.substring(0, 1).toUpperCase(Locale.US).charAt(0);
	}

	private TextView newTextView() {
		TextView view = new TextView(context);
		view.setPadding(padding, padding, padding, padding);
		return view;
	}
}
