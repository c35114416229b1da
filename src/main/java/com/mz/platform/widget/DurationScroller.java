/*
 * Scroller that scales every duration passed to startScroll by durationScale, truncating the
 * result to int.
 */
package com.mz.platform.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
	private double durationScale = 1.f;

	public DurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy,
			int duration) {
		super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
	}

}
