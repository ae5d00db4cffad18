/*
 * Saves a follow-up record, new or existing, by sending its fields along with the shared login
 * parameters. saveFollowRecord builds the parameters and starts the request with this task as its
 * handler. Every response is treated as success, because onSaveSuccess ignores the body and
 * reports a null result. getData likewise returns null.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in;

import com.dortefen.crm.qudao.logic.crm.nearby.bean.CustomerDetailInfo;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.util.HashMap;

/**
 * 更新或者添加跟进记录
 */
public class UpdateFollowRecordTask extends NearByBaseTask{

    public static final BaseTaskType taskType = BaseTaskType.CSC_UPDATE_FOLLOW_RECORD;

    public UpdateFollowRecordTask(BaseResultListener aListener) {
        super(aListener, taskType);
    }

    public void saveFollowRecord(CustomerDetailInfo.FollowRecord followRecord) {
        HashMap<String, String> params = buildSaveParams(followRecord);
        start("http://mis.crm.example/csc/saveOrUpdateFollowRecord", params, this, this);
    }

    public void onSaveSuccess(String json) {
        mListener.onSuccess(taskType, null);
    }

    public HashMap<String, String> buildSaveParams(CustomerDetailInfo.FollowRecord followRecord) {
        HashMap<String, String> params = buildCommonParams();
        // A null id is sent as an empty string, so the id key is always present. The other fields
        // are put in as they are, so null values reach the map unchanged.
        params.put("id", followRecord.id == null ? "" : followRecord.id);
        params.put("custId", followRecord.userId);
        params.put("custName", followRecord.userName);
        params.put("creatorName", followRecord.creatorName);
        params.put("processStatus", followRecord.processStatus);
        params.put("processStatusStr", followRecord.processStatusStr);
        params.put("createTime", followRecord.createTime);
        params.put("problemType", followRecord.problemType);
        params.put("problemTypeStr", followRecord.problemTypeStr);
        params.put("problemContent", followRecord.problemContent);
        params.put("nextTrackTime", followRecord.nextTrackTime);
        return params;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void onResponse(Object response) {
        onSaveSuccess((String) response);
    }
}
