package com.dortefen.crm.qudao.api.tools;

/**
 * 旧的日志入口，输出交给 LogUtil2（同样只在调试包输出）。
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        LogUtil2.log(tag, msg);
    }
}
