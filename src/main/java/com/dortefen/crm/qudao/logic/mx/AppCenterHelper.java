/*
 * Keeps the app center in step with a server list of permitted app IDs, showing listed apps and
 * hiding the rest. Two asynchronous sources feed shared fields: GetAvailableAppTask fills
 * availableAppIds, falling back to AppIdList.getAppIds(), and MXAPI.getAppCenterInfos fills
 * appInfos. The result callbacks of both fetches end in applyAppVisibility, which does nothing
 * until both lists are non-empty. So whichever result arrives second applies the visibility, and
 * arrival order does not matter. initAppCenter is a one-time, retrying variant guarded by a
 * persisted flag, while refresh re-runs both fetches.
 */
package com.dortefen.crm.qudao.logic.mx;

import android.content.Context;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AppInfoCallback;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.dortefen.crm.qudao.api.AppIdList;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.mx.task.GetAvailableAppTask;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.util.ArrayList;
import java.util.List;

public class AppCenterHelper {

    private static AppCenterHelper instance;

    /**
     * Latest app list from the app center SDK; written by the refresh and initAppCenter callbacks
     * and read by applyAppVisibility.
     */
    private List<MXAppInfo> appInfos;

    /**
     * IDs allowed to be shown; set from the server task, or from AppIdList.getAppIds() whenever
     * the server gives nothing.
     */
    private List<String> availableAppIds;

    private AppCenterHelper()
    {

    }

    /**
     * Checks instance once without locking for the common case, then again inside the lock, so two
     * threads racing on first use still create a single helper.
     */
    public static AppCenterHelper getInstance()
    {
        if(instance == null)
        {

            synchronized (AppCenterHelper.class)
            {
                if(instance == null)
                {
                    instance = new AppCenterHelper();
                }
            }

        }

        return instance;
    }

    private void fetchAvailableApps(final Context context)
    {

        GetAvailableAppTask task = new GetAvailableAppTask(new BaseResultListener() {
            @Override
            public void onFail(BaseTaskType type, BaseTaskError error, String message, Object backData) {
                // A failed request is not fatal: the bundled ID list stands in so visibility can
                // still be applied.
                availableAppIds = AppIdList.getAppIds();

                applyAppVisibility(context);

            }

            @Override
            public void onSuccess(BaseTaskType type, Object backData) {
                // backData is the list built by GetAvailableAppTask.parseAvailableApps; a null or
                // empty list falls back to the bundled IDs.
                availableAppIds = (List<String>)backData;
                if(availableAppIds == null || availableAppIds.size() == 0)
                {
                    availableAppIds = AppIdList.getAppIds();
                }

                applyAppVisibility(context);
            }
        });

        task.requestAvailableApps();

    }


    /**
     * 可用列表中的应用显示，其余应用隐藏
     */
    private void applyAppVisibility(Context context)
    {
        // Both lists are needed, so whichever fetch finishes first returns here and the second one
        // does the work.
        if(appInfos == null || availableAppIds == null || appInfos.size() == 0 || availableAppIds.size() == 0)
        {
            return;
        }

        List<String> hideAppIds = new ArrayList<String>();
        List<String> displayAppIds = new ArrayList<String>();

        AppCenterManager appCenterManager = MXUIEngine.getInstance().getAppCenterManager();

        // Partitions by membership. For example, appInfos a, b, c with availableAppIds [a, c]
        // gives displayAppIds [a, c] and hideAppIds [b]; duplicate IDs in appInfos are copied as
        // they come.
        for(MXAppInfo appInfo : appInfos)
        {
            if(availableAppIds.contains(appInfo.getAppID()))
            {
                displayAppIds.add(appInfo.getAppID());
            }
            else
            {
                hideAppIds.add(appInfo.getAppID());
            }

        }

        // The manager takes arrays, so both lists are copied element by element in their original
        // order.
        String[] hideArray = new String[hideAppIds.size()];

        for(int i = 0 ; i < hideAppIds.size() ; i++)
        {
            hideArray[i] = hideAppIds.get(i);
        }

        String[] displayArray = new String[displayAppIds.size()];

        for(int i = 0 ; i < displayAppIds.size() ; i++)
        {
            displayArray[i] = displayAppIds.get(i);
        }

        // Hide is issued before display, and every app in appInfos lands in exactly one of the two
        // calls.
        appCenterManager.hideApps(context,hideArray);

        appCenterManager.displayApps(context, displayArray);

    }


    public void refresh(final Context context)
    {
        // The task request and the SDK query below are started without waiting for each other;
        // both result callbacks funnel into applyAppVisibility.
        fetchAvailableApps(context);

        MXAPI.getInstance(context).getAppCenterInfos(new AppInfoCallback() {
            @Override
            public void onFail(MXError mxError) {

            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onResult(List<MXAppInfo> appInfoList) {
                appInfos = appInfoList;


                applyAppVisibility(context);
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * Counts failed attempts of initAppCenter; it is shared by every retry and reset to 0 when the
     * cap of 20 is reached, so a later call starts over.
     */
    int retryCount = 0;


    /**
     * 未初始化时在后台线程拉取应用中心列表，失败或结果为空时每500毫秒重试
     */
    public void initAppCenter(final Context context)
    {
        // Set only after a successful pass below, so once it is true the retry loop never runs
        // again.
        boolean isInit = PrefsUtil.getBoolean("app.center.init.ok");

        if(isInit)
        {
            return;
        }

        new Thread(){


            @Override
            public void run() {

                // Stops after 20 counted failures, each followed by a 500 ms pause.
                if(retryCount >= 20)
                {
                    retryCount = 0;
                    return;
                }

                MXAPI.getInstance(context).getAppCenterInfos(new AppInfoCallback() {
                    @Override
                    public void onFail(MXError mxError) {
                        try {
                            // Each failure counts an attempt, waits 500 ms inside the callback and
                            // calls the enclosing run() again, which issues a fresh query.
                            retryCount ++;
                            Thread.sleep(500);

                            run();


                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onResult(List<MXAppInfo> appInfoList) {
                        if(appInfoList == null || appInfoList.size() == 0)
                        {
                            try {
                                Thread.sleep(500);

                                run();
                                retryCount ++;
                            } catch (Exception e) {

                            }
                            return;
                        }

                        // Unlike refresh, this path supplies the bundled IDs itself when no server
                        // list has arrived, so visibility is applied at once.
                        appInfos = appInfoList;

                        if(availableAppIds == null || availableAppIds.size() == 0)
                        {
                            availableAppIds = AppIdList.getAppIds();
                        }

                        applyAppVisibility(context);

                        // Written last, so the flag is set only after a non-empty list was
                        // received and visibility was applied.
                        PrefsUtil.putBoolean("app.center.init.ok", true);

                    }

                    @Override
                    public void onSuccess() {

                    }
                });

            }
        }.start();
    }



}
