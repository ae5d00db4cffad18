package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;

/**
 * The ocu_info object of an OCU (official account), cached per user in DataCache.
 */
public class ConversationOcuInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String ocu_id;
    private int ocu_type;
    private String launch_app_id;
    // person id of the OCU's public person (set from the owner, not from ocu_info)
    private int ocuUserID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOcu_id() {
        return ocu_id;
    }

    public int getOcu_type() {
        return ocu_type;
    }

    public String getLaunch_app_id() {
        return launch_app_id;
    }

    public int getOcuUserID() {
        return ocuUserID;
    }

    public void setOcuUserID(int ocuUserID) {
        this.ocuUserID = ocuUserID;
    }

    /** Reads id, ocu_id, ocu_type and launch_app_id from an ocu_info object. */
    public void construct(JSONObject json) {
        id = json.getIntValue("id");
        ocu_id = json.getString("ocu_id");
        ocu_type = json.getIntValue("ocu_type");
        launch_app_id = json.getString("launch_app_id");
    }
}
