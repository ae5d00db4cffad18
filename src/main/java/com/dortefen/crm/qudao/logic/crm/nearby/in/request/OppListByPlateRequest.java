/*
 * Pages through opportunities for a trade area, category and location and keeps them as
 * OppDetailBean objects. requestOppListByPlateId passes its seven arguments to buildParams, which
 * adds the session values from preferences, and submits the result through Task with this object
 * as listener. A reply reaches parseResponse, which digs the list out of a doubly nested "data"
 * object, stores it in oppList and calls onSuccess. Parse failures and network or server failures
 * all end in forwardError with ACTION_GET_OPPLIST_BY_PLATE_ID.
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

public class OppListByPlateRequest extends ForwardingResponseListener{


	public static final NearByInterfaceType actionType = NearByInterfaceType.ACTION_GET_OPPLIST_BY_PLATE_ID;

	/**
	 * Replaced on each successful parse and null before the first; getOppList returns this same
	 * reference.
	 */
	public List<OppDetailBean> oppList;

	public OppListByPlateRequest(NearByCallback cb) {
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
		// ownerId is read from the bspid preference key here, whereas the trade-area request reads
		// the ownerid key, so the two requests can send different owners.
		params.put("ownerId",
				PrefsUtil.getString("com.dortefen_crm.bspid"));
		// The int is sent as text, e.g. source 2 becomes "2"; the other paging and location values
		// are passed through as given, null included.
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
	 * The list sits two levels deep at data.data.opportunityListItems. Each level is read back as
	 * text and parsed again, so it may arrive either as a nested object or as a JSON string. A
	 * missing level throws, the exception is printed, and an error is forwarded.
	 */
	public void parseResponse(String response) {
		boolean parsed = false;
		try {
			JSONObject root=JSON.parseObject(response);
			JSONObject jsonOrStr = JSON.parseObject(root.getString("data"));
			JSONObject orStr = JSON.parseObject(jsonOrStr.getString("data"));
            String jsonDataString=orStr.getString("opportunityListItems");
            this.oppList=JSON.parseArray(jsonDataString,OppDetailBean.class);
			// Marks that oppList is already set, so an exception thrown by the callback afterwards
			// is printed but not forwarded as a second, error outcome.
			parsed = true;
			if(callback!=null)
			{
				callback.onSuccess(actionType, response);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			if (!parsed) forwardError(actionType, NearByErrorCode.ERROR_NO_OTHER, new VolleyError(e), "", "");
		}
	}
	public void requestOppListByPlateId(String tradeAreaId, String catName,
										String location, String radius, String pageSize, String pageIndex,
										int source) {
		
		// this is passed for both listener slots, so the result comes back through onResponse or
		// onErrorResponse below.
		Task.getOppListByPlateId(buildParams(tradeAreaId, catName, location,
				radius, pageSize, pageIndex, source), this, this);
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
		parseResponse((String) response);
		
	}

}
