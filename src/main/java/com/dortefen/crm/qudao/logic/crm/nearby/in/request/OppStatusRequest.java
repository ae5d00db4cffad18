/*
 * Asks the server whether a customer already has a bound opportunity and, if so, who holds it.
 * requestOppStatus sends the caller's customer name, type, phone, city and product line, plus
 * session values from preferences, through Task with this object as listener. parseResponse copies
 * eight string fields out of the "data" object into public fields and then calls onSuccess, so
 * callers read those fields from within the callback. onErrorResponse sorts failures into
 * NearByErrorCode values for forwardError.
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

public class OppStatusRequest extends ForwardingResponseListener {

	public static final NearByInterfaceType actionType=NearByInterfaceType.ACTION_GET_OPP_STATUS_FOR_OP;
	/**
	 * These fields hold the values from the most recent successful parse. They are null before it
	 * and each is overwritten on the next parse, with a key absent from data giving null.
	 */
	public String hasBind;
	public String realName;
	public String oaName;
	public String conPhoneNo;
	public String conRealName;
	public String oppName;
	public String oppId;
	public String oppOwnerId;

	public OppStatusRequest(NearByCallback cb) {
		super(cb);
		
	}

	private HashMap<String, String> buildParams(String custName, String custTypeId, String phoneNo, String cityId, String productLineId)
	{
		HashMap<String, String> params= new HashMap<String,String>();
		params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
		params.put("userName",PrefsUtil.getString("com.dortefen.crm.username"));
		params.put("bspId",PrefsUtil.getString("com.dortefen_crm.bspid"));
		params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
		// Each optional argument goes through TextUtils.isEmpty, so null and "" are both sent as
		// "", and no customer parameter value is null.
		if(TextUtils.isEmpty(custName)){
			params.put("custName","");
		}else{
			params.put("custName",custName);
		}
		if(TextUtils.isEmpty(custTypeId)){
			params.put("custTypeId","");
		}else{
			params.put("custTypeId",custTypeId);
		}
		if(TextUtils.isEmpty(phoneNo)){
			params.put("phoneNo","");
		}else{
			params.put("phoneNo",phoneNo);
		}
		if(TextUtils.isEmpty(cityId)){
			params.put("cityId","");
		}else{
			params.put("cityId",cityId);
		}
		if(TextUtils.isEmpty(productLineId)){
			params.put("productLineId","");
		}else{
			params.put("productLineId",productLineId);
		}
		return params;
	}
	
	public void requestOppStatus(String custName, String custTypeId, String phoneNo, String cityId, String productLineId)
	{
		Task.getOppStatusForOP(buildParams(custName, custTypeId, phoneNo, cityId, productLineId), this, this);
	}

	
	
	public void parseResponse(String response) {
		// There is no try block here: a body that is not JSON, or one without a "data" object,
		// throws out of onResponse instead of being forwarded as an error.
		JSONObject root=JSON.parseObject(response);
		JSONObject listItemsJson = root.getJSONObject("data");
		
		hasBind = listItemsJson.getString("hasBind");
		realName = listItemsJson.getString("realName");
		oaName = listItemsJson.getString("oaName");
		conPhoneNo = listItemsJson.getString("conPhoneNo");
		conRealName = listItemsJson.getString("conRealName");
		oppName = listItemsJson.getString("oppName");
		oppId = listItemsJson.getString("oppId");
		oppOwnerId = listItemsJson.getString("oppOwnerId");
		if(callback!=null)
		{
			callback.onSuccess(actionType, response);
		}
	}
	
	@Override
	public void onErrorResponse(VolleyError error)
	{
		if (error instanceof TimeoutError || (Object) error instanceof ConnectTimeoutException) {


			// Unlike the sibling requests, the timeout case supplies a fixed message text instead
			// of an empty one.
			forwardError(actionType, NearByErrorCode.ERROR_TIME_OUT,error,"连接超时",null);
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
		parseResponse((String) response);
		
	}
	

}
