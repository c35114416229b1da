/*
 * Base callback for a request: subclasses must handle a result or an error, and may override the
 * start, finish and progress hooks.
 */
package com.mz.platform.util.download;

public abstract class ResponseCallback<T> {
	private String tag;
	private int timeout = 1000;
	
	public abstract void onResponse(DownloadResult<T> result);
	
	public abstract void onError(int responseCode, String message);
	
	public void onStart() {
	}
	
	public void onFinish() {
	}
	
	public void onProgress(long downloaded, long total, boolean finished) {

	}
	
	/**
	 * Clamps to at least 200, so the default 1000 is returned as is and 150 would become 200.
	 */
	public final int getTimeout() {
		return (timeout < 200 ? 200 : timeout);
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}
}
