/*
 * Builds and sends one HTTP request per ApiRequest with Apache HttpClient and turns the response
 * into a parsed bean or an MXError. execute checks connectivity, calls sendRequest, and then reads
 * the statusCode field that sendRequest leaves behind, so the two share instance state and
 * sendRequest must run first. sendRequest resolves the URL against the configured server host,
 * adds a query string or a form or multipart body, a NETWORK-ID header and a bearer token, and
 * returns the body as a string. A 401 with a stored token starts an asynchronous OAuth2 refresh;
 * if that refresh fails, caches are cleared and the user is logged out.
 */
package com.welbefen.kit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.PushDataHandleService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class MXHttpClient {

  /**
   * Set at the start of each execute call and used by sendRequest and the refresh callbacks for
   * resources, preferences and intents.
   */
  protected Context mContext;
  /**
   * Stays 0 until a response arrives; execute treats 400 and above as failure.
   */
  protected int statusCode = 0;

  /**
   * A new client and connection manager are built on every sendRequest call.
   */
  private HttpClient createHttpClient() {
    try {
      KeyStore trustStore = KeyStore
          .getInstance(KeyStore.getDefaultType());
      // Loading with null gives an empty keystore that only satisfies the superclass constructor,
      // because SystemTrustSocketFactory builds its sockets from its own SSLContext.
      trustStore.load(null, null);

      SystemTrustSocketFactory sf = new SystemTrustSocketFactory(
          trustStore);
      sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

      HttpParams params = new BasicHttpParams();
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, "UTF-8");

      // HttpConnectionParams takes both timeouts in milliseconds, and 0 means no timeout.
      HttpConnectionParams.setConnectionTimeout(params, MXKit.getInstance().getKitConfiguration().getConntimeout()); // 设置连接超时时间
      HttpConnectionParams.setSoTimeout(params, MXKit.getInstance().getKitConfiguration().getSotimeout()); // 设置读取请求超时时间

      HttpConnectionParams.setSocketBufferSize(params, MXKit.getInstance().getKitConfiguration().getBuffsize());
      HttpClientParams.setRedirecting(params, MXKit.getInstance().getKitConfiguration().isSupportredirect());
      setUserAgent(params);

      SchemeRegistry registry = new SchemeRegistry();
      registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      // These ports apply when the URL names no port of its own.
      registry.register(new Scheme("https", sf, 443));

      ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(
          params, registry);

      return new DefaultHttpClient(ccm, params);
    } catch (Exception e) {
      HttpParams params = new BasicHttpParams();
      setUserAgent(params);
      return new DefaultHttpClient(params);
    }
  }

  /**
   * Returns an MXError with errors -1 when offline, an MXError for status 400 and above, and
   * otherwise the body parsed into the interface's clazz. On a 401 with a stored token, except from
   * the OAUTH2 endpoint itself, it returns
   * an MXError with no code or message set while the refresh runs asynchronously. The original
   * request is not retried.
   */
  public Object execute(Context context,
      ApiRequest request) throws Exception {
    mContext = context;
    Object result = null;
    // A null context skips the connectivity check and the request is sent anyway.
    if (mContext != null && !AppUtils.isNetworkConnected(mContext)) {
      MXError error = new MXError();
      result = error;
      error.setErrors(-1);
      error.setMessage(mContext
          .getString(R.string.mx_error_no_network));
    } else {
      String resp = sendRequest(request);
      Class clazz = request.getInterface().getClazz();
      // This error becomes the result for every status of 400 and above; it is replaced only when
      // the status is below 400.
      MXError error = new MXError();
      result = error;
      if (statusCode >= 400) {
        UserToken token = PreferenceDatabase.getInstance(mContext).getUserToken();
        // Expired access token: refresh it through OAuth2, log the user out if that fails
        if (statusCode == 401 && token != null && request.getInterface() != MXInterface.OAUTH2) {
          // The refresh request targets OAUTH2, which the 401 check above excludes, so a refresh
          // that itself gets a 401 cannot start another refresh.
          List<NameValuePair> list = new ArrayList<NameValuePair>();
          list.add(new BasicNameValuePair("grant_type", "refresh_token"));
          list.add(new BasicNameValuePair("refresh_token", token.getRefresh_token()));
          list.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));
          list.add(new BasicNameValuePair("account_id", "" + DataCache.getInstance().getCurrentUser().getAccount_id()));
          ApiRequest refreshRequest = new ApiRequest();
          refreshRequest.setMethod(MXMethod.POST);
          refreshRequest.setInterface(MXInterface.OAUTH2);
          refreshRequest.setHeaders(null);
          refreshRequest.setUploadFiles(null);
          refreshRequest.setParams(list);

          // On failure the local session is torn down: PushDataHandleService is asked to clear its
          // cache, DataCache, CacheCleaner and the push connection are cleared, the user is marked
          // logged out, <package>.finish is broadcast and MXKit reports the error as a user
          // conflict.
          BaseViewPresenter baseViewPresenter = new BaseViewPresenter() {
            @Override
            public void failure(MXError error) {
              Intent serviceIntent = new Intent(MXHttpClient.this.mContext, PushDataHandleService.class);
              serviceIntent.putExtra("clearCache", true);
              MXHttpClient.this.mContext.startService(serviceIntent);

              DataCache.getInstance()
                  .clear(MXHttpClient.this.mContext);
              CacheCleaner.getInstance()
                  .clear();
              PushServiceConnection.getInstance()
                  .clear(MXHttpClient.this.mContext);
              AppUtils.setLoggedIn(MXHttpClient.this.mContext, false);

              Intent closeAppIntent = new Intent(MXHttpClient.this.mContext.getPackageName() + ".finish");
              MXHttpClient.this.mContext.sendBroadcast(closeAppIntent);
              MXKit.getInstance().callbackUserConflict(error);
            }

            @Override
            public void success(Object result) {
              // The refresh response must arrive as a fastjson JSONObject; the saved token is read
              // back by sendRequest for the Authorization header of later requests.
              JSONObject jsonObject = (JSONObject) result;
              UserToken token = new UserToken();
              token.setAccess_token(jsonObject.getString("access_token"));
              token.setToken_type(jsonObject.getString("token_type"));
              token.setExpires_in(jsonObject.getLongValue("expires_in"));
              token.setRefresh_token(jsonObject.getString("refresh_token"));
              PreferenceDatabase.getInstance(mContext).saveUserToken(token);
              AppUtils.onTokenRefreshed(mContext);

            }
          };
          baseViewPresenter.setViewCallBack(new ApiCallback(mContext));
          new MXAsyncRequestTask(baseViewPresenter).execute(refreshRequest);
        } else {
          // The HTTP status becomes the error code, so a 404 response gives errors 404.
          error.setErrors(statusCode);
          if (resp != null && resp.trim().length() != 0) {
            try {
              // The message comes from errors.message in a JSON body. A body that is not JSON, or
              // that has no errors object, falls into the catch and gets the generic
              // request-failure text. An errors object without a message gives an empty string.
              error.setMessage(new org.json.JSONObject(resp)
                  .optJSONObject("errors")
                  .optString("message"));
            } catch (Exception e) {
              error.setMessage(mContext
                  .getString(R.string.mx_error_request_fail_pls_try_later));
              e.printStackTrace();
            }
          } else {
            error.setMessage(mContext
                .getString(R.string.mx_error_request_fail_pls_try_later));
          }
        }
      } else {
        // Statuses below 400, including 3xx when redirects are off, are parsed straight into the
        // interface's class.
        result = JSON.parseObject(resp, clazz);
      }

    }
    return result;
  }

  protected String sendRequest(ApiRequest request) throws Exception {
    // 请求方法
    MXMethod method = request.getMethod();
    // 请求头
    TreeMap<String, String> header = request.getHeaders();
    // 请求参数
    List<NameValuePair> params = request.getParams();
    // 上传文件
    List<UploadFile> files = request.getUploadFiles();
    // 请求地址
    MXInterface ins = request.getInterface();
    // Interface paths that are neither absolute nor already prefixed get the server host
    // prepended, so "/api/x" becomes host + "/api/x".
    String url = ins.getFormatFace();
    if (!url.startsWith("http") && !url.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())) {
      url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
    }

    // 创建HttpClient对象
    HttpClient client = createHttpClient();
    HttpRequest httpRequest = null;

    if (method == MXMethod.GET) {
      if (params != null) {
        StringBuilder sb;
        // Parameters are joined with & when the URL already has a query and with ? otherwise. Only
        // the values are URL-encoded as UTF-8, and the trailing separator is removed: "u" with a=1
        // and b=2 gives "u?a=1&b=2". An empty list leaves the URL unchanged.
        if (url.indexOf("?") != -1) {
          sb = new StringBuilder(url + "&");
        } else {
          sb = new StringBuilder(url + "?");
        }
        for (NameValuePair nvp : params) {
          sb.append(nvp.getName() + "="
              + URLEncoder.encode(nvp.getValue(), "UTF-8") + "&");
        }
        sb.deleteCharAt(sb.length() - 1);
        url = sb.toString();
      }
      httpRequest = new HttpGet(url);
    }

    if (method == MXMethod.POST) {
      httpRequest = new HttpPost(url);
    }

    if (method == MXMethod.DELETE) {
      httpRequest = new HttpDelete(url);
    }

    if (method == MXMethod.PUT) {
      httpRequest = new HttpPut(url);
    }
    // 请求头
    if (header != null && header.size() > 0) {
      for (Map.Entry<String, String> head : header.entrySet()) {
        ((HttpUriRequest) httpRequest).addHeader(head.getKey(), head.getValue());
      }
    }

    // 请求参数

    if (method == MXMethod.POST || method == MXMethod.PUT) {

      HttpEntity entity = null;
      // With upload files the body is multipart: each file goes under [uploading][]data, its name
      // goes under [uploading][]data_file_name when it is non-empty, and then every parameter
      // follows as a UTF-8 text part.
      if (files != null && files.size() > 0) {
        entity = new MultipartEntity();
        for (UploadFile file : files) {
          ((MultipartEntity) entity).addPart("[uploading][]data", new FileBody(file.getFile()));
          if (file.getFileName() != null && !"".equals(file.getFileName())) {
            ((MultipartEntity) entity).addPart("[uploading][]data_file_name", new StringBody(file.getFileName(), Charset.forName("UTF-8")));
          }
        }

        if (params != null) {
          for (NameValuePair nvp : params) {
            String key = nvp.getName();
            String value = nvp.getValue();
            Log.e(key, value);
            ((MultipartEntity) entity).addPart(key,
                new StringBody(value, Charset.forName("UTF-8")));
          }
        }
      } else {
        entity = new UrlEncodedFormEntity(params,
            "UTF-8");
      }
      // POST and PUT receive the same entity, while GET and DELETE carry no body.
      if (method == MXMethod.POST) {
        ((HttpPost) httpRequest).setEntity(entity);
      }
      if (method == MXMethod.PUT) {
        ((HttpPut) httpRequest).setEntity(entity);
      }

    }

    // NETWORK-ID is left out for USER_IDENTIFY and conversation message sync URLs. Otherwise it is
    // the request's own network id, unless that equals -999; then the current user's identity
    // supplies it, and with no current user no header is sent.
    if (!(url.endsWith(MXInterface.USER_IDENTIFY.getFormatFace()) || url.indexOf(MXInterface.CONVERSATION_MESSAGE_SYNC.getFormatFace()) != -1)) {
      if (request.getNetworkId() != -999) {
        ((HttpUriRequest) httpRequest).addHeader("NETWORK-ID", String.valueOf(request.getNetworkId()));
      } else {
        UserAccount currentAccount = DataCache.getInstance().getCurrentUser();
        if (currentAccount != null) {
          ((HttpUriRequest) httpRequest).addHeader("NETWORK-ID", String.valueOf(currentAccount.getCurrentIdentity().getNetwork_id()));
        }
      }
    }

    boolean isDebug = AppPreferenceFlags.isDebugEnabled(mContext);
    UserToken token = PreferenceDatabase.getInstance(mContext).getUserToken();
    // The bearer token goes only to URLs on the configured server host, never to the OAUTH2
    // endpoint, and only when a non-empty access token is stored, so absolute URLs to other hosts
    // never receive it.
    if (url.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())
        && !url.endsWith(MXInterface.OAUTH2.getFormatFace()) && token != null
        && !TextUtils.isEmpty(token.getAccess_token())) {
      if (isDebug) {
        Log.e("MXHttpClient", "add header key Authorization");
      }
      ((HttpUriRequest) httpRequest).addHeader("Authorization", "Bearer " + token.getAccess_token());
    }
    if (isDebug) {
      Log.e("MXHttpClient", "url=" + url);
    }

    HttpResponse httpResponse = client.execute((HttpUriRequest) httpRequest);
    // Stored on the instance so execute can read it after this method returns.
    statusCode = httpResponse.getStatusLine().getStatusCode();
    if (isDebug) {
      Log.v("MXHttpClient", "code=" + statusCode);
    }
    HttpEntity responseEntity = httpResponse.getEntity();
    // A response with no entity reads as an empty string, which execute turns into the generic
    // failure message when the status is 400 or above.
    InputStream is = responseEntity != null ? responseEntity.getContent() : new ByteArrayInputStream(new byte[0]);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    int len = 0;
    byte[] buf = new byte[8192];
    try {
      while ((len = is.read(buf)) != -1) {
        baos.write(buf, 0, len);
      }
    } catch (Exception readError) {
      try {
        is.close();
      } catch (Exception closeError) {
        closeError.printStackTrace();
      }
      throw readError;
    }
    // The bytes are decoded with the platform default charset.
    String json = new String(baos.toByteArray());
    try {
      is.close();
      baos.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (isDebug) {
      Log.v(ins.getInsType(), "json=" + json);
    }
    return json;
  }

  /**
   * The User-Agent is WelbefenMessenger/ followed by the app version name, or
   * WelbefenMessenger/1.0.0 when that name is null or empty.
   */
  protected void setUserAgent(HttpParams params) {
    String versionName = MXKit.getInstance().getAppVersionName();
    if (versionName != null && !"".equals(versionName)) {
      HttpProtocolParams.setUserAgent(params, "WelbefenMessenger/" + versionName);
    } else {
      HttpProtocolParams.setUserAgent(params, "WelbefenMessenger/1.0.0");
    }
  }
}
