/*
 * Holds a context and a cancelled flag for a download dialog and declares no other behaviour.
 */
package com.dortefen.crm.qudao.view.dialog;

import android.content.Context;

/*
 下载dialog的
 */
public class DownloadDialog {
    private Context context;
    private boolean canceled = false;

    public DownloadDialog(Context context) {
        this.context = context;
    }
}
