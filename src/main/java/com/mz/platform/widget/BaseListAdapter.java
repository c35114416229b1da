/*
 * Base list adapter that shows each element of a private copy of a list as a row inflated from one
 * layout id. getView gets a ViewHolder, reusing the one tagged on a recycled row, and passes the
 * row, holder, position and item to the subclass's bindView, which fills in the views.
 */
package com.mz.platform.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * adapter的基类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected LayoutInflater inflater;
	protected final int layoutId;
	protected Context context;
	protected ArrayList<T> items;

	public BaseListAdapter(Context context, ArrayList<T> items, int layoutId) {
		inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
		this.context = context;
		// clone makes a shallow copy, so later adds or removes on the caller's list don't change
		// the rows shown here.
		this.items = (ArrayList)items.clone();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = obtainViewHolder(position, convertView, parent);
		View itemView = holder.getRootView();
		bindView(itemView, holder, position, getItem(position));

		return itemView;
	}

	private ViewHolder obtainViewHolder(int position, View convertView, ViewGroup parent) {
		return ViewHolder.get(context, convertView, parent, layoutId, position);
	}

	public abstract void bindView(View itemView, ViewHolder holder, int position, T item);
}
