/*
 * Decides from the host's recorded BLE samples whether the matched door is near enough to open, by
 * polling in 100 ms rounds. start picks a time budget from the request's scan count and waits for
 * the first samples. Each round then checks the key, the distance-limit setting and a
 * ThresholdModel over the smoothed samples from collectResults. A success goes to onMatched, which
 * stores the RSSI and peer in the ScanRecorder and posts action 1. Failures notify
 * LOSE_UNAUTHORIZED, BE_TOO_FAR_AWAY or a timeout and post action 2. triggerOnly suppresses the
 * TRIGGER notice and replaces the timeout handling.
 */
package com.torsano.accesscontrol2.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.torsano.accesscontrol2.bluetooth.BluetoothGattManager;
import com.torsano.accesscontrol2.bluetooth.ThresholdLookup;
import com.torsano.accesscontrol2.bluetooth.ThresholdModel;
import com.torsano.accesscontrol2.model.AccessRequest;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.accesscontrol2.matcher.AbstractMatcher;
import com.torsano.accesscontrol2.lock.model.DeviceEntry;
import com.torsano.accesscontrol2.task.ScanRecorder;
import com.torsano.accesscontrol2.task.TaskHost;

import java.util.List;

/**
 * 用于开门时的蓝牙近距离扫描
 */
public class ProximityScan extends ScanBase<ScanRecorder.BleRecord> {
    private boolean triggerOnly;
    boolean running = true;

    public ProximityScan(AccessRequest request, boolean triggerOnly) {
        super(request);
        this.triggerOnly = triggerOnly;
    }

    protected void onMatched(List<ScanRecorder.BleRecord> samples, DeviceEntry matched) {
        // Stores the RSSI of the first record in the list through setRetryCount, then the matched
        // peer.
        ScanRecorder.BleRecord latest = samples.get(0);
        getHostService().setRetryCount(latest.getRssi());
        getHostService().setPeer(matched);
        if (!triggerOnly) {
            getOwner().notifyResult(Notice.TRIGGER);
        }
        getOwner().postAction(1);
    }

    @Override
    public void onTimeout(boolean connect) {
        if (triggerOnly) {
            getOwner().notifyResult(Notice.PLEASE_RETRY_AFTER_NEAR_THE_DOOR);
            getOwner().postAction(2);
        } else {
            super.onTimeout(connect);
        }
    }

    @Override
    public void release() {
        running = false;
        Log.i("jun", "------------->结束");
        super.release();
    }

    /**
     * 在距离的扫描中，开始扫描，如果结果为空该处理
     */
    @Override
    public void start() {
        // The budget defaults to timeoutAuth, uses timeoutConnect when the scan count is 4 and
        // timeoutScan when it is 1. It becomes 100 ms rounds, e.g. 3000 ms gives 30.
        int scanTime = context.getTimeoutAuth();
        TaskHost host = getOwner();
        if (context.getScanCount() == 4) {
            scanTime = context.getTimeoutConnect();
        } else if (context.getScanCount() == 1) {
            scanTime = context.getTimeoutScan();
        }
        int scanCount = (int) (scanTime / 100);
        // If Bluetooth cannot be made ready, the run ends with action 2 and NO_OPEN_DEVICE.
        if (!isBluetoothReady()) {
            host.postAction(2);
            host.notifyResult(Notice.NO_OPEN_DEVICE);
            return;
        }
        AbstractMatcher matcher = getSettings();
        // Starts below any real RSSI, so the first sample replaces it.
        int maxRssi = -1000;
        boolean havePermission = true;
        boolean fallDown = false;
        DeviceEntry matched = null;
        //第一次扫描，等到有结果后再等待300ms，让结果先填充一部分数据
        while (scanCount-- > 0) {
            if (!collectResults().isEmpty()) {
                scanCount++;
                SystemClock.sleep(300);
                break;
            }
            SystemClock.sleep(100);
        }
        while (scanCount-- > 0) {
            List<ScanRecorder.BleRecord> results = collectResults();
            if (results == null || results.isEmpty()) {
                SystemClock.sleep(100);
                continue;
            }
            // Only the first record's peer is judged each round.
            ScanRecorder.BleRecord defaultValue = results.get(0);
            matched = defaultValue.getPeer();
            if (matched == null) {
                SystemClock.sleep(100);
                continue;
            }
            // A missing key marks the run unauthorized but keeps polling, so a later round can
            // still succeed. If none does, LOSE_UNAUTHORIZED takes precedence over the too-far
            // result.
            if (!matcher.verifyKey(matched.getAddress(), matched.getSignalStrength())) {
                host.log("hasPermission no");
                havePermission = false;
                SystemClock.sleep(100);
                continue;
            }
            //如果设备为关闭距离限制，直接开锁
            if (!ThresholdLookup.isDeviceEnabled(context, matched.getAddress())) {
                host.log("no distanceLimit");
                onMatched(results, defaultValue.getPeer());
                return;
            }

            // maxRssi is updated only on rounds that passed the key and distance-limit checks, so
            // it later decides between too far and timeout.
            if (defaultValue.getRssi() > maxRssi) {
                maxRssi = defaultValue.getRssi();
            }
            //根据当前车闸的距离，取得对应的蓝牙信号门限
            int threshold = ThresholdLookup.getThresholdFor(context, matched);
            host.log("threshold:" + threshold);
            ThresholdModel filter = new ThresholdModel(2, threshold);
            if (!results.isEmpty()) {
                // Fills the arrays in reverse list order: records [a, b, c] become arrays [c, b,
                // a].
                double[] rssis = new double[results.size()];
                long[] times = new long[results.size()];
                StringBuffer buffer = new StringBuffer("scanResult ");
                for (int i = 0; i < results.size(); i++) {
                    ScanRecorder.BleRecord sample = results.get(results.size() - 1 - i);
                    rssis[i] = sample.getRssi();
                    times[i] = sample.getTimestamp();
                    buffer.append("\n " + i + ":" + rssis[i] + " time " + formatTime(sample.getTimestamp()));
                }
                boolean isOkNew = filter.isOpenDoor(times, rssis);

                host.log(buffer.append(" \n isOk " + isOkNew).toString());

                if (isOkNew) {
                    host.log("hasPermission yes");
                    onMatched(results, matched);
                    return;
                }
            }
            // Marks that a permitted device was seen but failed the threshold. The end of start
            // then stores maxRssi and the peer.
            fallDown = true;
            SystemClock.sleep(100);
        }
        if (!havePermission) {
            host.notifyResult(Notice.LOSE_UNAUTHORIZED);
            host.postAction(2);
            return;
        }
        // A strongest signal of at least -90, e.g. -85, notifies BE_TOO_FAR_AWAY and posts action
        // 2. A weaker one, e.g. -95, falls through to onTimeout(false). With no such round,
        // onTimeout(true) is called.
        if (fallDown) {
            getHostService().setRetryCount(maxRssi);
            getHostService().setPeer(matched);
            //最强信号不低于-90但未达到门限时，提示距离太远并取消通行
            if (maxRssi >= -90) {
                host.notifyResult(Notice.BE_TOO_FAR_AWAY);
                host.onTick(4);
                getOwner().postAction(2);
                return;
            }
            host.onTick(4);
        }
        onTimeout(!fallDown);
    }

