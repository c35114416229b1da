/*
 * Static ints that number two image types and two image modes, each starting at 1.
 */
package com.mz.platform.common.consts;

public class ImageConstants {

	public static int	TYPE_FIRST	= 1;
	public static int	TYPE_SECOND	= 2;

	public static int	MODE_FIRST	= 1;

	public static int	MODE_SECOND	= 2;

}
