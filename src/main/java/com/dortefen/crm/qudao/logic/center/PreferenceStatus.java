/*
 * Maps an action string to one of three features, and any other value, null or empty included, to
 * a toast asking the user to update. Daojia and work circle start their activities at once. CRM
 * first runs an asynchronous permission check behind a loading dialog. As that task's result
 * listener, this object hides the dialog and, on success, opens CrmClientActivity, or on failure
 * shows the server message.
 */
package com.dortefen.crm.qudao.logic.center;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dortefen.crm.qudao.api.tools.ToastUtil;
import com.dortefen.crm.qudao.logic.center.permission.AppPermissionTask;
import com.dortefen.crm.qudao.logic.crm.daojia.DaoJiaMainActivity;
import com.dortefen.crm.qudao.logic.crm.main.activity.CrmClientActivity;
import com.dortefen.crm.qudao.logic.mx.activity.WorkCircleActivity;
import com.dortefen.crm.qudao.logic.mx.task.DaoJiaReportTask;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;
import com.dortefen.crm.qudao.view.dialog.LoadingDialog;

public class PreferenceStatus implements BaseResultListener {
    private LoadingDialog loadingDialog;
    private AppPermissionTask permissionTask;
    private DaoJiaReportTask daojiaReportTask;
    private Context context;

    public PreferenceStatus(Context context) {
        this.context = context;
    }

    /**
     *
     * 开启渠道通
     */
    private void openCrm() {
        // The task is created on first use and reused by later CRM requests.
        if(permissionTask==null) {
            permissionTask = new AppPermissionTask(this);
        }
        permissionTask.checkPermission("qd_crm");
        showLoading();
    }

    /**
     *
     * 开启到家通
     */
    private void openDaojia() {
        if(daojiaReportTask==null) {
            daojiaReportTask = new DaoJiaReportTask(this);
        }
        // The report request and the activity start both happen at once, without waiting. The
        // report's result also lands in onSuccess or onFail, where hideLoading would close a CRM
        // loading dialog that is still pending.
        daojiaReportTask.requestReport();
        Intent intent = new Intent(context, DaoJiaMainActivity.class);
        context.startActivity(intent);
    }

    /**
     *
     * 开启工作圈
     */
    private void openWorkCircle() {
        Intent intent = new Intent(context, WorkCircleActivity.class);
        context.startActivity(intent);
    }

    private void showLoading() {
        if(loadingDialog==null) {
            loadingDialog =  new LoadingDialog.Builder(context).setMessage("正在加载...").create();
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if(loadingDialog!=null) {
            loadingDialog.dismiss();
            // Cleared so the next showLoading builds a fresh dialog instead of reusing a dismissed
            // one.
            loadingDialog = null;
        }
    }

    public void handleAction(String action) {
        if(!TextUtils.isEmpty(action)) {
            if (action.equals("qd_crm")) {
                openCrm();
            } else if (action.equals("qd_daojia")) {
                openDaojia();
            } else if (action.equals("qd_workcircle")) {
                openWorkCircle();
            } else {
                ToastUtil.show(context, "当前版本无法使用此功能，请更新最新版本！",false);
            }
        } else {
            ToastUtil.show(context, "当前版本无法使用此功能，请更新最新版本！",false);
        }
    }

    @Override
    public void onFail(BaseTaskType Task, BaseTaskError code, String msg, Object data) {
        hideLoading();
        // Failures from other tasks only hide the dialog, and a permission failure with an empty
        // message gives no toast.
        if (Task == BaseTaskType.PERMISSION_TAG && !TextUtils.isEmpty(msg)) {
            ToastUtil.show(context,msg,false);
        }
    }

    @Override
    public void onSuccess(BaseTaskType Task, Object data) {
        hideLoading();
        // Only a successful permission check navigates; success from other tasks just hides the
        // dialog.
        if (Task == BaseTaskType.PERMISSION_TAG) {
            // 跳转到列表
            Intent intent = new Intent(context, CrmClientActivity.class);
            context.startActivity(intent);
        }
    }
}
