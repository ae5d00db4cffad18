package com.dortefen.crm.qudao.logic.base.bean;

import java.io.Serializable;

/**
 * 用户负责的城市：key 为城市id，value 为城市名（登录时保存的 user.cities 中的一项）。
 * Serializable because lists of it travel as intent extras.
 */
public class UserCity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
