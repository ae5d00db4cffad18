package com.dortefen.crm.qudao.api.tools;

import java.util.regex.Pattern;

/**
 * 电话号码校验：手机号，或区号-座机号（可带分机）
 */
public class TelValidator {

    /** 11-digit mainland mobile number, e.g. 13812345678. */
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    /** Area code, optional dash, 7-8 digit number, optional "-extension", e.g. 010-12345678-801. */
    private static final Pattern FIXED = Pattern.compile("0\\d{2,3}-?\\d{7,8}(-\\d{1,6})?");

    public static boolean isValidTel(String tel) {
        if (tel == null) {
            return false;
        }
        return MOBILE.matcher(tel).matches() || FIXED.matcher(tel).matches();
    }

    /** Null becomes "", so request parameters and result fields are never null. */
    public static String safeString(String value) {
        return value == null ? "" : value;
    }
}
