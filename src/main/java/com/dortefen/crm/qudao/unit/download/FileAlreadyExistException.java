/*
 * DownloadException subtype with a message-only constructor, so getExtra on it returns null.
 */
package com.dortefen.crm.qudao.unit.download;

public class FileAlreadyExistException extends DownloadException{
	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String detailMessage) {
		super(detailMessage);
	}
}
