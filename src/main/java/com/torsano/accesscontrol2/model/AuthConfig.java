/*
 * Device config that adds a hex auth code with one bit per area and per-area expiry times, checked
 * in BleMatcher.verifyKey; its setters return AuthConfig, while inherited setters return
 * DeviceConfig.
 */
package com.torsano.accesscontrol2.model;

import java.util.HashMap;

public class AuthConfig extends DeviceConfig {
	private HashMap<Integer, Long> expiries;

	private String authCode = "";

	public AuthConfig setAuthCode(String authCode) {
		this.authCode = authCode;
		return this;
	}

	public AuthConfig setExpiries(HashMap<Integer, Long> expiries) {
		this.expiries = expiries;
		return this;
	}

	public String getAuthCode() {
		return authCode;
	}

	public HashMap<Integer, Long> getExpiries() {
		return expiries;
	}

}