    /**
     * 选取500ms内信号最强的记录，结果不足6条时用该记录补齐虚拟包
     */

    protected List<ScanRecorder.BleRecord> collectResults() {
        // Returns the recorder's list unchanged when it is empty. Otherwise the strongest record
        // within 500 ms of the first record is selected and the list is padded up to 6 entries.
        List<ScanRecorder.BleRecord> list = getHostService().listBleRecords(getOwner());
        if (!list.isEmpty()) {
            long destTime = list.get(0).getTimestamp();
            ScanRecorder.BleRecord temp = list.get(0);

            for (int i = 1; i < list.size(); i++) {
                ScanRecorder.BleRecord bleRecord = list.get(i);
                //当扫描捕获到两个设备时，判断相同时间戳
                if (destTime - bleRecord.getTimestamp() < 500 && temp.getRssi() < bleRecord.getRssi()) {
                    temp = bleRecord;
                }
            }
            BluetoothDevice device = temp.device;
            byte[] data = temp.payload;
            DeviceEntry peer = temp.getPeer();
            long fixedTime = destTime;
            // Negative or zero when the list already has 6 or more records, in which case no
            // padding is added.
            int need = 6 - list.size();

            android.util.Log.i("haha", "selectResult " + temp.getName() + "  " + device.getAddress() + "  " + temp.getRssi());
            for (int i = 0; i < need; i++) {
                fixedTime -= 500;
                // Padding records carry the selected record's RSSI and are spaced 500 ms apart going
                // back, e.g. 2 real records get 4 more at -500 to -2000 ms.
                ScanRecorder.BleRecord record = new ScanRecorder.BleRecord(device, data, temp.getRssi(), peer);
                record.timestamp = fixedTime;
                list.add(record);
            }
        }
        return list;
    }

    /**
     * 蓝牙模块准备,检测是否可以使用，如果不可用，系统默认使能，开始蓝牙连接，busedBLE不使能
     *
     * @return true/flase
     */
    public boolean isBluetoothReady() {
        // If the adapter is on, or the scan count is 4, the current state is returned without
        // trying to enable it. Otherwise enable() is attempted. If that call fails, the system
        // enable request is started as a new task and false is returned. If it succeeds, the
        // method waits 2000 ms and reports whether the adapter is on by then.
        BluetoothAdapter adapter = BluetoothGattManager.getInstance(getOwner().getContext()).getAdapter();
        boolean enable = adapter.isEnabled();
        getOwner().log("executeScan ");
        if (enable || context.getScanCount() == 4) {
            return adapter.isEnabled();
        }
        boolean ret = adapter.enable();
        if (!ret) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getOwner().getContext().startActivity(intent);
            return false;
        }
        SystemClock.sleep(2000);
        return adapter.isEnabled();

    }

}
