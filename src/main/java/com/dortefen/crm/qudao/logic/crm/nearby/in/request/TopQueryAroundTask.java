/*
 * Requests the top queries around a city and radius through Task.topQueryAround and exposes the
 * parsed list as topQueries. search builds the parameter map and registers this object as both
 * listeners. onResponse passes the body to parseResult, which sets topQueries and then calls
 * callback.onSuccess. onErrorResponse maps failures to NearByErrorCode values with the same rules
 * as the nearby opportunity search.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.TopQueryBean;
import com.dortefen.crm.qudao.logic.crm.nearby.in.ForwardingResponseListener;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.unit.http.Task;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class TopQueryAroundTask extends ForwardingResponseListener {
    /**
     * Passed with every success and forwarded error from this task, so a shared callback can tell
     * the requests apart.
     */
    public static final NearByInterfaceType interfaceType = NearByInterfaceType.ACTION_GET_TOP_QUERY_AROUND;
    /**
     * Null until the first reply is parsed.
     */
    public List<TopQueryBean> topQueries;
    public TopQueryAroundTask(NearByCallback callback) {
        super(callback);
    }
    /**
     * cateId is sent under the key "top" and localRadius under "radius". token, bspId, userName,
     * ownerId and deptId are read from PrefsUtil at the moment the map is built.
     */
    private HashMap<String,String> buildParams(String city,String cateId,String localRadius,
                                               String pageIndex,String pageSize){
        HashMap<String,String> params=new HashMap<>();
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("bspId",PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
        params.put("city",city);
        params.put("top",cateId);
        params.put("radius",localRadius);
        params.put("pageIndex",pageIndex);
        params.put("pageSize",pageSize);
        params.put("deptId",PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        return params;
    }
    /**
     * topQueries is set before onSuccess so that the callback can read it. If parsing throws, the
     * exception is printed and an error is forwarded.
     */
    public void parseResult(String data){
        // Once topQueries is set, an exception from onSuccess is only printed, not forwarded, so
        // one reply never yields both a success and an error.
        boolean parsed = false;
        try {
            JSONObject jsonObject=JSON.parseObject(data);
            topQueries=JSON.parseArray(jsonObject.getString("data"), TopQueryBean.class);
            parsed = true;
            if (callback != null) {
                callback.onSuccess(interfaceType,data);
            }
        }catch (Exception e){
            e.printStackTrace();
            if (!parsed) forwardError(interfaceType, NearByErrorCode.ERROR_NO_OTHER, new VolleyError(e), "", "");
        }

    }
    /**
     * The result arrives later through onResponse or onErrorResponse, not as a return value.
     */
    public void search(String city,String cateId,String localRadius,String pageIndexStr,String pageSizeStr){
        Task.topQueryAround(buildParams(city,cateId,localRadius,pageIndexStr,pageSizeStr),this,this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof TimeoutError || (Object) error instanceof ConnectTimeoutException) {
            forwardError(interfaceType, NearByErrorCode.ERROR_TIME_OUT, error, "", null);
        } else if(error instanceof BusinessError) {
            JSONObject jo= JSON.parseObject(error.getMessage());
            String resCode=jo.getString("res_code");
            String resMsg=jo.getString("res_message");
            if(resCode.equals("-1008002")){
                forwardError(interfaceType, NearByErrorCode.ERROR_NO_DATA, error, resMsg, "");

            }else {
                forwardError(interfaceType, NearByErrorCode.ERROR_NO_OTHER, error, resMsg, "");
            }
        }else{
            forwardError(interfaceType, NearByErrorCode.ERROR_NO_OTHER, error, "", "");
        }
    }

    @Override
    public void onResponse(Object response) {
        // A body that is not a String makes this cast throw before parsing.
        parseResult((String)response);
    }
}
