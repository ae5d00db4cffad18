/*
 * Exposes contact picking and public-account display to a web page. selectUsers and selectUser
 * launch MXContactsActivity for a result. The chosen people or departments come back in
 * onActivityResult, are converted to JSON, and are delivered through onUserSelectListener, which
 * wraps the callback context of the most recent execute call. showOCU opens
 * ContactDetailPublicActivity for a given id and sends nothing back. execute must set that
 * listener field before a result arrives, or the page receives nothing.
 */
package com.welbefen.kit.plugin.web.contacts;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.AppConstants;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.welbefen.kit.ui.web.WebManager;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.engine.mx.MXCordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contacts extends MXCordovaPlugin {
    /**
     * Rebuilt on every execute call, whatever the action, so a picker result is delivered to the
     * callbackCtx of the latest call rather than the one that opened the picker.
     */
    private WebManager.OnUserSelectListener onUserSelectListener;

    /**
     * Request codes must match onActivityResult: REQUEST_CODE_MULTI_CHOICE for multiple selection
     * with contactType 2, and REQUEST_CODE_SINGLE_CHOICE for single selection with contactType 1.
     * departmentSelectEnable selects contact_select_mode 1, otherwise 0.
     */
    private void selectUser(Activity activity, boolean multi, boolean departmentSelectEnable) {
        Intent intent = new Intent(activity, MXContactsActivity.class);
        if (departmentSelectEnable) {
            intent.putExtra("contact_select_mode", MXContactsActivity.CONTACT_SELECT_MODE_DEPARTMENT_SELECT_ENABLE);
        } else {
            intent.putExtra("contact_select_mode", MXContactsActivity.CONTACT_SELECT_MODE_DEPARTMENT_SELECT_DISABLE);
        }
        // The early return keeps the multi-choice extra and request code from being overwritten by
        // the single-choice ones below.
        if (multi) {
            intent.putExtra("contactType", MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE);
            this.cordova.startActivityForResult(this, intent, AppConstants.REQUEST_CODE_MULTI_CHOICE);
            return;
        }
        intent.putExtra("contactType", MXContactsActivity.TYPE_CONTACT_SINGLE_CHOICE);
        this.cordova.startActivityForResult(this, intent, AppConstants.REQUEST_CODE_SINGLE_CHOICE);
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackCtx) throws JSONException {
        boolean ret = false;
        // The String overloads are empty; only the JSONObject overloads forward a success result
        // to the page.
        this.onUserSelectListener = new WebManager.OnUserSelectListener() {

            @Override
            public void onSingleSelect(String data) {

            }

            @Override
            public void onSingleSelect(JSONObject data) {
                callbackCtx.success(data);
            }

            @Override
            public void onMutiSelect(String data) {

            }

            @Override
            public void onMutiSelect(JSONObject data) {
                callbackCtx.success(data);
            }
        };
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("selectUsers")) {
                // args[0] is the department-selection flag; getBoolean throws JSONException when
                // it is missing or not a boolean, and execute propagates it.
                boolean departmentSelectEnable = args.getBoolean(0);
                selectUser(this.cordova.getActivity(), true, departmentSelectEnable);
                ret = true;
            } else if (action.equals("selectUser")) {
                boolean departmentSelectEnable = args.getBoolean(0);
                selectUser(this.cordova.getActivity(), false, departmentSelectEnable);
                ret = true;
            } else if (action.equals("showOCU")) {
                // The id string is passed unchanged as the public_ocu_id extra, and
                // conversation_back is always true here.
                String ocuID = args.getString(0);
                Intent intent = new Intent(this.cordova.getActivity().getBaseContext(), ContactDetailPublicActivity.class);
                intent.putExtra("public_ocu_id", ocuID);
                intent.putExtra("conversation_back", true);
                this.cordova.getActivity().startActivity(intent);
                // The activity starts regardless, and execute returns true whether or not there
                // is a current user.
                ret = true;
                if (DataCache.getInstance().getCurrentUser() == null) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent produces no callback. resultCode is not examined, so any returned intent
        // is parsed.
        if (intent != null) {
            JSONObject result;
            switch (requestCode) {
                case AppConstants.REQUEST_CODE_SINGLE_CHOICE:
                    try {
                        WBPersonPO person = (WBPersonPO) intent.getSerializableExtra("singleChoicePersonResult");
                        ContactDepartment departmentResult = (ContactDepartment) intent.getSerializableExtra("singleChoiceDepartmentResult");
                        JSONObject jsonData = new JSONObject();
                        // The base-class helper generateCallBackResult(true, null) gives the
                        // envelope, and the picked item is attached to it under "data".
                        result = generateCallBackResult(true, null);
                        // A person takes priority, so when both extras are present only the person
                        // is returned. Person objects here carry no "type" key, unlike the
                        // multi-choice path, which tags them "user".
                        if (person != null) {
                            jsonData.put("id", person.getId());
                            jsonData.put("email", person.getEmail());
                            jsonData.put("name", person.getName());
                            jsonData.put("login_name", person.getLogin_name());
                            jsonData.put("avatar_url", person.getAvatar_url());
                            jsonData.put("dept_id", person.getDept_id());
                            jsonData.put("dept_code", person.getDept_code());
                            jsonData.put("dept_name", person.getDept_name());
                            result.put("data", jsonData);
                            // Without a listener the request still ends here, and the built result
                            // is discarded.
                            if (this.onUserSelectListener != null) {
                                this.onUserSelectListener.onSingleSelect(result);
                                return;
                            }
                            return;
                        } else if (departmentResult != null) {
                            jsonData = new JSONObject();
                            jsonData.put("id", departmentResult.getId());
                            jsonData.put("full_name", departmentResult.getFull_name());
                            jsonData.put("short_name", departmentResult.getShort_name());
                            jsonData.put("dept_id", departmentResult.getDept_id());
                            jsonData.put("dept_code", departmentResult.getDept_code());
                            jsonData.put("parent_dept_code", departmentResult.getParent_dept_code());
                            jsonData.put("parent_dept_id", departmentResult.getParentDeptID());
                            jsonData.put("type", "department");
                            result.put("data", jsonData);
                            if (this.onUserSelectListener != null) {
                                this.onUserSelectListener.onSingleSelect(result);
                                return;
                            }
                            return;
                        } else {
                            // Neither a person nor a department means no callback at all for this
                            // request.
                            return;
                        }
                    } catch (JSONException e) {
                        // A JSONException while building the result is only logged, so the page
                        // receives neither success nor error.
                        e.printStackTrace();
                        return;
                    }
                case AppConstants.REQUEST_CODE_MULTI_CHOICE:
                    try {
                        // Raw casts: the extras are taken to be serialised lists of WBPersonPO and
                        // ContactDepartment respectively.
                        List<WBPersonPO> people = (List) intent.getSerializableExtra("multiChoicePersonResult");
                        List<ContactDepartment> departments = (List) intent.getSerializableExtra("multiChoiceDepartmentResult");
                        // People are appended before departments. Picking two users and one
                        // department yields a three-element array with the users at indexes 0 and
                        // 1 and the department at 2.
                        JSONArray dataArray = new JSONArray();
                        if (people != null) {
                            for (int i = 0; i < people.size(); i++) {
                                WBPersonPO person = people.get(i);
                                JSONObject userObj = new JSONObject();
                                userObj.put("id", person.getId());
                                userObj.put("email", person.getEmail());
                                userObj.put("name", person.getName());
                                userObj.put("login_name", person.getLogin_name());
                                userObj.put("avatar_url", person.getAvatar_url());
                                userObj.put("dept_id", person.getDept_id());
                                userObj.put("dept_code", person.getDept_code());
                                userObj.put("dept_name", person.getDept_name());
                                userObj.put("type", "user");
                                dataArray.put(userObj);
                            }
                        }
                        if (departments != null) {
                            for (int i = 0; i < departments.size(); i++) {
                                ContactDepartment department = departments.get(i);
                                JSONObject depObj = new JSONObject();
                                depObj.put("id", department.getId());
                                depObj.put("full_name", department.getFull_name());
                                depObj.put("short_name", department.getShort_name());
                                depObj.put("dept_id", department.getDept_id());
                                depObj.put("dept_code", department.getDept_code());
                                depObj.put("parent_dept_code", department.getParent_dept_code());
                                depObj.put("parent_dept_id", department.getParentDeptID());
                                depObj.put("type", "department");
                                dataArray.put(depObj);
                            }
                        }
                        // Unlike single choice, a result is sent even when both lists are null or
                        // empty, carrying an empty data array.
                        result = generateCallBackResult(true, null);
                        result.put("data", dataArray);
                        if (this.onUserSelectListener != null) {
                            this.onUserSelectListener.onMutiSelect(result);
                            return;
                        }
                        return;
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        return;
                    }
                // Any other request code is ignored.
                default:
                    return;
            }
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Returns null for every message without delegating to MXCordovaPlugin.onMessage.
        return null;
    }
}
