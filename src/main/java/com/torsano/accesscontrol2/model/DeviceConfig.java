/*
 * Serializable per-device settings held in an AccessRequest's config list. They cover device
 * number, the card and Wi-Fi prefixes used by BleMatcher, type, status, level, network address,
 * port, and schedules. Setters return this for chaining.
 */
package com.torsano.accesscontrol2.model;

import java.io.Serializable;
import java.util.List;

public class DeviceConfig implements Serializable {
	private int type = 2;
	private List<Schedule> schedules;
	private int status;
	private int level;
	/**
	 * The door's LAN address; assignable so the app can point the door elsewhere.
	 */
	public static String DOOR_IP = "192.168.1.200";
	/**
	 * Read from DOOR_IP when the object is constructed, so assigning DOOR_IP later affects only
	 * configs created afterwards; no setter exists here.
	 */
	private String ip = DOOR_IP;
	private int port = 8000;
	/**
	 * Matched by AccessRequest.findConfig, and copied into entries that parse without an address
	 * when this is the fallback config.
	 */
	private String deviceNo;
	private String bleName;
	/**
	 * In mode 1 a scanned code must start with this; BleMatcher splits the rest into area code and
	 * numeric suffix.
	 */
	private String cardPrefix;
	/**
	 * In mode 2 the Bluetooth device name must start with this.
	 */
	private String wifiPrefix;
	private String wifiPassword;

	public DeviceConfig setType(int type) {
		this.type = type;
		return this;
	}

	public DeviceConfig setSchedules(List<Schedule> schedules) {
		this.schedules = schedules;
		return this;
	}

	public DeviceConfig setStatus(int status) {
		this.status = status;
		return this;
	}

	public DeviceConfig setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
		return this;
	}

	public DeviceConfig setLevel(int level) {
		this.level = level;
		return this;
	}

	public DeviceConfig setCardPrefix(String cardPrefix) {
		this.cardPrefix = cardPrefix;
		return this;
	}

	public String getDeviceNo() {
		return deviceNo;
	}

	public DeviceConfig setBleName(String bleName) {
		this.bleName = bleName;
		return this;
	}

	public DeviceConfig setPort(int port) {
		this.port = port;
		return this;
	}


	public String getCardPrefix() {
		return cardPrefix;
	}

	public DeviceConfig setWifiPrefix(String wifiPrefix) {
		this.wifiPrefix = wifiPrefix;
		return this;
	}

	public String getBleName() {
		return bleName;
	}

	public String getWifiPrefix() {
		return wifiPrefix;
	}

	public DeviceConfig setWifiPassword(String wifiPassword) {
		this.wifiPassword = wifiPassword;
		return this;
	}

	public String getWifiPassword() {
		return wifiPassword;
	}

	public int getStatus() {
		return status;
	}

	public int getLevel() {
		return level;
	}


	public String getIp() {
		return ip;
	}


	public int getPort() {
		return port;
	}


	public List<Schedule> getSchedules() {
		return schedules;
	}


}
