package com.welbefen.kit;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * A single-use HTTP client with a fixed user agent, used for file downloads. close() releases its
 * connection; a closed session cannot execute again.
 */
public class HttpSession {
    private final DefaultHttpClient client;

    private HttpSession(String userAgent) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(params, userAgent);
        client = new DefaultHttpClient(params);
    }

    public static HttpSession newInstance(String userAgent) {
        return new HttpSession(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        client.getConnectionManager().shutdown();
    }
}
