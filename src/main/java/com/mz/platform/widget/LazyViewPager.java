package com.mz.platform.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager whose swiping between pages can be turned off; pages then change only through
 * setCurrentItem. A page is built when it is first shown, and the pages built are kept.
 */
public class LazyViewPager extends ViewPager {

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	private boolean scrollable = true;

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		setOffscreenPageLimit(Short.MAX_VALUE);
		super.setAdapter(adapter == null ? null : new LazyAdapter(adapter));
	}

	/** Gives the pager a stand-in for every page; the caller's page is built when it becomes the current one. */
	private static class LazyAdapter extends PagerAdapter {
		private final PagerAdapter pages;

		LazyAdapter(PagerAdapter pages) {
			this.pages = pages;
			// a change the caller announces on its adapter reaches the pager through this one
			pages.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			return pages.getCount();
		}

		@Override
		public void startUpdate(ViewGroup container) {
			pages.startUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return new Object[1];
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Object[] page = (Object[]) object;
			if (page[0] == null) {
				page[0] = pages.instantiateItem(container, position);
			}
			pages.setPrimaryItem(container, position, page[0]);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (((Object[]) object)[0] != null) {
				pages.destroyItem(container, position, ((Object[]) object)[0]);
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			pages.finishUpdate(container);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Object[]) object)[0] != null && pages.isViewFromObject(view, ((Object[]) object)[0]);
		}
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/** A pager laid out with wrap_content (in a scrolling parent) takes the height of its tallest page. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
				&& getLayoutParams() != null && getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollable && super.onTouchEvent(ev);
	}
}
