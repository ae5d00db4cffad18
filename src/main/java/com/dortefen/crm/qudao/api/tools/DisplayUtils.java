/*
 * Every method hands its work to ScreenUtils. The three dp methods return the same result for the
 * same arguments, so any change to the conversion belongs in ScreenUtils.
 */
package com.dortefen.crm.qudao.api.tools;

import android.content.Context;

import com.welbefen.kit.ScreenUtils;

/**
 * 屏幕尺寸与dp换算。与消息组件的 ScreenUtils 是同一套计算，这里只保留CRM代码使用的名字。
 */
public class DisplayUtils {

    /**
     * dip2px, dipToPx and dpToPx all return ScreenUtils.dipToPx(context, dip).
     */
    public static int dip2px(Context context, float dip) {
        return ScreenUtils.dipToPx(context, dip);
    }

    public static int dipToPx(Context context, float dip) {
        return ScreenUtils.dipToPx(context, dip);
    }

    public static int dpToPx(Context context, float dip) {
        return ScreenUtils.dipToPx(context, dip);
    }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    /** Screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }
}
