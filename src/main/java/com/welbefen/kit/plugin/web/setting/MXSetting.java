/*
 * Cordova plugin that lets page script read and write three native boolean settings: cross-domain
 * access and dial-wait-call, kept through the PreferenceDatabase singleton, and debug logging,
 * kept through AppPreferenceFlags. Each set action reads a boolean from the first argument and
 * reports nothing back. Each get action returns the current value to the callback as the string
 * "true" or "false".
 */
package com.welbefen.kit.plugin.web.setting;

import android.text.TextUtils;

import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.AppPreferenceFlags;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MXSetting extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Starts true so every recognised action counts as handled; only a null or empty action,
        // or an unknown name, turns it false, which tells Cordova the action is not supported.
        boolean result = true;
        if (TextUtils.isEmpty(action)) {
            result = false;
        } else if (action.equals("setCrossDomain")) {
            // getBoolean throws JSONException when the first argument is missing or not
            // convertible to a boolean, and the exception leaves execute without storing anything.
            boolean enable = args.getBoolean(0);
            PreferenceDatabase.getInstance(cordova.getActivity().getBaseContext()).setCrossDomainEnable(enable);
        } else if (action.equals("getCrossDomain")) {
            callbackContext.success(String.valueOf(PreferenceDatabase.getInstance(cordova.getActivity().getBaseContext()).isCrossDomainEnable()));
        } else if(action.equals("setLogEnable")){
            boolean enable = args.getBoolean(0);
            AppPreferenceFlags.setDebugEnabled(cordova.getActivity(), enable);
        } else if(action.equals("getLogEnable")){
            callbackContext.success(String.valueOf(AppPreferenceFlags.isDebugEnabled(cordova.getActivity())));
        } else if (action.equals("setDialWaitCallEnable"))
        {
            boolean enable = args.getBoolean(0);
            PreferenceDatabase.getInstance(cordova.getActivity().getBaseContext()).setDialWaitCall(enable);
        } else if (action.equals("getDialWaitCallEnable"))
        {
            callbackContext.success(String.valueOf(PreferenceDatabase.getInstance(cordova.getActivity().getBaseContext()).isDialWaitCall()));
        }
        else {
            result = false;
        }


        return result;
    }
}
