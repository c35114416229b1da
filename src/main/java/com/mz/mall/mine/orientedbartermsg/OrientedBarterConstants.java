/*
 * Shared static values: the tab-type extra key and two numeric type codes.
 */
package com.mz.mall.mine.orientedbartermsg;

public class OrientedBarterConstants {
	
	public static String tabTypeKey = "tab_type";
	
	public static int buyerType = 2, sellerType = 4; 

}
