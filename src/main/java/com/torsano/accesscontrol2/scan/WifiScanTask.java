/*
 * Turns Wi-Fi scan results into name records for the host device. onWifiResults drops unknown,
 * empty and ad-hoc SSIDs, then keeps each SSID the matcher can turn into an entry whose key
 * verifies, at its strongest level. It sets found when anything is recorded. onScanFinished posts
 * action 1 if found and action 2 if not. start skips the scan and posts action 1 when ScanSwitch
 * is off.
 */
package com.torsano.accesscontrol2.scan;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.torsano.accesscontrol2.ScanSwitch;
import com.torsano.accesscontrol2.bluetooth.WifiHelper;
import com.torsano.accesscontrol2.matcher.AbstractMatcher;
import com.torsano.accesscontrol2.lock.model.DeviceEntry;
import com.torsano.accesscontrol2.model.AccessRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WifiScanTask extends WifiScanBase {

    private boolean found = false;
    private AccessRequest connector;

    public WifiScanTask(AccessRequest connector) {
        super(2500, 500);
        this.connector = connector;
    }

    @Override
    public boolean onWifiResults(List<ScanResult> targets) {
        getWifiManager();
        // Maps a stripped SSID to {strongest ScanResult, DeviceEntry}; only SSIDs that passed the
        // permission check are stored.
        HashMap<String, Object[]> dup = new HashMap<>();
        for (ScanResult sc : targets) {
            if(!"<unknown ssid>".equals(sc.SSID)
                    && !TextUtils.isEmpty(sc.SSID)
                    && !sc.capabilities.contains("[IBSS]")){

                String ssid = WifiHelper.stripQuotes(sc.SSID);
                // A repeated SSID skips matching and only replaces the stored ScanResult when it
                // is stronger, for example -70 replaced by -55, keeping the first entry.
                if (dup.containsKey(ssid)) {
                    //如果多个相同的heart beat device的话，存放那个信号比较大的那个
                    Object[] dss = dup.get(ssid);
                    ScanResult ss = (ScanResult) dss[0];
                    if (ss.level < sc.level) {
                        dss[0] = sc;
                        dup.put(ssid, dss);
                    }
                    continue;
                }

                AbstractMatcher matcher = getHostState();
                DeviceEntry entry = matcher.createEntry(ssid);
                // An SSID with no entry or a failed key check is dropped. A later duplicate of a
                // dropped SSID is checked again.
                if(entry != null){
                    boolean permission = matcher.verifyKey(entry.getAddress(), entry.getSignalStrength());
                    getHost().log("check wifi permission unitId:" + entry.getAddress() + " deviceNo:" + entry.getSignalStrength() + " permission:" + permission);

                    if (permission) {
                        dup.put(ssid, new Object[]{sc, entry});
                    }
                }
            }
        }

        // 筛选符合条件的添加到记录器中
        if (!dup.isEmpty()) {
            Set<Map.Entry<String, Object[]>> entrySet = dup.entrySet();
            for (Map.Entry<String, Object[]> entry : entrySet) {

                Object[] result = entry.getValue();
                ScanResult sc = (ScanResult) result[0];
                getHostDevice().addNameRecord(entry.getKey(), sc.level, (DeviceEntry) result[1]);
            }
            found = true;
            return true;
        }
        return false;
    }

    @Override
    public void start() {
        // With scanning switched off, action 1 is posted at once and the base scan never starts.
        if(!ScanSwitch.enabled){
            getHost().postAction(1);
            return;
        }
        super.start();
    }

    @Override
    public void onScanFinished() {
        // found is never reset here, so one earlier batch with records makes the finish post
        // action 1.
        if (found) {
            getHost().postAction(1);
        } else {
            getHost().log("Scan failed");
            getHost().postAction(2);
        }
    }
}
