/*
 * Moves the phone onto the Wi-Fi network whose SSID is the peer entry's device object, then checks
 * signal strength before the host proceeds. attach reads the config and the SSID, and saves the
 * current network unless keepProfile is set. start either goes straight to approachDoor if that
 * SSID is already active, or adds a profile and registers a receiver. The receiver starts
 * approachDoor once the target SSID reports CONNECTED. approachDoor posts action 4 on success, or
 * calls notifyResult and posts action 5. While the host polls isReady, the saved network is asked
 * to reconnect every 2 s until waitTimeout passes. execute then reports failure through
 * notifyResult.
 */
package com.torsano.accesscontrol2.connect.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.torsano.accesscontrol2.bluetooth.ThresholdModel;
import com.torsano.accesscontrol2.bluetooth.WifiHelper;
import com.torsano.accesscontrol2.model.AccessRequest;
import com.torsano.accesscontrol2.model.DeviceConfig;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.accesscontrol2.lock.model.DeviceEntry;
import com.torsano.accesscontrol2.task.ConnectSession;
import com.torsano.accesscontrol2.task.ScanRecorder;
import com.torsano.accesscontrol2.task.TaskAction;
import com.torsano.accesscontrol2.task.TaskHost;

public class WifiConnector implements ConnectSession {

    private TaskHost controller;
    private String ssid;
    private ScanRecorder session = null;
    private DeviceEntry entry;
    private long startTime;
    /**
     * When false, attach saves the current network for later restoration.
     */
    private boolean keepProfile;
    private WifiStateReceiver receiver;
    /* 并发锁，避免多个超时时间重复调用 */
    private boolean handling = false;
    private WifiHelper wifiHelper;
    /**
     * Set when a profile is added, so isReady's first reconnect request waits 2 s from that
     * moment.
     */
    private long lastRetryTime;
    private long waitTimeout;
    private AccessRequest settings;


    public WifiConnector(AccessRequest settings, boolean keepProfile) {
        this.settings = settings;
        this.keepProfile = keepProfile;
    }

    private void reportState(int code) {   /* notice stage of finding wifi */
        controller.onTick(code);

    }

    /**
     * Runs at most once per instance because of the handling flag. It restores the previous
     * connection, then emits one tick and one notice.
     */
    private void notifyResult(boolean isWifiCompat) {
        /* 如果调用这个方法一次,则不在重复进行提示操作 */
        synchronized (WifiConnector.this) {
            if (handling) {
                return;
            }
            handling = true;
        }
        wifiHelper.restoreConnection();
        //不需要替换wifi配置文件的, 强制方式, 尝试恢复原有的wifi连接
        boolean hasSignalScanning = session.getRetryCount() >= -60;
        boolean noticeSent = true;
        int stateCode = 0;
        // hasSignalScanning compares the session's retry count with -60. At -65 it is false, so
        // OPERATE_OVERTIME is sent instead of the specific notice; at -55 the specific notice is
        // sent.
        if (!isWifiCompat) {
            stateCode = 2;
            if (hasSignalScanning) {
                controller.notifyResult(Notice.PLEASE_RETRY_AFTER_NEAR_THE_DOOR);
            }
            else{
                noticeSent = false;
            }
        } else {
            stateCode = 4;
            if (hasSignalScanning) {
                controller.notifyResult(Notice.BE_TOO_FAR_AWAY);
            }
            else{
                noticeSent = false;
            }
        }
        // The tick (2 for incompatible, 4 for compatible) is reported before the overtime notice.
        reportState(stateCode);
        if (!noticeSent) {
            controller.notifyResult(Notice.OPERATE_OVERTIME);
        }
    }


    /**
     * Listens for both network and Wi-Fi on/off changes; only network changes are acted on.
     */
    private void registerReceiver2() {
        receiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        controller.getContext().registerReceiver(receiver, intentFilter);
    }

    /**
     * The field is cleared even if unregistering throws (Android throws when a receiver is not
     * registered). This lets onReceive ignore late events.
     */
    private void unregisterReceiver2() {
        try {
            if (null != receiver) {
                controller.getContext().unregisterReceiver( receiver);
                receiver = null;
            }
        } catch (Throwable e) {
            receiver = null;
            e.printStackTrace();
        }
    }

    /**
     * The receiver is dropped first so start can register a fresh one. start runs as a later host
     * task, not inside the current callback or loop.
     */
    private void restartConnect() {
        unregisterReceiver2();
        controller.postTask(new TaskAction() {


            @Override
            public void run() {
                start();
            }
        });
    }

