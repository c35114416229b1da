package com.mz.platform.widget.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mz.mall.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * The list inside StickyListHeadersListView. When swiping is enabled, a row dragged to the left
 * slides its front panel (b2) aside and shows its back panel (b1) with the delete action; it keeps
 * a checked state per position and removes rows with a collapse animation.
 */
public class SwipeListView extends ListView {

	private static final long DISMISS_DURATION = 200;

	private final SparseBooleanArray checkedPositions = new SparseBooleanArray();
	private SwipeItemClickListener swipeItemClickListener;
	private boolean swipeEnabled = false;
	private final int touchSlop;
	private float downX;
	private float downY;
	/** The row under the finger once it moves sideways, and the row left open. */
	private View swipingRow;
	private View openedRow;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}

	public boolean isSwipeEnabled() {
		return swipeEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipeEnabled && swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipeEnabled && swipe(ev) || super.onTouchEvent(ev);
	}

	/**
	 * True while the event belongs to a sideways drag of a row. A touch down on another row than
	 * the open one closes it.
	 */
	private boolean swipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swipingRow = null;
			if (rowAt(downX, downY) != openedRow) {
				closeOpenedItems();
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (swipingRow == null) {
				View row = rowAt(downX, downY);
				if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY) || row == null
						|| row.findViewById(R.id.b2) == null) {
					return false;
				}
				swipingRow = row;
				row.findViewById(R.id.b2).animate().cancel();
				row.findViewById(R.id.b1).setVisibility(View.VISIBLE);
				getParent().requestDisallowInterceptTouchEvent(true);
				// The list forgets the touch, so no row is tapped or scrolled by it.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			int width = swipingRow.findViewById(R.id.a8p).getWidth();
			float x = dx + (swipingRow == openedRow ? -width : 0);
			swipingRow.findViewById(R.id.b2).setTranslationX(Math.max(-width, Math.min(0, x)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swipingRow == null) {
				return false;
			}
			View row = swipingRow;
			swipingRow = null;
			int open = row.findViewById(R.id.a8p).getWidth();
			if (row.findViewById(R.id.b2).getTranslationX() < -open / 2) {
				openedRow = row;
				slide(row, -open);
			} else {
				if (row == openedRow) {
					openedRow = null;
				}
				slide(row, 0);
			}
			return true;
		}
		return false;
	}

	private View rowAt(float x, float y) {
		return getChildAt(pointToPosition((int) x, (int) y) - getFirstVisiblePosition());
	}

	/** Moves the row's front panel to x; closed, its back panel is hidden again. */
	private void slide(final View row, final float x) {
		row.findViewById(R.id.b2).animate().translationX(x).setDuration(DISMISS_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (x == 0) {
					row.findViewById(R.id.b1).setVisibility(View.INVISIBLE);
				}
			}
		});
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

	/** Slides the open row back. */
	public void closeOpenedItems() {
		if (openedRow != null) {
			slide(openedRow, 0);
			openedRow = null;
		}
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
