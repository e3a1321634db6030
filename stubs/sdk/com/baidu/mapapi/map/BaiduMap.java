// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): the map of a MapView. It draws
// nothing; it keeps its markers, its status and the user's location data.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MapStatus mapStatus;
    private MyLocationData locationData;
    private boolean myLocationEnabled;

    BaiduMap() {
    }

    /**
     * Nothing is returned here, while the real BaiduMap.addOverlay returns the Overlay it drew.
     */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    /** Stand-in only: the markers and other overlays added, in order. */
    public List<OverlayOptions> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }
}
