/*
 * Sends a request that creates a category by name and turns its outcome into calls on a
 * NearByCallback. addOppCategory builds the form from stored session values plus the name and
 * hands it to Task, with this object as both reply and error handler. A successful reply is parsed
 * for data.catId, which is stored in the public catId field before onSuccess fires, so the
 * callback can read it from this object. Failures are sorted into timeout, business error or other
 * and passed on through forwardError.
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
 * 添加分类
 */
public class AddOppCategory extends ForwardingResponseListener {
    /**
     * Tag sent with every success and error, so one callback can tell this request's results from
     * those of the other requests.
     */
    public static final NearByInterfaceType addOppCategoryAction = NearByInterfaceType.ACTION_ADD_OPP_CATEGORY;
    public String catId = null;

    public AddOppCategory(NearByCallback callback) {
        super(callback);
    }

    /**
     * 请求参数
     */
    private HashMap<String, String> buildParams(String catName) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Every value except catName is read from preferences each time a request is built, so the
        // current session is always sent.
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
        params.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        params.put("catName", catName);

        return params;
    }

    public void addOppCategory(String categoryName) {
        Task.addOppCategory(buildParams(categoryName), this, this);
    }

    public void handleAddResult(String response) {
        JSONObject obj = JSON.parseObject(response);
        JSONObject objData = obj.getJSONObject("data");
        // Null until a reply is parsed; each later successful reply overwrites it with the newest
        // id.
        catId = objData.getString("catId");
        if (callback != null) {
            // The raw reply string is passed on, not the parsed object.
            callback.onSuccess(addOppCategoryAction, response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The (Object) cast lets the instanceof against ConnectTimeoutException compile. Timeouts
        // go out as ERROR_TIME_OUT with an empty message.
        if (error instanceof TimeoutError || (Object) error instanceof ConnectTimeoutException) {
            forwardError(addOppCategoryAction, NearByErrorCode.ERROR_TIME_OUT, error, "", null);
        } else if (error instanceof BusinessError) {
            // A BusinessError message is itself JSON carrying res_code and res_message, and the
            // server message is forwarded with the error.
            JSONObject obj = JSON.parseObject(error.getMessage());
            String res = obj.getString("res_code");
            String resMessage = obj.getString("res_message");
            // Only code -1008002 becomes ERROR_NO_DATA; any other code becomes ERROR_NO_OTHER.
            if (res.equals("-1008002")) {
                forwardError(addOppCategoryAction, NearByErrorCode.ERROR_NO_DATA, error, resMessage, "");
            } else {
                forwardError(addOppCategoryAction, NearByErrorCode.ERROR_NO_OTHER, error, resMessage, "");
            }
        } else {
            forwardError(addOppCategoryAction, NearByErrorCode.ERROR_NO_OTHER, error, "", "");
        }
    }

    @Override
    public void onResponse(Object response) {
        // The reply object is cast to String, so a body of any other type throws
        // ClassCastException here.
        handleAddResult((String) response);
    }
}
