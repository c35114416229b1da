/*
 * Renders trade log entries as rows of a vertical timeline. getView reuses a recycled row when one
 * is passed in, keeping its child views in a holder stored as the row's tag, and then calls
 * bindItem. bindItem picks the icon, the visibility of the connector lines above and below, and
 * the description color from the row's position. Each row then shows its description and its time
 * formatted as "yyyy-MM-dd HH:mm".
 */
package com.mz.mall.mine.orientedbartermsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class TradeLogAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this list with the caller's list, so the caller's later changes to
	 * that list show up after notifyDataSetChanged.
	 */
	private List<TradeLogBean> items = new ArrayList<TradeLogBean>();

	private Context context;

	public TradeLogAdapter(Context context, List<TradeLogBean> list) {
		this.context = context;
		this.items = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TradeLogViewHolder holder;
		// A row is inflated and its holder built only when there is no recycled row; a recycled
		// row already carries its holder as its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ee, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TradeLogViewHolder) convertView.getTag();
		}

		bindItem(holder, position);

		return convertView;
	}

	/**
	 * The line segments hide at the ends of the timeline. With 3 entries, row 0 hides its top
	 * line, row 1 shows both lines, and row 2 hides its bottom line. A single entry hides both
	 * lines.
	 */
	private void bindItem(TradeLogViewHolder holder, int position) {
		TradeLogBean item = items.get(position);

		// 只有单条数据
		if (getCount() == 1) {
			holder.icon.setImageResource(R.drawable.jr);
			holder.topLine.setVisibility(View.INVISIBLE);
			holder.bottomLine.setVisibility(View.INVISIBLE);
			holder.descText.setTextColor(ResUtil.getColor(R.color.n));

		} else {
			// Only the first entry gets the jr icon and the n color; every later row uses js and
			// p.
			if (position == 0) {// 第一条数据
				holder.icon.setImageResource(R.drawable.jr);
				holder.topLine.setVisibility(View.INVISIBLE);
				holder.bottomLine.setVisibility(View.VISIBLE);
				holder.descText.setTextColor(ResUtil.getColor(R.color.n));
			} else if (position == getCount() - 1) {// 最后一条数据
				holder.icon.setImageResource(R.drawable.js);
				holder.topLine.setVisibility(View.VISIBLE);
				holder.bottomLine.setVisibility(View.INVISIBLE);
				holder.descText.setTextColor(ResUtil.getColor(R.color.p));
			} else {
				holder.icon.setImageResource(R.drawable.js);
				holder.topLine.setVisibility(View.VISIBLE);
				holder.bottomLine.setVisibility(View.VISIBLE);
				holder.descText.setTextColor(ResUtil.getColor(R.color.p));
			}
		}

		holder.descText.setText(item.Desc);
		holder.timeText.setText(DateUtil.format(item.Time, "yyyy-MM-dd HH:mm"));
	}

	private TradeLogViewHolder createHolder(View convertView) {
		TradeLogViewHolder holder = new TradeLogViewHolder();
		holder.icon = (ImageView) convertView.findViewById(R.id.a5z);
		holder.topLine = (TextView) convertView.findViewById(R.id.a5x);
		holder.bottomLine = (TextView) convertView.findViewById(R.id.a5y);
		holder.descText = (TextView) convertView.findViewById(R.id.a60);
		holder.timeText = (TextView) convertView.findViewById(R.id.a61);
		return holder;
	}

	/**
	 * Caches the five child views of one row so binding does not repeat findViewById.
	 */
	private class TradeLogViewHolder {
		public ImageView icon;
		public TextView topLine;
		public TextView bottomLine;
		public TextView descText;
		public TextView timeText;
	}
}
