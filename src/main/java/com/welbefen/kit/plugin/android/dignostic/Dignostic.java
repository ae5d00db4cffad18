/*
 * Plugin whose four-argument start ignores the app info, module type and app name and simply
 * launches DignosticActivity from the given context.
 */
package com.welbefen.kit.plugin.android.dignostic;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;

public class Dignostic extends MXPlugin {

    @Override
    public void start(Context context, MXAppInfo appInfo, String moduleType, String appName) {
        Intent dignostic = new Intent(context, DignosticActivity.class);
        context.startActivity(dignostic);

    }

}
