/*
 * Feeds synthetic touch streams to PullToRefreshScrollView and PullToRefreshSwipeListView inside a
 * Robolectric activity. drag sends one DOWN, a MOVE for each further y, and an UP at the last y,
 * then idles the main looper so posted animations and callbacks finish. The first test covers a
 * pull that springs back, a pull that refreshes and shows the header, onRefreshComplete hiding the
 * header, and DISABLED mode ignoring drags. The second covers setRefreshing firing
 * onPullDownToRefresh once and detaching a state view.
 */
package com.mz.platform.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.widget.pulltorefresh.DrawableLoadingLayout;
import com.mz.platform.widget.pulltorefresh.PullToRefreshBase;
import com.mz.platform.widget.pulltorefresh.PullToRefreshScrollView;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;
import com.mz.platform.widget.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pulling past the header's height refreshes, onRefreshComplete closes, state views step aside. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshTest {

	private Activity activity;

	@Before
	public void setUp() {
		// setup() takes the activity through to resumed, so content views can be attached and laid
		// out.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Every event uses x 50 and the same down time t, with event times 10 ms apart.
	 */
	private void drag(View view, float... ys) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length * 10, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownRefreshesAndCompleteResets() {
		PullToRefreshScrollView view = new PullToRefreshScrollView(activity);
		TextView content = new TextView(activity);
		content.setText("content");
		// The content is expected to end up inside an inner ScrollView, not directly in the
		// widget, as the next assertion checks.
		view.addView(content);
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content.getParent() instanceof ScrollView);

		final List<String> calls = new ArrayList<String>();
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				calls.add("refresh");
			}
		});

		// Registered as the pull event listener with a sound for REFRESHING, so state changes pass
		// through it. The assertions look only at refresh state.
		DrawableLoadingLayout<ScrollView> sound = new DrawableLoadingLayout<ScrollView>(activity);
		sound.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refresh);
		view.setOnPullEventListener(sound);

		// A short pull springs back without refreshing.
		drag(view, 10, 40, 60);
		// This 50 px pull, from 10 to 60, is expected to fall short of a refresh.
		assertTrue(calls.isEmpty());
		assertEquals(PullToRefreshBase.State.RESET, view.getState());

		// This pull covers 290 px, from 10 to 300, and is expected to trigger exactly one refresh.
		drag(view, 10, 100, 200, 300);
		assertEquals("[refresh]", calls.toString());
		assertTrue(view.isRefreshing());
		// The test takes the widget's first child to be the header.
		View header = view.getChildAt(0);
		assertEquals(View.VISIBLE, header.getVisibility());

		view.onRefreshComplete();
		assertFalse(view.isRefreshing());
		assertEquals(View.GONE, header.getVisibility());

		// No pull at all when disabled.
		view.setMode(PullToRefreshBase.Mode.DISABLED);
		// The same 290 px drag after DISABLED must leave the call list unchanged.
		drag(view, 10, 100, 200, 300);
		assertEquals("[refresh]", calls.toString());
	}

	@Test
	public void setRefreshingCallsPullDownOnceAndClearsStateViews() {
		PullToRefreshSwipeListView view = new PullToRefreshSwipeListView(activity);
		activity.setContentView(view);
		final List<String> calls = new ArrayList<String>();
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
				calls.add("up");
			}
		});
		TextView empty = new TextView(activity);
		// The state view is expected to be attached inside the widget.
		view.showStateView(empty);
		assertTrue(empty.getParent() != null);

		// With empty refreshing on, two setRefreshing calls are expected to give a single "down"
		// and no "up", so the second call while already refreshing adds nothing.
		view.setEmptyRefreshing(true);
		view.setRefreshing();
		view.setRefreshing();
		// Runs the posted work that delivers the refresh callback.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("[down]", calls.toString());
		// Starting the refresh detaches the state view.
		assertEquals(null, empty.getParent());

		view.onRefreshComplete();
		view.showStateView(empty);
		// removeStateView detaches a view that was shown again.
		view.removeStateView(empty);
		assertEquals(null, empty.getParent());
	}
}
