package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * Wraps a map so it can travel in a Bundle (the selected contacts between the contact screens).
 */
public class SerializableMap <K, V> implements Serializable {
    private static final long serialVersionUID = 1L;

    private Map<K, V> map;

    public Map<K, V> getMap() {
        return map;
    }

    public void setMap(Map<K, V> map) {
        this.map = map;
    }

}
