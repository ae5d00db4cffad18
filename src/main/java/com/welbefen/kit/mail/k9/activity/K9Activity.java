package com.welbefen.kit.mail.k9.activity;

import android.content.res.TypedArray;
import android.os.Bundle;

import com.welbefen.kit.internal.BaseActivity;

/**
 * Base of the mail screens. They show their titles in the action bar, so when the theme the
 * screen was started with has none (the app's theme has no title bar) the device's light theme is
 * used instead.
 */
public class K9Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TypedArray attributes = getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.windowActionBar, android.R.attr.windowNoTitle });
        boolean hasActionBar = attributes.getBoolean(0, false) && !attributes.getBoolean(1, false);
        attributes.recycle();
        if (!hasActionBar) {
            setTheme(android.R.style.Theme_DeviceDefault_Light);
        }
        super.onCreate(savedInstanceState);
    }
}
