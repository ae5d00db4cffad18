/*
 * Asks the server which app IDs this user may see and hands the list to the listener, which
 * AppCenterHelper uses to show and hide app center entries. requestAvailableApps posts the
 * platform, the client type, and the token and username saved at login. onResponse passes the
 * reply to parseAvailableApps, which fills availableApps from data.availableApp and reports
 * success, or calls onfail when the list is missing or empty.
 */
package com.dortefen.crm.qudao.logic.mx.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.util.ArrayList;
import java.util.HashMap;

public class GetAvailableAppTask extends BaseMxTask {

    public static final BaseTaskType TASK_TYPE = BaseTaskType.GET_AVAILABLE_APP;

    /**
     * Reused across parses: it is cleared at the start of each one, and onSuccess passes on this
     * same object, so a later parse on this task also changes the listener's list.
     */
    public ArrayList<String> availableApps;

    public GetAvailableAppTask(BaseResultListener listener) {
        super(listener, TASK_TYPE);
    }

    public ArrayList<String> getAvailableApps()
    {
        return availableApps;
    }


    public void parseAvailableApps(String response)
    {
        try{

            if(availableApps == null)
            {
                availableApps = new ArrayList<>();
            }

            availableApps.clear();


            if(!TextUtils.isEmpty(response))
            {
                JSONObject jsonObject = JSON.parseObject(response);
                // getString followed by parseObject accepts data either as a nested object or as
                // JSON text. A missing data field makes dataObject null and ends in the
                // ERROR_DATA_PARSE branch.
                JSONObject dataObject = JSON.parseObject(jsonObject.getString("data"));

                JSONArray availableArray = dataObject.getJSONArray("availableApp");

                if(availableArray != null && availableArray.size() > 0)
                {
                    for(int i = 0 ; i < availableArray.size() ; i++)
                    {
                        String availableApp = availableArray.getString(i);
                        availableApps.add(availableApp);
                    }

                    // With no listener, a non-empty result is parsed but not reported.
                    if(mListener != null)
                    {
                        mListener.onSuccess(TASK_TYPE,availableApps);
                    }


                }
                else
                {
                    // An empty or absent availableApp array is reported as ERROR_NO_DATA, not as
                    // success with an empty list.
                    onfail(TASK_TYPE,BaseTaskError.ERROR_NO_DATA,null,null);
                }


            }
            else
            {
                onfail(TASK_TYPE,BaseTaskError.ERROR_NO_DATA,null,null);
            }

        }catch(Exception e)
        {
            onfail(TASK_TYPE,BaseTaskError.ERROR_DATA_PARSE,null,null);
        }
    }

    public void requestAvailableApps()
    {
        HashMap<String,String> params = new HashMap<>();

        params.put("platform","android");

        params.put("clientType","qudao");

        // The token and username come from keys that ChannelLoginTask writes, so this request
        // relies on a prior login.
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));


        start("http://mis.example/about/getAvailableApp",params,this,this);

    }

    @Override
    public Object getData() {
        return getAvailableApps();
    }

    @Override
    public void onResponse(Object response) {
        parseAvailableApps((String)response);
    }

    @Override
    public void onfail(BaseTaskType type, BaseTaskError error, String message, Object backData) {
        super.onfail(type, error, message, backData);
    }
}
