package com.welbefen.kit.mail.k9.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;
import com.welbefen.kit.AccountStore;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MailMessage;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.RemoteStore;
import com.welbefen.kit.mail.k9.mailstore.LocalStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.Folder;
import javax.mail.Store;
import javax.mail.event.MessageCountAdapter;
import javax.mail.event.MessageCountEvent;

/**
 * Finds new mail in the accounts' inboxes: on each check (when started, then every 15 minutes by
 * alarm) the newest inbox messages are fetched and stored in the LocalStore; each one not stored
 * before and still unread is handed to the host's mail listener
 * (MXKit.getMailNotifyListener().onMailNotify) on the main thread. Accounts whose IMAP server
 * supports IDLE also keep a connection open on which the server announces new mail (push), which
 * triggers a check of that account at once. Disabled accounts, and accounts that do not sync on
 * the current kind of network, are left out.
 */
public class MailService extends Service {

    private static final String TAG = "MailService";
    private static final String ACTION_CHECK_MAIL = "com.welbefen.kit.mail.action.CHECK_MAIL";
    private static final String ACTION_RESTART_PUSH = "com.welbefen.kit.mail.action.RESTART_PUSH";
    private static final long CHECK_INTERVAL_MS = 15 * 60 * 1000L;
    private static final long PUSH_RETRY_MS = 60 * 1000L;
    private static final int PUSH_READ_TIMEOUT_MS = 10 * 60 * 1000;
    private static final int MESSAGE_LIMIT = 50;
    private static final String INBOX = "INBOX";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Pusher> pushers = new ArrayList<Pusher>();
    private Handler mainHandler;

    /**
     * Checks every account for new mail now (and from then on by alarm).
     */
    public static void checkMail(Context context) {
        context.startService(new Intent(context, MailService.class).setAction(ACTION_CHECK_MAIL));
    }

    /**
     * Closes the push connections and opens them again with the accounts' current settings. The
     * account is unused: all accounts are restarted.
     */
    public static void restartPush(Context context, Account account) {
        context.startService(new Intent(context, MailService.class).setAction(ACTION_RESTART_PUSH));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || ACTION_RESTART_PUSH.equals(intent.getAction())) {
            restartPushers();
        }
        if (intent == null || ACTION_CHECK_MAIL.equals(intent.getAction())) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (Account account : AccountStore.getInstance(MailService.this).getAccounts()) {
                        checkAccount(account);
                    }
                }
            });
            scheduleNextCheck();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopPushers();
        executor.shutdownNow();
        super.onDestroy();
    }

    private void scheduleNextCheck() {
        PendingIntent next = PendingIntent.getService(this, 0,
                new Intent(this, MailService.class).setAction(ACTION_CHECK_MAIL),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + CHECK_INTERVAL_MS, next);
    }

    /**
     * The account syncs on the active network ("WIFI", "MOBILE" or "OTHER"); none means offline.
     */
    private boolean isSyncAllowed(Account account) {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return false;
        }
        String type = network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI"
                : network.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "OTHER";
        return account.isNetworkSync(type);
    }

    /**
     * Runs on the executor: stores the inbox's newest messages and announces the new unread ones.
     */
    private void checkAccount(Account account) {
        if (!account.isEnabled() || !isSyncAllowed(account)) {
            return;
        }
        try {
            List<MailMessage> messages = account.getRemoteStore().getMessages(INBOX, MESSAGE_LIMIT);
            for (final MailMessage message : LocalStore.getInstance(this).synchronize(account, INBOX, messages)) {
                if (!message.isSeen()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MXKit.MXMailNotificationListener listener = MXKit.getInstance().getMailNotifyListener();
                            if (listener != null) {
                                listener.onMailNotify(getApplicationContext(), message);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Checking mail of " + account.getEmail() + " failed", e);
        }
    }

    private synchronized void restartPushers() {
        stopPushers();
        for (Account account : AccountStore.getInstance(this).getAccounts()) {
            if (!account.isEnabled() || account.getFolderMode() == Account.FolderMode.NONE || account.getStoreUri() == null) {
                continue;
            }
            RemoteStore remoteStore = account.getRemoteStore();
            if (remoteStore.isPushCapable()) {
                Pusher pusher = new Pusher(account, remoteStore);
                pushers.add(pusher);
                pusher.start();
            }
        }
    }

    private synchronized void stopPushers() {
        for (Pusher pusher : pushers) {
            pusher.shutdown();
        }
        pushers.clear();
    }

    /**
     * Keeps an IMAP connection in IDLE on the account's inbox; each announced new message checks
     * the account. A connection silent for 10 minutes times out and is opened again at once; one
     * that failed sooner is tried again after a minute. Ends when the server does not support
     * IDLE.
     */
    private class Pusher extends Thread {
        private final Account account;
        private final RemoteStore remoteStore;
        private volatile boolean stopped;
        private Store store;

        Pusher(Account account, RemoteStore remoteStore) {
            super("MailPusher " + account.getEmail());
            this.account = account;
            this.remoteStore = remoteStore;
            setDaemon(true);
        }

        @Override
        public void run() {
            while (!stopped) {
                long started = SystemClock.elapsedRealtime();
                try {
                    Store connected = remoteStore.connect(PUSH_READ_TIMEOUT_MS);
                    synchronized (this) {
                        store = connected;
                    }
                    if (stopped || !((IMAPStore) connected).hasCapability("IDLE")) {
                        return;
                    }
                    IMAPFolder inbox = (IMAPFolder) connected.getFolder(INBOX);
                    inbox.open(Folder.READ_ONLY);
                    inbox.addMessageCountListener(new MessageCountAdapter() {
                        @Override
                        public void messagesAdded(MessageCountEvent event) {
                            if (!stopped) {
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkAccount(account);
                                    }
                                });
                            }
                        }
                    });
                    while (!stopped && inbox.isOpen()) {
                        inbox.idle();
                    }
                } catch (Exception e) {
                    if (!stopped && SystemClock.elapsedRealtime() - started < PUSH_RETRY_MS) {
                        Log.w(TAG, "Push connection of " + account.getEmail() + " failed", e);
                        try {
                            Thread.sleep(PUSH_RETRY_MS);
                        } catch (InterruptedException interrupted) {
                            return;
                        }
                    }
                } finally {
                    close();
                }
            }
        }

        private void close() {
            Store open;
            synchronized (this) {
                open = store;
                store = null;
            }
            if (open != null) {
                try {
                    open.close();
                } catch (Exception e) {
                    Log.w(TAG, "Closing the push connection failed", e);
                }
            }
        }

        /**
         * Ends the thread: closing the connection (off the calling thread, it talks to the server)
         * breaks the IDLE wait.
         */
        void shutdown() {
            stopped = true;
            interrupt();
            new Thread("MailPusher close") {
                @Override
                public void run() {
                    close();
                }
            }.start();
        }
    }
}
