/*
 * Loads the detail record of one opportunity as an OppDetailBean and reports to a NearByCallback.
 * requestOppDetail builds parameters from stored session values plus the opportunity id and hit
 * word, and Task routes the reply back to this object. onResponse parses it into oppDetail before
 * onSuccess, and onErrorResponse sorts failures into timeout, no-data and other codes.
 * getOppDetail returns the last parsed bean.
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

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 商机详情
 */
public class OppDetailRequest extends ForwardingResponseListener
{
    public static final NearByInterfaceType interfaceType = NearByInterfaceType.ACTION_GET_DETAIL_INFO_FOR_OP;
    public OppDetailBean                    oppDetail;

    public OppDetailRequest(NearByCallback callback)
    {
        super(callback);
    }

    private HashMap<String, String> buildParams(String oppId, String hitword)
    {
        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("ownerId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        requestMap.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        requestMap.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        requestMap.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        requestMap.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        // The opportunity id is sent under the key businessId, and hitword is sent exactly as
        // given.
        requestMap.put("businessId", oppId);
        requestMap.put("hitword", hitword);
        // vdate is the formatted current time, taken when the parameters are built.
        requestMap.put("vdate", DateFormatter.format(System.currentTimeMillis()));
        return requestMap;
    }

    public OppDetailBean getOppDetail()
    {
        return oppDetail;
    }

    public void parseResponse(String response)
    {
        // This turns true once oppDetail is set, so the callback gets either onSuccess or one
        // error, never both.
        boolean parsed = false;
        try
        {
            JSONObject result = JSON.parseObject(response);

            // data is read as text and mapped onto OppDetailBean. If this throws, the previous
            // bean stays in place.
            oppDetail = JSON.parseObject(result.getString("data"), OppDetailBean.class);
            parsed = true;
            if (callback != null) callback.onSuccess(interfaceType, response);
        } catch (Exception e)
        {
            // Parse failures are forwarded as errors; exceptions thrown by the callback are only
            // printed.
            e.printStackTrace();
            if (!parsed) forwardError(interfaceType, NearByErrorCode.ERROR_NO_OTHER, new VolleyError(e), "", "");
        }
    }

    public void requestOppDetail(String oppId, String hitword)
    {
        Task.getDetailInfoForOP(buildParams(oppId, hitword), this, this);
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // The Object cast lets this compile, because VolleyError and ConnectTimeoutException are
        // unrelated classes.
        if (error instanceof TimeoutError || (Object) error instanceof ConnectTimeoutException)
        {
            forwardError(interfaceType, NearByErrorCode.ERROR_TIME_OUT, error, "", null);
        }
        else if (error instanceof BusinessError)
        {
            // The BusinessError message is parsed as JSON. res_code -1008002 becomes ERROR_NO_DATA
            // and any other code ERROR_NO_OTHER, each carrying res_message.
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
        // The response body arrives as a String, and parseResponse does all the parsing and
        // reporting.
        parseResponse((String) result);
    }

}
