/*
 * Renders order process entries as list rows with a recycled ViewHolder. The row at position 0 is
 * styled apart: its time is hidden, its marker is shown and it uses color n. Every other row shows
 * the time, hides the marker and uses color o. Both branches set every property they touch, so a
 * recycled view never keeps styling from a different position.
 */
package com.mz.mall.mine.mailorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.ResUtil;

import java.util.List;

public class MailOrderProcessAdapter extends BaseAdapter {
	private BaseActivity activity;
	private List<MailOrderProcessBean> processes;

	public MailOrderProcessAdapter(Context context, List<MailOrderProcessBean> processes) {
		// The context must be a BaseActivity for this cast to succeed.
		activity = (BaseActivity) context;
		this.processes = processes;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return (processes != null) ? processes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.ed, null);
			holder = new ViewHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.a5t);
			holder.descView = (TextView) convertView.findViewById(R.id.a5u);
			holder.markerView = (TextView) convertView.findViewById(R.id.a5v);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MailOrderProcessBean process = processes.get(position);
		if (position == 0) {
			holder.timeView.setVisibility(View.GONE);
			holder.markerView.setVisibility(View.VISIBLE);
			holder.descView.setTextColor(ResUtil.getColor(R.color.n));
			holder.markerView.setTextColor(ResUtil.getColor(R.color.n));
		} else {
			holder.timeView.setVisibility(View.VISIBLE);
			holder.markerView.setVisibility(View.GONE);
			holder.descView.setTextColor(ResUtil.getColor(R.color.o));
			holder.markerView.setTextColor(ResUtil.getColor(R.color.o));
		}

		// String concatenation shows "null" for a null Desc instead of throwing.
		holder.descView.setText("" + process.Desc);

		// The time is still set on the first row even though that row hides it.
		holder.timeView.setText(DateUtil.format(process.Time, "yyyy-MM-dd HH:mm"));
		return convertView;
	}

	class ViewHolder {
		public TextView timeView;
		public TextView descView;
		public TextView markerView;
	}
	
}
