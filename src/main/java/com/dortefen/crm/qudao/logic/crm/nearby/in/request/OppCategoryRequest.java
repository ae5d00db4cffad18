/*
 * Fetches opportunity categories and keeps them as OppCatagoryBean objects. requestCategoryList
 * submits session parameters through Task with this object as both listeners, so a reply reaches
 * onResponse and then parseResponse. parseResponse stores the parsed array in categoryList before
 * calling onSuccess with the raw text. Failures from the network and from parsing both end in
 * forwardError with this request's action type. categoryList stays null until the first good
 * reply, so callers should read it only after onSuccess.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppCatagoryBean;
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
 * 获取类目
 */
public class OppCategoryRequest extends ForwardingResponseListener {

	public static final NearByInterfaceType actionType=NearByInterfaceType.ACTION_GET_OPP_CATEGORY_LIST;
	/**
	 * Replaced on each successful parse; holds the list fastjson built from the "data" array.
	 */
	public List<OppCatagoryBean> categoryList;


	public OppCategoryRequest(NearByCallback cb) {
		super(cb);
		
	}

	private HashMap<String, String> buildParams()
	{
		HashMap<String, String> params= new HashMap<String,String>();
		params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
		params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
		params.put("userName",PrefsUtil.getString("com.dortefen.crm.username"));
		params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
		return params;
	}
	public void requestCategoryList()
	{
		
		Task.getOppCategoryList(buildParams(), this, this);
	}
	
	
	/**
	 * Expects {"data": [...]} holding the category array. On a parse failure the exception is
	 * printed and an error is forwarded.
	 */
	public void parseResponse(String response) {
		boolean parsed = false;
		try{
			JSONObject root=JSON.parseObject(response);
			String jsonDataString=root.getString("data");
			List<OppCatagoryBean> list=JSON.parseArray(jsonDataString,OppCatagoryBean.class);
			this.categoryList=list;
			// Set only after categoryList is assigned, so an exception later thrown by the
			// callback itself is printed but not reported again as a request error.
			parsed = true;
			if(callback!=null)
			{
				callback.onSuccess(actionType, response);
			}
		}catch(Exception e)
		{e.printStackTrace(); if (!parsed) forwardError(actionType, NearByErrorCode.ERROR_NO_OTHER, new VolleyError(e), "", "");}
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

			// Only this res_code maps to ERROR_NO_DATA; every other business code becomes
			// ERROR_NO_OTHER, still carrying the server's res_message. res_code must be present,
			// since equals is called on it.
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
