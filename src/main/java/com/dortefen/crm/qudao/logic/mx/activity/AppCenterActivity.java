package com.dortefen.crm.qudao.logic.mx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.MXAppCenterView;

/**
 * The "app center" page of the main tabs (ClientTabActivity): the kit's MXAppCenterView, kept up
 * to date by the kit's app-change broadcast while the page exists.
 */
public class AppCenterActivity extends Activity {

    private MXAppCenterView appCenterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inside the tab host the view's dialogs and launches need the top-level activity.
        appCenterView = new MXAppCenterView(getParent() != null ? getParent() : this);
        setContentView(appCenterView);
        MXUIEngine.getInstance().getAppCenterManager().setAppView(appCenterView);
        appCenterView.enableAppChangeMonitor();
        appCenterView.reLoad();
    }

    @Override
    protected void onDestroy() {
        appCenterView.disableAppChangeMonitor();
        MXUIEngine.getInstance().getAppCenterManager().clearAppView();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppCenterManager.HomeScreenBackListener backListener =
                    MXUIEngine.getInstance().getAppCenterManager().getBackListener();
            if (backListener != null && backListener.onBack(this)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
