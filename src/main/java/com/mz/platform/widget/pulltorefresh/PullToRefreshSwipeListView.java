/*
 * Pull-to-refresh around a StickyListHeadersListView; whether a pull may start is judged from the
 * first and last rows of its wrapped SwipeListView. State views are stacked in the wrapper above
 * the list and tracked in stateViews. initListView removes them all and ends any refresh.
 * setEmptyRefreshing arms a one-shot removal that runs at the start of the next refresh, before
 * the header opens and the listener runs.
 */
package com.mz.platform.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.mz.mall.R;
import com.mz.platform.widget.stickylistheaders.StickyListHeadersListView;
import com.mz.platform.widget.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh around a StickyListHeadersListView. State views (empty, retry) are laid over
 * the list until removed.
 */
public class PullToRefreshSwipeListView extends PullToRefreshBase<StickyListHeadersListView> {

	/**
	 * These field initializers run after PullToRefreshBase's constructor has already called
	 * createRefreshableView.
	 */
	private final List<View> stateViews = new ArrayList<View>();
	private boolean emptyRefreshing = false;

	public PullToRefreshSwipeListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected StickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
		StickyListHeadersListView view = new StickyListHeadersListView(context);
		// Swiping stays off unless the swipeEnabled attribute turns it on.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		view.getWrappedList().setSwipeEnabled(a.getBoolean(R.styleable.SwipeListView_swipeEnabled, false));
		a.recycle();
		return view;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * Puts the view back to a plain list: no state view over it and not refreshing.
	 */
	public void initListView() {
		// Iterates a copy because removeStateView removes from stateViews, which would otherwise
		// throw ConcurrentModificationException.
		for (View view : new ArrayList<View>(stateViews)) {
			removeStateView(view);
		}
		onRefreshComplete();
	}

	/**
	 * While set, the next refresh takes the state views away so the list's new rows are not
	 * covered.
	 */
	public void setEmptyRefreshing(boolean emptyRefreshing) {
		this.emptyRefreshing = emptyRefreshing;
	}

	public void showStateView(View view) {
		// Null and views already shown are ignored.
		if (view == null || stateViews.contains(view)) {
			return;
		}
		// Detached first because a view can have only one parent.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Views with their own layout params keep them, others fill the wrapper; being added after
		// the list, they are drawn over it.
		if (view.getLayoutParams() != null) {
			getRefreshableViewWrapper().addView(view);
		} else {
			getRefreshableViewWrapper().addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		stateViews.add(view);
	}

	public void removeStateView(View view) {
		// The wrapper is touched only for views tracked in stateViews.
		if (view != null && stateViews.remove(view)) {
			getRefreshableViewWrapper().removeView(view);
		}
	}

	@Override
	protected void onRefreshing() {
		// Removal happens before super.onRefreshing so the listener already sees the bare list.
		// The flag is cleared so that later refreshes keep their state views.
		if (emptyRefreshing) {
			for (View view : new ArrayList<View>(stateViews)) {
				removeStateView(view);
			}
			emptyRefreshing = false;
		}
		super.onRefreshing();
	}

	@Override
	protected boolean isReadyForPullStart() {
		SwipeListView list = getRefreshableView().getWrappedList();
		// An empty list, or one with no rows laid out yet, always allows a pull from the start and
		// never one from the end.
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		// At the top when the first adapter row is visible and its top is not above the top
		// padding.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		SwipeListView list = getRefreshableView().getWrappedList();
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return false;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// At the end when the last row is visible and its bottom fits above the bottom padding.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
