/*
 * Renders a consultation thread with one row per content item, showing either the question or the
 * reply bubble according to Type, plus a time label. It reads the list it was given by reference,
 * so items the owner appends appear after notifyDataSetChanged.
 */
package com.mz.mall.enterprise.business.consultation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ConsultContentAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BusinessCounselDetailBean.ContentItemsBean> items;

	public ConsultContentAdapter(Context context,
			ArrayList<BusinessCounselDetailBean.ContentItemsBean> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty one.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		// This holder is filled only when a view is inflated; for a recycled view it is replaced
		// by the one stored in the tag.
		ViewHolder holder = new ViewHolder();

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.d4, null);
			holder.askContentView = (TextView) view.findViewById(R.id.a1b);
			holder.replyContentView = (TextView) view.findViewById(R.id.a1_);
			holder.timeView = (TextView) view.findViewById(R.id.a17);
			holder.askLayout = view.findViewById(R.id.a1a);
			holder.replyLayout = view.findViewById(R.id.a19);

			view.setTag(holder);
		}

		holder = (ViewHolder) view.getTag();

		holder.timeView.setText(formatDate(items.get(position).Time));

		// Each branch sets the visibility of both layouts, so a recycled row never keeps the other
		// type's bubble.
		if (items.get(position).Type == 0) {// 问题
			holder.askContentView.setText(items.get(position).Content);
			holder.askLayout.setVisibility(View.VISIBLE);
			holder.replyLayout.setVisibility(View.GONE);
		} else if (items.get(position).Type == 1) {// 回复
			holder.replyContentView.setText(items.get(position).Content);
			holder.replyLayout.setVisibility(View.VISIBLE);
			holder.askLayout.setVisibility(View.GONE);
		}else
		{
			holder.askLayout.setVisibility(View.GONE);
			holder.replyLayout.setVisibility(View.GONE);
		}

		return view;
	}

	private class ViewHolder {
		public TextView timeView;
		public TextView replyContentView;
		public TextView askContentView;
		public View replyLayout;
		public View askLayout;
	}

	// yyyy-MM-dd'T'HH:mm:ss
	private String formatDate(String input) {

		String showFormat = "yyyy-MM-dd'T'HH:mm:ss";
		String showTime = DateUtil.convert(input,
				showFormat, "HH:mm");

		String dateString = DateUtil.convert(input,
				showFormat, "yyyy-MM-dd");
		String currentDate = DateUtil.format(new Date()
				.getTime(), "yyyy-MM-dd");
		Date d = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		// Calendar arithmetic rolls across month and year boundaries when it steps back one day.
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		String preDate = DateUtil.format(calendar.getTime()
				.getTime(), "yyyy-MM-dd");

		String hintString = "";
		if (currentDate.equals(dateString)) {
			hintString = "今天";
		} else if (preDate.equals(dateString)) {
			hintString = "昨天";
		} else {
			hintString = DateUtil.convert(input,
					showFormat, "yyyy-MM-dd HH:mm");
			return hintString;
		}

		return hintString + " " + showTime;

	}

}
