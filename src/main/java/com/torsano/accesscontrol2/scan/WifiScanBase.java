/*
 * Runs a blocking Wi-Fi scan loop for a subclass. attach must come first, because it stores the
 * host and the WifiHelper that start reads. start checks Wi-Fi once and then, in each round,
 * triggers a scan and passes non-empty results to onWifiResults, sleeping dumpMillis between
 * rounds. The loop ends when the subclass returns true, the rounds run out, the request's total
 * timeout passes, shouldRetry returns false or Wi-Fi is off. Each of these exits, and a disabled
 * Wi-Fi at start, calls onScanFinished. A release only sets a flag: the loop checks it once per
 * round, and the cancelled path returns without calling onScanFinished.
 */
package com.torsano.accesscontrol2.scan;

import android.net.wifi.ScanResult;
import android.os.SystemClock;

import com.torsano.accesscontrol2.bluetooth.WifiHelper;
import com.torsano.accesscontrol2.matcher.AbstractMatcher;
import com.torsano.accesscontrol2.task.ScanRecorder;
import com.torsano.accesscontrol2.task.ScanSession;
import com.torsano.accesscontrol2.task.TaskHost;

import java.util.List;

public abstract class WifiScanBase implements ScanSession {
    /**
     * Pause between scan rounds, and the divisor that turns stopMills into a round count.
     */
    private final int dumpMillis;
    private WifiHelper wifiManager;
    private boolean started = false;
    private boolean cancel = false;
    private int stopMills;
    private TaskHost owner;

    public WifiScanBase(int stopMills, int repeatMills) {
        this.dumpMillis = repeatMills;
        this.stopMills = stopMills;
    }

    /**
     * Wifi扫描，使用{@link WifiHelper#getScanResults()}获取扫描结果
     */
    private void startWifiScan() {
        // Rounds are stopMills / dumpMillis, e.g. 5000 / 1000 gives 5. A negative stopMills gives
        // -1, which means no round limit.
        int i = stopMills >= 0 ? stopMills / dumpMillis : -1;
        owner.log("startScan");
        // When i is negative the check short-circuits before i--, so an unlimited loop keeps i at
        // -1.
        while (i < 0 || i-- > 0) {
            if (owner.getElapsedTime() >= owner.getRequest().getTimeoutTotal()) {
                //已经超时，直接结束
                break;
            }
            // Cancellation returns directly and skips onScanFinished, unlike the other exits.
            if (cancel) {
                //取消扫描，直接结束
                return;
            }
            if (!shouldRetry()) {
                //停止扫描，直接结束
                break;
            }
            if (!started && wifiManager.isWifiEnabled()) {
                owner.log("Scan retry " + i);
                //开始Wi-Fi扫描
                boolean ret = wifiManager.startScan();
                owner.log("Wifi scanProgress " + ret);

                //重新获取扫描结果
                List<ScanResult> results = wifiManager.getScanResults();
                // Empty or null results are not passed on, and the loop just waits and tries
                // again.
                if (results != null && !results.isEmpty()) {
                    if (onWifiResults(results)) {
                        break;
                    }
                }
                SystemClock.sleep(dumpMillis);
            }else{
                break;
            }
        }
        getHost().log("onScanCompletely 1");
        onScanFinished();
    }

    /**
     * 每次扫描成功后会回调此方法
     *
     * @param results 扫描结果列表，根据扫描结果对象需要应的对象
     * @return 返回true终止扫描，false继续扫描
     */
    public abstract boolean onWifiResults(List<ScanResult> results);

    /**
     * 扫描完成后回调
     */
    public abstract void onScanFinished();

    /**
     * A hook subclasses can override to stop the loop early. The default always continues.
     */
    public boolean shouldRetry() {
        return true;
    }

    @Override
    public void attach(TaskHost owner) {
        this.owner = owner;
        this.wifiManager = WifiHelper.getInstance(this.owner.getContext());
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void release() {
        cancel = true;
    }

    @Override
    public void execute() {

    }

    @Override
    public void start() {
        boolean isWifi = wifiManager.isWifiEnabled();
        if (isWifi) {
            owner.log("wifiEnable true");
            startWifiScan();
        } else {
            owner.log("wifiEnable false");
            onScanFinished();
        }
    }

    public WifiHelper getWifiManager() {
        return wifiManager;
    }

    public TaskHost getHost() {
        return owner;
    }

    public AbstractMatcher getHostState() {
        return owner.getNotifier();
    }

    public ScanRecorder getHostDevice() {
        return owner.getConfig();
    }

}
