/*
 * Loads the detail record of one opportunity and keeps it as a BaseInfo. requestOppDetail sends
 * session values, the opportunity id and the current time formatted by DateFormatter through Task,
 * with this object as listener. onResponse hands the text to parseResponse, which takes the first
 * element of the "data" array, stores it in oppDetail and then calls onSuccess. An empty array or
 * any parse exception is reported as ERROR_DATA_PARSE instead. Network and server failures go
 * through onErrorResponse.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.DateFormatter;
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

public class OppDetailRequest2 extends ForwardingResponseListener {

	public static final NearByInterfaceType actionType = NearByInterfaceType.ACTION_GET_OPPRTUNITY_DETAIL_INFO;


	/**
	 * Null until a reply with at least one element has been parsed; getOppDetail returns this same
	 * field.
	 */
	public BaseInfo oppDetail;

	public OppDetailRequest2(NearByCallback cb) {
		super(cb);
		
	}

	private HashMap<String, String> buildParams(String opportunityId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
		params.put("deptId",PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
		params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
		params.put("userName",PrefsUtil.getString("com.dortefen.crm.username"));
		params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
		params.put("opportunityId",opportunityId);
		// The timestamp is taken when the parameters are built, that is at request time, not when
		// the reply arrives.
		params.put("vdate ", DateFormatter.format(System.currentTimeMillis()));
		return params;
	}
	

	public BaseInfo getOppDetail() {
		return oppDetail;
	}

	public void requestOppDetail(String opportunityId) {
		Task.getOpportunityDetailInfo_nearby(buildParams(opportunityId), this, this);
	}

	public void parseResponse(String response) {
		try {
			JSONObject root=JSON.parseObject(response);
			JSONArray jsonOrs = JSON.parseArray(root.getString("data"));
			// An empty array, e.g. {"data":[]}, is reported with a null error object because no
			// exception occurred.
			if(jsonOrs.size()==0){
				forwardError(actionType, NearByErrorCode.ERROR_DATA_PARSE,null,"",null);
			}else{
				// Only index 0 is read; any further elements in the array are ignored.
				oppDetail = JSON.parseObject(jsonOrs.getString(0),BaseInfo.class);
				if(callback!=null)
				{
					callback.onSuccess(actionType, response);
				}
			}
		
		} catch (Exception e) {
			// This catch has no guard flag, so an exception thrown inside onSuccess also lands
			// here and is forwarded as ERROR_DATA_PARSE after the success call.
			e.printStackTrace();
			forwardError(actionType, NearByErrorCode.ERROR_DATA_PARSE,null,"",null);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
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
		parseResponse((String) response);
		
	}
	
	

}
