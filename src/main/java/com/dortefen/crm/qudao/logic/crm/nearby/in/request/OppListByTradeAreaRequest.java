/*
 * Pages through opportunities for a trade area and keeps them as OppDetailBean objects.
 * requestOppListByTradeAreaId turns its seven arguments plus session values from preferences into
 * request parameters and submits them through Task with this object as listener. parseResponse
 * reads the flat "data" array into oppList before calling onSuccess with the raw text. Parse,
 * timeout, server and other failures are reported through forwardError, tagged
 * ACTION_GET_OPPLIST_BY_TRADE_AREA_ID.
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

public class OppListByTradeAreaRequest extends ForwardingResponseListener {


	/**
	 * Tag sent with both success and error results, so a shared callback can tell this request
	 * apart from the plate request, which returns the same bean type.
	 */
	public static final NearByInterfaceType actionType = NearByInterfaceType.ACTION_GET_OPPLIST_BY_TRADE_AREA_ID;
	public List<OppDetailBean> oppList;

	public OppListByTradeAreaRequest(NearByCallback cb) {
		super(cb);
		
	}
	
	private HashMap<String, String> buildParams(String tradeAreaId, String catName,
									   String location, String radius, String pageSize,
									   String pageIndex, int source) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("userName",
				PrefsUtil.getString("com.dortefen.crm.username"));
		params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
		params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
		// ownerId comes from the ownerid preference key, unlike the plate request, which fills it
		// from the bspid key.
		params.put("ownerId",
				PrefsUtil.getString("com.dortefen.crm.ownerid"));
		params.put("source", String.valueOf(source));
		params.put("tradeAreaId", tradeAreaId);
		params.put("catName", catName);
		params.put("location", location);
		params.put("radius", radius);
		params.put("pageSize", pageSize);
		params.put("pageIndex", pageIndex);
		return params;
	}
	
	public List<OppDetailBean> getOppList() {
		return oppList;
	}
	
	/**
	 * Unlike the plate request, "data" here is the opportunity array itself. A parse failure is
	 * printed and an error is forwarded.
	 */
	public void parseResponse(String response) {
		boolean parsed = false;
		try {
			JSONObject root=JSON.parseObject(response);
			String jsonDataString=root.getString("data");
			// parseArray builds a new list on each call, and oppList is replaced only after this
			// parse succeeds, so a failed parse leaves the previous list in place.
			List<OppDetailBean> oppListData=JSON.parseArray(jsonDataString,OppDetailBean.class);
			this.oppList=oppListData;
			// Set before the callback, so an exception thrown inside onSuccess is printed but not
			// turned into a forwarded error.
			parsed = true;
			if(callback!=null)
			{
				callback.onSuccess(actionType, response);
			}
		}catch(Exception e)
		{e.printStackTrace(); if (!parsed) forwardError(actionType, NearByErrorCode.ERROR_NO_OTHER, new VolleyError(e), "", "");}
	}

	public void requestOppListByTradeAreaId(String tradeAreaId, String catName,
											String location, String radius, String pageSize,
											String pageIndex, int source) {

		Task.getOppListByTradeAreaId(buildParams(tradeAreaId, catName, location,
				radius, pageSize, pageIndex, source), this, this);
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		// A timeout passes an empty message and null as the last argument, while the business
		// branch passes the server's res_message and an empty string.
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
