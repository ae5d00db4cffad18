package com.welbefen.kit;

/**
 * 下载状态的监听器
 */
public interface DownloadCallback {

	/**
	 * 下载进度的回调
	 * 
	 * @param download
	 *            下载动作的DOWNLOAD对象
	 */
	void onProgress(FileDownloadTask download);

	/**
	 * 下载错误的回调
	 * 
	 * @param download
	 *            下载动作的DOWNLOAD对象
	 * @param t
	 *            错误原因，可能为null
	 */
	void onError(FileDownloadTask download, Throwable t);

	/**
	 * 开始下载的回调
	 * 
	 * @param download
	 *            下载动作的DOWNLOAD对象
	 */
	void onStart(FileDownloadTask download);

	/**
	 * 下载完成
	 */
	void onComplete(FileDownloadTask download);

	/**
	 * 下载动作被取消后的回调
	 * 
	 * @param download
	 *            下载动作的DOWNLOAD对象
	 */
	void onCancel(FileDownloadTask download);

}
