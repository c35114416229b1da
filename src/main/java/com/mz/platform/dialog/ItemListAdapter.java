/*
 * Adapts parallel arrays of labels and optional icon resources to list rows, inflating one of two
 * row layouts depending on withIcons. In the layout without icons, a label click is passed to the
 * given ConfirmDialog2's onItemClick with a null parent and view, the row position and id 0.
 */
package com.mz.platform.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;

public class ItemListAdapter extends BaseAdapter {

	private String[] labels;
	private int[] icons;
	private LayoutInflater inflater;
	private boolean withIcons;

	private ConfirmDialog2 clickListener;

	public ItemListAdapter(Context context, ConfirmDialog2 s,
			String[] labels, int[] icons, boolean withIcons) {
		this.labels = labels;
		this.icons = icons;
		inflater = LayoutInflater.from(context);
		this.withIcons = withIcons;
		this.clickListener = s;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int i) {
		return labels[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		View view = null;
		IconItemHolder holder = null;
		if (convertView == null) {
			if (withIcons) {
				view = inflater.inflate(R.layout.c2, null);
			} else {
				view = inflater.inflate(R.layout.c3, null);
			}
			holder = new IconItemHolder();
			// findViewById returns null when the row layout has no such view, which is why the
			// icon is checked before it is used below.
			holder.icon = (ImageView) view.findViewById(R.id.xn);
			holder.label = (TextView) view.findViewById(R.id.xo);
			if (!withIcons) {
				holder.label.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickListener.onItemClick(null, null, (Integer) v.getTag(), 0);
					}
				});
			}
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (IconItemHolder) view.getTag();
		}

		if (holder.icon != null) {
			// A null or empty icons array hides the icon. Otherwise icons must be at least as long
			// as labels.
			if (icons == null || icons.length == 0) {
				holder.icon.setVisibility(View.GONE);
			} else {
				holder.icon.setImageResource(icons[position]);
				holder.icon.setVisibility(View.VISIBLE);
			}
		}
		holder.label.setText(labels[position]);
		// Refreshed on every bind, so a recycled row reports its current position to the click
		// handler.
		holder.label.setTag(position);

		return view;
	}

	class IconItemHolder {
		ImageView icon;
		TextView label;
	}
}
