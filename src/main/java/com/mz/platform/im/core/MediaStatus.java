/*
 * Lists the download states of message media: default, failed, downloaded and downloading.
 */
package com.mz.platform.im.core;

public enum MediaStatus {
	MEDIA_STATUS_DEFAULT,
	MEDIA_STATUS_DOWNLOAD_FAILED,
	MEDIA_STATUS_DOWNLOADED,
	MEDIA_STATUS_DOWNLOADING
}
