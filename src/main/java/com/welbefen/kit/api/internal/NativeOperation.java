/*
 * Parses an operation URL of the form operation?query. The text before '?' becomes the operation,
 * an args value or a bare token is parsed as a JSON array, and callbackIndex is kept on its own.
 * Other name=value pairs with a non-empty name and value go into urlParamMap. extParamMap is not
 * touched by construct; it is filled through its setter or getter and is turned back into a query
 * string by getExtParamForUrl.
 */
package com.welbefen.kit.api.internal;

import com.alibaba.fastjson.JSONArray;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class NativeOperation {
	private String operation;
	private JSONArray param;
	private String callbackIndex;
	private Map<String, String> extParamMap = new HashMap<String, String>();
	private Map<String, String> urlParamMap = new HashMap<String, String>();
	private boolean isFromJs;
	
	public void construct(String nativeOperationUrl) {
		String[] tmpArr = nativeOperationUrl.split("\\?");
		operation = tmpArr[0];
		String param = null;
		if (tmpArr.length == 2)
			param = tmpArr[1];
		if (param == null || "".equals(param))
			return;
		String[]	paramArr = param.split("&");
		for (String tmpParam : paramArr) {
			// A pair whose value contains a raw '=' splits into three or more parts and matches
			// neither branch, so 'x=a=b' is ignored.
			String[] valueArr = tmpParam.split("=");
			if (valueArr.length == 1) {
				// 只有name
				if (valueArr[0] == null || "".equals(valueArr[0]))
					continue;
				try {
					// A bare token is decoded and wrapped in brackets, so '1,2' becomes the array
					// [1,2]; a later bare token or args pair replaces it.
					this.param =JSONArray.parseArray("[" + URLDecoder.decode(valueArr[0], "UTF-8") + "]");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (valueArr.length == 2) {
				// 键值对 name = value
				if (valueArr[0] == null || "".equals(valueArr[0]))
					continue;
				if (valueArr[1] == null || "".equals(valueArr[1]))
					continue;
				
				// 处理参数
				if ("args".equals(valueArr[0])) {
					// JSON String
					try {
						// After decoding, args must be full JSON array text such as '[1,2]'; when
						// parsing throws, param keeps its earlier value.
						this.param = JSONArray.parseArray(URLDecoder.decode(valueArr[1], "UTF-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 处理回调标识
				else if ("callbackIndex".equals(valueArr[0])) {
					try {
						callbackIndex = URLDecoder.decode(valueArr[1], "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else 
				{
					try {
						urlParamMap.put(valueArr[0], URLDecoder.decode(valueArr[1], "UTF-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public String getCallbackIndex() {
		return callbackIndex;
	}

	public String getExtParamForUrl(){
		String paramStr = null;
		// Returns null for an empty map. Otherwise it joins key=value pairs with '&', in HashMap
		// order and without URL encoding, and trims the trailing '&'; {a=1} gives 'a=1'.
		if (!extParamMap.isEmpty()) {
			StringBuilder stringBuilder = new StringBuilder();
			for (Map.Entry<String, String> entry : extParamMap.entrySet()) {
				stringBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
			}
			paramStr = stringBuilder.toString();
			if (paramStr.indexOf("&") != -1)
				paramStr = paramStr.substring(0, paramStr.length() - 1);
		}
		return paramStr;
	}

	public Map<String, String> getExtParamMap() {
		return extParamMap;
	}

	public String getOperation() {
		return operation;
	}

	public JSONArray getParam() {
		return param;
	}

	public Map<String, String> getUrlParamMap() {
		return urlParamMap;
	}

	public boolean isFromJs() {
		return isFromJs;
	}

	public void setCallbackIndex(String callbackIndex) {
		this.callbackIndex = callbackIndex;
	}

	public void setExtParamMap(Map<String, String> extParamMap) {
		this.extParamMap = extParamMap;
	}

	public void setFromJs(boolean isFromJs) {
		this.isFromJs = isFromJs;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setParam(JSONArray param) {
		this.param = param;
	}

	public void setUrlParamMap(Map<String, String> urlParamMap) {
		this.urlParamMap = urlParamMap;
	}
}
