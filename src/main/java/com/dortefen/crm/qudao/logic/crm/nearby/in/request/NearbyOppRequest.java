/*
 * Searches the server for opportunities near a location and reports the result to a
 * NearByCallback. requestNearbyOpps merges session values from preferences with the caller's
 * search terms, and Task calls back into this object. onResponse parses the body into total and
 * nearbyOpps, while onErrorResponse turns timeouts, business errors and other failures into
 * NearByErrorCode values. Each successful parse replaces the previous list, so getNearbyOpps
 * returns only the latest page.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.DateFormatter;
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

/**
 * 商机查询（服务器附近搜索）
 * 
 */
public class NearbyOppRequest extends ForwardingResponseListener
{
    public static final NearByInterfaceType interfaceType = NearByInterfaceType.ACTION_GET_NEAR_BY_OPP_FROM_OP;

    public String                           total;
    public List<OppDetailBean>              nearbyOpps;

    public NearbyOppRequest(NearByCallback callback)
    {
        super(callback);
    }

    /**
     * All arguments are passed through as strings without checks. start is sent as pageIndex and
     * end as pageSize, so start "2" and end "20" send pageIndex=2 and pageSize=20.
     */
    private HashMap<String, String> buildParams(String keyword, String location, String radius, String categoryList, String start, String end)
    {
        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        requestMap.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        requestMap.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        requestMap.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        requestMap.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
        // The city comes from stored preferences, not from the arguments.
        requestMap.put("city", PrefsUtil.getString("com.dortefen.crm.opp.localname"));
        requestMap.put("query", keyword);
        requestMap.put("location", location);
        requestMap.put("radius", radius);
        requestMap.put("categoryList", categoryList);
        requestMap.put("pageIndex", start);
        requestMap.put("pageSize", end);
        // vdate is the current time, formatted by DateFormatter when the parameters are built.
        requestMap.put("vdate", DateFormatter.format(System.currentTimeMillis()));
        return requestMap;
    }

    public List<OppDetailBean> getNearbyOpps()
    {
        return nearbyOpps;
    }

    public void parseResponse(String response)
    {
        // This becomes true once total and nearbyOpps are set, so the callback receives either
        // onSuccess or an error, never both.
        boolean parsed = false;
        try
        {
            JSONObject result = JSON.parseObject(response);

            // total sits at the top level of the response, beside data, and stays a string as
            // sent.
            total = result.getString("total");

            // The list replaces any earlier one. If this parse throws, total already holds the new
            // value while nearbyOpps keeps the old list.
            nearbyOpps = JSON.parseArray(result.getString("data"), OppDetailBean.class);
            parsed = true;

            if (callback != null) callback.onSuccess(interfaceType, response);
        } catch (Exception e)
        {
            // Parse failures are reported to the callback as an error; callback exceptions are
            // only printed.
            e.printStackTrace();
            if (!parsed) forwardError(interfaceType, NearByErrorCode.ERROR_NO_OTHER, new VolleyError(e), "", "");
        }
    }

    public void requestNearbyOpps(String keyword, String location, String radius, String categoryList, String start, String end)
    {
        Task.getNearbyOppFromOP(buildParams(keyword, location, radius, categoryList, start, end), this, this);
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // The Object cast lets this compile, since VolleyError and ConnectTimeoutException are
        // unrelated classes.
        if (error instanceof TimeoutError || (Object) error instanceof ConnectTimeoutException)
        {
            forwardError(interfaceType, NearByErrorCode.ERROR_TIME_OUT, error, "", null);
        }
        else if (error instanceof BusinessError)
        {
            // The BusinessError message is JSON. res_message becomes the forwarded text, and only
            // res_code -1008002 maps to ERROR_NO_DATA.
            JSONObject jsonObj = JSON.parseObject(error.getMessage());
            String errorCode = jsonObj.getString("res_code");
            String errorMessage = jsonObj.getString("res_message");
            if (errorCode.equals("-1008002"))
            {
                // empty hint
                forwardError(interfaceType, NearByErrorCode.ERROR_NO_DATA, error, errorMessage, "");

            } else
            {
                // error hint
                forwardError(interfaceType, NearByErrorCode.ERROR_NO_OTHER, error, errorMessage, "");
            }
        } else
        {
            forwardError(interfaceType, NearByErrorCode.ERROR_NO_OTHER, error, "", "");
        }
    }

    @Override
    public void onResponse(Object response)
    {
        parseResponse((String) response);
    }

}
