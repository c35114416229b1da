package com.mz.platform.widget.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * The list inside StickyListHeadersListView. Rows are not swiped open (nothing turns swiping
 * on); it keeps a checked state per position and removes rows with a collapse animation.
 */
public class SwipeListView extends ListView {

	private static final long DISMISS_DURATION = 200;

	private final SparseBooleanArray checkedPositions = new SparseBooleanArray();
	private SwipeItemClickListener swipeItemClickListener;

	public SwipeListView(Context context) {
		super(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isSwipeEnabled() {
		return false;
	}

	/**
	 * Row clicks are reported by position, header rows included, when this listener is set.
	 */
	public void setSwipeItemClickListener(SwipeItemClickListener listener) {
		this.swipeItemClickListener = listener;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (swipeItemClickListener != null) {
			swipeItemClickListener.onItemClick(position);
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	/** Rows never stay open, so there is nothing to close. */
	public void closeOpenedItems() {
	}

	public void toggleChecked(int position) {
		checkedPositions.put(position, !checkedPositions.get(position));
	}

	public boolean isChecked(int position) {
		return checkedPositions.get(position);
	}

	/**
	 * Collapses the row of the given adapter position, then tells the listener, which removes
	 * the item. A row out of sight is reported at once.
	 */
	public void dismissAnimated(int position, final AnimatorListenerAdapter listener) {
		final View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (row == null) {
			listener.onAnimationEnd(null);
			return;
		}
		final ViewGroup.LayoutParams lp = row.getLayoutParams();
		final int originalHeight = lp.height;
		ValueAnimator animator = ValueAnimator.ofInt(row.getHeight(), 1).setDuration(DISMISS_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				row.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The row view is recycled, so it gets its height back.
				lp.height = originalHeight;
				row.setLayoutParams(lp);
				checkedPositions.clear();
				listener.onAnimationEnd(animation);
			}
		});
		animator.start();
	}
}
