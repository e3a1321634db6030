/*
 * Result handed to an AccessCallback: a Notice fixed at construction, plus a device number that
 * can be set afterwards.
 */
package com.torsano.accesscontrol2.callback;

public class AccessResult {
	private Notice notice;
	private String deviceNo;

	public AccessResult(Notice notice) {
		super();
		this.notice = notice;
	}

	public String getDeviceNo() {
		return deviceNo;
	}
	public Notice getNotice() {
		return notice;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}
}
