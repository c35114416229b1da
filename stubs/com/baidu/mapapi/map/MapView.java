// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map's view, a plain View that draws nothing (there
// is no map renderer). Its touches go to its BaiduMap: a tap is a marker click or a map click at the tapped
// position, pressing a draggable marker and moving drags it, moving elsewhere pans the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private float downX, downY, lastX, lastY;
	private Marker pressed;
	private boolean moved;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** There are no zoom controls to show. */
	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.release();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int w = getWidth();
		int h = getHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			moved = false;
			pressed = map.markerAt(x, y, 24 * getResources().getDisplayMetrics().density, w, h);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!moved && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				moved = true;
				if (pressed != null && pressed.draggable) {
					map.drag(pressed, x, y, w, h, 0);
				}
			}
			if (moved) {
				if (pressed != null && pressed.draggable) {
					map.drag(pressed, x, y, w, h, 1);
				} else {
					map.pan(x - lastX, y - lastY, w, h);
				}
			}
			lastX = x;
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				performClick();
				map.tap(x, y, pressed, w, h);
			} else if (pressed != null && pressed.draggable) {
				map.drag(pressed, x, y, w, h, 2);
			}
			pressed = null;
			return true;
		case MotionEvent.ACTION_CANCEL:
			pressed = null;
			return true;
		default:
			return true;
		}
	}
}
