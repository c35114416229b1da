/*
 * Lists saved search terms from a caller-supplied List<SearchItemBean>, optionally with a delete
 * icon on each row. A tap on the icon first tells the registered OnHistoryRemoveListener, then
 * removes the entry from that same list object, so the caller's list shrinks too, and then
 * refreshes the view.
 */
package com.mz.mall.main.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
	private Context context;
	private boolean showDelete;
	private OnHistoryRemoveListener removeListener = null;
	private List<SearchItemBean> items;
	
	public SearchHistoryAdapter(Context context, List<SearchItemBean> items, boolean showDelete) {
		this.context = context;
		this.items = items;
		this.showDelete = showDelete;
	}
	
	public void setRemoveListener(OnHistoryRemoveListener removeListener) {
		this.removeListener = removeListener;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the SearchItemBean at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.f1, null);
			holder = new HistoryViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.a80);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.a81);
			convertView.setTag(holder);
		} else {
			holder = (HistoryViewHolder) convertView.getTag();
		}
		// The delete icon is only ever made visible here; when showDelete is false its visibility
		// stays as the layout sets it.
		if (showDelete) {
			holder.deleteIcon.setVisibility(View.VISIBLE);
			// A new listener captures this bind's position. After a removal, notifyDataSetChanged
			// binds the rows again, so positions match the shortened list.
			holder.deleteIcon.setOnClickListener(new HistoryDeleteListener(position));
		}
		holder.nameView.setText(items.get(position).Name);
		return convertView;
	}
	
	/** 删除操作 */
	class HistoryDeleteListener implements View.OnClickListener {
		private int position = 0;
		
		public HistoryDeleteListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if (removeListener != null) {
				// hasRemaining is computed before the removal, so it is true with two items and
				// false with one.
				removeListener.onHistoryRemoved(items.get(position), (items.size()>1));
			}
			items.remove(position);
			notifyDataSetChanged();
		}
	}
	
	/** 交互接口 */
	public interface OnHistoryRemoveListener {
		public void onHistoryRemoved(SearchItemBean item, boolean hasRemaining);
	}
	
	class HistoryViewHolder {
		TextView nameView;
		ImageView deleteIcon;
	}
}
