/*
 * Sends a report request carrying the username that ChannelLoginTask stored at login. Replies
 * arrive through onResponse, which passes the raw String to handleResponse, and getData returns
 * the value of getReportData.
 */
package com.dortefen.crm.qudao.logic.mx.task;

import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskInterface;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.util.ArrayList;
import java.util.HashMap;

public class DaoJiaReportTask extends BaseTaskInterface {

    public static final BaseTaskType TASK_TYPE = BaseTaskType.DAOJIA_REPORT;

    public DaoJiaReportTask(BaseResultListener listener) {
        super(listener, TASK_TYPE);
    }

    public ArrayList<String> getReportData()
    {
        return null;
    }

    public void requestReport()
    {
        HashMap<String,String> params = new HashMap<>();

        // Reads the key written by ChannelLoginTask.saveLoginData, so this request relies on a
        // prior login.
        String userName = PrefsUtil.getString("com.dortefen.crm.username");

        params.put("userName", userName);

        start("http://mis.example//daojia/qudao/report",params,this,this);



    }

    public void handleResponse(String result)
    {
    }


    @Override
    public void onfail(BaseTaskType type, BaseTaskError error, String message, Object backData) {
        // Delegates to BaseTaskInterface unchanged.
        super.onfail(type, error, message, backData);
    }

    @Override
    public Object getData() {
        return getReportData();
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String)response);
    }

}
