package com.welbefen.kit.mail.k9.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.mailstore.LocalStore;

/**
 * Upgrades the mail database off the main thread behind a progress screen, then starts again the
 * screen that asked for it (with its original intent).
 */
public class UpgradeDatabases extends K9Activity {

    private static final String EXTRA_START_INTENT = "startIntent";

    /**
     * When the mail database needs an upgrade, starts this screen to do it and returns true: the
     * caller then finishes and is started again with its intent afterwards. Otherwise false.
     */
    public static boolean upgradeIfNeeded(Context context, Intent startIntent) {
        if (!LocalStore.isUpgradeNeeded(context)) {
            return false;
        }
        Intent intent = new Intent(context, UpgradeDatabases.class);
        intent.putExtra(EXTRA_START_INTENT, startIntent);
        context.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_mail_upgrade_databases);
        final Intent startIntent = getIntent().getParcelableExtra(EXTRA_START_INTENT);
        new Thread("UpgradeDatabases") {
            @Override
            public void run() {
                // Opening the database runs LocalStore.onUpgrade.
                LocalStore.getInstance(UpgradeDatabases.this).getWritableDatabase();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (startIntent != null) {
                            startActivity(startIntent);
                        }
                        finish();
                    }
                });
            }
        }.start();
    }
}
