package com.dortefen.crm.qudao.logic.crm.nearby.in;

public enum NearByErrorCode {
    //请求超时
    ERROR_TIME_OUT,
    // 没有数据
    ERROR_NO_DATA,
    // 其他错误
    ERROR_NO_OTHER,
    // 数据解析错误
    ERROR_DATA_PARSE;
}
