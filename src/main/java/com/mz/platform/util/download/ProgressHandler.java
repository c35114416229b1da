/*
 * Lets a caller decide from progress counts whether a transfer continues.
 */
package com.mz.platform.util.download;

public interface ProgressHandler {
	boolean shouldContinue(long total, long downloaded, boolean finished);
}
