/*
 * Looks up the phone number and contact name of the last contact for one opportunity and reports
 * the outcome to a NearByCallback. requestLastContactPhone builds session parameters plus
 * opportunityId and passes this object to Task as both listeners. A reply lands in parseResponse,
 * which fills phoneNo and contactName before calling onSuccess. A failure lands in
 * onErrorResponse, which maps it to a NearByErrorCode. Callers read the fields once onSuccess
 * fires.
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

public class LastContactPhoneRequest extends ForwardingResponseListener
{
    public static final NearByInterfaceType interfaceType = NearByInterfaceType.ACTION_GET_LAST_CONTACT_PHONE_INFO;
    public String                           phoneNo       = null;
    public String                           contactName   = null;
    /**
     * Holds the last raw body given to parseResponse. It is stored before parsing, so it is kept
     * even when parsing fails.
     */
    private String                          response      = null;

    public LastContactPhoneRequest(NearByCallback callback)
    {
        super(callback);
    }

    private HashMap<String, String> buildParams(String oppId)
    {
        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        requestMap.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        requestMap.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        requestMap.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
        requestMap.put("opportunityId", oppId);
        return requestMap;
    }

    public void requestLastContactPhone(String oppId)
    {
        Task.getLastContactPhoneInfo(buildParams(oppId), this, this);
    }

    public void parseResponse(String response)
    {
        try
        {
            this.response = response;
            JSONObject result = JSON.parseObject(response);
            // data is read as a string and parsed again, so this works whether the server sends an
            // object or an object encoded as a JSON string.
            JSONObject items = JSON.parseObject(result.getString("data"));
            phoneNo = items.getString("phoneNo");
            contactName = items.getString("contactName");
            // Any exception in this block, including one thrown from onSuccess, is reported as
            // ERROR_DATA_PARSE with no VolleyError attached.
            if (callback != null) callback.onSuccess(interfaceType, response);
        } catch (Exception e)
        {
            forwardError(interfaceType, NearByErrorCode.ERROR_DATA_PARSE, null, "", null);
        }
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
            // res_code -1008002 maps to ERROR_NO_DATA and any other code to ERROR_NO_OTHER; both
            // carry res_message as text.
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
