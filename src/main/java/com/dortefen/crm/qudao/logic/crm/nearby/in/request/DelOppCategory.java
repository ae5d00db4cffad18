/*
 * Asks the server to delete a category by id and reports the outcome to a NearByCallback.
 * delOppCategory builds a form from stored session values, the department id and the given id. It
 * passes the form to Task, with this object handling both reply and failure. A reply is passed on
 * as a raw string without being read, and failures are mapped to NearByErrorCode values in
 * onErrorResponse and sent through forwardError.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.crm.nearby.in.ForwardingResponseListener;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.unit.http.Task;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 删除分类
 */
public class DelOppCategory extends ForwardingResponseListener {
    public static final NearByInterfaceType delOppCategoryAction = NearByInterfaceType.ACTION_DEL_OPP_CATEGORY;

    public DelOppCategory(NearByCallback callback) {
        super(callback);
    }

    /**
     * 请求参数
     */
    private HashMap<String, String> buildParams(String catId) {
        HashMap<String, String> params = new HashMap<String, String>();

        // The session keys match the add-category request, including deptId; the id goes out under
        // "catId".
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
        params.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        params.put("catId", catId);

        return params;
    }

    public void delOppCategory(String categoryId) {
        Task.delOppCategory(buildParams(categoryId), this, this);
    }

    //处理删除是否成功
    public void handleDelCategoryResult(String response) {
        // Any reply that reaches this method counts as success, because the body is not checked
        // for a result flag.
        if (callback != null) {
            callback.onSuccess(delOppCategoryAction, response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof TimeoutError || (Object) error instanceof ConnectTimeoutException) {
            // Timeouts map to ERROR_TIME_OUT with no message. The (Object) cast lets the
            // ConnectTimeoutException check compile.
            forwardError(delOppCategoryAction, NearByErrorCode.ERROR_TIME_OUT, error, "", null);
        } else if (error instanceof BusinessError) {
            // The error text is parsed as JSON. Only res_code -1008002 becomes ERROR_NO_DATA, and
            // every other code becomes ERROR_NO_OTHER with res_message attached.
            JSONObject obj = JSON.parseObject(error.getMessage());
            String res = obj.getString("res_code");
            String resMessage = obj.getString("res_message");
            if (res.equals("-1008002")) {
                forwardError(delOppCategoryAction, NearByErrorCode.ERROR_NO_DATA, error, resMessage, "");
            } else {
                forwardError(delOppCategoryAction, NearByErrorCode.ERROR_NO_OTHER, error, resMessage, "");
            }
        } else {
            // Other failures carry no server message.
            forwardError(delOppCategoryAction, NearByErrorCode.ERROR_NO_OTHER, error, "", "");
        }
    }

    @Override
    public void onResponse(Object response) {
        // The body is cast to String before being handed on.
        handleDelCategoryResult((String) response);
    }
}
