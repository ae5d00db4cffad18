/*
 * Sends one chunk of an UploadFileInfo as an HTTP POST and turns the response into
 * FileUploader.UploadListener calls. upload stores the file and listener in fields, then
 * openConnection, doPost and handleResponse run in that order on the calling thread, all sharing
 * the connection field, so one call must finish before the next starts. A 201 asks for more, a 200
 * ends the file, and any other status goes to handleError, which refreshes the token
 * asynchronously on a 401 when one is stored and otherwise reports a failure. Any exception along
 * the way becomes onFail with code -1.
 */
package com.welbefen.kit;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpUploadConnection {

    public static final String CRLF = "\r\n";
    public static final String METHOD_POST = "POST";
    private static String LOGTAG = "HttpUploadConnection";
    private HttpURLConnection connection;
    private DataOutputStream outputStream;
    private UploadFileInfo currentFile;
    private FileUploader.UploadListener listener;
    private Context mContext;

    public HttpUploadConnection(Context context) {
        this.mContext = context;
    }

    private void handleResponse(Context context, UploadFileInfo fileInfo) throws IOException {
        int contentLength = connection.getContentLength();
        int status = connection.getResponseCode();
        String responseHeaders = getResponseHeaders(connection);
        Log.e(LOGTAG, "[handlestRequest]responseCode:" + status);
        Log.e(LOGTAG, "[handlestRequest]contentLength:" + contentLength);
        Log.e(LOGTAG, "[handlestRequest]headers:" + responseHeaders);

        // On a 201 the connection is closed without reading a body; the last chunk leads to
        // onRetry, and any earlier chunk leads to onProgress, which sends the next one.
        if (status == HttpURLConnection.HTTP_CREATED) {
            connection.disconnect();
            if (fileInfo.isLastChunk()) {
                Log.e(LOGTAG, "[handlestRequest]onReupload!");
                listener.onRetry(fileInfo);
            } else {
                listener.onProgress(fileInfo);
            }
        } else {
            InputStream is;

            // getInputStream throws for error statuses such as 4xx, so the body is then read from
            // the error stream instead.
            try {
                Log.e(LOGTAG, "[handlestRequest]getInputStream!");
                is = connection.getInputStream();
            } catch (Exception e) {
                Log.e(LOGTAG, "[handlestRequest]getErrorStream!");
                is = connection.getErrorStream();
            }
            // getErrorStream may return null; an empty stream is used in that case, so the loop
            // below yields an empty string.
            if (is == null) {
                is = new ByteArrayInputStream(new byte[0]);
            }


            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            byte[] buff = new byte[8192];
            int ndata;
            while ((ndata = is.read(buff)) != -1) {
                ba.write(buff, 0, ndata);
            }
            // Decodes with the platform default charset, and the trim below turns a
            // whitespace-only body into an empty one.
            String resultData = new String(ba.toByteArray());
            is.close();
            ba.close();

            is.close();
            resultData = resultData.trim();
            Log.e(LOGTAG, "[handlestRequest]resultData:" + resultData);
            connection.disconnect();

            // onProgress runs first so the offset moves past the end before onSingleComplete
            // marks the file done.
            if (status == HttpURLConnection.HTTP_OK) {
                listener.onProgress(fileInfo);
                listener.onSingleComplete(fileInfo, resultData);
            } else {
                handleError(context, status, resultData);
            }
        }
    }

    /**
     * Puts version 1.0.0 in the header when the app's version name is null or empty.
     */
    private void setUserAgent(HttpURLConnection conn) {
        String versionName = MXKit.getInstance().getAppVersionName();
        if (versionName == null || "".equals(versionName)) {
            conn.setRequestProperty("User-Agent", "WelbefenMessenger/1.0.0");
        } else {
            conn.setRequestProperty("User-Agent", "WelbefenMessenger/" + versionName);
        }
    }

    /**
     * Joins headers as "Key: value" lines for logging; HttpURLConnection reports the status line
     * under a null key, which is skipped.
     */
    private String getResponseHeaders(HttpURLConnection conn) {
        StringBuffer buff = new StringBuffer();
        Set<String> keys = conn.getHeaderFields().keySet();
        for (String key : keys) {
            if (key != null) {
                buff.append(key + ": " + conn.getHeaderField(key) + CRLF);
            }
        }
        return buff.toString();
    }

    /**
     * Takes one of two paths. A 401 with a stored token posts a refresh_token grant carrying the
     * client and account IDs; on success the returned token is saved and AppUtils is notified, on
     * failure cached data is cleared and a user conflict is reported, and on neither path does the
     * upload listener hear anything. Any other status becomes an MXError whose message comes from
     * errors.message in a JSON body, or from a generic string.
     */
    private void handleError(Context context, int status, String resultData) {
        PreferenceDatabase preferenceDatabase = PreferenceDatabase.getInstance(context);
        UserToken userToken = preferenceDatabase.getUserToken();
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED && userToken != null) {
            List<NameValuePair> oauth2 = new ArrayList<NameValuePair>();
            oauth2.add(new BasicNameValuePair("grant_type", "refresh_token"));
            oauth2.add(new BasicNameValuePair("refresh_token", userToken.getRefresh_token()));
            oauth2.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));
            oauth2.add(new BasicNameValuePair("account_id", "" + DataCache.getInstance().getCurrentUser().getAccount_id()));
            ApiRequest requestConfig = new ApiRequest();
            requestConfig.setMethod(MXMethod.POST);
            requestConfig.setInterface(MXInterface.OAUTH2);
            requestConfig.setQueryParams(null);
            requestConfig.setRequestBody(null);
            requestConfig.setPostParams(oauth2);

            MXAsyncRequestTask asyncRequestTask = new MXAsyncRequestTask(new BaseViewPresenter() {

                @Override
                public void failure(MXError error) {
                    DataCache.getInstance().clear(HttpUploadConnection.this.mContext);
                    CacheCleaner.getInstance().clean();
                    MXKit.getInstance().callbackUserConflict(error);
                }

                @Override
                public void success(Object t) {
                    JSONObject resultJSON = (JSONObject) t;
                    UserToken userToken = new UserToken();
                    String access_token = resultJSON.getString("access_token");
                    String token_type = resultJSON.getString("token_type");
                    long expires_in = resultJSON.getLongValue("expires_in");
                    String refresh_token = resultJSON.getString("refresh_token");
                    userToken.setAccess_token(access_token);
                    userToken.setToken_type(token_type);
                    userToken.setExpires_in(expires_in);
                    userToken.setRefresh_token(refresh_token);
                    PreferenceDatabase preferenceDatabase = PreferenceDatabase.getInstance(HttpUploadConnection.this.mContext);
                    preferenceDatabase.saveUserToken(userToken);
                    AppUtils.onTokenRefreshed(HttpUploadConnection.this.mContext);
                }


            });
            asyncRequestTask.execute(requestConfig);
        } else {
            MXError error = new MXError();
            error.setErrors(status);
            // A body that isn't JSON, or that lacks an errors object, ends up in the catch, since
            // optJSONObject then returns null and the optString call on it throws.
            if (resultData != null && resultData.trim().length() != 0) {
                try {
                    org.json.JSONObject json = new org.json.JSONObject(resultData);
                    org.json.JSONObject errors = json.optJSONObject("errors");
                    String message = errors.optString("message");
                    error.setMessage(message);
                } catch (Exception e) {
                    error.setMessage(context.getString(R.string.mx_error_request_fail_pls_try_later));
                    e.printStackTrace();
                }
            } else {
                error.setMessage(context.getString(R.string.mx_error_request_fail_pls_try_later));
            }
            // Rewinds currentFile to offset 0, which rereads its first chunk, before reporting the
            // failure.
            currentFile.setOffset(0);
            listener.onFail(currentFile, error);
        }
    }

    /**
     * Builds the URL from the configured server host plus the interface's formatted path, when
     * there is one. Errors are only logged and connection is left unchanged; if it is still null,
     * doPost throws and upload reports a connect failure.
     */
    private void openConnection(ApiRequest requestConfig) {
        MXInterface serverInterface = requestConfig.getInterface();
        String server = MXKit.getInstance().getKitConfiguration().getServerHost();
        if (serverInterface != null && serverInterface.getFormatFace() != null) {
            server += serverInterface.getFormatFace();
        }
        try {
            connection = (HttpURLConnection) new URL(server).openConnection();
            setUserAgent(connection);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one chunk: the headers first, then the raw chunk bytes as the whole body.
     * Content-Range gives inclusive byte indexes, for example "bytes 10240-20479/25000" for the
     * second chunk of a 25000-byte file, and Session-ID stays the same for every chunk until reset
     * picks a new salt.
     */
    private void doPost() throws IOException {
        Log.e(LOGTAG, "[doPost]");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod(METHOD_POST);
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);

        // Prefers the UploadFile's own name, falls back to the File's name, and URL-encodes it as
        // UTF-8 for the Content-Disposition header.
        String filenName = currentFile.getUploadFile().getFileName();
        if (filenName == null) {
            filenName = currentFile.getUploadFile().getFile().getName();
        }

        if (filenName != null) {
            filenName = URLEncoder.encode(filenName, "UTF-8");
        }

        connection.setRequestProperty("Content-Disposition", "attachment; filename=\"" + filenName + "\"");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Content-Length", "" + currentFile.getData().length);
        connection.setRequestProperty("Content-Type", currentFile.getMimeType());
        connection.setRequestProperty("Content-Range", "bytes " + currentFile.getOffset() + "-" + currentFile.getEndPosition() + "/" + currentFile.getTotalSize());
        connection.setRequestProperty("Session-ID", "" + currentFile.getSessionId());
        Log.e(LOGTAG, "[doPost]Session-ID:" + currentFile.getSessionId());
        Log.e(LOGTAG, "[doPost]Content-Rangebytes " + currentFile.getOffset() + "-" + currentFile.getEndPosition() + "/" + currentFile.getTotalSize());
        UserAccount account = DataCache.getInstance().getCurrentUser();
        // NETWORK-ID is sent only when a current user is cached, and Authorization only when a
        // non-empty access token is stored.
        if (account != null) {
            connection.setRequestProperty("NETWORK-ID", String.valueOf(account.getCurrentIdentity().getNetwork_id()));
        }
        UserToken token = PreferenceDatabase.getInstance(mContext).getUserToken();
        if (token != null && token.getAccess_token() != null && !"".equals(token.getAccess_token())) {
            Log.e(LOGTAG, "add header key Authorization");
            connection.setRequestProperty("Authorization", "Bearer " + token.getAccess_token());
        }

        connection.connect();
        outputStream = new DataOutputStream(connection.getOutputStream());
        // A paused file keeps its paused status even though its chunk is still written.
        if (currentFile.getStatus() != UploadFileInfo.STATUS_PAUSED) {
            currentFile.setStatus(UploadFileInfo.STATUS_UPLOADING);
        }

        try {
            outputStream.write(currentFile.getData());
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

    /**
     * The fields are set before the request so that handleResponse and handleError report against
     * this file and listener. Any exception while opening, posting or reading becomes onFail with
     * code -1 and a connect-failure message.
     */
    public void upload(Context context, UploadFileInfo fileInfo, ApiRequest requestConfig, FileUploader.UploadListener listener) {
        try {
            currentFile = fileInfo;
            this.listener = listener;
            openConnection(requestConfig);
            doPost();
            handleResponse(context, fileInfo);
        } catch (Exception e) {
            if (listener != null) {
                e.printStackTrace();
                MXError error = new MXError();
                error.setErrors(-1);
                error.setMessage(context.getString(R.string.mx_error_connect_fail_pls_try_later));
                listener.onFail(fileInfo, error);
            }
        }
    }
}
