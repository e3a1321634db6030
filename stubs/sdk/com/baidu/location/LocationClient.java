// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location): start() delivers one fix
// to the registered listeners on the main thread. The fix comes from the system properties
// community.latitude, community.longitude and community.address; where one is not set, a fixed
// default stands in (39.915, 116.404, "北京市东城区").
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String DEFAULT_LATITUDE = "39.915";
    private static final String DEFAULT_LONGITUDE = "116.404";
    private static final String DEFAULT_ADDRESS = "北京市东城区";
    /**
     * Every fix here reports this fixed accuracy and a heading of 0. The real SDK reports measured
     * values.
     */
    private static final float RADIUS = 30f;

    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        final BDLocation location = new BDLocation(
                Double.parseDouble(System.getProperty("community.latitude", DEFAULT_LATITUDE)),
                Double.parseDouble(System.getProperty("community.longitude", DEFAULT_LONGITUDE)),
                RADIUS, 0f,
                System.getProperty("community.address", DEFAULT_ADDRESS));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A client stopped before the fix came in delivers nothing.
                if (!started) {
                    return;
                }
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
