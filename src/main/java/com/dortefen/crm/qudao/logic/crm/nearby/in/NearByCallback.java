package com.dortefen.crm.qudao.logic.crm.nearby.in;

import com.android.volley.VolleyError;

public interface NearByCallback {

    /**
     *
     * @param type 数据类型
     * @param data 返回数据
     */
    void onSuccess(NearByInterfaceType type, Object data);

    /**
     *
     * @param type 接口
     * @param errorCode 错误码
     * @param error volley中的错误
     * @param extrasS 额外的信息
     */
    void onFail(NearByInterfaceType type, NearByErrorCode errorCode, VolleyError error, String extrasS, Object extrasE);
}
