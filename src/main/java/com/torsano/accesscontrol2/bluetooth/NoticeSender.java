/*
 * Delivers an access result to the request's callback on the main thread, tagged with the device
 * when its signal strength is known.
 */
package com.torsano.accesscontrol2.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torsano.accesscontrol2.callback.AccessResult;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.accesscontrol2.model.AccessRequest;
import com.torsano.accesscontrol2.lock.model.DeviceEntry;

/**
 * 主线程消息发送器
 */

public class NoticeSender {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static void sendNotice(final Notice notice, final DeviceEntry frame, final AccessRequest request) {

        Log.i("haha", "sendNotice " + notice);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                String successfullyDeviceNo = null;
                // A device number is set only when a frame is given and its signal strength is not
                // negative. For example, address A with strength 60 gives "A_60"; otherwise the
                // number stays null.
                if (frame != null && frame.getSignalStrength() >= 0) {
                    successfullyDeviceNo = frame.getAddress() + "_" + frame.getSignalStrength();
                }

                AccessResult accessResult = new AccessResult(notice);
                accessResult.setDeviceNo(successfullyDeviceNo);
                // Needs request and its callback to be non-null when the posted runnable runs.
                request.getCallback().onResult(accessResult);
            }
        });
    }
}
