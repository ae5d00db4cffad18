/*
 * Requests the first page of follow records for a user and role. The parsed list is passed to a
 * BaseResultListener and also kept for getData. A reply flows from onResponse into parseResponse,
 * which reports failures through onfail.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.CustomerDetailInfo;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByBaseTask;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.util.HashMap;
import java.util.List;

public class FollowRecordListRequest extends NearByBaseTask
{
    public static final BaseTaskType taskType = BaseTaskType.CSC_FOLLOW_RECORD_LIST;
    private List<CustomerDetailInfo.FollowRecord> followRecords;

    public FollowRecordListRequest(BaseResultListener listener)
    {
        super(listener, taskType);
    }

    public void parseResponse(String response)
    {
        try
        {
            JSONObject jObject =JSON.parseObject(response);
            try
            {
                // This throws into the inner catch when data is not a record array. That catch
                // then reads data as an object's msg, and if that read fails, the outer catch
                // reports ERROR_DATA_PARSE.
                followRecords = JSON.parseArray(jObject.getString("data"), CustomerDetailInfo.FollowRecord.class);
                mListener.onSuccess(taskType, followRecords);
            }catch (Exception e){
                String msg = jObject.getJSONObject("data").getString("msg");
                onfail(taskType, BaseTaskError.ERROR_NO_OTHER, msg, null);
            }
        }catch (Exception e)
        {
            onfail(taskType, BaseTaskError.ERROR_DATA_PARSE, "", null);
        }
    }

    public void requestFollowRecords(String userId, String roleId)
    {
        HashMap<String, String> request = super.buildCommonParams();
        request.put("userId", userId);
        request.put("roleId", roleId);
        // Paging is fixed at page 1 with 20 records, so later records are never requested by this
        // method.
        request.put("pageNo", "1");
        request.put("pageSize", "20");
        start("https://mis.example/csc/getFollowRecordsList", request, this, this);
    }

    @Override
    public Object getData()
    {
        return followRecords;
    }

    @Override
    public void onResponse(Object response)
    {
        parseResponse((String) response);
    }
}
