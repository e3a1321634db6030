/*
 * Picks a Wi-Fi peer whose signal is strong enough. start first makes sure Wi-Fi is on, posting
 * action 2 if it cannot be enabled. It then polls the host service's name records every 100 ms,
 * sharing one budget of 30 polls between waiting for results and checking signal strength. A
 * passing first record is stored on the host service and handed to connectBest. Otherwise it
 * records the last weak record, or nothing, and ends in onTimeout. The retry flag chooses between
 * a TRIGGER notice on success and a please-retry notice on timeout.
 */
package com.torsano.accesscontrol2.scan;

import android.os.SystemClock;
import android.util.Log;

import com.torsano.accesscontrol2.bluetooth.WifiHelper;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.accesscontrol2.lock.model.DeviceEntry;
import com.torsano.accesscontrol2.model.AccessRequest;
import com.torsano.accesscontrol2.task.ScanRecorder;

import java.util.List;

public class WifiRetryTask extends ScanBase<ScanRecorder.NameRecord> {

    /**
     * When true, success sends no TRIGGER notice and timeout first reports
     * PLEASE_RETRY_AFTER_NEAR_THE_DOOR.
     */
    private boolean retry;

    public WifiRetryTask(AccessRequest accessControl, boolean retry) {
        super(accessControl);
        this.retry = retry;
    }

    /**
     * Treats the first record as the best one, posts action 1 and stores its peer; only a
     * non-retry run then notifies TRIGGER.
     */
    protected void connectBest(List<ScanRecorder.NameRecord> nameRecords) {
        ScanRecorder.NameRecord best = nameRecords.get(0);
        getOwner().postAction(1);
        getHostService().setPeer(best.peer);
        if (!retry) {
            getOwner().notifyResult(Notice.TRIGGER);
        }
    }

    @Override
    public void onTimeout(boolean scanWifiFailed) {
        if (retry) {
            getOwner().log("Wifi  In retryScan failed");
            getOwner().notifyResult(Notice.PLEASE_RETRY_AFTER_NEAR_THE_DOOR);
        }
        super.onTimeout(scanWifiFailed);
    }

    @Override
    public void start() {
        if (!ensureWifiEnabled()) {
            getOwner().postAction(2);
            return;
        }

        ScanRecorder hostService = getHostService();

        //如果搜到结果，则停止等待
        int maxT = 30;
        // Waits up to 30 polls of 100 ms for any results, then sleeps another 150 ms before
        // checking signal.
        while(maxT-- > 0){
            List<ScanRecorder.NameRecord> nameRecords = getScanResults();
            if (!nameRecords.isEmpty()) {
                SystemClock.sleep(50 + 100);
                break;
            }
            SystemClock.sleep(100);
        }

        // 一次扫描 一次或者多次连接
        // 信号不足时记录最后一次的结果
        boolean weakSignal = false;
        int rssi = 0;
        int minRssi = 0;
        DeviceEntry peer = null;
        // 与上面的等待共用剩余次数
        while (maxT-- > 0) {

            // 获取满足条件的信息
            List<ScanRecorder.NameRecord> nameResults = getScanResults();
            if (nameResults.size() > 0) {

                ScanRecorder.NameRecord record = nameResults.get(0);
                //已经检查过unitId，deviceNo  所以这里都不会空
                rssi = record.getRssi();
                peer = record.getPeer();
                minRssi = getSettings().computeSignal(peer.getAddress(), peer.getSignalStrength());
                getOwner().log("selected rssi " + rssi + "  minRssi " + minRssi);

                // 最小信号强度阈值不高于-60
                minRssi = minRssi > -60 ? -60 : minRssi;
                if (rssi >= minRssi) {

                    // The passing rssi and peer are stored before connectBest posts action 1.
                    hostService.setRetryCount(rssi);
                    hostService.setPeer(record.peer);

                    // 找到最佳连接 停止扫描
                    connectBest(nameResults);
                    return;
                } else {
                    weakSignal = true;
                }
            }

            SystemClock.sleep(100);
        }

        // Only a weak result leaves state behind: the last rssi and peer are stored, tick 4 is
        // sent, and onTimeout gets false. With no results at all it gets true.
        if (weakSignal) {
            hostService.setRetryCount(rssi);
            hostService.setPeer(peer);
            getOwner().onTick(4);
        }

        onTimeout(!weakSignal);
    }

    protected List<ScanRecorder.NameRecord> getScanResults() {
        return getHostService().listNameRecords();
    }

    /**
     * Returns true at once if Wi-Fi is already on, marking the host service enabled. Otherwise it
     * requests Wi-Fi on, marks the service disabled and polls every 100 ms up to 30 times,
     * returning whether Wi-Fi came on.
     */
    public boolean ensureWifiEnabled() {
        WifiHelper helper = WifiHelper.getInstance(getOwner().getContext());
        if (helper.isWifiEnabled()) {
            getHostService().setEnabled(true);
            getOwner().log("wifiEnable true");
            return true;
        }

        int state = helper.getWifiManager().getWifiState();
        // Wi-Fi state 4 (WIFI_STATE_UNKNOWN) gives up without trying to turn Wi-Fi on.
        if (state == 4) {
            return false;
        }

        getOwner().log("wifiEnable false");
        helper.getWifiManager().setWifiEnabled(true);
        getHostService().setEnabled(false);

        // 等待wifi开启，最多30次
        int maxT = 30;
        boolean enable = false;
        try {
            do {
                maxT--;
                SystemClock.sleep(100);
                enable = helper.isWifiEnabled();
                if (enable) {
                    break;
                }
            } while (maxT > 0);
        } catch (Exception e) {
            Log.e("AccessControl", "WaitForWifiEnableThread Exception");
        }
        return enable;
    }
}
