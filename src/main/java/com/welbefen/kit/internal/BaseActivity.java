/*
 * Forwards each lifecycle step of a kit screen, and every startActivity, startActivityForResult
 * and finish call, to the lifecycle callbacks held by the MXKit singleton. The callbacks are
 * looked up again at every step. Callbacks set or cleared while a screen is open therefore take
 * effect from its next step. When none are set, each step only runs the platform behaviour.
 */
package com.welbefen.kit.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welbefen.kit.MXKit;

/**
 * Base of the kit's screens: reports each lifecycle step, every start of another screen and the
 * finish to the host's MXKit lifecycle callbacks, when the host has set them.
 */
public class BaseActivity extends Activity {

    /**
     * Not cached. Each override below calls it twice: once for the null check and once to report.
     */
    private static MXKit.MXKitLifecycleCallbacks callbacks() {
        return MXKit.getInstance().getLifecycleCallbacks();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The platform step always runs first, so the callback sees the screen after its own work
        // is done. On a first launch the bundle is null and is passed on as is.
        super.onCreate(savedInstanceState);
        if (callbacks() != null) {
            callbacks().onActivityCreate(this, savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (callbacks() != null) {
            callbacks().onActivityStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callbacks() != null) {
            callbacks().onActivityResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (callbacks() != null) {
            callbacks().onActivityPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (callbacks() != null) {
            callbacks().onActivityStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callbacks() != null) {
            callbacks().onActivityDestroy(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (callbacks() != null) {
            callbacks().onActivitySaveInstanceState(this, outState);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Reported after the start request is made. The callback gets only this screen, not the
        // intent.
        super.startActivity(intent);
        if (callbacks() != null) {
            callbacks().onStartActivity(this);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (callbacks() != null) {
            callbacks().onStartActivityForResult(this);
        }
    }

    @Override
    public void finish() {
        // Reported after super.finish(), which only marks the screen as finishing. The destroy
        // step is reported later, on its own, through onDestroy.
        super.finish();
        if (callbacks() != null) {
            callbacks().onActivityFinish(this);
        }
    }
}
