/*
 * Feeds a grid of numbered text rows from a JSONArray of strings. Each row is titled by a string
 * resource plus its one-based index. Rows are inflated once and reused through a view holder, and
 * an odd-length array gets one extra blank row.
 */
package com.mz.mall.mine.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.util.ResUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class AboutAdapter extends BaseAdapter {
	public Context mContext;
	public JSONArray mItems;

	public AboutAdapter(Context context, JSONArray array) {
		mContext = context;
		mItems = array;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * With 5 strings the count is 6, and with 4 it stays 4.
	 */
	@Override
	public int getCount() {
		// pad to an even count so the grid rows are always complete
		return mItems.length() % 2 == 0 ? mItems.length() : mItems.length() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		AboutViewHolder holder;
		if (view == null) {
			holder = new AboutViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.dj, null);
			holder.title = (TextView) view.findViewById(R.id.a2x);
			holder.content = (TextView) view.findViewById(R.id.a2y);
			holder.icon = (ImageView) view.findViewById(R.id.a2w);
			view.setTag(holder);
		} else {
			holder = (AboutViewHolder) view.getTag();
		}
		// The padding row's index equals the array length, e.g. position 5 for 5 strings.
		// INVISIBLE rather than GONE keeps its space, so it is as tall as a real row.
		if (position == mItems.length()) {
			setRowVisibility(holder, View.INVISIBLE);
		} else {
			setRowVisibility(holder, View.VISIBLE);
			// Position 0 gets the suffix 1, position 1 gets 2, and so on.
			holder.title
					.setText(ResUtil.getString(R.string.k8) + (position + 1));
			try {
				holder.content.setText(mItems.getString(position));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return view;
	}

	/**
	 * Keeps title, content and icon in step, so a reused view never mixes hidden and shown parts.
	 */
	private void setRowVisibility(AboutViewHolder holder, int visibility) {
		holder.title.setVisibility(visibility);
		holder.content.setVisibility(visibility);
		holder.icon.setVisibility(visibility);
	}

	class AboutViewHolder {
		public TextView title;
		public TextView content;
		public ImageView icon;
	}
}
