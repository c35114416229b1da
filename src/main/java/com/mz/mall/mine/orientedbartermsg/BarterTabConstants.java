package com.mz.mall.mine.orientedbartermsg;

/**
 * TAB_TYPE_KEY names the extra, and its value picks the sent or received tab.
 */
public class BarterTabConstants {
	// 传递类型标识
	public static String TAB_TYPE_KEY = "tab_type";

	// 已发出的 类型标识
	public static int TAB_TYPE_SENT = 2;

	// 已收到的 类型标识
	public static int TAB_TYPE_RECEIVED = 4;
}
