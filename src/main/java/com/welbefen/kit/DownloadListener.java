/*
 * Callback for outside code that follows one download's start, byte progress, finish and error.
 */
package com.welbefen.kit;

/**
 * 外部监听器接口
 */
public interface DownloadListener {

	void onProgress(long current, long total);

	void onFinish();

	void error(String errMsg);

	void start();
}
