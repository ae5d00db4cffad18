/*
 * Process-wide singleton that keeps one label per user name in a map. setLabel files the label
 * under the user name read from preferences, and getLabel looks up any user name given.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import com.dortefen.crm.qudao.api.prefs.PrefsUtil;

import java.io.Serializable;
import java.util.HashMap;

public class StaticLabel implements Serializable{
	
	private  StaticLabel(){
		mLabel = new HashMap<String, String>();
	}
	
	private static final StaticLabel instance = new StaticLabel();

    private HashMap<String, String> mLabel;

    public static StaticLabel getInstance() {
        return instance;
    }

    public String getLabel(String userName) {
        return mLabel != null ? mLabel.get(userName) : null;
    }

    /**
     * The key is whatever user name is stored in preferences at call time, so a later login stores
     * labels under a different key.
     */
    public void setLabel(String label) {
		String userName = PrefsUtil.getString("com.dortefen.crm.username");
        this.mLabel.put(userName, label);
    }
    
}
