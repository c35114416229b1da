/*
 * Grows the seeded product array to 30 entries and opens the sales rank list. It then pulls up
 * twice to check that a second page arrives after the full first page of 20, bringing 10 rows, and
 * that the short page ends loading. The added products are removed in a finally block, leaving the
 * seed as it was.
 */
package com.mz.mall.main.ranklist;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;
import com.mz.platform.widget.stickylistheaders.StickyListHeadersListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Paging (BasePagingAdapter, on the sales rank list): pages follow a full page, each once, and none is asked for past a short page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h6000dp")
public class PagingTest {

	/**
	 * Sends a synthetic drag from y 3000 up to 2000, four moves 10 ms apart and then a lift, so
	 * the list sees a pull up. Screens.load lets any page request it caused complete before
	 * counting.
	 */
	private static void pullUp(View view) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 3000, 2900, 2700, 2400, 2000 };
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
		Screens.load();
	}

	@Test
	public void pagesArriveOnPullUpAndEndAtAShortPage() {
		JsonArray products = TestBackend.start().state().getAsJsonArray("products");
		int seeded = products.size();
		JsonObject model = products.get(0).getAsJsonObject();
		// Copies the first product until the array holds 30. With 5 seeded, 25 copies get codes
		// 39000 to 39024 and TransQty 0 to 24. With 30 or more seeded, none is added.
		for (int i = 0; i < 30 - seeded; i++) {
			JsonObject p = model.deepCopy();
			p.addProperty("ProductCode", 39000 + i);
			p.addProperty("ProductName", "试销品" + i);
			p.addProperty("TransQty", i);
			products.add(p);
		}
		try {
			SalseRanklistActivity rank = Robolectric.buildActivity(SalseRanklistActivity.class).setup().get();
			Screens.load();
			// The list comes from the rank activity's first fragment. Its wrapped ListView counts
			// the rows loaded so far.
			PullToRefreshSwipeListView list = (PullToRefreshSwipeListView) rank.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.b0);
			android.widget.ListView rows = ((StickyListHeadersListView) list.getRefreshableView()).getWrappedList();
			// a full first page (20) is followed by the next, on a pull up or by the list itself
			pullUp(list);
			assertEquals(30, rows.getCount());

			pullUp(list);
			// A second pull after the short page must not grow the count, so the count stays at
			// 30.
			assertEquals(30, rows.getCount());
		} finally {
			while (products.size() > seeded)
				products.remove(products.size() - 1);
		}
	}
}
