package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import com.dortefen.crm.qudao.api.prefs.PrefsUtil;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One shared instance; labels are held only in memory for the life of the process.
 */
public class StaticLabel implements Serializable{
	
	private  StaticLabel(){
		mLabel = new HashMap<String, String>();
	}
	
	private static final StaticLabel instance = new StaticLabel();

    private HashMap<String, String> mLabel;

    public static StaticLabel getInstance() {
        return instance;
    }

    public String getLabel(String uid) {
        return mLabel != null ? mLabel.get(uid) : null;
    }

    /**
     * The argument is stored as the value under the logged-in user's name from prefs, so getLabel
     * must be given that name.
     */
    public void setLabel(String uid) {
		String currUid = PrefsUtil.getString("com.dortefen.crm.username");
        this.mLabel.put(currUid, uid);
    }
    
}
