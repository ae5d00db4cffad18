/*
 * Checked exception for download failures that can carry an extra string next to its message.
 */
package com.dortefen.crm.qudao.unit.download;

public class DownloadException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null unless the two-argument constructor set it.
	 */
	private String mExtra;

	public DownloadException(String detailMessage) {
		super(detailMessage);
	}
	
	public DownloadException(String detailMessage, String extra) {
		super(detailMessage);
		mExtra = extra;
	}
	
	public String getExtra() {
		return mExtra;
	}
}
