/*
 * A Volley request that delivers the response body as a String after optional decryption and a
 * res_code check. getHeaders attaches device details, a time-based id58 and, when encryption is
 * on, an encrypted key; getParams supplies the form body. parseNetworkResponse decodes the bytes,
 * decrypts bodies lacking the text res_code when MyAES.isEncrypt() is true, then isDataValid
 * decides between success and BusinessError.
 */
package com.dortefen.crm.qudao.unit.http;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.AppToolsBootstrap;
import com.dortefen.crm.qudao.api.tools.DeviceInfo;
import com.dortefen.crm.qudao.api.tools.LogUtil;
import com.dortefen.crm.qudao.api.tools.ResponseDecoder;
import com.dortefen.crm.qudao.unit.http.encrypt.MyAES;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskInterface;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 返回结果为JSON字符串的请求
 */
public class StringJsonRequest extends Request<String> {
	
	/**
	 * Volley calls deliverResponse only on success, so listener must be non-null; failures go to
	 * errorListener.
	 */
	public StringJsonRequest(int method, String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.mParams = params;
		this.mListener = listener;
	}

	/**
	 * Creates a new POST request.
	 *  @param url URL of the request to make
	 *  @param params request parameters
	 *  @param listener listener for the response string
	 * @param errorListener Error listener, or null to ignore errors
	 */
	public StringJsonRequest(String url, Map<String,String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		this(Method.POST, url, params, listener, errorListener);
	}
	
	private final Response.Listener<String> mListener;
	private final Map<String,String> mParams;
	

	/**
	 * Only an explicit res_code other than "0" fails: {"res_code":"-1008039"} gives false, while
	 * an empty body or one without that text counts as valid. A body that contains the text but is
	 * not JSON makes parseObject throw JSONException.
	 */
	private boolean isDataValid(String response){
		if(TextUtils.isEmpty(response))
			return true;
		if(!response.contains("res_code"))
			return true;
		JSONObject jsonObject = JSON.parseObject(response);
		String res_code = jsonObject.getString("res_code");
		if(res_code != null && res_code.equals("0")){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Any body lacking the literal res_code is treated as ciphertext, including plain JSON without
	 * that field.
	 */
	private boolean isEncryptJsonData(String response)
	{
		if ((!response.contains("res_code")))
			return true;
		return false;
	}
	
	private boolean isOAJsonData(String response){
		if(!response.contains("res_code"))
			return true;
		return false;
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);	
	}

	/**
	 * Builds a fresh map each call, so id58 and key change whenever Volley reads the headers.
	 */
	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> configMap = new HashMap<String, String>();
		try {
			String code = URLEncoder.encode(MisApplication.getInstance()
					.getPhoneVersion(), "UTF-8");
			configMap.put("phoneVersion", code);
			LogUtil.log("StringJsonRequest", "code==" + code);
			String imei = URLEncoder.encode(AppToolsBootstrap.getImei(), "UTF-8");
			configMap.put("imei", imei);
			LogUtil.log("StringJsonRequest", "imei==" + imei);
			// Shifting left by 6 multiplies by 64: 1000 ms becomes 64000.
			String id = URLEncoder
					.encode((System.currentTimeMillis() << 6) + "", "UTF-8");

			configMap.put("id58", id);
			LogUtil.log("StringJsonRequest", "id58==" + id);
			String model = URLEncoder.encode(DeviceInfo.getDeviceName(MisApplication
					.getInstance(), AppToolsBootstrap.getDeviceKey()) + " "
					+ Build.MODEL, "UTF-8");

			configMap.put("phoneModel", model);
			LogUtil.log("StringJsonRequest", "phoneModel==" + model);

			try {
				// Evaluated left to right: the numeric offset is added to the time before the token
				// string is appended.
				if(MyAES.isEncrypt()){
			        // 加密内容：当前时间加超时时长，再拼接登录后的token
			        String encryptedKey = MyAES.encrypt(System.currentTimeMillis()
			                + BaseTaskInterface.SERVER_TIME_OFFSET + PrefsUtil.getString("com.dortefen.crm.token"));
			        configMap.put("key", URLEncoder.encode(encryptedKey, "UTF-8"));
				}

			} catch (Exception ex) {
				// Encryption failures only drop the key header; the headers built above are still
				// returned.
				ex.printStackTrace();
			}

		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the JVM, so this branch is not reached in practice.
			e.printStackTrace();
		}
		return configMap;
	};

	/**
	 * Volley form-encodes this map as the body for POST and PUT; a null map sends no body.
	 */
	@Override
	protected Map<String, String> getParams()
    {
		return mParams;
    }

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// parseCharset reads the charset from Content-Type and falls back to ISO-8859-1 when
			// none is given.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			
			if(!TextUtils.isEmpty(jsonString)){
				// Bodies containing res_code, or any body when encryption is off, skip to the
				// plain check below.
				if (isEncryptJsonData(jsonString) && MyAES.isEncrypt()) {
					// 解密失败时结果为null
					String destString = null;
					try {
						String decryptionJsonString = MyAES.decrypt(jsonString);
						if (decryptionJsonString != null) {
							destString = decryptionJsonString;
							LogUtil.logJson("Json_From_Server",decryptionJsonString);
						} else {
							// AES解密无结果时改用ResponseDecoder解码
							decryptionJsonString = ResponseDecoder
									.decode(jsonString);
							destString = decryptionJsonString;
							if(decryptionJsonString != null){
								LogUtil.logJson("Json_From_Server",decryptionJsonString);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// An exception from either decoder ends parsing at once with a ParseError;
						// the fallback decoder is not tried after a throw.
						return Response.error(new ParseError(e));
					}

					// If both decoders fail, destString stays null and the response is reported
					// as a ParseError.
					if (destString == null) {
						return Response.error(new ParseError(response));
					}
					// Decrypted text still goes through the res_code check, so a decrypted failure
					// code becomes a BusinessError carrying the decrypted body.
					if(isDataValid(destString)){
						return Response.success(destString, HttpHeaderParser.parseCacheHeaders(response));
					}else{
						LogUtil.log("response_error", destString);
						return Response.error(new BusinessError(destString));
					}
				}
				
				if(isDataValid(jsonString)){
					return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
				}else{
					return Response.error(new BusinessError(jsonString));
				}
			}else{
				// An empty body is treated as a business failure, not a parse error.
				return Response.error(new BusinessError("error"));
			}

		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			// Thrown by JSON.parseObject inside isDataValid.
			return Response.error(new ParseError(je));
		}
	}

}
