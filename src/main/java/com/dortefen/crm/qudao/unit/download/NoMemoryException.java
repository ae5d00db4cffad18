/*
 * DownloadException subtype with a message-only constructor, so getExtra on it returns null.
 */
package com.dortefen.crm.qudao.unit.download;

public class NoMemoryException extends DownloadException{
	private static final long serialVersionUID = 1L;

	public NoMemoryException(String detailMessage) {
		super(detailMessage);
	}
	
}
