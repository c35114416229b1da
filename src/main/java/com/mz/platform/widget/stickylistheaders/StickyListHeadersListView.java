/*
 * Wraps a SwipeListView in a FrameLayout and, for a StickyHeaderAdapter, shows the data through
 * SectionAdapter. SectionAdapter puts the section's header view above the first row of each run of
 * equal header ids, inside a SectionRow. A separate header view, for the section of the first
 * visible row, is laid over the top of the list. updateStickyHeader refreshes it on every scroll
 * and on every data change of the adapter. setAdapter moves the observers from the old adapter to
 * the new one; a plain ListAdapter is shown as it is, with no pinned header.
 */
package com.mz.platform.widget.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.mz.platform.widget.swipelistview.SwipeListView;

/**
 * A list whose rows are grouped by StickyHeaderAdapter.getHeaderId: each section's first row
 * carries the section header, and the header of the section at the top stays pinned over the
 * list while it scrolls.
 */
public class StickyListHeadersListView extends FrameLayout {

	private final SwipeListView list;
	private StickyHeaderAdapter headerAdapter;
	private View stickyHeader;
	private SectionAdapter sectionAdapter;
	private AbsListView.OnScrollListener onScrollListener;

	/**
	 * Observes the caller's adapter, so data changes update the pinned header even without a
	 * scroll.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateStickyHeader();
		}

		@Override
		public void onInvalidated() {
			updateStickyHeader();
		}
	};

	public StickyListHeadersListView(Context context) {
		this(context, null);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		list = new SwipeListView(context);
		addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The pinned header depends on this listener. Callers should use setOnScrollListener on
		// this class, which forwards to their listener, because setting a listener on the wrapped
		// list directly replaces this one.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateStickyHeader();
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	public SwipeListView getWrappedList() {
		return list;
	}

	public boolean isSwipeEnabled() {
		return list.isSwipeEnabled();
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter is detached first, and release does the same for the old
		// SectionAdapter's own observer, so neither keeps driving this view.
		if (headerAdapter != null) {
			headerAdapter.unregisterDataSetObserver(dataObserver);
		}
		if (sectionAdapter != null) {
			sectionAdapter.release();
			sectionAdapter = null;
		}
		if (adapter instanceof StickyHeaderAdapter) {
			headerAdapter = (StickyHeaderAdapter) adapter;
			headerAdapter.registerDataSetObserver(dataObserver);
			sectionAdapter = new SectionAdapter(headerAdapter);
			list.setAdapter(sectionAdapter);
		} else {
			headerAdapter = null;
			list.setAdapter(adapter);
		}
		// Runs in both branches, so a previous pinned header is hidden when the new adapter has no
		// sections.
		updateStickyHeader();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	public void setSelectionFromTop(int position, int y) {
		list.setSelectionFromTop(position, y);
	}

	public void setDividerHeight(int height) {
		list.setDividerHeight(height);
	}

	public void addHeaderView(View view) {
		list.addHeaderView(view);
	}

	public void addFooterView(View view) {
		list.addFooterView(view);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after super so that getMeasuredWidth already holds this view's final width.
		if (stickyHeader != null) {
			// The header keeps its own height instead of filling the list.
			stickyHeader.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
	}

	/**
	 * Pins the header of the first visible row's section; hidden above the first section or when
	 * there are no rows.
	 */
	private void updateStickyHeader() {
		// Skips the list's own header views to get an adapter position, e.g. first visible 5 with
		// 2 header views gives 3. While a list header view is at the top the value is negative and
		// the pinned header is hidden.
		int position = list.getFirstVisiblePosition() - list.getHeaderViewsCount();
		if (headerAdapter == null || position < 0 || position >= headerAdapter.getCount()) {
			if (stickyHeader != null) {
				stickyHeader.setVisibility(View.GONE);
			}
			return;
		}
		// The current pinned view is offered as the convert view. If the adapter returns it again,
		// only its content and visibility change; otherwise it is swapped for the new one.
		View header = headerAdapter.getHeaderView(position, stickyHeader, this);
		if (header != stickyHeader) {
			if (stickyHeader != null) {
				removeView(stickyHeader);
			}
			stickyHeader = header;
			detach(stickyHeader);
			// Added last, so it is drawn above the list.
			addView(stickyHeader, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		stickyHeader.setVisibility(View.VISIBLE);
	}

	private static void detach(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/**
	 * Wraps each row with its section header when it is the first row of its section.
	 */
	private static class SectionAdapter extends BaseAdapter {
		private final StickyHeaderAdapter delegate;
		private final DataSetObserver delegateObserver;

		/**
		 * Forwards the delegate's changes to the list that observes this adapter; release must be
		 * called when this adapter is dropped, as setAdapter does.
		 */
		SectionAdapter(StickyHeaderAdapter delegate) {
			this.delegate = delegate;
			delegateObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			};
			delegate.registerDataSetObserver(delegateObserver);
		}

		void release() {
			delegate.unregisterDataSetObserver(delegateObserver);
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return delegate.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return delegate.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return delegate.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return delegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only SectionRow convert views are reused, and their previous item and header are
			// handed to the delegate as its convert views.
			SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView
					: new SectionRow(parent.getContext());
			row.setItem(delegate.getView(position, row.item, parent));
			// For example, ids A, A, B put headers on rows 0 and 2 only. Each id is compared only
			// with the previous row, so unsorted data repeats a section.
			boolean firstOfSection = position == 0
					|| delegate.getHeaderId(position) != delegate.getHeaderId(position - 1);
			if (firstOfSection) {
				row.setHeader(delegate.getHeaderView(position, row.header, row));
			} else if (row.header != null) {
				// Hidden rather than removed, so a recycled row keeps its header view for the next
				// reuse.
				row.header.setVisibility(View.GONE);
			}
			return row;
		}
	}

	private static class SectionRow extends LinearLayout {
		View header;
		View item;

		SectionRow(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
		}

		/**
		 * Keeps the header at index 0, above the item. A view passed in is first detached from any
		 * parent, because a view can have only one.
		 */
		void setHeader(View view) {
			if (view != header) {
				if (header != null) {
					removeView(header);
				}
				header = view;
				detach(header);
				addView(header, 0);
			}
			header.setVisibility(View.VISIBLE);
		}

		void setItem(View view) {
			// A new item view is detached from any parent and appended after the header.
			if (view != item) {
				if (item != null) {
					removeView(item);
				}
				item = view;
				detach(item);
				addView(item);
			}
		}
	}
}
