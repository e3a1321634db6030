/*
 * Matches scanned Bluetooth data against the request's device configs and checks area permissions.
 * createEntry is the entry point. In mode 1 it takes a code string and tries each config whose
 * card prefix starts that code. In mode 2 it takes a BluetoothDevice and raw bytes, first tries
 * BlePacketCodec, and then matches the device name against Wi-Fi prefixes. parseCode splits a code
 * into prefix, area code and numeric suffix, and the match helpers fill a missing address from the
 * fallback config chosen by the sdk key. verifyKey then tests one auth-code bit per area.
 */
package com.torsano.accesscontrol2.matcher;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.nfc.FormatException;
import android.text.TextUtils;

import com.torsano.accesscontrol2.bluetooth.BlePacketCodec;
import com.torsano.accesscontrol2.bluetooth.CryptoUtil;
import com.torsano.accesscontrol2.bluetooth.NoticeSender;
import com.torsano.accesscontrol2.model.AuthConfig;
import com.torsano.accesscontrol2.model.BleRequest;
import com.torsano.accesscontrol2.model.DeviceConfig;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.accesscontrol2.lock.model.DeviceEntry;
import com.torsano.accesscontrol2.task.TaskThread;

import java.util.HashMap;
import java.util.List;

public class BleMatcher extends AbstractMatcher {
	private BleRequest bleRequest;

	public BleMatcher(BleRequest bleRequest) {
		super(bleRequest);
		this.bleRequest = bleRequest;
	}

	/**
	 * When the parsed entry has no address, the code must also begin with the fallback config's
	 * card prefix, and the fallback's device number becomes the address.
	 */
	private DeviceEntry matchPrefix(String code,
			DeviceConfig pDeviceConfig, Object sender, DeviceConfig fallback) {
		if (code == null) {
			return null;
		}
		DeviceEntry dEntry = parseCode(code, pDeviceConfig.getCardPrefix(),
                sender);
		if ((dEntry != null) && (TextUtils.isEmpty(dEntry.getAddress()))) {
			if (!code.startsWith(fallback.getCardPrefix())) {
				return null;
			}
			dEntry.setAddress(fallback.getDeviceNo());
		}
		return dEntry;
	}

	/**
	 * Example with prefix "AB" and code "ABX12007": the tail "007" is all digits, so sessionId is
	 * 7 and the area code is "X12". For "AB123" nothing lies between prefix and suffix, so the
	 * area code stays null. A code of three characters or fewer, or a non-digit tail, keeps
	 * sessionId at -1 and leaves everything after the prefix as the area code.
	 */
	private DeviceEntry parseCode(java.lang.String code, String prefix, Object addr) {
		
		// A null prefix matches every code.
		String key = prefix == null ? "" : prefix;
		int codeLen = code.length();
		if (!code.startsWith(key))
			return null;
		String areaCode = null;
		String suffix = null;
		int keyLen = key.length();
		if (code.length() > 3) {
			suffix = code.substring(codeLen - 3, codeLen);
		}
		int sessionId = -1;
		int suffixLen = 0;
		if ((suffix != null) && (TextUtils.isDigitsOnly(suffix))) {
			suffixLen = suffix.length();
			sessionId = Integer.parseInt(suffix);
		}
		if (keyLen + suffixLen < codeLen) {
			areaCode = code.substring(keyLen, codeLen - suffixLen);
		}
		return new DeviceEntry(addr, sessionId, -1, areaCode);
	}

	/**
	 * Same as matchPrefix but against Wi-Fi prefixes; it has no null check, and createEntry
	 * reaches it only with a name that findByDeviceNo already matched.
	 */
	private DeviceEntry matchName(String code, DeviceConfig pDeviceConfig, Object address, DeviceConfig fallback) {
		DeviceEntry dEntry = parseCode(code, pDeviceConfig.getWifiPrefix(), address);
		if ((dEntry != null) && (TextUtils.isEmpty(dEntry.getAddress()))) {
			if (!code.startsWith(fallback.getWifiPrefix())) {
				return null;
			}
			dEntry.setAddress(fallback.getDeviceNo());
		}
		return dEntry;
	}


