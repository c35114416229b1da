/*
 * Draws up to seven adapter items around currentItem between two lines marking the centre band,
 * fetching item views from the adapter each frame into a per-slot cache. A drag accumulates
 * dragOffset; each time it passes half an item height the current item steps by one through
 * setCurrentItem, which notifies listeners. Releasing drops the offset, so the wheel snaps to the
 * current item.
 */
package com.mz.platform.widget.datapicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the current item sits in the middle band between two lines, with
 * neighbours above and below. Dragging moves the current item by one for every item height.
 */
public class WheelView extends View {

	/** Display mode in which an item's text is shrunk to fit the wheel's width. */
	public static final int DISPLAY_MODE_FIT = 1;

	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_HEIGHT_DP = 40;

	private WheelTextAdapter adapter;
	private int currentItem = 0;
	private int displayMode = 0;
	private final List<WheelScrollListener> scrollListeners = new ArrayList<WheelScrollListener>();

	private final int itemHeight;
	private final Paint linePaint = new Paint();
	private final List<View> itemViews = new ArrayList<View>();

	private float lastY;
	/**
	 * Pixels dragged past the current item, positive when the finger moves up; kept under half an
	 * item height in size.
	 */
	private float dragOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
				getResources().getDisplayMetrics());
		linePaint.setColor(Color.LTGRAY);
		// A 1 px minimum keeps the lines visible; 40 dp at density 3 gives 120 px items and a 3 px
		// line.
		linePaint.setStrokeWidth(Math.max(1, itemHeight / 40));
	}

	public void setAdapter(WheelTextAdapter adapter) {
		this.adapter = adapter;
		itemViews.clear();
		dragOffset = 0;
		int count = getItemCount();
		// Fewer items pull the current item back to the last index, or 0 when empty; listeners are
		// not told.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		invalidate();
	}

	public WheelTextAdapter getAdapter() {
		return adapter;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Out-of-range indexes are ignored. Listeners hear of the change when the item differs.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (index < 0 || index >= getItemCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		// Iterates a copy, so a listener may add listeners during its callback without a
		// ConcurrentModificationException.
		for (WheelScrollListener listener : new ArrayList<WheelScrollListener>(scrollListeners)) {
			listener.onScrolled(this, old, index);
		}
	}

	public void addScrollListener(WheelScrollListener listener) {
		scrollListeners.add(listener);
	}

	private int getItemCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Top of the centre band where offset 0 is drawn; item i sits i heights above or below it,
		// shifted by the drag.
		int centerTop = (getHeight() - itemHeight) / 2;
		int count = getItemCount();
		// One item beyond the visible half on each side, so an item sliding in during a drag is
		// already drawn: indexes currentItem-3 to currentItem+3.
		int range = VISIBLE_ITEMS / 2 + 1;
		for (int i = -range; i <= range; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			int slot = i + range;
			while (itemViews.size() <= slot) {
				itemViews.add(null);
			}
			View view = adapter.getItemView(index, itemViews.get(slot), null);
			itemViews.set(slot, view);
			if (displayMode == DISPLAY_MODE_FIT && view instanceof TextView) {
				fitText((TextView) view, width);
			}
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, itemHeight);
			canvas.save();
			canvas.translate(0, centerTop + i * itemHeight - dragOffset);
			// Items further from the middle are drawn fainter.
			view.setAlpha(i == 0 ? 1f : 0.5f);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, linePaint);
	}

	private void fitText(TextView view, int width) {
		int available = width - view.getPaddingLeft() - view.getPaddingRight();
		float textWidth = view.getPaint().measureText(view.getText().toString());
		if (available > 0 && textWidth > available) {
			// Scales the size by the ratio, so 300 px of text in 200 px of room shrinks to two
			// thirds.
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * available / textWidth);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			dragOffset += lastY - event.getY();
			lastY = event.getY();
			int target = currentItem;
			// Each step past half an item height moves the target by one and removes one item
			// height: with 120 px items, an offset of 100 steps once, leaving -20.
			while (dragOffset > itemHeight / 2f && target < getItemCount() - 1) {
				dragOffset -= itemHeight;
				target++;
			}
			while (dragOffset < -itemHeight / 2f && target > 0) {
				dragOffset += itemHeight;
				target--;
			}
			// At either end the wheel does not move further.
			if ((target == 0 && dragOffset < 0) || (target == getItemCount() - 1 && dragOffset > 0)) {
				dragOffset = 0;
			}
			setCurrentItem(target);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// No fling or animation: releasing snaps to the current item.
			dragOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
