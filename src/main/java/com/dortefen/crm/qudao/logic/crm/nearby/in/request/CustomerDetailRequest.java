/*
 * Requests one customer's detail record and hands a CustomerDetailInfo holding its customer,
 * balance and contact parts to a BaseResultListener. requestCustomerDetail adds userId to the
 * common parameters from NearByBaseTask and starts the call with this object as listener.
 * onResponse passes the body to parseResponse, and the parsed object is also kept for getData.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.CustomerDetailInfo;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByBaseTask;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.util.HashMap;

public class CustomerDetailRequest extends NearByBaseTask
{
    public static final BaseTaskType taskType = BaseTaskType.CSC_CUSTOMER_DETAIL_INFO;
    private CustomerDetailInfo detailInfo;

    public CustomerDetailRequest(BaseResultListener listener)
    {
        super(listener, taskType);
    }

    public void requestCustomerDetail(String userId){
        HashMap<String, String> request = super.buildCommonParams();
        request.put("userId", userId);
        start("https://mis.example/csc/getCustomerDetailInfo", request, this, this);
    }

    public void parseResponse(String response)
    {
        try
        {
            // There are two catch levels; if the body is not JSON at all, the outer one reports
            // ERROR_DATA_PARSE.
            JSONObject jObject =JSON.parseObject(response);
            try
            {
                JSONArray jArray =jObject.getJSONArray("data");
                // Only the first element of the data array is read. An empty or missing array
                // throws into the inner catch.
                JSONObject firstItem = jArray.getJSONObject(0);
                detailInfo =JSON.parseObject(firstItem.toJSONString(), CustomerDetailInfo.class);
                //copy to new
                String customerInfoStr = firstItem.getString("customerInfo");
                String balanceInfoStr = firstItem.getString("balanceInfo");
                String contactsInfoStr = firstItem.getJSONArray("contacts").toJSONString();
                // The listener receives this fresh object, which carries only the three parts set
                // below.
                detailInfo = new CustomerDetailInfo();
                detailInfo.customerInfo = JSON.parseObject(customerInfoStr, CustomerDetailInfo.CustomerInfo.class);
                detailInfo.balanceInfo = JSON.parseObject(balanceInfoStr, CustomerDetailInfo.BalanceInfo.class);
                detailInfo.contactsinfo = JSON.parseArray(contactsInfoStr, CustomerDetailInfo.ContactsInfo.class);
                mListener.onSuccess(taskType, detailInfo);
            }catch (Exception e){
                // When data is not an array of details, it is read as an object whose msg is
                // reported as ERROR_NO_OTHER. If that read fails too, the outer catch reports
                // ERROR_DATA_PARSE.
                String msg = jObject.getJSONObject("data").getString("msg");
                onfail(taskType, BaseTaskError.ERROR_NO_OTHER, msg, null);
            }
        }catch (Exception e)
        {
            onfail(taskType, BaseTaskError.ERROR_DATA_PARSE, "", null);
        }
    }

    @Override
    public Object getData()
    {
        return detailInfo;
    }

    @Override
    public void onResponse(Object response)
    {
        parseResponse((String) response);
    }
}
