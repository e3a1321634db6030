/*
 * Tracks screen power broadcasts. onReceive records whether the screen is on and forwards each
 * screen-on or screen-off action to a ScreenStateListener when one is set, logging the event; any
 * other action is ignored.
 */
package com.torsano.accesscontrol2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * Starts true, so the screen counts as on until a screen-off broadcast arrives.
     */
    private boolean screenOn = true;
    private ScreenStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // 开屏
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            screenOn = true;
            if (listener != null)
                listener.onScreenOn();
            Log.i("haha","OnePixelActivity screenOn");
        }
        //锁屏
        else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenOn = false;
            if (listener != null)
                listener.onScreenOff();
            Log.i("haha","OnePixelActivity screenOff");
        }
    }

    public interface ScreenStateListener{
        void onScreenOn();
        void onScreenOff();
    }

}
