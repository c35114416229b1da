/*
 * Holds one inflated row and a cache of its child views keyed by view id, so repeated lookups
 * avoid findViewById. The holder is the root view's tag, which is how get finds it again for a
 * recycled row.
 */
package com.mz.platform.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder {

	private final SparseArray<View> views;
	private View rootView;
	private int position;

	private ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		this.position = position;
		this.views = new SparseArray<View>();
		// Passing parent with attachToRoot false keeps the layout's own layout params without
		// adding the row to the parent.
		rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		rootView.setTag(this);
	}

	public static ViewHolder get(Context context,
			View convertView, ViewGroup parent, int layoutId, int position) {
		return convertView == null ? new ViewHolder(context, parent,
				layoutId, position) : (ViewHolder) convertView.getTag();
	}

	public View getRootView() {
		return rootView;
	}

	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = rootView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setOnClickListener2(int viewId,
			View.OnClickListener listener) {
		// The view with this id must be a TextView or a subclass, or this assignment throws
		// ClassCastException.
		TextView tv = findView(viewId);
		tv.setOnClickListener(listener);
		return this;
	}

	public ViewHolder setText2(int viewId, String text) {
		TextView tv = findView(viewId);
		tv.setText(text);
		return this;
	}
}
