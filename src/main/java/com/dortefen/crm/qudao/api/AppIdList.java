/*
 * Keeps a fixed set of three app ID strings in a static list that is filled once when the class
 * loads.
 */
package com.dortefen.crm.qudao.api;

import java.util.ArrayList;
import java.util.List;

/**
 * 储存所有appID
 *
 */
public class AppIdList {
    private static List<String> appIds = new ArrayList<>();

    static {
        appIds.add("qd_crm");
        appIds.add("qd_daojia");
        appIds.add("qd_workcircle");
    }

    /**
     * Returns the shared list itself, so anything a caller adds or removes is seen by every later
     * caller.
     */
    public static List<String> getAppIds() {
        return appIds;
    }
}
