package com.welbefen.kit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.welbefen.kit.internal.core.PushConnectService;

/**
 * Keeps the binding to PushConnectService that MXKit.connectService makes, and drops it (and the
 * service) when the session ends.
 */
public class PushServiceConnection {

    private static final String TAG = "PushServiceConnection";

    private static PushServiceConnection instance;

    private Context boundContext;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private PushServiceConnection() {
    }

    public static synchronized PushServiceConnection getInstance() {
        if (instance == null) {
            instance = new PushServiceConnection();
        }
        return instance;
    }

    /**
     * Binds to the push service once; later calls while bound do nothing.
     */
    public synchronized void bindConnection(Context context, Intent intent) {
        if (boundContext != null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            if (app.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                boundContext = app;
            }
        } catch (Exception e) {
            Log.e(TAG, "bind push service failed", e);
        }
    }

    /**
     * Unbinds from the push service, if bound.
     */
    public synchronized void clear(Context context) {
        if (boundContext != null) {
            try {
                boundContext.unbindService(connection);
            } catch (Exception e) {
                Log.e(TAG, "unbind push service failed", e);
            }
            boundContext = null;
        }
    }

    /**
     * Ends the user's push session: unbinds and stops the push service.
     */
    public synchronized void clearUserData(Context context) {
        clear(context);
        context.stopService(new Intent(context, PushConnectService.class));
    }
}
