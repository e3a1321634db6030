/*
 * Runs a BLE scan and hands each advertisement to the subclass through onDeviceFound, with
 * failures reported through onScanStateChanged. attach must come first because every path uses the
 * host. start then posts the scan to the main looper, using the legacy LeScan API below Lollipop
 * or above M, and the Lollipop scanner API on API 21 to 23. Callbacks that were replaced, or that
 * fire after release, stop their own scan and drop their results. Start failures and onScanFailed
 * retry through a host task up to MAX_RETRIES times. The host polls isReady to enforce
 * timeoutMillis.
 */
package com.torsano.accesscontrol2.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.torsano.accesscontrol2.bluetooth.BluetoothGattManager;
import com.torsano.accesscontrol2.matcher.AbstractMatcher;
import com.torsano.accesscontrol2.task.ScanRecorder;
import com.torsano.accesscontrol2.task.ScanSession;
import com.torsano.accesscontrol2.task.TaskAction;
import com.torsano.accesscontrol2.task.TaskHost;

import java.util.ArrayList;

/**
 * 蓝牙扫描基类，5.0至6.0使用新版扫描接口，其余使用旧版扫描接口
 */
@TargetApi(18)
public abstract class BleScanner implements ScanSession {
    /**
     * Values passed to onScanStateChanged: Bluetooth off at start, retries exhausted or Bluetooth
     * off during retry, and timeout in isReady.
     */
    public final byte CODE_DISABLED = 1;
    public final byte CODE_ERROR = 2;
    public final byte CODE_TIMEOUT = 3;
    /**
     * Set only by release and never cleared. Once true, start posts no scan, retry tasks only stop
     * scanning, and callbacks stop themselves.
     */
    private boolean stopped = false;
    private final int MAX_RETRIES = 20;
    private BluetoothAdapter.LeScanCallback legacyCallback;
    private ScanCallback scanCallback;
    private String[] serviceUuids;

    private long startTime = 0;

    /**
     * Budget for stale-callback stops, decremented by consumeRetry. After 5 such stops the
     * callbacks still discard results but no longer call stopScan.
     */
    private int disableChecks = 5;

    /**
     * A negative value disables the timeout check in isReady.
     */
    private int timeoutMillis;

    private int retriesLeft;

    private BluetoothGattManager bluetoothManager;

