/*
 * Runs file downloads for the app and keeps one shared list of the downloads in progress, matched
 * by download URL. startDownload checks a file's status against the FileDao record and the queue.
 * It then builds a DownloadCallback that adds the task to the list on start and removes it on
 * error, completion or cancel. Each event is forwarded to the listener stored on the FilePO, and a
 * record is saved through FileDao on completion. downloadWithNetworkCheck puts a connectivity
 * check and, off Wi-Fi, a confirm dialog in front of download. The list is only changed through
 * the callback, so a task stays out of the queue until its onStart has run.
 */
package com.welbefen.kit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

	/**
	 * The one shared manager, created by the first getInstance call.
	 */
	private static DownloadManager	instance;

	private Context					mContext;

	private FileDao					fileDao;

	/**
	 * Tasks added by the onStart callback and removed by onError, onComplete and onCancel; the
	 * lookups below match entries by download URL.
	 */
	private List<FileDownloadTask>	tasks	= new ArrayList<FileDownloadTask>();

	private DownloadManager() {
	}

	private DownloadManager(Context context) {
		this.mContext = context;
		this.fileDao = new FileDao(mContext);
	}

	/**
	 * Checks local file existence first, then the queue, so a file already on disk reports
	 * DOWNLOADED even while a task for its URL is still listed.
	 */
	private FileStatus getFileStatus(String filePath, String url) {
		return isDownloaded(filePath) ? FileStatus.DOWNLOADED : isDownloading(url) ? FileStatus.DOWNLOADING : FileStatus.UNDOWNLOAD;
	}

	/**
	 * Every call after the first swaps in the new context and a FileDao built from it, so toasts,
	 * strings and database access use the most recent caller's context.
	 */
	public static DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		} else {
			instance.updateContext(context);
		}
		return instance;
	}

	private void updateContext(Context context) {
		this.mContext = context;
		this.fileDao = new FileDao(mContext);
	}

	/**
	 * 判断下载对象是否在下载队列里
	 * 
	 * @param fileUrl
	 * @return
	 */
	private boolean isDownloading(String fileUrl) {
		// Returns at the first task with the same URL and shows the "already in queue" toast as a
		// side effect, so any status check that finds a match also shows it.
		for (FileDownloadTask task : tasks) {
			if (task.getFileInfo().getDownload_url().equals(fileUrl)) {
				AppUtils.showToast(mContext, mContext.getString(R.string.mx_toast_file_have_been_added_to_download_queue), Toast.LENGTH_SHORT);
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断某个文件是否已下载到本地
	 * 
	 * @param filePath
	 * @return
	 */
	private boolean isDownloaded(String filePath) {
		// Only existence is checked; a partial or empty file at that path still counts as
		// downloaded.
		return new File(filePath).exists();
	}

	private boolean isInQueue(FilePO fileInfo) {
		for (FileDownloadTask task : tasks) {
			if (task.getFileInfo().getDownload_url().equals(fileInfo.getDownload_url())) {
				AppUtils.showToast(mContext, mContext.getString(R.string.mx_toast_file_have_been_added_to_download_queue), Toast.LENGTH_SHORT);
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the default mode: no forcing, and a record is saved on completion.
	 */
	public void download(FilePO fileInfo, String dir) {
		startDownload(fileInfo, dir, false, true);
	}

	/**
	 * 开始下载指定文件
	 * 
	 * @param fileInfo
	 * @param dir
	 */
	public void startDownload(final FilePO fileInfo, String dir, boolean force, boolean isStoreToDB) {

		// getStatus can show the "already in queue" toast before this early return.
		FileStatus status = getStatus(fileInfo);
		// With force set, the status is ignored and a second task can be started for a URL that is
		// already queued or recorded.
		if (!force && (status.equals(FileStatus.DOWNLOADED) || status.equals(FileStatus.DOWNLOADING))) {
			return;
		}

		// The listener is fetched from fileInfo at each event rather than once, so a listener set
		// after the download starts still gets later events.
		DownloadCallback mDownloadCallback = new DownloadCallback() {

			@Override
			public void onProgress(FileDownloadTask download) {
				DownloadListener listener = fileInfo.getListener();
				if (null != listener) {
					listener.onProgress(download.getCurrentSize(), download.getTotalSize());
				}
			}

			@Override
			public void onError(FileDownloadTask download, Throwable t) {
				DownloadListener listener = fileInfo.getListener();
				if (t != null) {
					AppUtils.showToast(mContext, t.getMessage(), Toast.LENGTH_SHORT);
				} else {
					AppUtils.showToast(mContext, download.getFileInfo().getName() + mContext.getString(R.string.mx_toast_download_fail), Toast.LENGTH_SHORT);
				}
				// The task leaves the queue before the listener is told, and the listener always
				// gets an empty message; the error text goes only to the toast.
				removeTask(download);
				if (null != listener) {
					listener.error("");
				}
			}

			@Override
			public void onStart(FileDownloadTask download) {
				DownloadListener listener = fileInfo.getListener();
				AppUtils.showToast(mContext, mContext.getString(R.string.mx_toast_file_will_be_download), Toast.LENGTH_SHORT);
				// executeOnExecutor and execute run onPreExecute, and so this onStart, on the
				// calling thread before returning, so the task is queued by the time startDownload
				// returns.
				addTask(download);
				if (null != listener) {
					listener.start();
				}
			}

			@Override
			public void onComplete(FileDownloadTask download) {
				DownloadListener listener = fileInfo.getListener();
				if (listener != null) {
					listener.onFinish();
				}

				// isNotifyEnabled carries startDownload's isStoreToDB, so a record with the
				// current time as download_at is saved only when the caller asked for it.
				if (download.isNotifyEnabled()) {
					FileDao mFileDao = new FileDao(mContext);
					ArrayList<FilePO> files = new ArrayList<FilePO>();
					fileInfo.setThumbnail_url(fileInfo.getThumbnail_url());
					fileInfo.setDownload_at(System.currentTimeMillis());
					files.add(fileInfo);

					mFileDao.saveFiles(files);

				}
				// Removal comes last, after the listener and the database save, so the URL still
				// counts as queued while they run.
				removeTask(download);
			}

			@Override
			public void onCancel(FileDownloadTask download) {
				removeTask(download);
				AppUtils.showToast(mContext, mContext.getString(R.string.mx_toast_download_canceled), Toast.LENGTH_SHORT);
			}
		};

		FileDownloadTask download = new FileDownloadTask(mContext, fileInfo, dir, mDownloadCallback);
		download.setNotifyEnabled(isStoreToDB);
		// From Honeycomb on, the thread pool executor is chosen so several downloads can run at
		// once instead of in series.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			download.execute(new Void[0]);
		}
	}

	/**
	 * 从网页链接中下载文件
	 * 
	 * @param url
	 *            下载文件的网址
	 * @param name
	 *            文件的标题
	 * @param dir
	 *            下载到的文件路径
	 * @param callback
	 *            监听器，监听文件的下载状态
	 */
	public void downloadFromUrl(String url, String name, String dir, DownloadCallback callback) {
		// The local path is plain concatenation, so dir needs a trailing separator: "/sdcard/d/"
		// plus "a.pdf" gives "/sdcard/d/a.pdf".
		FileStatus status = getFileStatus(dir + name, url);
		if (!status.equals(FileStatus.DOWNLOADED) && !status.equals(FileStatus.DOWNLOADING)) {
			FilePO fileInfo = new FilePO();
			fileInfo.setDownload_url(url);
			fileInfo.setName(name);
			// The caller's callback is used directly, so this task joins the queue only if that
			// callback calls addTask.
			FileDownloadTask download = new FileDownloadTask(mContext, fileInfo, dir, callback);
			download.execute(new Void[0]);
		}
	}

	/**
	 * 通过文件下载网址判断文件名称
	 * 
	 * @param downloadUrl
	 *            网址
	 * @return 如果未找到，则返回null
	 */
	public String getFileNameByUrl(String downloadUrl) {

		// Only records of the current user's current identity are searched, and the name of the
		// first URL match is returned.
		List<FilePO> mfiles = fileDao.getFilesByIdentity(DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId());
		for (FilePO file : mfiles) {
			if (file.getDownload_url().equals(downloadUrl))
				return file.getName();
		}
		return null;
	}

	/**
	 * 按下载文件网址取消下载
	 * 
	 * @param downloadUrl
	 */
	public void cancelDownload(String downloadUrl) {
		for (FileDownloadTask task : tasks) {
			if (task.getFileInfo().getDownload_url().equals(downloadUrl)) {
				// cancel(true) interrupts the worker; the task's finally block then calls
				// onCancel, which removes it from the list. Only the first match is cancelled.
				task.cancel(true);
				break;
			}
		}
	}

	/**
	 * 使用网络监测，起动下载
	 * 
	 * @param fileInfo
	 *            文件对象
	 * @param path
	 *            文件存储路径
	 */
	public void downloadWithNetworkCheck(final FilePO fileInfo, final String path) {
		ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkinfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// With no connection at all only a toast is shown; with a connection the Wi-Fi state
		// decides whether to ask first.
		if (AppUtils.isNetworkConnected(mContext)) {

			// Wi-Fi counts only when it is available and in the CONNECTED detailed state; anything
			// else, such as mobile data, goes through the confirm dialog.
			boolean isWifiConnected = netWorkinfo.isAvailable() && netWorkinfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;

			if (!isWifiConnected) {

				final Resources resources = mContext.getResources();
				AppUtils.showConfirmDialog(mContext, resources.getString(R.string.mx_system_tip), resources.getString(R.string.mx_are_u_sure_download_the_file), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The download starts only from this positive button.
						DownloadManager.this.download(fileInfo, path);
					}
				}, null, true);
			} else {

				DownloadManager.this.download(fileInfo, path);
			}
		} else {
			AppUtils.showToast(mContext, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Unlike getFileStatus, DOWNLOADED here comes from the FileDao record rather than a file on
	 * disk; the queue is checked by the FilePO's URL.
	 */
	public FileStatus getStatus(FilePO filePO) {
		return fileDao.isDownloaded(filePO) ? FileStatus.DOWNLOADED : isInQueue(filePO) ? FileStatus.DOWNLOADING : FileStatus.UNDOWNLOAD;
	}

	public void addTask(FileDownloadTask task) {
		tasks.add(task);
	}

	public void removeTask(FileDownloadTask task) {
		tasks.remove(task);
	}

}
