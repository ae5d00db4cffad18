/*
 * Sends API requests over HTTP GET and returns the response body as a string. The URL is the
 * configured server host plus the interface path, with the parameters URL-encoded into the query.
 * Custom headers are added, then NETWORK-ID and a bearer token unless the endpoint is excluded.
 * The request asks for gzip and runs with a fresh cookie store. The status code goes into the
 * inherited statusCode field and the unzipped body is read line by line. Only GET is handled: for
 * any other method no request is sent and null is returned.
 */
package com.welbefen.kit;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;

public class GzipHttpClient extends MXHttpClient {

	@Override
	protected String sendRequest(ApiRequest request) throws IOException {

		String json = null;

		MXMethod method = request.getMethod();

		// A TreeMap, so custom headers go out in key order.
		TreeMap<String, String> headers = request.getHeaders();
		List<NameValuePair> params = request.getParams();
		MXInterface spec = request.getInterface();

		String host = MXKit.getInstance().getKitConfiguration().getServerHost();
		String urlString = host + spec.getFormatFace();

		String userAgent = "WelbefenMessenger";
		String appVersionName = MXKit.getInstance().getAppVersionName();
		if (appVersionName != null && !"".equals(appVersionName)) {
			userAgent += "/" + appVersionName;
		} else
			userAgent += "/1.0.0";

		// A new client per call, always closed in the finally block below.
		AndroidHttpClient client = AndroidHttpClient.newInstance(userAgent);
		try {

		if (method == MXMethod.GET) {

			if (params != null) {
				// Pairs are URL-encoded and joined, and the last character is dropped: a=1,b=2 gives
				// "...?a=1&b=2". An empty list removes the "?" itself.
				StringBuilder sb = new StringBuilder(urlString + "?");

				for (NameValuePair p : params) {
					sb.append(URLEncoder.encode(p.getName(), "UTF-8") + "=" + URLEncoder.encode(p.getValue(), "UTF-8") + "&");
				}
				sb.deleteCharAt(sb.length() - 1);
				urlString = sb.toString();
			}

			HttpUriRequest httpRequest = new HttpGet(urlString);

			// 添加自定义Header
			if (headers != null && headers.size() > 0) {
				for (Map.Entry<String, String> head : headers.entrySet()) {
					httpRequest.addHeader(head.getKey(), head.getValue());
				}
			}

			DataCache dataCache = DataCache.getInstance();

			// NETWORK-ID is left out when the URL ends with the user-identify path or contains the
			// message-sync path. The URL checked here already includes the query string.
			if (!urlString.endsWith(MXInterface.USER_IDENTIFY.getFormatFace()) && urlString.indexOf(MXInterface.CONVERSATION_MESSAGE_SYNC.getFormatFace()) == -1) {
				// Any id other than -999 is sent as given; with -999 the current user's network id
				// is used, and no header is sent when there is no current user.
				if (request.getNetworkId() != -999) {
					httpRequest.addHeader("NETWORK-ID", String.valueOf(request.getNetworkId()));
				} else {
					UserAccount user = dataCache.getCurrentUser();
					if (user != null) {
						httpRequest.addHeader("NETWORK-ID", String.valueOf(user.getCurrentIdentity().getNetwork_id()));

					}
				}
			}

			UserToken token = PreferenceDatabase.getInstance(mContext).getUserToken();

			// The bearer token goes on every request except one whose URL ends with the OAuth2
			// path, and only when a non-empty token is stored.
			if (!urlString.endsWith(MXInterface.OAUTH2.getFormatFace()) && token != null && token.getAccess_token() != null && !"".equals(token.getAccess_token())) {
				Log.e("MXGzipHttpClient", "add header key Authorization");
				httpRequest.addHeader("Authorization", "Bearer " + token.getAccess_token());
			}

			boolean isDebug = AppPreferenceFlags.isDebugEnabled(mContext);
			if (isDebug)
				Log.e("MXGzipHttpClient", "url=" + urlString);

			BasicHttpContext localContext = new BasicHttpContext();

			// A new, empty cookie store per request, so no cookies carry over between calls.
			localContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());

			// Adds the gzip Accept-Encoding header; toString below unzips the reply when the
			// server used gzip.
			AndroidHttpClient.modifyRequestToAcceptGzipResponse(httpRequest);

			HttpResponse response = client.execute(httpRequest, localContext);
			// Set for every response, errors included; the body is read whatever the code.
			this.statusCode = response.getStatusLine().getStatusCode();
			if (isDebug)
				Log.v("MXGzipHttpClient", "code=" + statusCode);

			HttpEntity entity = response.getEntity();
			json = this.toString(entity);
			if (isDebug)
				Log.v(spec.getInsType(), "json=" + json);

			// Releases the entity's stream once the body has been read.
			entity.consumeContent();

		}
		} finally {
			client.close();
		}

		return json;
	}

	/**
	 * Joins lines with no separators, so "{\n}" becomes "{}"; the bytes are decoded with the
	 * platform default charset.
	 */
	private String toString(HttpEntity entity) throws IOException {
		String json = "";

		InputStream is = AndroidHttpClient.getUngzippedContent(entity);
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);

		try {
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				json += line;
			}
		} finally {
			br.close();
		}

		return json;
	}

}
