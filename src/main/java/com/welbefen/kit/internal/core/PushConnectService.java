/*
 * Keeps an MQTT connection open to the configured push host for the cached user account, and
 * routes each incoming message either to a broadcast that requires the app signature permission or
 * to PushDataHandleService. onCreate checks its prerequisites, builds the client and options, and
 * installs a main-thread Handler. That Handler turns connect results (codes 2, 3 and 4) into a
 * subscription, a log entry or a single TLS retry. onCreate then registers a receiver for finish,
 * connectivity and alarm broadcasts. Every reconnect goes through pingServerAndConnect, which
 * rate-limits an HTTP ping and only then calls connect on a background thread. A one-shot wakeup
 * alarm, re-armed by checkConnection after 20, 30 or 60 seconds, drives the periodic checks. A
 * stale client id or a finish broadcast ends the whole process.
 */
package com.welbefen.kit.internal.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.DelegatingTrustManager;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.AppPreferenceFlags;
import com.welbefen.kit.DateUtils;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.UserService;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.PushServiceBinder;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class PushConnectService extends Service {

    /**
     * QoS 0 is used for outbound publish. QoS 1 is used for the single subscription built in
     * onCreate.
     */
    private static final int QOS_AT_MOST_ONCE = 0;
    private static final int QOS_AT_LEAST_ONCE = 1;
    private static final String publishTopic = "/p";
    /**
     * Delays in seconds before the next wakeup alarm: 20 while connected or during the first
     * retries, 30 once MAX_RETRY_COUNT retries have passed, and 60 when there is no network.
     */
    private static final int SHORT_INTERVAL_SECONDS = 20;
    private static final int LONG_INTERVAL_SECONDS = 30;
    private static final int WAIT_INTERVAL_SECONDS = 60;
    /**
     * Compared with retryCount in checkConnection. retryCount is reset to 0 only when a check
     * finds the client connected.
     */
    private static final int MAX_RETRY_COUNT = 6;
    private static final String LOG_TAG = "PushConnectService";

    private PushServiceBinder binder;

    private MqttClient mqttClient = null;
    private ScheduledExecutorService scheduler = null;
    private ScheduledFuture<?> scheduledTask = null;
    private MqttConnectOptions connectOptions = null;
    private Handler mHandler = null;
    /**
     * Set in onCreate to one entry, the account's push channel id. messageArrived accepts only
     * topics[0], and the Handler subscribes to it with the matching entry in qosLevels.
     */
    private String[] topics = null;
    private int[] qosLevels = null;
    private String clientId;
    /**
     * Delay passed to scheduleAlarm. startHeartbeat arms the first alarm with the initial 20
     * seconds, and checkConnection changes the value after that.
     */
    private int checkInterval = SHORT_INTERVAL_SECONDS;
    private int retryCount = 0;

    /**
     * Read from the debug flag in onCreate. writeLog returns at once while this is false.
     */
    private boolean logEnabled = false;

    /**
     * While false, the TLS context trusts only the bundled certificate. connect sets it to true
     * after the first MqttException, so every later factory uses the platform trust store. Nothing
     * sets it back to false.
     */
    private boolean sslFallback = false;

    /**
     * Appends one timestamped line to a per-day file named <package>_pushLog_<date>.txt under the
     * cache root's log folder. The date uses the unpadded pattern yyyy-M-d, so the retention names
     * below must be built with the same formatter to match.
     */
    private void writeLog(String logMsg) {
        if (!logEnabled) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        String currentDate = format.format(cal.getTimeInMillis());

        // mkdirs below creates the folder on first use, before it is listed.
        File logParent = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "log");

        if (!logParent.exists()) {
            logParent.mkdirs();
        }

        File logFile = new File(logParent.getAbsolutePath(), getPackageName() + "_pushLog_" + currentDate + ".txt");

        // Cleanup runs only when the first entry of a new day creates that day's file, not on
        // every write.
        if (!logFile.exists()) {
            try {
                // The same Calendar is stepped back one day and then another, giving the names of
                // yesterday's and the day before's files.
                cal.add(Calendar.DATE, -1);
                String privDate = format.format(cal.getTimeInMillis());
                cal.add(Calendar.DATE, -1);
                String pPrivDate = format.format(cal.getTimeInMillis());
                File[] logArray = logParent.listFiles();

                // keep only the logs of the previous two days
                for (int i = 0; i < logArray.length; i++) {
                    String privLogName = getPackageName() + "_pushLog_" + privDate + ".txt";
                    String pPrivLogName = getPackageName() + "_pushLog_" + pPrivDate + ".txt";
                    if (!privLogName.equals(logArray[i].getName())
                            && !pPrivLogName.equals(logArray[i].getName())) {
                        logArray[i].delete();
                    }
                }

                logFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        BufferedWriter out = null;
        try {
            // Append mode adds to today's file instead of truncating it.
            out = new BufferedWriter(new FileWriter(logFile, true));
            out.append(DateUtils.currentDateTimeString() + "  " + logMsg);
            out.newLine();
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the client with the account's push client id and in-memory persistence. cleanSession
     * false asks the broker to keep this client id's session between connects. Exceptions from any
     * step are printed and swallowed, so mqttClient stays null if its constructor failed. Later
     * checks treat a null client as stale.
     */
    private void initClient(UserToken userToken) {
        try {
            mqttClient = new MqttClient(MXKit.getInstance().getKitConfiguration().getPushHost(), clientId,
                    new MemoryPersistence());
            connectOptions = new MqttConnectOptions();
            connectOptions.setCleanSession(false);
            connectOptions.setUserName("root");
            connectOptions.setPassword("PUSH_PASSWORD_PLACEHOLDER".toCharArray());
            // Built from the current sslFallback state. Handler code 4 replaces it after the first
            // failed connect.
            SSLSocketFactory tlsSf = getSSLSocketFactory();
            connectOptions.setSocketFactory(tlsSf);
            mqttClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    // The cast assumes Paho always reports the loss as an MqttException.
                    MqttException ex = (MqttException) cause;
                    Log.d(LOG_TAG, "connectionLost==" + ex.getReasonCode() + ">>>>" + ex.getCause());
                    Logger.debug("[PushConnectService] [connectionLos]code is{} and cause is{}",
                            ex.getReasonCode(),
                            ex.getCause());
                    writeLog("PushConnectService>>>>>>>>>>>>[connectionLost]" + ex.getReasonCode() + ">>>>"
                            + ex.getCause());
                    // Disconnects first if the client still reports itself connected, so the
                    // reconnect below starts from a disconnected state.
                    if (mqttClient != null && mqttClient.isConnected()) {
                        try {
                            Log.d(LOG_TAG, "disconnect client----------");
                            Logger.debug("[PushConnectService] disconnect client----------");
                            writeLog("PushConnectService>>>>>>>>>>>>[disconnect client]");
                            mqttClient.disconnect();
                        } catch (MqttException e1) {
                            e1.printStackTrace();
                        }
                    }
                    Log.d(LOG_TAG, "try connect client----------");
                    writeLog("PushConnectService>>>>>>>>>>>>[try connect client]");
                    // The reconnect goes through the 20-second ping limit. A loss shortly after a
                    // ping therefore only logs, and recovery waits for the next alarm or
                    // connectivity change.
                    pingServerAndConnect();
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    Log.d(LOG_TAG, "deliveryComplete---------" + token.isComplete());
                    writeLog("PushConnectService>>>>>>>>>>>>[deliveryComplete]");
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // Messages that arrive before the app database is ready are dropped, and
                    // nothing retries them.
                    if (!AppUtils.isDatabaseReady()) {
                        Logger.debug("[PushConnectService] messageArrived but db not reday");
                        return;
                    }
                    // Only the user's channel topic is processed. Anything else is logged and
                    // ignored.
                    if (topics == null || topics.length <= 0 || !topic.equals(topics[0])) {
                        Log.d(LOG_TAG, "wrongMessageArrived----------");
                        Logger.debug("[PushConnectService] wrong  messageArrived! ");
                        if (message != null) {
                            Logger.debug("[PushConnectService] wrong  message body {}", message.toString());
                        }
                        writeLog("PushConnectService>>>>>>>>>>>>[wrongMessageArrived]");
                        return;
                    }
                    Log.d(LOG_TAG, "messageArrived----------");
                    writeLog("PushConnectService>>>>>>>>>>>>[messageArrived]");
                    String jsonInfo = message.toString();
                    // Code 1 hands the text to the Handler, which only re-parses it. The routing
                    // below runs on the MQTT callback thread.
                    Message m = new Message();
                    m.what = 1;
                    m.obj = jsonInfo;
                    mHandler.sendMessage(m);

                    if (logEnabled) {
                        Log.i("PushConnectService", "jsonInfo:" + jsonInfo);
                        writeLog("PushConnectServicejsonInfo:" + jsonInfo);
                    }
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = JSONObject.parseObject(jsonInfo);
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "error_json============>" + jsonInfo);
                        e.printStackTrace();
                    }

                    if (jsonObj == null) {
                        return;
                    }

                    // For type "push", the data field is Base64-decoded with NO_WRAP, turned into
                    // a String with the platform default charset, and broadcast under the app
                    // signature permission. Data that is empty or cannot be decoded is not
                    // broadcast. For any other or missing type, the raw JSON is passed to
                    // PushDataHandleService.
                    if ("push".equals(jsonObj.getString("type"))) {
                        // 自定义的推送
                        String data = null;
                        try {
                            data = new String(Base64.decode(jsonObj.getString("data"), Base64.NO_WRAP));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (data != null && !"".equals(data)) {
                            Intent intent = new Intent();
                            intent.setAction("com.welbefen.kit.outside.push.message");
                            intent.putExtra("outside_push_message_key", data);
                            sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                        }

                    } else {
                        Intent intent = new Intent(PushConnectService.this, PushDataHandleService.class);
                        intent.putExtra("jsonData", jsonInfo);
                        startService(intent);
                    }
                }
            });

            // Starts the timestamp heartbeat and arms the first alarm. Connecting is left to
            // checkConnection.
            startHeartbeat();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the blocking connect on a new thread and reports the result through mHandler. The
     * Handler must therefore exist before this is first called. Code 2 means connected and leads
     * to the subscription.
     */
    private void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mqttClient != null) {
                        if (mqttClient.isConnected()) {
                            Log.i(LOG_TAG, "client already connected, no need connect");
                            Logger.debug("[PushConnectService] client already connected, no need connect");
                            writeLog("PushConnectService>>>>>>>>>>>>[client already connected, no need connect]");
                        } else {
                            mqttClient.connect(connectOptions);
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                } catch (MqttException e) {
                    e.printStackTrace();
                    // the next trust managers are built with the fallback trust manager
                    if (sslFallback) {
                        mHandler.sendEmptyMessage(3);
                    } else {
                        sslFallback = true;
                        mHandler.sendEmptyMessage(4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(3);
                } catch (Throwable e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    /**
     * Replaces any previous scheduler and task, so calling this twice leaves a single heartbeat
     * running.
     */
    private void startHeartbeat() {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();

        if (scheduledTask != null) {
            scheduledTask.cancel(true);
            scheduledTask = null;
        }

        // Each run writes the current time as the push-service check timestamp, then schedules
        // itself again 45 seconds later. scheduledTask always holds the pending run, so cancel
        // reaches it.
        Runnable command = new Runnable() {
            public void run() {
                PreferenceDatabase.getInstance(PushConnectService.this).setPushServiceCheckTimestamp(
                        System.currentTimeMillis());
                scheduledTask = scheduler.schedule(this, 45, TimeUnit.SECONDS);
            }
        };
        // The first run starts immediately, on the scheduler's single thread.
        scheduledTask = scheduler.schedule(command, 0, TimeUnit.SECONDS);

        scheduleAlarm(this, checkInterval);
    }

    /**
     * Without the fallback, builds a key store holding only the certificate from the client_2016
     * raw resource under the alias "ca". The handshake then accepts only servers whose chain leads
     * to that certificate. With the fallback, passing a null KeyStore to init makes the factory
     * use the platform's default trust store.
     */
    private TrustManager[] createTrustManagers()
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        TrustManager trustManagers[] = null;
        if (sslFallback) {
            TrustManagerFactory defaultTmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory
                            .getDefaultAlgorithm());
            defaultTmf.init((KeyStore) null);
            trustManagers = defaultTmf.getTrustManagers();
        } else {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(getResources().openRawResource(R.raw.client_2016));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                // Closed in finally, so the resource stream is released even when parsing the
                // certificate throws.
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty store, which setCertificateEntry requires.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory
                            .getDefaultAlgorithm());
            tmf.init(keyStore);
            trustManagers = tmf.getTrustManagers();
        }
        return trustManagers;
    }

    /**
     * Returns true when there is no cached user, when the client was never built, or when the
     * client's id differs from the account's current push client id, for example after another
     * user logs in.
     */
    private boolean isClientIdStale() {
        UserAccount userAccount = (UserAccount) AppUtils.getCachedObject("user");
        if (userAccount != null && mqttClient != null) {
            return !mqttClient.getClientId().equals(String.valueOf(userAccount.getPush_client_id()));
        }
        return true;
    }

    /**
     * Runs on every start command and every alarm while the ids match. A stale id disconnects the
     * client and ends the process; otherwise the next alarm is armed. Example: disconnected with
     * network, checks with retryCount 0 to 5 retry and re-arm after 20 s. The seventh check
     * switches to 30 s. retryCount keeps growing until a connected check resets it.
     */
    private void checkConnection() {
        Log.i(LOG_TAG, "[check need stop]");
        writeLog("PushConnectService>>>>>>>>>>>>[check need stop]");

        if (isClientIdStale()) {
            Log.i(LOG_TAG, "[stop and clear]");
            writeLog("PushConnectService>>>>>>>>>>>>[stop and clear]");
            try {
                if (mqttClient != null && mqttClient.isConnected()) {
                    mqttClient.disconnect();
                }
            } catch (MqttException e) {
                e.printStackTrace();
            } finally {
                // In finally, so the process ends even if disconnect throws.
                shutdownAndKill();
            }
        } else {
            Log.i(LOG_TAG, "check connection state");
            writeLog("PushConnectService>>>>>>>>>>>>[check connection state]");
            // mqttClient is non-null here because isClientIdStale returned false.
            if (mqttClient != null && mqttClient.isConnected() == false) {
                if (!AppUtils.isNetworkAvailable(this)) {
                    Log.i(LOG_TAG, "network not connected, wait next loop in 60 seconds");
                    writeLog("PushConnectService>>>>>>>>>>>>[network not connected, wait next loop in 60 seconds]");
                    // With no network, retryCount is left unchanged and the next check waits 60
                    // seconds.
                    checkInterval = WAIT_INTERVAL_SECONDS;
                } else if (retryCount < MAX_RETRY_COUNT) {
                    Log.i(LOG_TAG, "Try Connecting then loop next 20 seconds");
                    writeLog("PushConnectService>>>>>>>>>>>>[Try Connecting then loop next 20 seconds]");
                    pingServerAndConnect();
                    // Counts the attempt even when pingServerAndConnect skipped the ping because
                    // of its 20-second limit.
                    retryCount++;
                    checkInterval = SHORT_INTERVAL_SECONDS;
                } else if (retryCount >= MAX_RETRY_COUNT) {
                    Log.i(LOG_TAG, "retry over 6 times interval change to 30 seconds");
                    writeLog("PushConnectService>>>>>>>>>>>>[retry over 6 times interval change to 30 seconds]");
                    pingServerAndConnect();
                    retryCount++;
                    checkInterval = LONG_INTERVAL_SECONDS;
                }
            } else {
                Log.i(LOG_TAG, "client already connected");
                writeLog("PushConnectService>>>>>>>>>>>>[client already connected, reset interval to 20 seconds]");
                checkInterval = SHORT_INTERVAL_SECONDS;
                retryCount = 0;
            }
            // Same action and request code on each call, so the matching PendingIntent replaces
            // the earlier alarm instead of adding one.
            scheduleAlarm(this, checkInterval);
        }
    }

    /**
     * Does nothing when the client is missing or already connected. Otherwise it allows at most
     * one ping per 20000 ms, using a timestamp kept in PreferenceDatabase so the limit also holds
     * across process restarts. Example: ping at time t, alarm at t+15 s is skipped, check at t+35
     * s pings again.
     */
    private void pingServerAndConnect() {
        if (mqttClient != null) {
            if (mqttClient.isConnected()) {
                Log.i(LOG_TAG, "client already connected, no need connect");
                Logger.debug("[PushConnectService] client already connected, no need connect");
                writeLog("PushConnectService>>>>>>>>>>>>[client already connected, no need connect]");
            } else {
                long pingTimestamp = PreferenceDatabase.getInstance(this).getPingTimestamp();
                if (System.currentTimeMillis() - pingTimestamp < 20000L) {
                    // skip pinging again within 20 seconds of the last ping
                    Log.i(LOG_TAG, "[Ping server timestamp lower than 20000, abort!]");
                    writeLog("PushConnectService>>>>>>>>>>>>[Ping server timestamp lower than 20000, abort!]");
                } else {
                    // The timestamp is saved before the request, so a connectivity broadcast and
                    // an alarm arriving close together produce only one ping.
                    PreferenceDatabase.getInstance(this).setPingTimestamp(System.currentTimeMillis());
                    Log.i(LOG_TAG, "[Ping server]");
                    writeLog("PushConnectService>>>>>>>>>>>>[Ping server]");

                    UserService service = new UserService();
                    service.ping(new ApiCallback(this) {
                        @Override
                        public void success(Object obj) {
                            Log.i(LOG_TAG, "[Ping server success]");
                            Logger.debug("[PushConnectService] [Ping server success]");
                            writeLog("PushConnectService>>>>>>>>>>>>[Ping server success]");
                            PreferenceDatabase.getInstance(PushConnectService.this).setPingTimestamp(
                                    System.currentTimeMillis());
                            // connect is called only after the ping succeeds.
                            connect();
                        }

                        @Override
                        public void failure(MXError error) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Requests the stop and then kills this service's own process right away. Callers disconnect
     * the client themselves first instead of relying on onDestroy.
     */
    private void shutdownAndKill() {
        stopSelf();
        Process.killProcess(Process.myPid());
    }

    /**
     * Arms a one-shot alarm on the elapsed-realtime clock that wakes the device. Example: 20
     * seconds becomes 20000 ms after now, unaffected by wall-clock changes. The broadcast reaches
     * the receiver registered in onCreate.
     */
    private void scheduleAlarm(Context context, int seconds) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent localIntent = new Intent("pushConnectService.alarm");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, localIntent, 0);

        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (seconds * 1000), pi);
    }

    /**
     * TLS context with trust managers only: no client key managers and the default random source.
     */
    private SSLSocketFactory getSSLSocketFactory()
            throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException {
        TrustManager trustManagers[] = createTrustManagers();
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, trustManagers, null);
        return sc.getSocketFactory();
    }

    /**
     * Fire-and-forget send on "/p" with QoS 0 and no retain flag. Failures are only printed.
     * mqttClient must have been built by onCreate.
     */
    public void publish(byte[] msg) {
        try {
            mqttClient.publish(publishTopic, msg, QOS_AT_MOST_ONCE, false);
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new binder wrapping this service.
        binder = new PushServiceBinder(this);
        return binder;
    }

    /**
     * Ends the process if the database is not ready, no push host is configured, no user account
     * is cached, or no token is stored. clientId and topics must be set before initClient, because
     * the id is passed to MqttClient and messageArrived reads topics.
     */
    @Override
    public void onCreate() {
        Log.i(LOG_TAG, "[onCreate]");
        if (!AppUtils.isDatabaseReady()) {
            Log.e(LOG_TAG, "dbReday not reday!");
            shutdownAndKill();
            return;
        }
        writeLog("PushConnectService>>>>>>>>>>>>[onCreate]");
        if (MXKit.getInstance().getKitConfiguration().getPushHost() == null
                || "".equals(MXKit.getInstance().getKitConfiguration().getPushHost())) {
            shutdownAndKill();
            return;
        }
        UserAccount userAccount = (UserAccount) AppUtils.getCachedObject("user");

        if (userAccount == null) {
            shutdownAndKill();
            return;
        }

        UserToken userToken = PreferenceDatabase.getInstance(this).getUserToken();

        if (userToken == null) {
            shutdownAndKill();
            return;
        }

        clientId = String.valueOf(userAccount.getPush_client_id());
        topics = new String[] { userAccount.getPush_channel_id() };
        qosLevels = new int[] { QOS_AT_LEAST_ONCE };
        logEnabled = AppPreferenceFlags.isDebugEnabled(this);

        initClient(userToken);

        // Created on the main thread, so messages run there. It is built after initClient, but
        // nothing is sent to it until connect runs, which happens only after onCreate returns.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Code 1 only re-parses the JSON and logs a parse error. Routing already happened
                // in messageArrived.
                if (msg.what == 1) {
                    String jsonInfo = (String) msg.obj;
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = JSONObject.parseObject(jsonInfo);
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "error_json============>" + jsonInfo);
                        Logger.debug("[PushConnectService] error_json============>{}", jsonInfo);
                        e.printStackTrace();
                    }
                } else if (msg.what == 2) {
                    Log.d(LOG_TAG, "Connected============>");
                    writeLog("PushConnectService>>>>>>>>>>>>[Connected]");
                    Logger.debug("[PushConnectService] >>>>>>>>>>>>[Connected]");

                    try {
                        // Subscribes each topic at the QoS at the same index: here one channel at
                        // QoS 1.
                        mqttClient.subscribe(topics, qosLevels);
                    } catch (Exception e) {
                        Logger.debug("[PushConnectService] client subscribe fail!");
                        e.printStackTrace();
                    }
                } else if (msg.what == 3) {
                    Log.d(LOG_TAG, "Connect Failed============>");
                    Logger.debug("[PushConnectService] [Connect Failed]");
                    writeLog("PushConnectService>>>>>>>>>>>>[Connect Failed]" + msg.what);
                } else if (msg.what == 4) {
                    Log.d(LOG_TAG, "Connect Failed============>");
                    Logger.debug("[PushConnectService] [Connect Failed]" + msg.what);
                    try {
                        SSLSocketFactory tlsSf = getSSLSocketFactory();
                        connectOptions.setSocketFactory(tlsSf);
                        connect();
                    } catch (Exception e) {
                        writeLog("PushConnectService>>>>>>>>>>>>[Refresh SSLSocketFactory Failed]");
                        Logger.debug("[PushConnectService] [Refresh SSLSocketFactory Failed]");
                        e.printStackTrace();
                    }

                    writeLog("PushConnectService>>>>>>>>>>>>[Connect Failed]");
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".finish");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("pushConnectService.alarm");
        // The permission argument limits which senders' broadcasts this receiver gets. It handles
        // finish requests, connectivity changes and this service's own alarm.
        registerReceiver(receiver, filter, MXKit.getInstance().getAppSignaturePermission(), null);
    }

    @Override
    public void onDestroy() {
        try {
            // Inside a try because an early exit in onCreate can leave the receiver unregistered,
            // and unregistering it would then throw.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (binder != null) {
            binder = null;
        }
        if (scheduler != null) {
            // shutdownNow interrupts the heartbeat task if it is running, and the cancel below
            // drops its pending run.
            scheduler.shutdownNow();
            scheduler = null;
        }
        if (scheduledTask != null) {
            scheduledTask.cancel(true);
            scheduledTask = null;
        }
        try {
            if (mqttClient != null && mqttClient.isConnected()) {
                mqttClient.disconnect();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(LOG_TAG, "[onStart]");
        Logger.debug("[PushConnectService] [onStart]");
        writeLog("PushConnectService>>>>>>>>>>>>[onStart]");
        checkConnection();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_NOT_STICKY: the system does not recreate this service after its process is killed
        // unless a new start intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * The finish action <package>.finish stops the heartbeat, disconnects and kills the process.
     * Connectivity and alarm broadcasts are ignored while the network is down or when the client
     * id no longer matches the cached account. Unlike checkConnection, this receiver does not end
     * the process on a mismatch.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((context.getPackageName() + ".finish").equals(intent.getAction())) {
                try {
                    if (scheduler != null) {
                        scheduler.shutdown();
                        scheduler = null;
                    }
                    if (scheduledTask != null) {
                        scheduledTask.cancel(true);
                        scheduledTask = null;
                    }
                    if (mqttClient != null && mqttClient.isConnected()) {
                        mqttClient.disconnect();
                    }
                } catch (MqttException e) {
                    e.printStackTrace();
                } finally {
                    shutdownAndKill();
                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    || intent.getAction().equals("pushConnectService.alarm")) {

                if (AppUtils.isNetworkAvailable(context)) {
                    UserAccount userAccount = (UserAccount) AppUtils.getCachedObject("user");
                    if (userAccount != null && mqttClient != null
                            && mqttClient.getClientId().equals(String.valueOf(userAccount.getPush_client_id()))) {
                        // A connectivity change goes straight to pingServerAndConnect and does not
                        // re-arm the alarm. An alarm goes through checkConnection, which does
                        // re-arm it.
                        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                            Log.d(LOG_TAG, "try connect client when network conneced");
                            writeLog("PushConnectService>>>>>>>>>>>>[try connect client when network conneced]");
                            pingServerAndConnect();
                        } else {
                            Log.d(LOG_TAG, "try connect client when pushservice alarm");
                            writeLog("PushConnectService>>>>>>>>>>>>[try connect client when pushservice alarm]");
                            checkConnection();
                        }
                    }

                }
            }
        }
    };
}
