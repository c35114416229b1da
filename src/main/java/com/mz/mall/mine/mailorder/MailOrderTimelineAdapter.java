/*
 * Draws order process entries as a vertical timeline. Each row has a status icon, an upper and a
 * lower connector line, a description and a time. The row's position decides which connectors are
 * visible, so lines join only between neighbouring rows. The first row gets icon jr and color n,
 * and later rows get icon js and color p.
 */
package com.mz.mall.mine.mailorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.ResUtil;

import java.util.List;

public class MailOrderTimelineAdapter extends BaseAdapter {
	private BaseActivity activity;
	private List<MailOrderProcessBean> processes;

	public MailOrderTimelineAdapter(Context context, List<MailOrderProcessBean> processes) {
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.ee, null);
			holder = new ViewHolder();
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.a5z);
			holder.upperLine = (TextView) convertView.findViewById(R.id.a5x);
			holder.lowerLine = (TextView) convertView.findViewById(R.id.a5y);
			holder.descView = (TextView) convertView.findViewById(R.id.a60);
			holder.timeView = (TextView) convertView.findViewById(R.id.a61);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MailOrderProcessBean process = processes.get(position);
		// The single-item check must come first because with one item position 0 is also the last,
		// and the position-0 branch would show a lower line. Example with three items: position 0
		// shows only the lower line, 1 shows both and 2 shows only the upper line.
		if(getCount() == 1){
			holder.statusIcon.setImageResource(R.drawable.jr);
			// INVISIBLE hides the line but keeps its layout space, unlike GONE.
			holder.upperLine.setVisibility(View.INVISIBLE);
			holder.lowerLine.setVisibility(View.INVISIBLE);
			holder.descView.setTextColor(ResUtil.getColor(R.color.n));
		} else if (position == 0) {
			holder.statusIcon.setImageResource(R.drawable.jr);
			holder.upperLine.setVisibility(View.INVISIBLE);
			holder.lowerLine.setVisibility(View.VISIBLE);
			holder.descView.setTextColor(ResUtil.getColor(R.color.n));
		} else if(position == getCount() - 1) {
			holder.statusIcon.setImageResource(R.drawable.js);
			holder.upperLine.setVisibility(View.VISIBLE);
			holder.lowerLine.setVisibility(View.INVISIBLE);
			holder.descView.setTextColor(ResUtil.getColor(R.color.p));
		} else {
			holder.statusIcon.setImageResource(R.drawable.js);
			holder.upperLine.setVisibility(View.VISIBLE);
			holder.lowerLine.setVisibility(View.VISIBLE);
			holder.descView.setTextColor(ResUtil.getColor(R.color.p));
		}

		// Concatenation shows "null" for a null Desc instead of throwing.
		holder.descView.setText("" + process.Desc);
		holder.timeView.setText(DateUtil.format(process.Time, "yyyy-MM-dd HH:mm"));
		return convertView;
	}

	class ViewHolder {
		public ImageView statusIcon;
		public TextView upperLine;
		public TextView lowerLine;
		public TextView descView;
		public TextView timeView;
	}
	
}
