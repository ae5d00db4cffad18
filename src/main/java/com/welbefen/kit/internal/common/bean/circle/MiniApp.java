/*
 * Holds one mini app as a plain serializable bean with an int id, a name, a text and a plugin
 * flag, each read and written through its own getter and setter with no checks, so null text and
 * any int value pass through unchanged.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * A mini app of GET_MINI_APPS (DataCache.loadApps).
 */
public class MiniApp implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String text;
    private boolean plugin;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isPlugin() {
        return plugin;
    }

    public void setPlugin(boolean plugin) {
        this.plugin = plugin;
    }

}