    /**
     * Runs up to six passes on the host. Each pass checks the live link to the SSID against a
     * threshold derived from the peer's computed signal. Success stores the best RSSI and posts
     * action 4; running out of passes stores it, reports failure and posts action 5.
     */
    private void approachDoor() {
        controller.postTask(new TaskAction() {
            private final int interval = 500;
            private int remaining = 6;

            @Override
            public void run() {
                int RSSI = entry.getSignalStrength();
                int reference = controller.getNotifier().computeSignal(entry.getAddress(), RSSI);
                ThresholdModel model = null;
                // An expired session lowers the threshold by 10: a reference of -70 becomes -80.
                if (session.isExpired()) {
                    controller.log("is in long distance " + reference);
                    model = new ThresholdModel(1, reference - 10);
                } else {
                    controller.log("is in short distance " + reference);
                    model = new ThresholdModel(1, reference);
                }
                session.resetTimer();
                controller.log("approaching ");
                int maRssi = 0;
                // remaining counts 5,4,3,2,1,0 inside the loop. With no link on the third pass
                // (remaining 3), a reconnect is queued with no sleep.
                while (remaining-- > 0) {
                    long timeout = 500;
                    WifiInfo wifiInfo = wifiHelper.findConnectedInfo(controller.getContext(), ssid,false);
                    if (null == wifiInfo) {
                        /* 重新连接wifi */
                        if (remaining == 3) {
                            restartConnect();
                            continue;
                        } else {
                            // Other passes without a link wait only 50 ms instead of 500 ms.
                            timeout = 50;
                        }
                    } else {
                      controller.log("approaching rssi " + wifiInfo.getRssi());
                        // A reference of -78 or weaker skips the threshold check and succeeds at
                        // once.
                        if (reference <= -78) {
                            controller.log("approaching no need to approach ");
                            controller.postAction(4);
                            return;
                        }
                        // maRssi takes the larger of the stored retry count and the current RSSI,
                        // e.g. -70 and -62 give -62.
                        maRssi = session.getRetryCount();
                        if (maRssi < wifiInfo.getRssi()) {
                            maRssi = wifiInfo.getRssi();
                        }
                        // Only the last filter slot carries a value; dt and the other slots stay
                        // zero.
                        long[] dt = new long[6];
                        double[] filter = new double[6];
                        filter[5] = maRssi;
                        if (model.isOpenDoor(dt, filter)) {
                            controller.log( "approaching successful ");
                            session.setRetryCount(maRssi);
                            controller.postAction(4);
                            return;
                        }
                        controller.log("approaching failed" );
                    }
                    SystemClock.sleep(timeout);
                }
                // If no pass found a link, maRssi is still 0 and 0 is stored.
                session.setRetryCount(maRssi);
                notifyResult(true);
                controller.postAction(5);
            }
        });
    }


    @Override
    public void attach(TaskHost controller) {
        this.controller = controller;
        wifiHelper = WifiHelper.getInstance(controller.getContext());
        this.session = controller.getConfig();
        // A session that isEnabled waits 7000 ms, others 10000 ms.
        this.waitTimeout = session.isEnabled() ? 7000 : 10000;

        entry = session.getPeer();
        ssid = (String) entry.getDevice();
        /* save current connection wifi */
        if (!keepProfile) {
            // Saved before switching networks so notifyResult can restore it later.
            wifiHelper.saveCurrentNetworkId(ssid);
        }
        controller.log( "startConnect init waitTime " + waitTimeout);
        startTime = System.currentTimeMillis();
    }

    @Override
    public boolean isReady() {
        // Returns true only after waitTimeout; the host then calls execute.
        if (System.currentTimeMillis() - startTime > waitTimeout) {   /* connect over time */
            return true;
        }
        // Reconnect requests are spaced at least 2000 ms apart.
        if(System.currentTimeMillis()-lastRetryTime>=2000) {
            controller.log("retryConnect");
            lastRetryTime = System.currentTimeMillis();
            wifiHelper.reconnectSaved();
        }
        return false;
    }



    @Override
    public void release() {
        unregisterReceiver2();

    }

    @Override
    public void execute() {
        controller.log("onOverTime ");
        notifyResult(false);
    }

    @Override
    public void start() {
        // A null current SSID counts as not connected.
        String currentSsid = wifiHelper.getUnquotedSsid();
        if (null == currentSsid || !ssid.equals(currentSsid)) {     /* add configure to manager and connect it. */
            wifiHelper.findConfigBySsid( currentSsid);
            String address = entry.getAddress();
            DeviceConfig config = settings.findConfig(address);
            int repeat = 5;
            boolean initialized = false;
            // Up to five attempts to add the profile and connect, with no pause between them; the
            // first success registers the receiver and stops the loop.
            while (repeat-- > 0 && !initialized) {
                if ( wifiHelper.connectToAp(config, ssid)) {
                    controller.log( "添加配置成功 " + ssid);
                    initialized = true;
                    registerReceiver2();
                    lastRetryTime = System.currentTimeMillis();
                } else {
                    controller.log("添加配置失败 " + ssid);
                }
            }
            if (!initialized) {
                notifyResult(false);
                controller.postAction(5);
            }
        } else {
            controller.log("wifi already connect " + currentSsid);
            approachDoor();
        }
    }


    final class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null receiver field means it was already unregistered, so stray broadcasts are
            // dropped.
            synchronized (this) {   // 连接事件触发
                if (null == receiver) {   //已经断开事件的触发
                    return;
                }
                if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    if (null == settings) {
                        return;
                    }
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (null != networkInfo && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        // An empty extra falls back to the helper's current SSID. Quotes are
                        // stripped because Android reports SSIDs quoted.
                        String sSid = networkInfo.getExtraInfo();
                        sSid = TextUtils.isEmpty(sSid) ? wifiHelper.getCurrentSsid() : sSid;
                        sSid = WifiHelper.stripQuotes(sSid);
                        if (sSid.equals(ssid)) {
                            controller.log( "start wait sSid " + sSid);
                            // approachDoor is only posted, so unregistering right after does not
                            // cancel it.
                            approachDoor();
                            unregisterReceiver2();
                        } else {
                            controller.log("retryConnect connectWifi");
                            restartConnect();
                        }
                    }
                } else {
                    controller.log("hahaha " + intent + "  " + intent.getExtras() );
                }
            }
        }
    }

}
