// Stand-in for android.net.http.AndroidHttpClient, which Android removed (absent from android-all 35, and not
// served anywhere). Like the platform class it is an HTTP client with the given User-Agent, 60 s timeouts, no
// automatic redirects and no automatic gzip handling (callers ask for gzip with modifyRequestToAcceptGzipResponse
// and read bodies with getUngzippedContent). It hands on to Apache HttpClient 4.5.
package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient {
    private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

    private final CloseableHttpClient delegate;

    private AndroidHttpClient(CloseableHttpClient delegate) {
        this.delegate = delegate;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(SOCKET_OPERATION_TIMEOUT)
                .setSocketTimeout(SOCKET_OPERATION_TIMEOUT)
                .build();
        return new AndroidHttpClient(HttpClientBuilder.create()
                .setUserAgent(userAgent)
                .setDefaultRequestConfig(config)
                .disableRedirectHandling()
                .disableContentCompression()
                .build());
    }

    /** Adds "Accept-Encoding: gzip" to the request. */
    public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
        request.addHeader("Accept-Encoding", "gzip");
    }

    /** The entity's content, unzipped if its Content-Encoding is gzip; null if it has no content. */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream responseStream = entity.getContent();
        if (responseStream == null) {
            return responseStream;
        }
        Header header = entity.getContentEncoding();
        if (header == null) {
            return responseStream;
        }
        String contentEncoding = header.getValue();
        if (contentEncoding == null) {
            return responseStream;
        }
        if (contentEncoding.contains("gzip")) {
            responseStream = new GZIPInputStream(responseStream);
        }
        return responseStream;
    }

    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        return delegate.execute(request, context);
    }

    public void close() {
        try {
            delegate.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
