package com.dortefen.crm.qudao.unit.http.in;

/**
 * 请插件方法实现接口
 * 
 *
 */
public interface NetCallback {
    /**
     * 当遇到异常时回调该方法
     * 
     * @param e
     */
    public void onException(Exception e);
}
