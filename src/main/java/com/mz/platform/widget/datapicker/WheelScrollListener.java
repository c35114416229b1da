package com.mz.platform.widget.datapicker;

/**
 * Told when a wheel's current item changes, by a drag or by setCurrentItem.
 */
public interface WheelScrollListener {
	void onScrolled(WheelView wheel, int oldValue, int newValue);
}
