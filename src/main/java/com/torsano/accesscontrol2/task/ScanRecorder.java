/*
 * Keeps recent scan results for nearby devices in two static lists, one keyed by device name and
 * one by Bluetooth address. Each list is trimmed to the newest 40 entries. A static reset time
 * marks the results stale after one minute. Because these lists and the time are static, every
 * ScanRecorder instance reads and writes the same data. Peer, retry count and enabled flag belong
 * to each instance and are set through chainable setters. Listing hands the stored records to
 * ScanResultFilter.selectStrongestGroup.
 */
package com.torsano.accesscontrol2.task;

import android.bluetooth.BluetoothDevice;

import com.torsano.accesscontrol2.bluetooth.ScanResultFilter;
import com.torsano.accesscontrol2.lock.model.DeviceEntry;

import java.util.LinkedList;
import java.util.List;

/**
 * 扫描结果记录器。
 * 扫描结果以时间为顺序。记录了扫描结果的名称、信号强度、设备以及发现时间。
 * 提供的功能有：
 * 1、保存最后连接的参数配置。
 * 2、记录附近设备的扫描结果，每类最多保留40条。
 */
public class ScanRecorder {

    /**
     * Static, so every instance shares these lists; entries are ordered oldest first.
     */
    private static LinkedList<NameRecord> nameRecords = new LinkedList<>();
    private static LinkedList<BleRecord> bleRecords = new LinkedList<>();

    // 最后一次调用resetTimer的系统时间
    private static long lastResetTime = 0;

    /**
     * Peer of the last connection; SessionFactory reads its command code to choose the BLE open
     * session.
     */
    private DeviceEntry peer;
    /**
     * Cap per list; e.g. adding the 41st record drops the oldest, leaving 40.
     */
    private final int maxRecords = 40;
    private int retryCount;
    private boolean enabled;

    public ScanRecorder() {
    }

    public ScanRecorder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public ScanRecorder setPeer(DeviceEntry peer) {
        this.peer = peer;
        return this;
    }

    public ScanRecorder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public DeviceEntry getPeer() {
        return peer;
    }

    /**
     * 列出蓝牙扫描结果。
     *
     * @param host
     * @return
     */
    public synchronized List<BleRecord> listBleRecords(TaskHost host) {
        return ScanResultFilter.selectStrongestGroup(bleRecords);
    }

    /**
     * Synchronized on this instance while appending and trimming the head.
     */
    public synchronized void addBleRecord(BluetoothDevice device, byte[] scanRecord, int rssi, DeviceEntry peer) {
        bleRecords.add(new BleRecord(device, scanRecord, rssi, peer));
        if (bleRecords.size() > maxRecords) {
            bleRecords.remove(0);
        }
    }

    public void addNameRecord(String deviceName, int rssi, DeviceEntry peer) {
        nameRecords.add(new NameRecord(deviceName, rssi, peer));
        if (nameRecords.size() > maxRecords) {
            nameRecords.remove(0);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * 列出按名称记录的扫描结果。
     *
     * @return
     */
    public List<NameRecord> listNameRecords() {
        return ScanResultFilter.selectStrongestGroup(nameRecords);
    }

    /**
     * 重置计时器。当前系统时间回存到lastResetTime变量中。
     */
    public void resetTimer() {
        // Static, so a reset from any instance refreshes the expiry for all.
        lastResetTime = System.currentTimeMillis();
    }

    /**
     * 检测扫描时间戳是否已失效。
     * 在代码层面，通过系统时间断言，超过一分钟，则视为已失效。需要重新扫描。
     *
     * @return true表示扫描结果已过期，需要重新扫描。否则false。
     */
    public boolean isExpired() {
        // Before any reset, lastResetTime is 0, so this reports expired; after that, it is true
        // only when more than 60000 ms have passed, e.g. at 60001 but not at 60000.
        return System.currentTimeMillis() - lastResetTime > 60 * 1000;
    }


    /**
     * Name-keyed sample; both grouping and display use the advertised name, stamped with the time
     * it was recorded.
     */
    public static class NameRecord implements ScanResultFilter.Sample {

        public String name;
        public int rssi;
        public long timestamp;
        public DeviceEntry peer;

        public NameRecord(String deviceName, int rssi, DeviceEntry peer) {
            this.name = deviceName;
            this.rssi = rssi;
            this.timestamp = System.currentTimeMillis();
            this.peer = peer;
        }

        @Override
        public String getKey() {
            return this.name;
        }

        @Override
        public int getRssi() {
            return this.rssi;
        }

        @Override
        public long getTimestamp() {
            return this.timestamp;
        }

        @Override
        public String getName() {
            return this.name;
        }

        public DeviceEntry getPeer() {
            return this.peer;
        }
    }

    /**
     * Address-keyed sample holding the raw scan record bytes; getName may be null when the
     * BluetoothDevice has no cached name.
     */
    public static class BleRecord implements ScanResultFilter.Sample {

        public byte[] payload;
        public BluetoothDevice device;
        public int rssi;
        public long timestamp;
        public DeviceEntry peer;

        public BleRecord(BluetoothDevice device, byte[] scanRecord, int rssi, DeviceEntry peer) {
            this.payload = scanRecord;
            this.device = device;
            this.rssi = rssi;
            this.timestamp = System.currentTimeMillis();
            this.peer = peer;
        }

        @Override
        public String getKey() {
            return this.device.getAddress();
        }

        @Override
        public int getRssi() {
            return this.rssi;
        }

        @Override
        public long getTimestamp() {
            return this.timestamp;
        }

        @Override
        public String getName() {
            return this.device.getName();
        }

        public DeviceEntry getPeer() {
            return this.peer;
        }

        @Override
        public String toString() {
            // One log line per record, newline included, so concatenated lists print one record
            // per line.
            return device.getAddress() + "  time:" + timestamp + "  rssi:" + rssi + "\n";
        }
    }
}
