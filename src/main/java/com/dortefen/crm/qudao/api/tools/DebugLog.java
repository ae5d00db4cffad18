/*
 * Debug messages pass to LogUtil.debug, which decides whether they print.
 */
package com.dortefen.crm.qudao.api.tools;

/**
 * 升级模块的调试日志，输出交给 LogUtil。
 */
public class DebugLog {

    public static void d(String tag, String msg) {
        LogUtil.debug(tag, msg);
    }
}
