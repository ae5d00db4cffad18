/*
 * Sends the stored username and a saved token for validation and, from the reply, writes account
 * and update settings to preferences before reporting to the listener. A valid token yields
 * onSuccess carrying the stored login code, which the splash passes to the kit login. An invalid
 * token or any parse error yields onFail with ERROR_NO_SERVICE, and the last argument tells the
 * two cases apart.
 */
package com.dortefen.crm.qudao.logic.mx.loading.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskInterface;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.util.HashMap;

public class ValidateTokenTask extends BaseTaskInterface {
	public static final BaseTaskType TYPE = BaseTaskType.VALI_DATE_TOKEN;

	public ValidateTokenTask(BaseResultListener listener) {
		super(listener, TYPE);
	}

	private HashMap<String, String> buildParams(String token) {
		HashMap<String, String> params = new HashMap<String, String>();

		// 去掉用户名末尾的"_dls"
		if (PrefsUtil.getString("com.dortefen.crm.username").endsWith("_dls")) {
			params.put("userName", PrefsUtil.getString("com.dortefen.crm.username")
					.substring(
							0,
							PrefsUtil.getString("com.dortefen.crm.username").length() - 4));
		} else {
			params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
		}
		params.put("platform", "android_qudao.phone");
		params.put("token", token);
		return params;
	}

	public void requestValidation(String token) {
		String url = "https://mis.channel-crm.example/passport/channelValidateToken";
		start(url, buildParams(token), this, this);
	}

	public void parseValidation(String jsonData) {
		// Read before parsing; this stored code, not anything in the reply, becomes the success
		// payload.
		String code = PrefsUtil.getString("com.dortefen.crm.logincode");
		try {
			JSONObject jobj = JSON.parseObject(jsonData);
			JSONObject json = JSON.parseObject(jobj.getString("data"));
			int latestVersion = json.getIntValue("version");
			String content = json.getString("content");
			String url = json.getString("url2");
			// getInteger returns an Integer, so a missing tokenValid throws on unboxing and ends
			// in the catch with extra 1.
			int tokenValid = json.getInteger("tokenValid");
			String isStaff = json.getString("isStaff");
			String forceUpgrade = json.getString("forceUpgrade");

			// crmInit, bspInit, forceUpgrade and isStaff are saved before validity is checked, so
			// an invalid-token reply still updates them; empty values keep the old preferences.
			if (json.containsKey("crmInit")) {
				JSONObject crm = json.getJSONObject("crmInit");
				String lines = crm.getString("productLines");
				String cities = crm.getString("userCities");
				if (!TextUtils.isEmpty(lines)) {
					PrefsUtil.putString("com.dortefen.crm.product.lines", lines);
				}
				if (!TextUtils.isEmpty(cities)) {
					PrefsUtil.putString("com.dortefen.crm.user.cities", cities);
				}
			}
			if (json.containsKey("bspInit")) {
				JSONObject bsp = json.getJSONObject("bspInit");
				String staffLevel = bsp.getString("staffLevel");
				String orgId = bsp.getString("orgId");
				String hasSub = bsp.getString("hasSubOrg");
				if (!TextUtils.isEmpty(staffLevel)) {
					PrefsUtil.putString("com.dortefen.crm.bi.staff.level", staffLevel);
				}
				if (!TextUtils.isEmpty(orgId)) {
					PrefsUtil.putString("com.dortefen.crm.bi.org.id", orgId);
				}
				if (!TextUtils.isEmpty(hasSub)) {
					// "1" stores true; any other non-empty value stores false.
					if (hasSub.equals("1")) {
						PrefsUtil.putBoolean("com.dortefen.crm.has.sub.org", true);
					} else {
						PrefsUtil.putBoolean("com.dortefen.crm.has.sub.org", false);
					}
				}
			}

			if (!TextUtils.isEmpty(forceUpgrade)) {
				PrefsUtil.putString("com.dortefen.crm.force_update", forceUpgrade);
			}

			if (!TextUtils.isEmpty(isStaff)) {
				PrefsUtil.putString("com.dortefen.crm.oa.isstaff", isStaff);
			}

			// -1 marks an invalid token and reports extra 0, while a parse failure reports 1.
			if (tokenValid == -1) {
				if (mListener != null) {
					mListener.onFail(TYPE, BaseTaskError.ERROR_NO_SERVICE, null,
							0);
				}
			} else {
				if (!TextUtils.isEmpty(url)) {
					PrefsUtil.putString("com.dortefen.crm.update_url", url);
				}

				// A version of 0 is treated as absent and does not overwrite the stored value.
				if (latestVersion != 0) {
					PrefsUtil.putInt("com.dortefen.crm.version", latestVersion);
				}

				if (!TextUtils.isEmpty(content)) {
					PrefsUtil.putString("com.dortefen.crm.update_content", content);
				}

				if (mListener != null) {
					mListener.onSuccess(TYPE, code);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.onFail(TYPE, BaseTaskError.ERROR_NO_SERVICE, null, 1);
			}
		}
	}

	@Override
	public Object getData() {
		// Results reach callers only through the listener.
		return null;
	}

	@Override
	public void onResponse(Object response) {
		// The response is expected to be the raw JSON string.
		parseValidation((String) response);
	}
}
