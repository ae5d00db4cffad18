package com.welbefen.kit;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One request to the kit server: method, interface (path), headers, parameters and files.
 * MXHttpClient sends the parameters as the query of a GET and as the form body of a POST or PUT,
 * so every parameter setter (params, query, post, name-value pairs) fills the same list.
 */
public class ApiRequest {

    /** Network id meaning "none given": the client then uses the current identity's network. */
    private static final int NO_NETWORK_ID = -999;

    private MXMethod method;
    private MXInterface api;
    private TreeMap<String, String> headers;
    private List<NameValuePair> params;
    private List<UploadFile> uploadFiles;
    private int timeout = -1;
    private String requestBody;
    private int networkId = NO_NETWORK_ID;
    private boolean localRequest = false;

    public MXMethod getMethod() {
        return method;
    }

    public void setMethod(MXMethod method) {
        this.method = method;
    }

    public MXInterface getInterface() {
        return api;
    }

    public void setInterface(MXInterface api) {
        this.api = api;
    }

    public void setApi(MXInterface api) {
        this.api = api;
    }

    public TreeMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(TreeMap<String, String> headers) {
        this.headers = headers;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    /**
     * Takes the parameters as a map of name to value (a TreeMap at the call sites); null clears
     * them. Declared on Object so that a plain setParams(null) still resolves to the list form.
     */
    public void setParams(Object map) {
        this.params = toPairs((Map<?, ?>) map);
    }

    public void setQueryParams(TreeMap<String, String> query) {
        this.params = toPairs(query);
    }

    public void setPostParams(List<NameValuePair> params) {
        this.params = params;
    }

    public void setNameValuePairs(List<NameValuePair> pairs) {
        this.params = pairs;
    }

    /**
     * Appends these name/value entries to the parameters; null adds nothing.
     */
    public void setExtraParams(TreeMap<String, String> extra) {
        if (extra == null || extra.isEmpty()) {
            return;
        }
        if (params == null) {
            params = new ArrayList<NameValuePair>();
        }
        params.addAll(toPairs(extra));
    }

    public void setRequestBody(String body) {
        this.requestBody = body;
    }

    public List<UploadFile> getUploadFiles() {
        return uploadFiles;
    }

    public void setUploadFiles(List<UploadFile> files) {
        this.uploadFiles = files;
    }

    public void setFiles(List<UploadFile> files) {
        this.uploadFiles = files;
    }

    /**
     * -1 (the default) means the client's configured timeouts apply.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getNetworkId() {
        return networkId;
    }

    /**
     * Local requests go through GzipHttpClient instead of MXHttpClient.
     */
    public boolean isLocalRequest() {
        return localRequest;
    }

    /**
     * A request with this method, interface and parameters, without headers or files.
     */
    public static ApiRequest create(MXMethod method, MXInterface api, List<NameValuePair> params) {
        ApiRequest request = new ApiRequest();
        request.setMethod(method);
        request.setInterface(api);
        request.setHeaders(null);
        request.setUploadFiles(null);
        request.setParams(params);
        return request;
    }

    /**
     * Sends this request on an MXAsyncRequestTask; the presenter turns the reply into what the
     * callback gets.
     */
    public void execute(BaseViewPresenter presenter, ApiCallback callback) {
        presenter.setViewCallBack(callback);
        new MXAsyncRequestTask(presenter).execute(this);
    }

    /**
     * A presenter that hands the reply (the parsed JSON) and failures to the callback as they are.
     */
    public static BaseViewPresenter passThrough() {
        return new BaseViewPresenter() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                mCallBack.success(result);
            }
        };
    }

    private static List<NameValuePair> toPairs(Map<?, ?> map) {
        if (map == null) {
            return null;
        }
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            pairs.add(new BasicNameValuePair(String.valueOf(e.getKey()),
                    e.getValue() == null ? null : String.valueOf(e.getValue())));
        }
        return pairs;
    }
}
