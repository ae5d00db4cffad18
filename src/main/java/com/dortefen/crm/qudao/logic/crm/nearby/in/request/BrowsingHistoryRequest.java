/*
 * Fetches the user's browsing history and folds it into a month-to-day map of history beans for a
 * NearByCallback. requestPage builds parameters from stored session preferences and hands this
 * object to Task as both listeners. A reply reaches parseResponse through onResponse; a failure
 * reaches onErrorResponse, which maps it to a NearByErrorCode. Callers read total and the map
 * after onSuccess fires; the map grows across repeated parses rather than being rebuilt.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.BrowingHistoryBean;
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

public class BrowsingHistoryRequest extends ForwardingResponseListener
{
    public static final NearByInterfaceType interfaceType = NearByInterfaceType.ACTION_GET_BROWING_HISTORY_PAGE;
    public String                              total;
    /**
     * Month key to day key to that day's beans. LinkedHashMap keeps keys in the order they were
     * first inserted. It stays null until a response gets past reading extData and data.
     */
    LinkedHashMap<String, LinkedHashMap<String, List<BrowingHistoryBean>>> browsingHistory;

    public BrowsingHistoryRequest(NearByCallback callback)
    {
        super(callback);
    }

    /**
     * 获取浏览记录列表的请求参数
     */
    private HashMap<String, String> ajustBrowingHistoryRequest()
    {
        // Every call reads the four session values from preferences anew, so a changed login is
        // used on the next request.
        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        requestMap.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        requestMap.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        requestMap.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
        return requestMap;
    }

    public void requestPage()
    {
        Task.getBrowingHistoryPage(ajustBrowingHistoryRequest(), this, this);
    }

    public void parseResponse(String response)
    {
        // Set only after the whole map is built, so the callback receives either onSuccess or an
        // error, never both.
        boolean parsed = false;
        try
        {
            JSONObject result = JSON.parseObject(response);
            JSONObject extData = result.getJSONObject("extData");
            total = extData.getString("total");
            JSONArray items = result.getJSONArray("data");

            // Created once and reused, so a later response merges into earlier ones. An existing
            // month keeps its map and its place, and a repeated day has its list replaced by put.
            // For example, months A then B, followed by a response with B day 5, leaves the order
            // A, B with B's day 5 holding the newest list.
            if (browsingHistory == null)
            {
                browsingHistory = new LinkedHashMap<String, LinkedHashMap<String, List<BrowingHistoryBean>>>();
            }

            for(int i = 0; i < items.size(); i++)
            {
                JSONObject item = items.getJSONObject(i);
                String month = item.getString("month");
                // Items with a null or empty month are skipped entirely.
                if (!TextUtils.isEmpty(month))
                {
                    LinkedHashMap<String, List<BrowingHistoryBean>> monthData = browsingHistory.get(month);
                    // The month is added even when its data array turns out to be missing, leaving
                    // an empty day map.
                    if (monthData == null)
                    {
                        monthData = new LinkedHashMap<String, List<BrowingHistoryBean>>();
                        browsingHistory.put(month, monthData);
                    }

                    JSONArray calendarData = item.getJSONArray("data");
                    if (calendarData != null)
                    {
                        for(int j = 0; j < calendarData.size(); j++)
                        {
                            JSONObject dayData = calendarData.getJSONObject(j);
                            // The day's data is taken as JSON text and parsed into a bean list,
                            // keyed by the day string.
                            monthData.put(dayData.getString("day"), JSON.parseArray(dayData.getString("data"), BrowingHistoryBean.class));
                        }
                    }
                }
            }

            parsed = true;
            if (callback != null) callback.onSuccess(interfaceType, response);
        } catch (Exception e)
        {
            // A missing extData or data ends here and is forwarded as ERROR_NO_OTHER. An exception
            // from the callback is only printed.
            e.printStackTrace();
            if (!parsed) forwardError(interfaceType, NearByErrorCode.ERROR_NO_OTHER, new VolleyError(e), "", "");
        }
    }

    public LinkedHashMap<String, LinkedHashMap<String, List<BrowingHistoryBean>>> getBrowsingHistory()
    {
        return browsingHistory;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // The Object cast lets this compile, since VolleyError and ConnectTimeoutException are
        // unrelated classes.
        if (error instanceof TimeoutError || (Object) error instanceof ConnectTimeoutException)
        {
            forwardError(interfaceType, NearByErrorCode.ERROR_TIME_OUT, error, "", null);
        }
        else if (error instanceof BusinessError)
        {
            // A BusinessError carries a JSON message. res_message becomes the forwarded text, and
            // only res_code -1008002 is reported as ERROR_NO_DATA.
            JSONObject jsonObj = JSON.parseObject(error.getMessage());
            String errorCode = jsonObj.getString("res_code");
            String errorMessage = jsonObj.getString("res_message");
            if (errorCode.equals("-1008002"))
            {
                // empty hint
                forwardError(interfaceType, NearByErrorCode.ERROR_NO_DATA, error, errorMessage, "");

            } else
            {
                // error hint
                forwardError(interfaceType, NearByErrorCode.ERROR_NO_OTHER, error, errorMessage, "");
            }
        } else
        {
            forwardError(interfaceType, NearByErrorCode.ERROR_NO_OTHER, error, "", "");
        }

    }

    @Override
    public void onResponse(Object result)
    {
        parseResponse((String) result);
    }

}
