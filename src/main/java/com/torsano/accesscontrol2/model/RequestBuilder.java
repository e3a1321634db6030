/*
 * Collects request settings with defaults matching AccessRequest and copies them into a new
 * BleRequest in buildBle, which then sets channel 1; each setter returns the builder for chaining.
 */
package com.torsano.accesscontrol2.model;

import java.util.List;

public class RequestBuilder {
	private String deviceNo = "";
	private String cardPrefix = "";
	private int channel = 0;
    private int mode;
    private String sdkKey = "2015";
	private List<? extends DeviceConfig> configs;
	private String[] devices;

	public static RequestBuilder create() {
		return new RequestBuilder();
	}

	private void fillRequest(AccessRequest ar) {
		ar.setDeviceNo(deviceNo);
		ar.setCardPrefix(cardPrefix);
		// The builder's channel field, which no setter here changes, goes into the request's flag;
		// the request's channel is set separately by buildBle.
		ar.setFlag(channel);
        ar.setSdkKey(sdkKey);
        ar.setConfigs(configs);
        ar.setMode(mode);
		ar.setDevices(devices);
	}

    public RequestBuilder mode(int mode) {
        this.mode = mode;
		return this;
    }

	public RequestBuilder deviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
		return this;
	}

	public RequestBuilder configs(List<? extends DeviceConfig> configs) {
		this.configs = configs;
		return this;
	}
	public RequestBuilder devices(String[] devices) {
		this.devices = devices;
		return this;
	}

	public BleRequest buildBle() {
		BleRequest ar = new BleRequest();
		fillRequest(ar);
		// Set after fillRequest so that TaskManager routes the request to a BleMatcher.
		ar.setChannel(1);

		return ar;
	}

	public RequestBuilder cardPrefix(String cardPrefix) {
		this.cardPrefix = cardPrefix;
		return this;
	}

    public RequestBuilder sdkKey(String key) {
        this.sdkKey = key;
		return this;
    }
}
