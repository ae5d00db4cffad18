/*
 * Binds an opportunity for the current user and reports the outcome to a NearByCallback.
 * requestBindOpp merges the session values held in preferences with the caller's opportunity id
 * and protect type, then submits them through Task with this object as listener. A reply goes to
 * onResponse, which passes the raw text to onSuccess without parsing. A failure goes to
 * onErrorResponse, which picks a NearByErrorCode and calls forwardError.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in.request;

import android.text.TextUtils;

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

public class NearBindOppRequest extends ForwardingResponseListener {

	public static final NearByInterfaceType actionType = NearByInterfaceType.ACTION_NEAR_BIND_OPP;


	public NearBindOppRequest(NearByCallback cb) {
		super(cb);
		
	}
	
	private HashMap<String, String> buildParams(String opportunityId, String protectType) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
		params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
		params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
		params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
		// TextUtils.isEmpty covers both null and "", so a null opportunityId is sent as an empty
		// string rather than as a null map value.
		if(TextUtils.isEmpty(opportunityId)){
			params.put("opportunityId","");
		}else{
			params.put("opportunityId",opportunityId);
		}
		
		// protectType has no such guard; a null argument is stored as a null value, which HashMap
		// allows.
		params.put("protectType",protectType);
		// source is fixed at "2" for every bind request.
		params.put("source","2");
		
		return params;
	}
	
	public void requestBindOpp(String opportunityId, String protectType)
	{
		Task.nearbindOpp(buildParams(opportunityId,protectType), this, this);
	}
	
	public void handleResponse(String response) {
		if(callback!=null)
		{
			callback.onSuccess(actionType,response);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		if (error instanceof TimeoutError || (Object) error instanceof ConnectTimeoutException) {


			forwardError(actionType, NearByErrorCode.ERROR_TIME_OUT,error,"",null);
			// Returning early keeps the timeout case from falling into the else branch below and
			// forwarding a second error.
			return;
		}
		if (error instanceof BusinessError) {
			String message=error.getMessage();


			JSONObject json=JSON.parseObject(message);
			String resCode=json.getString("res_code");
			String resMessage=json.getString("res_message");

			if (resCode.equals("-1008002")) {
				forwardError(actionType, NearByErrorCode.ERROR_NO_DATA,error, resMessage,"");
			}else {
				forwardError(actionType, NearByErrorCode.ERROR_NO_OTHER,error, resMessage,"");
			}
		} else {
			forwardError(actionType, NearByErrorCode.ERROR_NO_OTHER, error,"","");
		}
	}
	@Override
	public void onResponse(Object response) {
		handleResponse((String) response);		
	}

	

}
