// Stand-in for the Baidu map SDK (com.baidu.mapapi): there is no map engine or key to set up in-process.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
