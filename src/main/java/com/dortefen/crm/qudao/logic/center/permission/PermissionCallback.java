/*
 * Receives the result of an app permission check, keyed by the app id checked.
 */
package com.dortefen.crm.qudao.logic.center.permission;

public interface PermissionCallback {

    // permissionTag 判断用户是否有应用的使用权限
    void onResult(String appId, boolean hasPermission, String msg);

}
