/*
 * Downloads one FilePO's URL as an AsyncTask, writing into "<name>.tmp" beside the target and
 * renaming it once complete. onPreExecute stamps the start time and calls onStart. doInBackground
 * runs downloadFile: an authenticated GET that reads the content length, skips work if the target
 * already has that length, resumes from the temp file with a Range request, and checks free space.
 * It then streams the body through ProgressRandomAccessFile, which publishes byte counts.
 * onProgressUpdate turns those counts into total size, percent and speed on the UI thread.
 * Background failures are stored in exception and reported from onPostExecute, which checks sizes
 * before renaming or calling onError.
 */
package com.welbefen.kit;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.core.downloader.DownloadException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public class FileDownloadTask extends AsyncTask<Void, Integer, Long> {

	/**
	 * Partial data lives in a sibling file named with this suffix, e.g. "a.pdf.tmp", so a later
	 * run can resume it.
	 */
	public static final String	TEMP_SUFFIX	= ".tmp";

	private static final String	TAG			= "DownloadTask";

	/**
	 * Milliseconds that the measured speed may stay at zero before writeStream gives up.
	 */
	public static final int		TIME_OUT	= 30000;

	private static final int	BUFFER_SIZE	= 8192;

	private static final boolean DEBUG = true;
	
	private FilePO				fileInfo;

	private RandomAccessFile	outputFile;

	private File				file;

	private File				tempFile;

	/**
	 * Content length of the first response, the full file size even when resuming; negative when
	 * the server gives none.
	 */
	private long				totalSize;

	/**
	 * Bytes written in this run only; resumeOffset holds the bytes from earlier runs.
	 */
	private long				downloadedBytes;

	/**
	 * Set only from progress updates, never from the background thread.
	 */
	private long				percent;

	private long				speed;

	private long				elapsedTime;

	private long				startTime;

	/**
	 * Temp file length when a resume starts, 0 for a fresh download.
	 */
	private long				resumeOffset;

	private DownloadCallback	callback;

	/**
	 * Written on the background thread and read in onPostExecute, after the background work has
	 * finished.
	 */
	private Throwable			exception	= null;

	private HttpGet				httpGet;

	private HttpSession			httpSession;

	private HttpResponse		httpResponse;

	private Context				mContext;
	
	/**
	 * Read by the manager in onComplete to decide whether to save a record; true unless set
	 * otherwise.
	 */
	private boolean notifyEnabled = true;

	public FileDownloadTask(Context context, FilePO fileInfo, String destDir) {
		this(context, fileInfo, destDir, null);
	}

	public FileDownloadTask(Context context, FilePO fileInfo, String destDir, DownloadCallback callback) {
		this.fileInfo = fileInfo;
		this.callback = callback;

		String fileName = fileInfo.getName();
		// The file name may contain path parts, so the target is resolved against destDir before
		// the temp name is built from it.
		this.file = resolveInDir(destDir, fileName);
		this.tempFile = new File(file.getParentFile(), file.getName() + TEMP_SUFFIX);
		this.mContext = context;
	}

	/**
	 * Returns destDir/fileName when any canonical ancestor of the target's parent equals destDir's
	 * canonical form; otherwise, or when canonicalising fails, it keeps only the last name part.
	 * Example: with destDir "/d", "sub/a.pdf" gives "/d/sub/a.pdf", while "../x/a.pdf" has parents
	 * "/x" and "/" and falls back to "/d/a.pdf".
	 */
	private static File resolveInDir(String destDir, String fileName) {
		File target = new File(destDir, fileName);
		try {
			File base = new File(destDir, ".").getCanonicalFile();
			for (File p = target.getCanonicalFile().getParentFile(); p != null; p = p.getParentFile()) {
				if (p.equals(base)) {
					return target;
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "Cannot resolve path " + e.getMessage());
		}
		return new File(destDir, new File(fileName).getName());
	}

	protected void onPreExecute() {
		// Base time for elapsedTime and so for speed.
		startTime = System.currentTimeMillis();
		if (callback != null) {
			callback.onStart(FileDownloadTask.this);
		}
	}

	/**
	 * Success needs a result other than -1 and no stored exception, and then a size match: the
	 * temp file's length if it exists, else the target's length, must equal totalSize. Example:
	 * when the download was skipped because the target already had the full length, no temp file
	 * exists, the target matches, and onComplete runs.
	 */
	protected void onDownloadFinished(Long result) {

		if (result != -1 && exception == null) {
			if (tempFile.exists() ? tempFile.length() != totalSize : file.length() != totalSize) {
				// A size mismatch deletes the partial data, so the next attempt starts from zero;
				// onError then gets a null exception.
				tempFile.delete();
				if (callback != null) {
					callback.onError(FileDownloadTask.this, exception);
				}
			} else {
				tempFile.renameTo(file);
				if (callback != null) {
					callback.onComplete(FileDownloadTask.this);
				}
			}
		} else {

			if (exception != null) {
				Log.v(TAG, "Download failed " + exception.getMessage());
			}

			if (callback != null) {
				callback.onError(FileDownloadTask.this, exception);
			}
		}

	}

	protected Long downloadInBackground(Void... arg0) {
		long result = -1;
		String urlString = fileInfo.getDownload_url();
		// Relative URLs are prefixed with the configured server host, e.g. "/files/1" becomes host
		// + "/files/1"; anything starting with "http", https included, is used unchanged.
		if (!urlString.startsWith("http")) {
			String host = MXKit.getInstance().getKitConfiguration().getServerHost();
			urlString = host + urlString;
		}
		try {
			// Each failure below leaves result at -1 and keeps the cause for onPostExecute.
			// ConnectTimeoutException from writeStream is an IOException and lands in the third
			// catch.
			result = downloadFile(urlString);
		} catch (NetworkErrorException e) {
			exception = e;
		} catch (DownloadException e) {
			exception = e;
		} catch (IOException e) {
			exception = e;
		} finally {
			// writeStream closes and clears the session itself, so this only closes one left open
			// by an earlier failure.
			if (httpSession != null) {
				httpSession.close();
			}
			// AsyncTask skips onPostExecute for a cancelled task, so this call on the background
			// thread is the only report a cancelled download gets.
			if (isCancelled()) {
				Log.v(TAG, "Download cancel " + (exception != null ? exception.getMessage() : ""));
				if (callback != null) {
					callback.onCancel(FileDownloadTask.this);
				}
			}

		}
		return result;
	}

	protected void updateProgress(Integer... progresses) {
		// Two values mean (0, total) from downloadFile and set the total size; one value is
		// ProgressRandomAccessFile's running byte count.
		if (progresses.length > 1) {
			totalSize = progresses[1];
			if (totalSize == -1 && callback != null) {
				callback.onError(FileDownloadTask.this, exception);
			}
		} else {
			elapsedTime = System.currentTimeMillis() - startTime;
			downloadedBytes = progresses[0];
			// Counts earlier runs, e.g. resumeOffset 400 plus 100 new bytes of 1000 gives 50.
			percent = (downloadedBytes + resumeOffset) * 100 / totalSize;
			// Bytes per millisecond for this run only; writeStream reads it for its stall check.
			speed = downloadedBytes / (elapsedTime);
			if (callback != null) {
				callback.onProgress(FileDownloadTask.this);
			}
		}
	}

	public long getCurrentSize() {
		// Includes bytes from earlier runs, so a resumed download starts at the temp file's old
		// length.
		return downloadedBytes + resumeOffset;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public FilePO getFileInfo() {
		return fileInfo;
	}

	public long getResumeOffset() {
		return resumeOffset;
	}

	public long getPercent() {
		return percent;
	}

	public long getSpeed() {
		return speed;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public boolean isNotifyEnabled() {
		return notifyEnabled;
	}

	public String getUrl() {
		return fileInfo.getDownload_url();
	}

	/**
	 * AsyncTask hooks; each one hands off to the method named for its step.
	 */
	protected Long doInBackground(Void... arg0) {
		return downloadInBackground(arg0);
	}

	protected void onProgressUpdate(Integer... progresses) {
		updateProgress(progresses);
	}

	protected void onPostExecute(Long result) {
		onDownloadFinished(result);
	}

	private long downloadFile(String urlString) throws NetworkErrorException, DownloadException, IOException {
		// Fails early when the network is down, before any session is opened.
		if (! NetworkState.isAvailable(mContext)) {
			throw new NetworkErrorException("Network blocked.");
		}
		String appVersionName = MXKit.getInstance().getAppVersionName();
		String agent = "WelbefenMessenger";
		// User agent is "WelbefenMessenger/<version>", or "/1.0.0" when no version name is
		// available.
		if (appVersionName != null && !"".equals(appVersionName)) {
			// User agent is the app name plus version, the same form GzipHttpClient uses.
			agent += "/" + appVersionName;
		} else {
			agent += "/1.0.0";
		}
		httpSession = HttpSession.newInstance(agent);
		httpGet = new HttpGet(urlString);

		UserAccount user = DataCache.getInstance().getCurrentUser();
		UserToken token = PreferenceDatabase.getInstance(mContext).getUserToken();

		// Auth headers are added only when both a current user and a stored token exist, and
		// Authorization only when the access token is non-empty.
		if (user != null && token != null) {
			if (token.getAccess_token() != null && !"".equals(token.getAccess_token())) {
				httpGet.addHeader("Authorization", "Bearer " + token.getAccess_token());
			}
			httpGet.addHeader("NETWORK-ID", String.valueOf(user.getCurrentIdentity().getNetwork_id()));
			httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded");
		}

		httpResponse = httpSession.execute(httpGet);

		// Only 404 is turned into an error here; other status codes fall through and their body is
		// written as file data.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
			throw new DownloadException(mContext.getString(R.string.mx_file_download_error_404));
		}

		totalSize = httpResponse.getEntity().getContentLength();

		Log.v(TAG, "totalSize: " + totalSize);
		long result = totalSize;
		// A target that already has the full length is not fetched again, and result reports
		// totalSize as if downloaded.
		if (file.exists() && totalSize == file.length()) {
			Log.v(TAG, "Output file already exists. Skipping download.");

		} else {
			if (tempFile.exists()) {
				// Resume asks for everything after the bytes already held: a 4096-byte temp file
				// gives "bytes=4096-". A fresh session sends the request again, and totalSize
				// keeps the full size from the first response.
				httpGet.addHeader("Range", "bytes=" + tempFile.length() + "-");
				resumeOffset = tempFile.length();
				httpSession.close();
				httpSession = HttpSession.newInstance(TAG);
				httpResponse = httpSession.execute(httpGet);
				Log.v(TAG, "File is not complete, download now.");
				Log.v(TAG, "File length:" + tempFile.length() + " totalSize:" + totalSize);
			}

			long storage = FileUtils2.getExternalAvailableSize();
			Log.i(null, "storage:" + storage + " totalSize:" + totalSize);
			// checks if external storage have enough space to hold the file
			if ((totalSize - tempFile.length()) > storage) {
				throw new DownloadException("SD card no memory.");
			}

			// Opened read-write on the temp file; writeStream seeks to its end, so new bytes are
			// appended after any earlier data.
			outputFile = new ProgressRandomAccessFile(tempFile, "rw");
			// Sends the total to the UI thread before any bytes arrive, so percent has a divisor
			// before the first progress update.
			publishProgress(0, (int) totalSize);

			result = writeStream(httpResponse.getEntity().getContent(), outputFile);

			// Earlier bytes plus this run must equal the total, e.g. 4096 + 5904 = 10000; unknown
			// sizes and cancelled runs skip the check.
			if (resumeOffset + result != totalSize && totalSize != -1 && !isCancelled()) {
				throw new IOException("Download incomplete: " + result + " != " + totalSize);
			}

			Log.v(TAG, "Download completed successfully.");

		}

		return result;
	}

	/**
	 * Returns the bytes written by this call, or -1 when there is no stream or file.
	 */
	private int writeStream(final InputStream stream, final RandomAccessFile file) throws NetworkErrorException, IOException {
		int total = 0;
		if (stream != null && file != null) {
			byte[] buf = new byte[BUFFER_SIZE];
			BufferedInputStream bis = new BufferedInputStream(stream, BUFFER_SIZE);

			int len;

			Log.v(TAG, "length" + file.length());
			try {
				file.seek(file.length());
				long zeroSpeedSince = -1;
				// Cancellation is checked once per buffer, so cancel takes effect after the
				// current read returns.
				while (!isCancelled()) {
					len = bis.read(buf, 0, BUFFER_SIZE);
					if (len == -1) {
						break;
					}
					Log.v(TAG, "write length " + len);
					file.write(buf, 0, len);
					total += len;

					if (! NetworkState.isAvailable(mContext)) {
						throw new NetworkErrorException("Network blocked.");
					}
					// speed is updated on the UI thread. zeroSpeedSince records when zero speed was first seen,
					// and a non-zero speed clears it.
					if (speed == 0) {
						if (zeroSpeedSince > 0) {
							long now = System.currentTimeMillis();
							// The stall check runs only after a read returns data, so the timeout
							// trips when a zero speed reading stays in place for more than 30000
							// ms of successful reads.
							if (now - zeroSpeedSince > TIME_OUT) {
								throw new ConnectTimeoutException("connection time out.");
							}
						} else {
							zeroSpeedSince = System.currentTimeMillis();
						}
					} else {
						zeroSpeedSince = -1;
					}
				}
			} finally {
				// Runs on every exit; clearing httpSession stops downloadInBackground's finally
				// block from closing it twice.
				httpSession.close();
				httpSession = null;
				file.close();
				bis.close();
				stream.close();
			}
		} else {
			total = -1;
		}
		return total;
	}

	/**
	 * Each write publishes the running total for this run as a single progress value; it starts at
	 * 0, so resumeOffset is not included.
	 */
	final class ProgressRandomAccessFile extends RandomAccessFile {

		private int	progress	= 0;

		public ProgressRandomAccessFile(File file, String mode) throws FileNotFoundException {
			super(file, mode);
		}

		public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
			super.write(buffer, byteOffset, byteCount);
			progress += byteCount;
			publishProgress(progress);
		}
	}
	
	/**
	 * Only read when onComplete runs, so it must be set before the download finishes.
	 */
	public void setNotifyEnabled(boolean notifyEnabled) {
		this.notifyEnabled = notifyEnabled;
	}
}
