/*
 * Requests the ad list for the channel Android platform and reduces the JSON reply to its first ad
 * string, reporting it to the listener as an AD result. Replies reach onResponse, which casts them
 * to String for parseAds; getData then returns the last parsed ad.
 */
package com.dortefen.crm.qudao.logic.mx.loading.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskInterface;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.util.HashMap;

public class AdTask extends BaseTaskInterface {
	public static final BaseTaskType TYPE = BaseTaskType.AD;
	private String adContent;

	public AdTask(BaseResultListener listener) {
		super(listener, TYPE);
	}

	private HashMap<String, String> buildParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("platform", "channel_android");
		return params;
	}

	public void requestAd() {
		String url = "https://mis.channel-crm.example/about/ad";
		start(url, buildParams(), this, this);
	}

	/**
	 * Example: {"res_code":"0","data":{"ads":["a.png"]}} calls onSuccess with "a.png"; an empty
	 * ads list, another res_code, or an empty first entry calls onFail.
	 */
	public void parseAds(String jsonData) {
		try {
			JSONObject jobj = JSON.parseObject(jsonData);
			if (jobj != null) {
				String resCode = jobj.getString("res_code");
				if (!TextUtils.isEmpty(resCode) && resCode.equals("0")) {
					JSONObject data = jobj.getJSONObject("data");
					JSONArray adSources = data.getJSONArray("ads");
					if (adSources != null && adSources.size() > 0) {
						// Only the first entry is used; a non-string entry throws here and is
						// caught below.
						adContent = (String) adSources.get(0);
						if (mListener != null && !TextUtils.isEmpty(adContent)) {
							mListener.onSuccess(TYPE, adContent);
						} else if (mListener != null) {
							mListener.onFail(TYPE, BaseTaskError.ERROR_NO_DATA,
									null, null);
						}
					} else {
						if (mListener != null) {
							mListener.onFail(TYPE, BaseTaskError.ERROR_NO_DATA,
									null, null);
						}
					}
				} else {
					if (mListener != null) {
						mListener.onFail(TYPE, BaseTaskError.ERROR_NO_DATA,
								null, null);
					}
				}

			} else if (mListener != null) {
				mListener.onFail(TYPE, BaseTaskError.ERROR_NO_DATA, null, null);
			}
		} catch (Exception e) {
			if (mListener != null) {
				mListener.onFail(TYPE, BaseTaskError.ERROR_NO_DATA, null, null);
			}
		}
	}

	@Override
	public Object getData() {
		// Stays null until a reply containing ads has been parsed, and may hold an empty string.
		return this.adContent;
	}

	@Override
	public void onResponse(Object response) {
		parseAds((String) response);
	}
}
