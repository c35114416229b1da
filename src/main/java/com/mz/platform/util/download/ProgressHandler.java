package com.mz.platform.util.download;

public interface ProgressHandler {
	boolean shouldContinue(long downloaded, long total, boolean finished);
}
