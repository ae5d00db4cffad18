/*
 * Fetches the basic information of one opportunity as a BaseInfo and reports to a NearByCallback.
 * requestOppBasic combines the four stored session values with the opportunity and owner ids, and
 * Task delivers the reply back to this object. onResponse fills oppBasic and calls onSuccess;
 * onErrorResponse maps network and business errors to NearByErrorCode values. Callers read
 * oppBasic after onSuccess.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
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
 * 商机基础信息
 * 
 */
public class OppBasicRequest extends ForwardingResponseListener
{
    public static final NearByInterfaceType interfaceType = NearByInterfaceType.ACTION_GET_OPP_BASIC;
    public BaseInfo                         oppBasic;

    public OppBasicRequest(NearByCallback callback)
    {
        super(callback);
    }

    private HashMap<String, String> buildParams(String oppId, String oppOwnerId)
    {
        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        requestMap.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        requestMap.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        requestMap.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));

        // A null or empty id is sent as an empty string, so both keys are always present with a
        // non-null value. For example, oppId null becomes opportunityId "" while "A1" is sent
        // unchanged.
        if (TextUtils.isEmpty(oppId))
        {
            requestMap.put("opportunityId", "");
        } else
        {
            requestMap.put("opportunityId", oppId);
        }

        if (TextUtils.isEmpty(oppOwnerId))
        {
            requestMap.put("oppOwnerId", "");
        } else
        {
            requestMap.put("oppOwnerId", oppOwnerId);
        }
        return requestMap;
    }

    public void parseResponse(String response)
    {
        try
        {
            JSONObject result = JSON.parseObject(response);
            // data is read as text and mapped onto BaseInfo; the public field is replaced on each
            // successful parse.
            oppBasic = JSON.parseObject(result.getString("data"), BaseInfo.class);

            if (callback != null) callback.onSuccess(interfaceType, response);

        } catch (Exception e)
        {
            // Any failure here, including an exception thrown from onSuccess, is printed and then
            // reported as ERROR_DATA_PARSE without a VolleyError.
            e.printStackTrace();
            forwardError(interfaceType, NearByErrorCode.ERROR_DATA_PARSE, null, "", null);
        }
    }

    public void requestOppBasic(String oppId, String oppOwnerId)
    {
        Task.getOppBasic(buildParams(oppId, oppOwnerId), this, this);
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // The Object cast lets this compile, since VolleyError and ConnectTimeoutException are
        // unrelated classes.
        if (error instanceof TimeoutError || (Object) error instanceof ConnectTimeoutException)
        {
            forwardError(interfaceType, NearByErrorCode.ERROR_TIME_OUT, error, "", null);
        } else if (error instanceof BusinessError)
        {
            // res_code -1008002 is reported as ERROR_NO_DATA and any other code as ERROR_NO_OTHER,
            // each with res_message as its text.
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
    public void onResponse(Object result)
    {
        parseResponse((String) result);
    }

}
