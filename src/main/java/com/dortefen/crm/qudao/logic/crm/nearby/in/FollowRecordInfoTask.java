/*
 * Requests one follow-up record by its id and turns the reply into a
 * CustomerDetailInfo.FollowRecord. fetchFollowRecord adds the id to the shared login parameters
 * and starts the request with this task as its handler. onResponse hands the reply text to
 * parseFollowRecord, which stores the first record and reports it to the listener, or reports a
 * failure. getData returns the stored record, which stays null until a reply has been parsed
 * successfully.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.CustomerDetailInfo;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.util.HashMap;
import java.util.List;

public class FollowRecordInfoTask extends NearByBaseTask{

    public static final BaseTaskType taskType = BaseTaskType.CSC_GET_FOLLOW_INFO;

    private CustomerDetailInfo.FollowRecord followRecord;

    public FollowRecordInfoTask(BaseResultListener aListener) {
        super(aListener, taskType);
    }

    public void fetchFollowRecord(String followId) {
        HashMap<String, String> params = buildCommonParams();
        params.put("id", followId);
        start("http://mis.crm.example/csc/getFollowRecordInfo", params, this, this);
    }

    public void parseFollowRecord(String json) {
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            try {
                List<CustomerDetailInfo.FollowRecord> follows = JSON.parseArray(jsonObject.getString("data"), CustomerDetailInfo.FollowRecord.class);
                // Only the first element is kept, and an empty array throws here. Any exception in
                // this block, including one thrown by the listener, leads to the inner catch.
                followRecord = follows.get(0);
                mListener.onSuccess(taskType, followRecord);
            } catch (Exception e) {
                // This reads data as an object and reports its msg. If that read throws too, for
                // example because data is an array, the outer catch reports ERROR_DATA_PARSE with
                // an empty message.
                JSONObject data = jsonObject.getJSONObject("data");
                String msg = data.getString("msg");
                onfail(taskType, BaseTaskError.ERROR_NO_OTHER, msg, null);
            }
        } catch (Exception e) {
            onfail(taskType, BaseTaskError.ERROR_DATA_PARSE, "", null);
        }
    }

    @Override
    public Object getData() {
        return followRecord;
    }

    @Override
    public void onResponse(Object response) {
        parseFollowRecord((String) response);
    }
}
