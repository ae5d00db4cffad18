/*
 * Downloads a file over HTTP or HTTPS into a given directory and reports progress and completion
 * to a listener. download checks external storage, then fetch opens the connection, replaces the
 * target file and streams the body in 1 KB chunks. transfer, calculatePercent and
 * isProgressChanged turn byte counts into progress callbacks, and fetch closes the streams whether
 * or not copying fails. The fields hold the state of the running download.
 */
package com.dortefen.crm.qudao.logic.mx.upgrade;

import android.content.Context;
import android.os.Environment;

import com.welbefen.kit.MXKit;
import com.dortefen.crm.qudao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ApkDownloader {
	private long totalBytes;
	private long downloadedBytes;
	private long lastProgress;
	private AppUpgradeInfo upgradeInfo;
	private File directory;
	private String fileName;
	private InputStream input;
	private FileOutputStream output;
	/**
	 * Set false when the response has no usable length, which makes calculatePercent use the
	 * upgrade info's size or raw byte counts.
	 */
	private boolean lengthKnown = true;
	private File targetFile;
	private DownloadListener listener;

	public interface DownloadListener {
		public void onProgress(long progress);

		public void onComplete(String filePath);
	}

	public ApkDownloader(AppUpgradeInfo upgradeInfo, File directory, String fileName, DownloadListener listener) {
		this.upgradeInfo = upgradeInfo;
		this.directory = directory;
		this.fileName = fileName;
		this.listener = listener;
	}

	private void transfer() throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		// Reset to -1 so the first chunk always produces a progress call, even when it computes 0.
		lastProgress = -1;
		downloadedBytes = 0;
		while ((read = input.read(buffer)) != -1) {
			output.write(buffer, 0, read);
			downloadedBytes += read;
			notifyProgress(calculatePercent(downloadedBytes));
		}
		// Reached only at end of stream; an IOException from read or write skips it and propagates
		// through fetch's finally.
		if (read == -1) {
			listener.onComplete(targetFile.getPath());
		}
	}

	private void notifyProgress(long progress) {
		// Only values that differ from the previous one are reported, so with a known length each
		// whole percent is sent at most once.
		if (listener != null && isProgressChanged(progress)) {
			listener.onProgress(progress);
		}
	}

	private void fetch(String downloadUrl, String cookie) throws IOException {

		openConnection(downloadUrl, cookie);
		try {
			transfer();
		} finally {
			// Runs only once openConnection has succeeded; a failed connect leaves no streams to
			// close.
			closeStreams();
		}
	}

	private void setUserAgent(HttpURLConnection connection) {
		String versionName = MXKit.getInstance().getAppVersionName();
		if (null != versionName && !"".equals(versionName))
			connection.setRequestProperty("User-Agent", "WelbefenMessenger/" + versionName);
		else
			connection.setRequestProperty("User-Agent", "WelbefenMessenger/1.0.0");

	}

	private void closeStreams() throws IOException {
		output.flush();
		output.close();
		input.close();
	}

	private void openConnection(String downloadUrl, String cookie) throws IOException {
		HttpURLConnection connection = createConnection(downloadUrl, cookie);
		if (!isResponseOk(connection)) {
			// Any status other than 200, including redirects and 206, fails the download with an
			// IOException that has no message.
			throw new IOException();
		}
		targetFile = new File(directory, fileName);
		// An existing file is only deleted here; the FileOutputStream below creates the file in
		// either case.
		if (targetFile.exists()) {
			targetFile.delete();
		} else {
			targetFile.createNewFile();
		}

		totalBytes = connection.getContentLength();
		// getContentLength returns -1 when the length is unknown; both that and 0 count as
		// unknown.
		if (totalBytes > 0) {
			lengthKnown = true;
		} else {
			totalBytes = 0;
			lengthKnown = false;
		}

		input = connection.getInputStream();
		output = new FileOutputStream(targetFile);

	}

	private boolean isProgressChanged(long progress) {
		if (lastProgress != progress) {
			lastProgress = progress;
			return true;
		} else {
			return false;
		}
	}

	private boolean isResponseOk(HttpURLConnection connection) throws IOException {
		return connection.getResponseCode() == 200;
	}

	/**
	 * Calculates percent of downloaded file
	 * 
	 * @return percent 0-100 when a size is known, else the number of bytes loaded
	 */
	private long calculatePercent(long byteLoaded) {
		if (lengthKnown) {
			// Example: 512000 of 1024000 bytes gives 50; the fraction is truncated, so 99.9
			// reports 99.
			return (long) (byteLoaded * 100.0 / totalBytes);
		} else if (upgradeInfo != null && upgradeInfo.getSize() > 0) {
			return (long) (byteLoaded * 100.0 / upgradeInfo.getSize());
		} else {
			// totalBytes is 0 here, so this returns the bytes loaded, e.g. 4096 after four chunks,
			// which can exceed 100.
			return totalBytes + byteLoaded;
		}
	}

	private HttpURLConnection createConnection(String url, String cookie) throws IOException {
		URL connectUrl = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) connectUrl.openConnection();
		if (cookie != null && !"".equals(cookie)) {
			connection.setRequestProperty("Cookie", cookie);
		}
		// Only a lowercase "https" prefix matches. The TLS context built on DefaultTrustManager
		// becomes the process-wide HttpsURLConnection default; if building it fails, the error is
		// printed and the request goes on.
		if (url.startsWith("https")) {
			try {
				TrustManager[] tm = new TrustManager[1];
				tm[0] = new DefaultTrustManager();
				SSLContext context;
				context = SSLContext.getInstance("TLS");
				context.init(null, tm, null);
				HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		setUserAgent(connection);
		return connection;
	}

	private boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fails with a localized message unless external storage is mounted; every IOException,
	 * including a malformed URL, is rethrown as a DownloadException carrying only its message.
	 */
	public void download(Context ctx, String downloadUrl, String cookie) throws DownloadException {
		if (!isSdCardMounted()) {
			throw new DownloadException(ctx.getString(R.string.download_error_no_sdcard));
		}
		try {
			fetch(downloadUrl, cookie);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new DownloadException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new DownloadException(e.getMessage());
		}
	}

	/**
	 * Passes each check to the first X509TrustManager from the platform's default factory, and
	 * rejects every chain when the factory gives none.
	 */
	class DefaultTrustManager implements X509TrustManager {

		X509TrustManager delegate;

		public DefaultTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			// a null key store selects the platform's trusted certificates
			tmf.init((KeyStore) null);
			TrustManager tms[] = tmf.getTrustManagers();
			for (int i = 0; i < tms.length; i++) {
				if (tms[i] instanceof X509TrustManager) {
					delegate = (X509TrustManager) tms[i];
					break;
				}
			}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (delegate == null) {
				throw new CertificateException("No X509TrustManager available");
			}
			delegate.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (delegate == null) {
				throw new CertificateException("No X509TrustManager available");
			}
			delegate.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return delegate != null ? delegate.getAcceptedIssuers() : new X509Certificate[0];
		}
	}
}
