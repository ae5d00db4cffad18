/*
 * One object serves both requests of the chain. The syncing flag tells onResponse which reply
 * arrived, and pendingKey carries the generated key from the first reply to the second. startTask
 * resets both, so calling it again begins a new exchange.
 */
package com.dortefen.crm.qudao.unit.http.encrypt;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.unit.http.Task;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskInterface;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * Key sync: fetches the server's RSA public key (GET_PUB_KEY), makes a random session key, sends
 * it RSA-encrypted (SYNC_PUB_KEY) and, once the server accepts it, stores it for MyAES and sets
 * "pub_key_enable". The listener hears SYNC_PUB_KEY only, success or failure of either step.
 */
public class SyncUserKey extends BaseTaskInterface {

    public static final String GET_PUB_KEY_URL = Task.HOST + "passport/getPubKey";
    public static final String SYNC_KEY_URL = Task.HOST + "passport/syncUserKey";

    /**
     * False while the public key is awaited, true once the session key has been sent.
     */
    private boolean syncing;
    /**
     * Saved only after the second reply, so a failure anywhere leaves the previously stored key in
     * place.
     */
    private String pendingKey;

    public SyncUserKey(BaseResultListener listener) {
        super(listener, BaseTaskType.SYNC_PUB_KEY);
    }

    public void startTask() {
        syncing = false;
        pendingKey = null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("platform", "android_qudao.phone");
        start(BaseTaskType.GET_PUB_KEY, GET_PUB_KEY_URL, params, this, this);
    }

    @Override
    public void onResponse(Object response) {
        try {
            JSONObject root = JSON.parseObject((String) response);
            if (!syncing) {
                // The data field holds a JSON string of its own, hence the second parse.
                String pubKey = JSON.parseObject(root.getString("data")).getString("pubKey");
                byte[] raw = new byte[16];
                new SecureRandom().nextBytes(raw);
                pendingKey = Base64.encodeToString(raw, Base64.NO_WRAP);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("platform", "android_qudao.phone");
                params.put("userKey", RSA.encode(pendingKey, pubKey));
                // Set before the request starts so that its reply takes the else branch.
                syncing = true;
                start(BaseTaskType.SYNC_PUB_KEY, SYNC_KEY_URL, params, this, this);
            } else {
                // Any second reply that parses as JSON reaches here.
                MyAES.saveKey(pendingKey);
                PrefsUtil.putBoolean("pub_key_enable", true);
                if (mListener != null) {
                    mListener.onSuccess(TYPE, null);
                }
            }
        } catch (Exception e) {
            // Failures of either step, from parsing or from RSA.encode, end here and are reported
            // under TYPE.
            onfail(TYPE, BaseTaskError.ERROR_DATA_PARSE, "密钥同步失败", null);
        }
    }

    @Override
    public Object getData() {
        return null;
    }
}
