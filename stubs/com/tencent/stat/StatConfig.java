// Stand-in for Tencent MTA analytics (com.tencent.stat): accepts the app's settings; nothing is sent anywhere.
package com.tencent.stat;

public class StatConfig {

	public static void setInstallChannel(String channel) {
	}

	public static void setEnableStatService(boolean enable) {
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
	}

	public static void setMaxBatchReportCount(int count) {
	}

	public static void setDebugEnable(boolean enable) {
	}

	public static void setAutoExceptionCaught(boolean enable) {
	}

	public static void setEnableSmartReporting(boolean enable) {
	}
}
