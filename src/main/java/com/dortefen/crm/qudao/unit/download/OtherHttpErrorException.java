/*
 * DownloadException subtype whose two-argument constructor forwards the extra string so getExtra
 * returns it; otherwise it is null.
 */
package com.dortefen.crm.qudao.unit.download;

public class OtherHttpErrorException extends DownloadException {
	private static final long serialVersionUID = 1L;

	public OtherHttpErrorException(String detailMessage) {
		super(detailMessage);
	}
	
	public OtherHttpErrorException(String detailMessage, String extra) {
		super(detailMessage, extra);
	}
	
}
