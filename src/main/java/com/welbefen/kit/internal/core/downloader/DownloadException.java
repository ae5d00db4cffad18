package com.welbefen.kit.internal.core.downloader;

/**
 * A download that could not be done (no SD card, not found, no space...); the message says why.
 */
public class DownloadException extends Exception {

	public DownloadException(String detailMessage) {
		super(detailMessage);
	}
}
