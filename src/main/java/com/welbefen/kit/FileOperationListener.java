package com.welbefen.kit;

/**
 * A DownloadListener for callers that only care about progress, the end and errors: start() does
 * nothing unless overridden, and onFinish() is reported as finished().
 */
public abstract class FileOperationListener implements DownloadListener {

	@Override
	public void start() {
	}

	@Override
	public final void onFinish() {
		finished();
	}

	public abstract void finished();
}
