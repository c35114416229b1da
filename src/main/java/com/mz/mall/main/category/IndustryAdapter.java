/*
 * Adapter for the category grid: each cell shows an industry's icon, loaded through ImageLoader,
 * and its name, recycling cell views through a ViewHolder.
 */
package com.mz.mall.main.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;

import java.util.List;

public class IndustryAdapter extends BaseAdapter {

	private List<IndustryItemBean> items;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayOptions imageOptions;

	/**
	 * Stores the caller's list itself; getCount and getItem read it directly.
	 */
	public IndustryAdapter(Context context, List<IndustryItemBean> _groupColl) {
		inflater = LayoutInflater.from(context);
		items = _groupColl;
		imageOptions = DisplayOptionsFactory
				.getOptions(3009);
		imageLoader = ImageLoader.getInstance(context);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift if the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled view already carries its ViewHolder in its tag, so findViewById runs only
		// when a new cell is inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.d9, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.a1m);
			holder.name = (TextView) convertView.findViewById(R.id.a1n);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IndustryItemBean entity = items.get(position);
		// A null list entry leaves a recycled cell showing its previous icon and name.
		if (holder != null && entity != null) {

			imageLoader.displayImage(entity.Icon, holder.icon, imageOptions);

			holder.name.setText(entity.Name);
		}

		return convertView;
	}

	static class ViewHolder {
		public ImageView icon;
		public TextView name;
	}

}
