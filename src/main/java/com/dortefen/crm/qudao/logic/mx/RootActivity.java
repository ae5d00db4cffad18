package com.dortefen.crm.qudao.logic.mx;

import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;

/**
 * Base of the account and settings screens (login, settings, share entries, gesture password).
 * BaseActivity gives them the title bar, the content area, the loading dialog and the
 * SimpleDialogListener callbacks they do not write themselves.
 */
public class RootActivity extends BaseActivity {

    /**
     * Leaves this screen for the one below it (title back button and back key).
     */
    public void goBack() {
        finish();
    }
}