	@Override
	public DeviceEntry createEntry(Object... data) {
		Object key = data[0];
		List<DeviceConfig> cfgs;
		int modeKey = bleRequest.getMode();
		String sKey = null;
		BluetoothDevice device = null;
		switch (modeKey) {
		case 1:
			sKey = (String) key;
			cfgs = task.findByCardPrefix(sKey);
			break;
		case 2: {
			// Mode 2 expects data[1] to hold the raw bytes for the device in data[0].
			byte[] bytes = (byte[]) data[1];
			device = (BluetoothDevice) key;
			DeviceEntry dEntry;
			try {
				dEntry = BlePacketCodec.parseResponse(device, bytes, (byte) 0x41);
			} catch (FormatException e) {
				e.printStackTrace();
				return null;
			}
			// A packet decoded by the codec wins outright; name matching is only the fallback.
			if (dEntry != null) {
				return dEntry;
			}
			sKey = device.getName();
			cfgs = task.findByDeviceNo(sKey);
		}
			break;
		default:
			cfgs = null;
			break;
		}
		if ((cfgs == null) || (cfgs.isEmpty())) {
			return null;
		}
		// The fallback is the config whose device number equals the request's sdk key; it supplies
		// the address for entries parsed without one.
		DeviceConfig fallback = task.findConfig(null);
		for (DeviceConfig dc : cfgs) {
			DeviceEntry dEntry;
			if (modeKey == 2) {
				dEntry = matchName(sKey, dc, key, fallback);
			} else {
				dEntry = matchPrefix(sKey, dc, key, fallback);
			}
			if (dEntry != null) {
				return dEntry;
			}
		}
		return null;
	}

	/**
	 * Once set, later retry or too-far notices from this matcher are dropped, so each is sent at
	 * most once per started task; other notices are always sent.
	 */
	private boolean retried = false;

	@Override
	public void start(Context context, Notice error) {
		if (error == Notice.PLEASE_RETRY_AFTER_NEAR_THE_DOOR || error == Notice.BE_TOO_FAR_AWAY) {
			if (retried) {
				return;
			}
			retried = true;
		} else {
			Notice bleError = Notice.BLE_ERROR;
		}
		// Requires setHandler to have been called with a host that has a config.
		NoticeSender.sendNotice(error, getHandler().getConfig().getPeer(), getTask());
	}

	@Override
	public void onEvent(TaskThread paramTaskThread, int paramInt) {
		super.onEvent(paramTaskThread, paramInt);
	}

	@Override
	public boolean verifyKey(String deviceNo, int areaCode) {
		if (TextUtils.isEmpty(deviceNo) && (areaCode < 0)) {
			return true;
		}
		// The cast requires the config found for this device number to be an AuthConfig.
		AuthConfig ac = (AuthConfig) task.findConfig(deviceNo);
		if (ac == null) {
			return false;
		}
		if (areaCode >= 0) {
			String code = ac.getAuthCode();
			// each area is one bit of the hex-encoded auth code
			int index = (areaCode & 0xFF) - 1;
			if (code == null || index < 0) {
				return false;
			}
			// Example: area 10 gives index 9, so byte 1 (hex characters 2 and 3) with mask 0x40,
			// counting from the most significant bit. Areas 0 and 256 give index -1 and are
			// denied.
			int dIndex = index / 8;
			int bit = index % 8;
			// An auth code too short to contain that byte denies access.
			if ((dIndex + 1) * 2 > code.length()) {
				return false;
			}
			String source = code.substring(dIndex * 2, (dIndex + 1) * 2);
			byte[] target = CryptoUtil.hexToBytes(source);
			// The mask is at most 0x80, so the result is 0 or positive despite the byte's sign.
			int mby = target[0] & (0x80 >> bit);
			if (mby <= 0) {
				return false;
			}
			// With no expiry map, a set bit grants access indefinitely; the lookup key is the
			// unmasked areaCode.
			HashMap<Integer, Long> expiries = ac.getExpiries();
			if (expiries == null) {
				return true;
			}
			Long expiry = expiries.get(areaCode);
			// An area missing from the map never expires.
			if ((expiry != null) && (expiry.longValue() < System.currentTimeMillis())) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}
}
