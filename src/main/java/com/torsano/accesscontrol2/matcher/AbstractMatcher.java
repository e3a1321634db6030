/*
 * Base for matchers that hold the AccessRequest being served and the TaskHost they report through;
 * it picks a device's signal threshold from the request's mode and scan pass, and leaves the
 * DoorLock operations to subclasses.
 */
package com.torsano.accesscontrol2.matcher;

import com.torsano.accesscontrol2.bluetooth.ThresholdLookup;
import com.torsano.accesscontrol2.model.AccessRequest;
import com.torsano.accesscontrol2.model.DeviceConfig;
import com.torsano.accesscontrol2.lock.model.DoorLock;
import com.torsano.accesscontrol2.task.TaskHost;
import com.torsano.accesscontrol2.task.TaskThread;

public abstract class AbstractMatcher implements DoorLock {
	private TaskHost handler;
	AccessRequest task;

	public AbstractMatcher(AccessRequest request) {
		super();
		this.task = request;
	}

	/**
	 * Example: mode 1 with scan count 1 on channel 1 returns -80 for any rssi; mode 2 always uses
	 * the open threshold; other cases use the close threshold, with a null config when no device
	 * number matches.
	 */
	public int computeSignal(String deviceNo, int rssi) {
		DeviceConfig dc = task.findConfig(deviceNo);
		if (task.getMode() == 2) {
			return ThresholdLookup.getOpenThreshold(dc, rssi);
		}
		// first BLE scan pass uses a fixed threshold
		if ((task.getScanCount() == 1) && (task.getChannel() == 1)) {
			return -80;
		}
		return ThresholdLookup.getCloseThreshold(dc, rssi);
	}

	public void onEvent(TaskThread worker, int paramInt) {
	}

	public AccessRequest getTask() {
		return task;
	}

	public void setHandler(TaskHost handler) {
		this.handler = handler;
	}
	public TaskHost getHandler() {
		return handler;
	}
}
