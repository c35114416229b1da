/*
 * Builds a StickyListHeadersListView over CityAdapter, whose header id is a row's first letter, so
 * neighbouring rows that start with the same letter share one section. After layout the test
 * checks the wrapped SwipeListView. The first row of a section must hold a header and the row, and
 * a following row must hold only the row. An item click must report the adapter position unchanged
 * by headers. dismissAnimated must call the end listener once the animation time has passed.
 */
package com.mz.platform.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mz.platform.widget.stickylistheaders.StickyHeaderAdapter;
import com.mz.platform.widget.stickylistheaders.StickyListHeadersListView;
import com.mz.platform.widget.swipelistview.SwipeListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rows grouped under their section header keep their positions; a removed row is reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickyListTest {

	/**
	 * The names are grouped by first letter, A, B, B, C, so each section is contiguous.
	 */
	private static final String[] CITIES = { "Anqing", "Beijing", "Baoding", "Changsha" };

	private static class CityAdapter extends BaseAdapter implements StickyHeaderAdapter {
		@Override
		public int getCount() {
			return CITIES.length;
		}

		@Override
		public Object getItem(int position) {
			return CITIES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new TextView on every call and ignores convertView.
			TextView view = new TextView(parent.getContext());
			view.setText(CITIES[position]);
			return view;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			TextView view = new TextView(parent.getContext());
			// The header text is the row's first letter.
			view.setText(CITIES[position].substring(0, 1));
			return view;
		}

		@Override
		public long getHeaderId(int position) {
			// The char widens to long, so Beijing and Baoding both give the id of 'B' and share
			// one header.
			return CITIES[position].charAt(0);
		}
	}

	@Test
	public void sectionsHeadTheirFirstRowAndClicksKeepPositions() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StickyListHeadersListView view = new StickyListHeadersListView(activity);
		activity.setContentView(view);
		view.setAdapter(new CityAdapter());
		final List<Object> clicked = new ArrayList<Object>();
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				clicked.add(parent.getAdapter().getItem(position));
			}
		});
		// Lets the list lay out its rows before the children are counted.
		shadowOf(Looper.getMainLooper()).idle();

		SwipeListView list = view.getWrappedList();
		// All four rows are expected on screen, so there is one child per adapter item.
		assertEquals(4, list.getChildCount());
		// Beijing opens section B, Baoding follows without a header of its own.
		assertEquals(2, ((ViewGroup) list.getChildAt(1)).getChildCount());
		// Baoding, at position 2, has the same header id as Beijing, so its wrapper holds the row
		// alone.
		assertEquals(1, ((ViewGroup) list.getChildAt(2)).getChildCount());

		// Position 2 and id 2 are passed, and the listener maps the position through the adapter
		// to Baoding.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("[Baoding]", clicked.toString());

		final List<String> removed = new ArrayList<String>();
		list.dismissAnimated(1, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				removed.add("row 1");
			}
		});
		// Advances the looper clock one second, so any shorter dismiss animation runs to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[row 1]", removed.toString());
	}
}
