/*
 * Builds a nearby-opportunity search request, sends it through Task.searchNearOpportunity, and
 * turns the reply into the public fields total and opportunities. Both search overloads build
 * their parameter map from stored session values plus the caller's arguments, and pass this object
 * as both the response and the error listener. onResponse hands the body to parseResult, which
 * sets the fields and then calls callback.onSuccess. onErrorResponse sorts failures into
 * NearByErrorCode values and passes them on through forwardError. Read the fields from onSuccess
 * or later, since nothing is set until a reply has been parsed.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetailBean;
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

public class NearOpportunitySearchTask extends ForwardingResponseListener {

    /**
     * Every onSuccess and forwardError call in this class passes this value, so a NearByCallback
     * shared by several tasks can tell which request answered.
     */
    public static final NearByInterfaceType interfaceType = NearByInterfaceType.ACTION_SEARCH_NEAR_OPPORTUNITY;
    /**
     * The reply's total kept as text; null until the first reply is parsed.
     */
    public String total;
    public List<OppDetailBean> opportunities;
    public NearOpportunitySearchTask(NearByCallback callback) {
        super(callback);
    }

    /**
     * Session values are read from PrefsUtil each time the map is built, so a search uses the
     * currently stored token and user. This overload sends a fixed protectionTypeList and no
     * categoryList. Six zeros are appended to both coordinate strings, so "31.2" is sent as
     * "31.2000000", and distance goes under the key "raidus".
     */
    private HashMap<String,String> buildParams(String localDimension,String localLongitude,String distance,
                                               String pageNoStr, String pageSizeStr){
        HashMap<String,String> params=new HashMap<>();
        params.put("bspId",PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("salesId",PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("deptId",PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("userName",PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("conditionType","0");
        params.put("protectionTypeList","40010,40020,40040");
        params.put("localDimension",localDimension+"000000");
        params.put("localLongitude",localLongitude+"000000");
        params.put("raidus",distance);
        params.put("pageNo",pageNoStr);
        params.put("pageSize",pageSizeStr);
        params.put("dataSource","16000");
        params.put("processType","18000");
        return params;
    }
    /**
     * Same map as the shorter overload, except that the caller supplies categoryList and
     * protectionTypeList in place of the fixed list.
     */
    private HashMap<String,String>buildParams(String localDimension,String localLongitude,String distance,
                                              String opportunityType, String serviceType,
                                              String pageNoStr, String pageSizeStr){
        HashMap<String,String> params=new HashMap<>();
        params.put("bspId",PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("salesId",PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("deptId",PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("userName",PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("conditionType","0");
        params.put("localDimension",localDimension+"000000");
        params.put("localLongitude",localLongitude+"000000");
        params.put("raidus",distance);
        params.put("categoryList",opportunityType);
        params.put("protectionTypeList",serviceType);
        params.put("pageNo",pageNoStr);
        params.put("pageSize",pageSizeStr);
        params.put("dataSource","16000");
        params.put("processType","18000");
        return params;
    }
    /**
     * The fields are set before onSuccess so that the callback can read them. If parsing throws,
     * the exception is printed and reported as ERROR_NO_OTHER.
     */
    public void parseResult(String data){
        // parsed separates a parse failure from an exception thrown by the callback. Once the
        // fields are set, a throw from onSuccess is only printed and no error is forwarded, so one
        // reply never produces both a success and an error.
        boolean parsed = false;
        try {
            JSONObject jsonObject=JSON.parseObject(data);
            total = jsonObject.getString("total");
            opportunities=JSON.parseArray(jsonObject.getString("data"), OppDetailBean.class);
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
     * Nothing is returned here; the outcome reaches onResponse or onErrorResponse because this
     * object is passed as both listeners.
     */
    public void search(String localDimension, String localLongitude, String distance,
                       String pageNoStr, String pageSizeStr){
        Task.searchNearOpportunity(buildParams(localDimension,localLongitude,distance,pageNoStr,pageSizeStr),this,this);
    }
    public void search(String localDimension,String localLongitude,String distance,
                       String opportunityType,String serviceType,
                       String pageNoStr,String pageSizeStr){
        Task.searchNearOpportunity(buildParams(localDimension,localLongitude,distance,opportunityType,serviceType,pageNoStr,pageSizeStr),this,this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The cast to Object lets this instanceof check compile, since VolleyError and
        // ConnectTimeoutException are unrelated classes.
        if (error instanceof TimeoutError || (Object) error instanceof ConnectTimeoutException) {
            forwardError(interfaceType, NearByErrorCode.ERROR_TIME_OUT, error, "", null);
        } else if(error instanceof BusinessError) {
            // A BusinessError's message is read as JSON with res_code and res_message. Code
            // "-1008002" becomes ERROR_NO_DATA and any other code ERROR_NO_OTHER, and both carry
            // res_message as text.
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
        // The body must arrive as a String; any other type makes this cast throw before
        // parseResult runs.
        parseResult((String)response);
    }
}
