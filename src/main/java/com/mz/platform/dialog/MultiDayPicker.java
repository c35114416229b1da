/*
 * Holds only a nested DayBean type, which has one package-private string field, day.
 */
package com.mz.platform.dialog;

public class MultiDayPicker {
	public static class DayBean {
		String day;
	}
}
