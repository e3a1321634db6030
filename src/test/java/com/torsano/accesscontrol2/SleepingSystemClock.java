/*
 * Replaces only SystemClock.sleep, waiting in real time on a deadline taken from System.nanoTime.
 */
package com.torsano.accesscontrol2;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The phone's SystemClock.sleep: blocks the calling thread for the time asked, as on a device,
 * instead of only moving Robolectric's clock on. The door SDK's scan and connect threads pace
 * their polling with it while the lock, the Wi-Fi network and the scan callbacks answer in real
 * time. The other clock readings stay Robolectric's.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class SleepingSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        long end = System.nanoTime() + ms * 1000000L;
        boolean interrupted = false;
        // The remaining time is recomputed from the deadline after each wakeup, so an interrupt
        // only shortens the next wait. For example, with ms 100 and an interrupt after 30 ms, the
        // next sleep is about 70 ms.
        for (long left = ms; left > 0; left = (end - System.nanoTime()) / 1000000L) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        // The interrupt was swallowed to finish the wait, so it is set again for the caller to
        // see.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
