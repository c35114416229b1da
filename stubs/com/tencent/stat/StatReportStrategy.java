// Stand-in for Tencent MTA analytics (com.tencent.stat): how collected events are sent.
package com.tencent.stat;

public enum StatReportStrategy {
	INSTANT, BATCH
}
