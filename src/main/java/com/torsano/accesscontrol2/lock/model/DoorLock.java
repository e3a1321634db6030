/*
 * Contract for a lock: build entries, verify a key by address and RSSI, start.
 */
package com.torsano.accesscontrol2.lock.model;

import android.content.Context;

import com.torsano.accesscontrol2.callback.Notice;

public interface DoorLock {
     DeviceEntry createEntry(Object...objects);

     boolean verifyKey(String address, int rssi);

     void start(Context context, Notice notifier);
}
