/*
 * Requests the category list for the signed-in user and hands the raw server text to a
 * NearByCallback. requestQueryCategory builds parameters from stored preferences and submits them
 * through Task with this object as listener. A reply reaches onResponse, which passes the
 * untouched string to onSuccess. A failure reaches onErrorResponse, which sorts it into a
 * NearByErrorCode before calling forwardError. No parsed result is kept on the instance.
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

public class CategoryQueryRequest extends ForwardingResponseListener {


	/**
	 * Tag passed with the success call and with each forwarded error, so a shared callback can
	 * tell which request finished.
	 */
	public static final NearByInterfaceType actionType = NearByInterfaceType.ACTION_QUERY_CATEGORY;

	public CategoryQueryRequest(NearByCallback cb) {
		super(cb);
		
	}

	private HashMap<String, String> buildParams()
	{
		HashMap<String, String> params= new HashMap<String,String>();
		
		params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
		params.put("deptId",PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
		// salesId is read from the same preference key as bspId, so both parameters carry the same
		// value.
		params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
		params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
		params.put("userName",PrefsUtil.getString("com.dortefen.crm.username"));
		return params;
	}
	
	public void requestQueryCategory()
	{
		Task.queryCategory(buildParams(), this, this);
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
		// The Object cast lets the compiler accept an instanceof test against an exception class
		// outside the VolleyError hierarchy.
		if (error instanceof TimeoutError || (Object) error instanceof ConnectTimeoutException) {


			forwardError(actionType, NearByErrorCode.ERROR_TIME_OUT,error,"",null);
		}
		else if (error instanceof BusinessError) {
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
