package com.dortefen.crm.qudao.api.tools;

/**
 * 字符串工具
 */
public class StringTools {

    /**
     * Joins the parts with commas, the list form the server takes, e.g. ("4", "1", "3") gives "4,1,3".
     */
    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
