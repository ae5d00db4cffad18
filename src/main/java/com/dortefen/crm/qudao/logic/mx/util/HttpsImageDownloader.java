/*
 * Fetches image bytes over HTTP or HTTPS for the image loader, adding the static requestHeaders
 * and a User-Agent built from the app version to each connection. On HTTPS paths it installs a
 * process-wide default TLS socket factory backed by the platform trust store, either directly or
 * through SystemTrustManager, and checks hostnames with the platform default verifier.
 * getStreamFromNetwork opens the connection, applies the timeouts inherited from the base
 * downloader and returns a buffered stream. Every failure is rethrown unwrapped through
 * rethrowUnchecked.
 */
package com.dortefen.crm.qudao.logic.mx.util;

import android.content.Context;

import com.welbefen.kit.MXKit;
import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class is responsible for downloading image from the network by
 * HttpsURLConnection.
 * <p/>
 * Extends BaseImageDownloader to support get image from Media, Asset,
 * Resource, Proxy network and get image from file system. To use this class,
 * you should set UIL by ImageLoader.getInstance.init(Configuration);
 * <p/>
 * for example: // Create global configuration and initialize UIL
 * 
 * <pre>
 *   ImageLoaderHelper.initImageLoader(context);
 * </pre>
 */
public class HttpsImageDownloader extends BaseImageDownloader {

	/**
	 * Static, so every downloader instance sends the same extra headers; when it is null, only the
	 * User-Agent is set.
	 */
	public static Map<String, String> requestHeaders;

	public HttpsImageDownloader(Context context) {
		super(context);
	}

	/**
	 * Installs a TLS socket factory that validates certificate chains against
	 * the platform's trusted certificates.
	 */
	private static void installDefaultSocketFactory() {
		// A null trust-manager array makes the context use the platform's default trust store. The
		// factory becomes the default for every later HttpsURLConnection in the process. A failure
		// is only printed, which leaves the previous default in place.
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies each header before the User-Agent is set, so a User-Agent entry in the map is
	 * overwritten by setUserAgent.
	 */
	private void applyRequestHeaders(HttpURLConnection conn) {
		if (requestHeaders != null) {
			Iterator<Map.Entry<String, String>> iterator = requestHeaders.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		setUserAgent(conn);
	}

	private void setUserAgent(HttpURLConnection conn) {
		String version = MXKit.getInstance().getAppVersionName();
		// When the kit reports no version name, the header falls back to
		// "WelbefenMessenger/1.0.0"; a version name of 2.3 would give "WelbefenMessenger/2.3".
		if (version == null || "".equals(version)) {
			conn.setRequestProperty("User-Agent", "WelbefenMessenger/1.0.0");
		} else {
			conn.setRequestProperty("User-Agent", "WelbefenMessenger/" + version);
		}

	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {

		HttpURLConnection conn = super.createConnection(url, extra);
		// For https URLs, the process-wide default socket factory is replaced with one whose
		// SystemTrustManager defers to the platform trust store. If building it throws, the error
		// is printed and the connection is still returned.
		if (url.startsWith("https")) {
			SSLContext sc;
			try {
				TrustManager[] tm = new TrustManager[] { new SystemTrustManager() };
				sc = SSLContext.getInstance("TLS");
				sc.init(null, tm, null);
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (requestHeaders != null) {
			Iterator<Map.Entry<String, String>> iterator = requestHeaders.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		setUserAgent(conn);
		return conn;
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) {
		InputStream stream;
		try {
			URL tempUrl = null;

			try {
				tempUrl = new URL(imageUri);
			} catch (MalformedURLException e) {
				throw rethrowUnchecked(e);

			}

			HttpURLConnection conn;
			// Scheme.ofUri comes from the base downloader; only HTTPS takes the explicit TLS path,
			// and any other scheme reaching here opens a plain connection.
			switch (Scheme.ofUri(imageUri)) {
			case HTTPS:
				// Installed before openConnection, because a new HttpsURLConnection takes the
				// default factory that exists when it is created.
				installDefaultSocketFactory();
				conn = (HttpsURLConnection) tempUrl.openConnection();
				applyRequestHeaders(conn);
				((HttpsURLConnection) conn).setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				conn.setConnectTimeout(connectTimeout);
				conn.setReadTimeout(readTimeout);
				conn.connect();
				break;
			default:
				conn = (HttpURLConnection) tempUrl.openConnection();
				applyRequestHeaders(conn);
				break;
			}

			// Runs for both branches; for the plain branch this is where the timeouts are first
			// set, before getInputStream opens the connection.
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			// The caller owns the returned stream and must close it; BufferedInputStream batches
			// socket reads beneath the image library's wrapper.
			stream = new FlushedInputStream(new BufferedInputStream(conn.getInputStream()));
			return stream;
		} catch (Throwable io) {
			throw rethrowUnchecked(io);
		}

	}

	/**
	 * Because T is erased, the cast is never checked and the exception is thrown as-is while the
	 * compiler treats it as unchecked. The RuntimeException return type only lets callers write
	 * throw rethrowUnchecked(e); the method never returns.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
		throw (T) exception;
	}

	/**
	 * to verify the hostname with the platform's default verifier.
	 */
	final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Delegates each check to whatever default verifier HttpsURLConnection holds at the
			// time of the call.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * Wraps the first X509TrustManager from a factory initialised with a null KeyStore, which
	 * loads the platform's default trusted certificates.
	 */
	class SystemTrustManager implements X509TrustManager {
		X509TrustManager defaultTrustManager;

		public SystemTrustManager() throws KeyStoreException, NoSuchAlgorithmException {


			TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			tmf.init((KeyStore) null);
			TrustManager[] tms = tmf.getTrustManagers();
			for (int i = 0; i < tms.length; i++) {
				if (tms[i] instanceof X509TrustManager) {
					defaultTrustManager = (X509TrustManager) tms[i];
					break;
				}
			}


		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
			try {
				// CertificateException is rethrown unchanged through rethrowUnchecked, since these
				// overrides declare no checked exceptions.
				defaultTrustManager.checkClientTrusted(chain, authType);
			} catch (CertificateException e) {
				throw rethrowUnchecked(e);
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
			try {
				defaultTrustManager.checkServerTrusted(chain, authType);
			} catch (CertificateException e) {
				throw rethrowUnchecked(e);
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager.getAcceptedIssuers();
		}
	}
}
