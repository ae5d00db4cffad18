/*
 * Checked failure of an upgrade download that holds a message and an optional extra string, which
 * only the two-argument constructor sets.
 */
package com.dortefen.crm.qudao.logic.mx.upgrade;

public class DownloadException extends Exception {

	private static final long serialVersionUID = 7985340174166864851L;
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
