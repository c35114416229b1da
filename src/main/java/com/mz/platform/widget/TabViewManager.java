/*
 * Holds a tab id/text pair and a listener called with a selected tab id.
 */
package com.mz.platform.widget;

public class TabViewManager {
	public static class IdTextBean {
		public int Id;
		public String Text;
	}
	
	public interface OnTabSelectedListener {
		public void onTabSelected(int id);
	}
}
