package com.dortefen.crm.qudao.logic.base.bean;

import java.io.Serializable;

/**
 * 产品线：key 为产品线id，value 为名称（登录时保存的 product.lines 中的一项）。
 * Serializable because lists of it travel as intent extras.
 */
public class ProductLine implements Serializable {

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
