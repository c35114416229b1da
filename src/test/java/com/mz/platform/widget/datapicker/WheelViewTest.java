/*
 * Runs a WheelView under Robolectric with a width of 200, wrap-content height and a three-item
 * adapter. A scroll listener records each change as "old>new". The test derives the row height as
 * the measured height divided by 5, which assumes five visible rows. It then drags by one row,
 * drags five rows past the end, and sets out-of-range and in-range indexes.
 */
package com.mz.platform.widget.datapicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Dragging the wheel picks the item it stops on and tells the listeners; it stops at its ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

	@Test
	public void dragSelectsItemsAndStopsAtTheEnds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView wheel = new WheelView(activity);
		FrameLayout root = new FrameLayout(activity);
		root.addView(wheel, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		// Three labels, so valid indexes are 0 to 2.
		wheel.setAdapter(new WheelArrayAdapter<String>(activity, new String[] { "男", "女", "保密" }));
		final List<String> changes = new ArrayList<String>();
		wheel.addScrollListener(new WheelScrollListener() {
			@Override
			public void onScrolled(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		// With a measured height of 250, for example, each row would be 50 px.
		int itemHeight = wheel.getMeasuredHeight() / 5;

		long t = SystemClock.uptimeMillis();
		// Both drags start at y 200 and move up, toward later items.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 200 - itemHeight, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 200 - itemHeight, 0));
		// Moving up by one row height selects item 1, and the listener records 0>1.
		assertEquals(1, wheel.getCurrentItem());

		// Dragging far past the end stops on the last item.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 10, 200, 0));
		// A drag five rows long stops at the last index, 2, with a single 1>2 event.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 10, 200 - 5 * itemHeight, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 200 - 5 * itemHeight, 0));
		assertEquals(2, wheel.getCurrentItem());

		// Index 7 is outside 0 to 2. The recorded changes show no event for it, so the wheel stays
		// on 2 until it is set to 0, which gives 2>0.
		wheel.setCurrentItem(7);
		wheel.setCurrentItem(0);
		assertEquals(0, wheel.getCurrentItem());
		assertEquals("[0>1, 1>2, 2>0]", changes.toString());
	}
}
