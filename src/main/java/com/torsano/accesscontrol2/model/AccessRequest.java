/*
 * Serializable description of one access attempt. It holds the configs to match against, the
 * channel and mode that select the matcher and its rule, the scan pass set by TaskManager, the
 * callback, and timeout values with their defaults. Its lookup methods select configs by card
 * prefix, by the Wi-Fi prefix of a device name, or by device number, using the sdk key when no
 * number is given.
 */
package com.torsano.accesscontrol2.model;

import android.text.TextUtils;

import com.torsano.accesscontrol2.callback.AccessCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccessRequest implements Serializable {
	private static final long serialVersionUID = -1413216434987135442L;
	private String deviceNo = "";
	private String cardPrefix = "";

    private int flag = 0;
    private String sdkKey = "2015";

	private int timeoutScan = 5000;
	private int timeoutConnect = 4000;
	private int timeoutAuth = 3000;
	private int timeoutAll = 8000;
	private int timeoutWrite = 3000;
	private int timeoutRead = 3000;
	private int timeoutClose = 3000;
	private int timeoutTotal = 7000;
	/**
	 * Set by TaskManager before each start; computeSignal treats 1 on channel 1 as the first scan
	 * pass.
	 */
	private int scanCount;
	/**
	 * TaskManager gives channel 1 a BleMatcher; RequestBuilder.buildBle sets it.
	 */
	private int channel;
	private AccessCallback callback;
    /**
     * In BleMatcher, 1 matches a code string by card prefix and 2 matches a Bluetooth device;
     * computeSignal uses the open threshold for 2.
     */
    private int mode;
    private String[] devices;
    /**
     * Package-private, so outside this package a request is built through RequestBuilder or
     * created as a BleRequest.
     */
    AccessRequest() {}

    public AccessRequest setMode(int mode) {
		this.mode = mode;
		return this;
	}
	/**
	 * Null until setConfigs is called; every lookup below iterates it, so it must be set before
	 * matching.
	 */
	List<? extends DeviceConfig> configs = null;
    public List<? extends DeviceConfig> getConfigs() {
		return configs;
	}
    public void setCallback(AccessCallback callback) {
        this.callback = callback;
    }
    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }
    public void setConfigs(List<? extends DeviceConfig> configs) {
		this.configs = configs;
	}

	public void setDevices(String[] devices) {
		this.devices = devices;
	}
    public int getMode() {
		return mode;
	}
	public void setFlag(int flag) {
        this.flag = flag;
    }
    public void setCardPrefix(String cardPrefix) {
        this.cardPrefix = cardPrefix;
    }

    public AccessRequest setChannel(int channel) {
		this.channel = channel;
		return this;
	}

	public AccessCallback getCallback() {
		return callback;
	}
    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public String getDeviceNo() {
		return deviceNo;
	}

	/**
	 * Returns the configs whose Wi-Fi prefix begins the name, in list order; an empty or null name
	 * gives an empty list.
	 */
	public List<DeviceConfig> findByDeviceNo(String bleName) {
		List<DeviceConfig> confs = new ArrayList<DeviceConfig>();
		if (!TextUtils.isEmpty(bleName)) {
			for (DeviceConfig dc : getConfigs()) {
				if (bleName.startsWith(dc.getWifiPrefix())) {
					confs.add(dc);
				}
			}
		}
		return confs;
	}


	public void setScanCount(int scanCount) {
		this.scanCount = scanCount;
	}

	/**
	 * Has no empty check, so code must be non-null; an empty card prefix matches every code.
	 */
	public List<DeviceConfig> findByCardPrefix(String code) {
		List<DeviceConfig> confs = new ArrayList<DeviceConfig>();
		for (DeviceConfig dc : getConfigs()) {
			if (code.startsWith(dc.getCardPrefix())) {
				confs.add(dc);
			}
		}
		return confs;
	}


	public String[] getDevices() {
		return devices;
	}

	public int getChannel() {
		return channel;
	}

    /**
     * An empty or null device number selects the sdk key's config; otherwise returns the first
     * config with an equal device number, or null if none matches.
     */
    public DeviceConfig findConfig(String deviceNo) {
		if (TextUtils.isEmpty(deviceNo)) {
            deviceNo = getSdkKey();
			for (DeviceConfig c : getConfigs()) {
				if (c.getDeviceNo().equals(deviceNo)) {
					return c;
				}
			}
			return null;
		}
		for (DeviceConfig c : getConfigs()) {
			if (deviceNo.equals(c.getDeviceNo())) {
				return c;
			}
		}
		return null;
	}

    public int getScanCount() {
		return scanCount;
	}

	public int getTimeoutScan() {
		return timeoutScan;
	}

	public int getTimeoutConnect() {
		return timeoutConnect;
	}

	public int getTimeoutAuth() {
		return timeoutAuth;
	}

	public int getTimeoutAll() {
		return timeoutAll;
	}

	public int getTimeoutTotal() {
		return timeoutTotal;
	}

    /**
     * Falls back to the first config's device number when the key is empty, which needs a
     * non-empty config list.
     */
    public String getSdkKey() {
        if (!TextUtils.isEmpty(sdkKey)) {
            return sdkKey;
        }
        return getConfigs().get(0).getDeviceNo();
    }
}