    public BleScanner(String[] uuids, int timeoutMillis) {
        serviceUuids = uuids;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * 回调已失效或扫描已释放时停止该回调的扫描并返回true
     */
    private boolean stopLegacyScan(BluetoothAdapter.LeScanCallback legacyCallback) {
        // A callback is stale when the field no longer holds it. This happens after stopScan2
        // nulls the field and a later start creates a new instance.
        if (this.legacyCallback != legacyCallback || stopped) {
            try {
                if (consumeRetry())
                    BluetoothGattManager.getInstance(host.getContext()).getAdapter().stopLeScan(legacyCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * 使用旧版扫描接口
     */
    private void startLowVersionScan() {
        host.log("executeScan startLowVersionScan ");
        // Reused while the field is set. Because stopScan2 clears it, each fresh scan after a stop
        // gets a new instance, and any older one becomes stale.
        if (legacyCallback == null) {
            legacyCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    if (!stopLegacyScan(this)) {
                        onDeviceFound(device, scanRecord, rssi);
                    }
                }
            };
        }
        try {
            // If the start call throws, all scans are stopped and a retry is queued rather than
            // failing at once.
            bluetoothManager.getAdapter().startLeScan(legacyCallback);
        } catch (Exception e) {
            e.printStackTrace();
            stopScan2();
            scheduleRetry();
        }
    }

    private boolean stopLollipopScan(ScanCallback scanCallback) {
        // Below Lollipop this always returns false, so the check never suppresses results there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (this.scanCallback != scanCallback || stopped) {
                try {
                    if (consumeRetry())
                        BluetoothGattManager.getInstance(host.getContext()).getAdapter().getBluetoothLeScanner().stopScan(scanCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 使用5.0新版扫描接口
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startHighVersionScan() {
        host.log("executeScan startHighVersionScan");
        ArrayList<ScanFilter> filters = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();
        if (serviceUuids != null) {
            // The one builder is reused, so each built filter carries only the UUID set just
            // before it, giving one filter per UUID.
            for (String uuid : serviceUuids) {
                builder.setServiceUuid(ParcelUuid.fromString(uuid));
                filters.add(builder.build());
            }
        }
        ScanSettings.Builder settingBuilder = new ScanSettings.Builder();
        settingBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        // Aggressive match mode exists only from API 23, so it is set only there.
        if (Build.VERSION.SDK_INT >= 23) {
            settingBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }
        ScanSettings settings = settingBuilder.build();
        if (scanCallback == null) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanFailed(int errorCode) {
                    if (!stopLollipopScan(this)) {
                        host.log("onScanFailed " + errorCode);
                        scheduleRetry();
                    }

                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    if (!stopLollipopScan(this)) {
                        // getScanRecord can return null on some results; those are skipped.
                        if (result.getScanRecord() != null) {
                            onDeviceFound(result.getDevice(), result.getScanRecord().getBytes(), result.getRssi());
                        }
                    }
                }
            };
        }
        try {
            bluetoothManager.getAdapter().getBluetoothLeScanner().startScan(filters, settings, scanCallback);
        } catch (Exception e) {
            e.printStackTrace();
            stopScan2();
            scheduleRetry();
        }
    }
    /**
     * 扫描状态回调：未开启、出错或超时
     *
     * @param errorCode
     */
    public abstract void onScanStateChanged(byte errorCode);

    private void scheduleRetry() {
        // Runs on the host. If stopped, it only stops scanning. With Bluetooth on, the postfix
        // decrement allows 20 restarts after a 300 ms pause each. When they run out, scanning is
        // stopped and CODE_ERROR is reported. With Bluetooth off, CODE_ERROR is reported without
        // stopping.
        host.postTask(new TaskAction() {
            @Override
            public void run() {
                if (stopped) {
                    stopScan2();
                    return;
                }
                if (bluetoothManager.isBluetoothEnabled()) {
                    if (retriesLeft-- > 0) {
                        SystemClock.sleep(300);
                        // Retries use the same scan API as the first attempt for this version.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            startLowVersionScan();
                        } else {
                            startHighVersionScan();
                        }
                        return;
                    }
                    stopScan2();
                }
                onScanStateChanged(CODE_ERROR);
            }
        });
    }

    /**
     * 用于返回结果设备
     */
    public abstract void onDeviceFound(BluetoothDevice device, byte[] data, int rssi);
    private TaskHost host;


    @Override
    public void attach(TaskHost host) {
        this.host = host;
    }

    @Override
    public boolean isReady() {
        // Always returns false. For example, with timeoutMillis 10000 and 10001 ms elapsed since
        // start, the scan is stopped and CODE_TIMEOUT is reported. Otherwise the onScanRound hook
        // runs.
        if (timeoutMillis >= 0 && System.currentTimeMillis() - startTime > timeoutMillis) {
            stopScan2();
            onScanStateChanged(CODE_TIMEOUT);
            host.log("overTime rescan");
        } else {
            onScanRound();
        }
        return false;
    }

    @Override
    public void release() {
        // Locks the same monitor as start, so a release cannot slip between start's stopped check
        // and its post.
        synchronized (this) {
            android.util.Log.i("jun", "destory savvmmmmm");
            stopped = true;
            stopScan2();
        }
    }


    @Override
    public void execute() {
        host.log("bluetooth overTime ");
        stopScan2();
    }

    @Override
    public void start() {
        bluetoothManager = BluetoothGattManager.getInstance(host.getContext());
        // startTime and retriesLeft are reset on every start, so a restarted scan gets a new
        // timeout window and a full retry budget.
        this.startTime = System.currentTimeMillis();
        retriesLeft = MAX_RETRIES;
        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        boolean enabled = adapter.isEnabled();

        host.log("executeScan enable " + enabled);
        // With the adapter off, only CODE_DISABLED is reported and no scan or retry is scheduled.
        if (!enabled) {
            onScanStateChanged(CODE_DISABLED);
            return;
        }
        synchronized (this) {
            if (!stopped)
                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            startLowVersionScan();
                        } else {
                            startHighVersionScan();
                        }
                    }
                });
        }
    }

    /**
     * Returns true for the first 5 calls and false after that, as the counter keeps falling below
     * zero.
     */
    public boolean consumeRetry() {
        return --disableChecks >= 0;
    }

    protected void onScanRound() {
    }

    public void stopScan2() {
        try {
            // Does nothing before start has set bluetoothManager. Exceptions are printed and
            // swallowed, so callers can call it repeatedly.
            if (bluetoothManager == null || bluetoothManager.getAdapter() == null) {
                return;
            }
            // On Lollipop and later scanCallback is stopped as well as any legacy scan.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (scanCallback != null && bluetoothManager.getAdapter().getBluetoothLeScanner() != null) {
                    bluetoothManager.getAdapter().getBluetoothLeScanner().stopScan(scanCallback);
                    scanCallback = null;
                }
            }
            if (legacyCallback != null) {
                bluetoothManager.getAdapter().stopLeScan(legacyCallback);
                legacyCallback = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TaskHost getHost() {
        return host;
    }

    public AbstractMatcher getHostState() {
        return host.getNotifier();
    }

    public ScanRecorder getHostDevice() {
        return host.getConfig();
    }
}
