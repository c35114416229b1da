/*
 * Receives a tapped row's position from a swipe list.
 */
package com.mz.platform.widget.swipelistview;

public interface SwipeItemClickListener {
	void onItemClick(int position);
}
