/*
 * Static, app-wide map from string keys to activities, kept in insertion order.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.map;

import android.app.Activity;

import java.util.LinkedHashMap;

public class ActivityRegistry {
    public static LinkedHashMap<String, Activity> activities = new LinkedHashMap<>();
}
