/*
 * Loads binding history grouped by month and then by day, and accumulates it across calls in one
 * nested map. getBindHistoryPage sends session values through Task, with this object as reply and
 * error handler. parseBindHistory reads extData.total and the two-level "data" array into a fresh
 * map, then folds that map into bindHistory and updates total. Only after that does it call
 * onSuccess, so the callback can read the merged result through getBindHistory. Transport and
 * server failures go through onErrorResponse to forwardError with a NearByErrorCode.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.BindHistoryBean;
import com.dortefen.crm.qudao.logic.crm.nearby.in.ForwardingResponseListener;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.unit.http.Task;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 绑定历史分页
 */
public class GetBindHistoryPage extends ForwardingResponseListener {
    public static final NearByInterfaceType getBindHistoryPageAction = NearByInterfaceType.ACTION_GET_BIND_HISTORY_PAGE;

    public GetBindHistoryPage(NearByCallback callback) {
        super(callback);
    }

    /**
     * 请求参数
     */
    private HashMap<String, String> buildParams() {
        // The form has no page number or size; only the four session values from preferences are
        // sent.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));

        return params;
    }

    public void getBindHistoryPage() {
        Task.getBindHistoryPage(buildParams(), this, this);
    }

    /**
     * Null until a reply parses fully; replaced only after the whole reply has been read.
     */
    public String total;
    // 二维表格,第一层的key为时间的月，第二层的key为时间的天
    LinkedHashMap<String, LinkedHashMap<String, List<BindHistoryBean>>> bindHistory;

    /**
     * Returns the live map, not a copy. It grows with each successful reply and keeps months and
     * days in the order first seen.
     */
    public LinkedHashMap<String, LinkedHashMap<String, List<BindHistoryBean>>> getBindHistory() {
        return bindHistory;
    }

    public void parseBindHistory(String response) {
        boolean merged = false;
        try {
            JSONObject obj = JSON.parseObject(response);
            // A reply without extData or data fails here or at the loop and ends in the catch, so
            // total and the stored entries stay unchanged.
            String parsedTotal = obj.getJSONObject("extData").getString("total");

            JSONArray jaData = obj.getJSONArray("data");
            // Rows are parsed into a separate map first and merged only after the whole response
            // has been read.
            LinkedHashMap<String, LinkedHashMap<String, List<BindHistoryBean>>> parsed = new LinkedHashMap<String, LinkedHashMap<String, List<BindHistoryBean>>>();
            // Created before the loop, so once a reply gets this far, getBindHistory returns an
            // empty map rather than null, even if parsing then fails.
            if (bindHistory == null) {
                bindHistory = new LinkedHashMap<String, LinkedHashMap<String, List<BindHistoryBean>>>();
            }
            for (int i = 0; i < jaData.size(); i++)
            {
                JSONObject m = jaData.getJSONObject(i);
                String month = m.getString("month");
                // Rows with a null or empty month are skipped. If one reply lists the same month
                // twice, both rows fill the same day map.
                if (!TextUtils.isEmpty(month)) {
                    LinkedHashMap<String, List<BindHistoryBean>> value = parsed.get(month);
                    if (value == null) {
                        value = new LinkedHashMap<String, List<BindHistoryBean>>();
                        parsed.put(month, value);
                    }

                    JSONArray jaData2 = m.getJSONArray("data");
                    // A month whose inner "data" is absent still gets an empty day map, so the
                    // month key appears with no days.
                    if (jaData2 != null) {
                        for (int j = 0; j < jaData2.size(); j++)
                        {
                            JSONObject m2 = jaData2.getJSONObject(j);
                            // If a day repeats within a month, the last list read wins.
                            value.put(m2.getString("day"), JSON.parseArray(m2.getString("data"), BindHistoryBean.class));
                        }
                    }
                }
            }

            total = parsedTotal;
            // Example: stored {M1:{D1:[a]}} and a reply with M1:{D1:[b], D2:[c]} and M2:{D3:[d]}
            // give {M1:{D1:[b], D2:[c]}, M2:{D3:[d]}}. A day already held is replaced, not
            // appended to, and new months go after the existing ones.
            for (String key : parsed.keySet()) {
                LinkedHashMap<String, List<BindHistoryBean>> days = bindHistory.get(key);
                if (days == null) {
                    // The parsed day map itself is stored, not a copy of it.
                    bindHistory.put(key, parsed.get(key));
                } else {
                    days.putAll(parsed.get(key));
                }
            }
            merged = true;

            if (callback != null) {
                callback.onSuccess(getBindHistoryPageAction, response);
            }
        } catch (Exception e) {
            // On a parse failure, nothing from this response is merged and the error callback
            // fires. An exception from the callback is only printed.
            e.printStackTrace();
            if (!merged) forwardError(getBindHistoryPageAction, NearByErrorCode.ERROR_NO_OTHER, new VolleyError(e), "", "");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof TimeoutError || (Object) error instanceof ConnectTimeoutException) {
            // Timeouts map to ERROR_TIME_OUT with no message. The (Object) cast lets the
            // ConnectTimeoutException check compile.
            forwardError(getBindHistoryPageAction, NearByErrorCode.ERROR_TIME_OUT, error, "", null);
        } else if (error instanceof BusinessError) {
            // The error text is JSON. res_code -1008002 becomes ERROR_NO_DATA and any other code
            // becomes ERROR_NO_OTHER, both with res_message.
            JSONObject obj = JSON.parseObject(error.getMessage());
            String res = obj.getString("res_code");
            String resMessage = obj.getString("res_message");
            if (res.equals("-1008002")) {
                forwardError(getBindHistoryPageAction, NearByErrorCode.ERROR_NO_DATA, error, resMessage, "");
            } else {
                forwardError(getBindHistoryPageAction, NearByErrorCode.ERROR_NO_OTHER, error, resMessage, "");
            }
        } else {
            forwardError(getBindHistoryPageAction, NearByErrorCode.ERROR_NO_OTHER, error, "", "");
        }
    }

    @Override
    public void onResponse(Object response) {
        // The body is cast to String before parsing.
        parseBindHistory((String) response);
    }
}
