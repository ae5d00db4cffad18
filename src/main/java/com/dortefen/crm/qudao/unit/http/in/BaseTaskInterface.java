/*
 * Sends form parameters as POST requests through a shared Volley request queue and reports results
 * to a BaseResultListener, tagged with the task's BaseTaskType. Subclasses call a start overload,
 * which saves the request so retry can send it again once. Volley failures arrive in
 * onErrorResponse, which reads the error message as JSON and acts on three cases: an expired-login
 * code clears the stored token and reopens ClientTabActivity, a server time mismatch updates
 * SERVER_TIME_OFFSET and retries, and any other error class is mapped to a BaseTaskError passed to
 * onfail.
 */
package com.dortefen.crm.qudao.unit.http.in;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.LogUtil;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.unit.http.HttpCode;
import com.dortefen.crm.qudao.unit.http.RequestManager;
import com.dortefen.crm.qudao.unit.http.StringJsonRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class BaseTaskInterface implements Response.ErrorListener,Response.Listener {

    /**
     * Static, so every task shares it; it is set from the server's timeMillis when the server
     * rejects the request time, e.g. server 1,000,500 ms and local 1,000,000 ms gives +500.
     */
    public static long SERVER_TIME_OFFSET = 0;  //服务器时间与本地时间之差
    public static  final boolean isTest = false;

    /**
     * Passed with every callback, and used as the request tag by the overload that takes a timeout
     * and retry count.
     */
    protected BaseTaskType TYPE;
    protected BaseResultListener mListener;
    /**
     * The last request is kept so retry can build it again; the fields are nulled after a retry,
     * so a second retry returns false until start runs again.
     */
    protected String mLastUrl;
    protected HashMap<String, String> mLastParams;
    protected Response.Listener<String> mLastListener;
    protected Response.ErrorListener mLastErrorListener;


    public BaseTaskInterface(BaseResultListener listener,BaseTaskType type){
        this.mListener=listener;
        this.TYPE=type;
    }
    /**
     * Uses the queue's default retry policy and tags the request with the caller's tag.
     */
    protected void start(Object tag , String url, HashMap<String, String> params,
                         Response.Listener<String> listener, Response.ErrorListener errorLister) {
        saveLastRequest(url, params, listener, errorLister);
        StringJsonRequest sr = new StringJsonRequest(Request.Method.POST, url, params, listener, errorLister);
        sr.setTag(tag);
        RequestManager.getRequestQueue().add(sr);
    }

    /**
     * Volley adds timeout times the multiplier on each retry, so with 1.0 a 5000 ms timeout and 2
     * retries waits 5000, then 10000, then 20000 ms.
     */
    protected void start(int timeoutMs,int maxretries,String url, HashMap<String, String> params,
                         Response.Listener<String> listener, Response.ErrorListener errorLister) {
        saveLastRequest(url, params, listener, errorLister);
        StringJsonRequest sr = new StringJsonRequest(Request.Method.POST, url, params, listener, errorLister);
        DefaultRetryPolicy policy= new DefaultRetryPolicy(timeoutMs, maxretries, 1.0f);
        sr.setRetryPolicy(policy);
        sr.setTag(TYPE);
        RequestManager.getRequestQueue().add(sr);
    }

    /**
     * No tag and default retry policy.
     */
    protected void start(String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorLister) {
        saveLastRequest(url, params, listener, errorLister);
        StringJsonRequest sr = new StringJsonRequest(Request.Method.POST, url, params, listener, errorLister);
        RequestManager.getRequestQueue().add(sr);
    }
    /**
     * The params map is kept by reference, so clearLastRequest empties the caller's own map.
     */
    private void saveLastRequest(String url, HashMap<String, String > params,
                                  Response.Listener<String> listener, Response.ErrorListener errorListener){
        mLastUrl=url;
        mLastParams=params;
        mLastListener=listener;
        mLastErrorListener=errorListener;
    }
    /**
     * Empties the saved params map itself as well as dropping the references.
     */
    protected void clearLastRequest(){
        mLastUrl=null;
        mLastParams.clear();
        mLastParams=null;
        mLastListener=null;
        mLastErrorListener=null;
    }
    public abstract Object getData();
    /**
     * Builds a GET-style string only for the log, e.g. url "u" with a=1 and b=2 gives "u?a=1&b=2";
     * HashMap order means the key order can vary.
     */
    private static String getAndPrintRequestUri(String url,HashMap<String, String>params) {
        StringBuilder builder =new StringBuilder(url);
        if (null != params && !params.isEmpty()) {
            builder.append("?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.append(key).append("=").append(value).append("&");
            }
            // Removes the '&' left after the last pair.
            int l = builder.lastIndexOf("&");
            if (l == builder.length() - 1)
                builder.deleteCharAt(builder.length() - 1);
        }
        print(builder.toString());
        return builder.toString();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String errorMessage ="";
        String errorCode="";
        JSONObject errorPartsJson = null;
        long timeMillis = 0;
        // If the message is not JSON with these keys, the exception is only printed and the values
        // read before the failure stay, e.g. the code and message but a time of 0.
        try {
            errorPartsJson = JSON.parseObject(error.getMessage());
            errorCode = errorPartsJson.getString("res_code");
            errorMessage = errorPartsJson.getString("res_message");
            timeMillis = errorPartsJson.getLong("timeMillis"); //毫秒
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Expired login: the token is removed and ClientTabActivity starts in a new cleared task
        // with action "finish" and a message to log in again; no onfail callback is made here.
        if(TextUtils.equals(HttpCode.STATUS_INVALID_LOGIN_EXPIRED, errorCode)){ //服务器 token 错误、过期的状态码
            PrefsUtil.remove("com.dortefen.crm.token");
            Context context = MisApplication.getInstance().getApplicationContext();
            Intent intent = new Intent(context, ClientTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("error_message", "您的登录信息已过期，请重新登录！");
            intent.setAction("finish");
            context.startActivity(intent);
        }
        else{
            // On a server time check failure the offset is updated and the saved request is sent
            // again; if nothing is saved, control falls through to the normal error mapping below.
            if("-1008110".equals(errorCode) && timeMillis > 0) {//服务器时间校验失败，更新为使用服务器端时间
                SERVER_TIME_OFFSET = timeMillis-System.currentTimeMillis();
                if(retry()) {
                    return;
                }
            }
            // Connection, network, server and timeout errors all report ERROR_TIME_OUT; only the
            // resource string used as the message differs.
            if (error instanceof NoConnectionError || error instanceof NetworkError) {
                String netErrorStr = MisApplication.getInstance().getString(R.string.net_error);
                onfail(TYPE, BaseTaskError.ERROR_TIME_OUT, netErrorStr, null);
            } else {
                if (error instanceof ServerError) {
                    errorMessage = MisApplication.getInstance().getString(R.string.service_error);
                    onfail(TYPE, BaseTaskError.ERROR_TIME_OUT, errorMessage, null);

                }
                else if (error instanceof TimeoutError || ((Object) error) instanceof ConnectTimeoutException) {
                    String timeout = MisApplication.getInstance().getString(R.string.time_out);
                    onfail(TYPE, BaseTaskError.ERROR_TIME_OUT, timeout, null);
                }
                else if (error instanceof BusinessError) {
                    if (errorCode.equals(HttpCode.RETURN_EMPTY)) {
                        onfail(TYPE, BaseTaskError.ERROR_NO_DATA, errorMessage, "");
                    } else {
                        onfail(TYPE, BaseTaskError.ERROR_NO_OTHER, errorMessage, errorPartsJson);
                    }
                } else {
                    // Any other error gives ERROR_NO_OTHER with whatever message was parsed, or an
                    // empty string.
                    onfail(TYPE, BaseTaskError.ERROR_NO_OTHER, errorMessage, "");
                }
            }
        }

    }
    /**** check res_code of the result from server**/
    protected  boolean isDataValid(String result){
        // Text without "res_code" counts as valid; otherwise it is valid only when the code is
        // exactly "0", e.g. {"res_code":"0"} gives true, {"res_code":"-1"} gives false and a null
        // value gives false.
        if (result.contains("res_code")) {
            String code = JSON.parseObject(result).getString("res_code");
            if (code == null || !code.equals("0")) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
    /**
     * Shows a short toast; an unknown resource id is ignored.
     */
    protected final void toast(int resId){
        try {
            String toastString=MisApplication.getInstance().getResources().getString(resId);
            Toast.makeText(MisApplication.getInstance(),toastString , Toast.LENGTH_SHORT).show();
        } catch (Resources.NotFoundException e) {
        }
    }
    /**
     * Returns null when the resource id does not exist.
     */
    protected final String getResByID(int resId){
        try {
            return MisApplication.getInstance().getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
    /**
     * Sends the saved request again with no tag and the default retry policy, then clears the
     * saved state, so each saved request is resent at most once.
     */
    protected boolean retry(){
        if(mLastUrl != null && mLastParams != null){
            StringJsonRequest sr = new StringJsonRequest(Request.Method.POST, mLastUrl, mLastParams, mLastListener, mLastErrorListener);
            print(mLastUrl);
            RequestManager.getRequestQueue().add(sr);
            clearLastRequest();
            return true;
        }
        return false;
    }

    /*********call the callback listener
     **/
    public void onfail(BaseTaskType type, BaseTaskError err) {
        // Passes empty strings as the message and the data.
        onfail(type,err,"","");
    }

    /**
     * The callback is dropped when no listener was given.
     */
    public void onfail(BaseTaskType type, BaseTaskError err, String msg, Object data) {
        if(mListener != null)
            mListener.onFail(type,err,msg,data);
    }
    /**
     * Returns null by default.
     */
    protected  String getTestResult(){return null;}

    private static void print(String str){
        LogUtil.print("Request_Url:  " , str);
    }
}
