package com.dortefen.crm.qudao.logic.base.in;

public class ResultCallbacks {

    /**
     * Here the event type and status are plain ints, not EventType values.
     */
    public static interface ResultCallback {
        /**
         * 
         * @param eventtype
         *            事件类型
         * @param status
         *            请求状态
         * @param result
         *            返回的结果
         */
        public void onResult(int eventtype, int status, Object result);
    }
}
