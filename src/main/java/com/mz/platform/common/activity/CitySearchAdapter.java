/*
 * Adapter for the city search results: each row shows one BaiduAreaBean's Name in a single
 * TextView, and a ViewHolder stored as the row tag lets rows be reused. setCities swaps in a new
 * list, and the caller must call notifyDataSetChanged afterwards; while no list has been set,
 * getCount reports 0.
 */
package com.mz.platform.common.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.common.area.BaiduAreaBean;

import java.util.ArrayList;

public class CitySearchAdapter extends BaseAdapter {
	private ArrayList<BaiduAreaBean> cities;
	private Context context;

	public void setCities(ArrayList<BaiduAreaBean> cities) {
		this.cities = cities;
	}

	public CitySearchAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return cities != null ? cities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The row layout is inflated only when no recycled view is offered; otherwise the holder
		// is taken from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.da, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.a1t);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/** 有数据时才设置 */
		if (position < cities.size()) {
			holder.nameView.setText(cities.get(position).Name);
		}

		return convertView;
	}

	class ViewHolder {
		TextView nameView;
	}
}
