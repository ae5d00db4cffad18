/*
 * Runs one ApiRequest off the main thread and hands the outcome to a BaseView callback.
 * onPreExecute can post a ProgressDialog to the main looper. doInBackground sends the first
 * request to a gzip or a plain HTTP client through runRequests, and executeRequest records in the
 * succeeded flag whether the result was an MXError. onPostExecute then reads that flag to call
 * success or failure, dismissing the dialog first when it is showing.
 */
package com.welbefen.kit;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.welbefen.kit.api.bean.MXError;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

public class MXAsyncRequestTask extends AsyncTask<ApiRequest, Void, Object> {

    /**
     * Written by executeRequest on the worker thread and read by notifyResult in onPostExecute; it
     * stays false until a request returns something other than an MXError.
     */
    private boolean succeeded = false;
    private BaseView mCallBack;
    private Context mContext;
    private ProgressDialog progressDialog = null;

    public MXAsyncRequestTask(BaseView callback) {

        this.mCallBack = callback;
        // The context is taken once from the callback and used for string resources, the debug
        // flag, the dialog and the clients.
        this.mContext = callback.getContext();
    }

    /**
     * Turns thrown errors into MXError: -1 with a no-network message for refused connections, and
     * -1 with a connect-fail message otherwise, including a JSONException.
     */
    private Object executeRequest(MXHttpClient client, ApiRequest request) {
        Object result = null;
        try {
            result = client.execute(mContext, request);
            if (AppPreferenceFlags.isDebugEnabled(mContext)) {
                Log.i("MXHttpClientAsync", "[handleResult]obj:" + result);
                System.out.println("obj:" + result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MXError error = new MXError();
            result = error;
            error.setErrors(-1);
            error.setMessage(mContext
                    .getString(R.string.mx_error_connect_fail_pls_try_later));
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            MXError error = new MXError();
            result = error;
            error.setErrors(-1);
            error.setMessage(mContext
                    .getString(R.string.mx_error_no_network));
        } catch (Exception e) {
            e.printStackTrace();

            MXError error = new MXError();
            result = error;
            error.setErrors(-1);
            error.setMessage(mContext
                    .getString(R.string.mx_error_connect_fail_pls_try_later));
        }
        // Success is decided by type alone, so any result that is not an MXError counts as
        // success, including a null result.
        if (result instanceof MXError) {
            succeeded = false;
        } else {
            succeeded = true;
        }
        return result;
    }

    private Object executeLocalRequest(ApiRequest request) {
        return executeRequest(new GzipHttpClient(), request);
    }

    private Object executeHttpRequest(ApiRequest request) {
        return executeRequest(new MXHttpClient(), request);
    }

    private void notifyResult(Object result) {
        if (succeeded) {
            mCallBack.success(result);
        } else {
            // The cast holds because succeeded is false only after executeRequest stored an
            // MXError as the result.
            mCallBack.failure((MXError) result);
        }
    }

    /**
     * Only params[0] is used: further requests are ignored and an empty array throws.
     * isLocalRequest chooses GzipHttpClient, otherwise MXHttpClient is used.
     */
    public Object runRequests(ApiRequest... params) {
        ApiRequest request = params[0];
        Object result = null;
        if (request.isLocalRequest()) {
            result = executeLocalRequest(request);
        } else {
            result = executeHttpRequest(request);
        }
        return result;
    }


    @Override
    public Object doInBackground(ApiRequest... params) {
        return runRequests(params);
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (mCallBack != null) {
                // The dialog is dismissed only when the callback asked for one and it is showing;
                // on both branches the callback is notified once.
                if (mCallBack.isShowProgressDialog() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    notifyResult(result);
                } else {
                    notifyResult(result);
                }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mCallBack.isShowProgressDialog()) {
            // The dialog is created through a Handler on the context's main looper, so
            // progressDialog is set when that message runs, not while onPreExecute itself runs.
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(mContext, mCallBack.getDialogTitle(), mCallBack.getDialogContent(), true);
                }
            });
        }
    }

}
