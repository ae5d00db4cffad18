/*
 * Serializable holder for one list entry with a resource id, number, time, name and theme, plus a
 * flag telling whether the entry is empty; it only stores values through getters and setters.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import java.io.Serializable;

public class MyCircleOpp implements Serializable {
    private int resId = 0;
    private String num = null;
    private String time = null;
    private String name = null;
    private String theme = null;
    /**
     * isNull starts true and stays true until setNull(false) is called; setting name or any other
     * field does not change it.
     */
    private boolean isNull = true;

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public int getResId() {
        return resId;
    }

    public String getTheme() {
        return theme;
    }

    public String getTime() {
        return time;
    }

    public boolean isNull() {
        return isNull;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNull(boolean isNull) {
        this.isNull = isNull;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
