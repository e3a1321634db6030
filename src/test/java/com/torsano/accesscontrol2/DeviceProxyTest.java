/*
 * Each test serves a permission record through refresh, calls openTheDoor, and then steps the main
 * looper and real time together while playing the other side. Every AccessResult is collected in
 * results until one that is not TRIGGER arrives. The Bluetooth tests vary the advert's signal
 * against the record's bluetoothPower and decrypt the frame written to the lock. The Wi-Fi tests
 * vary the key that DoorResponder holds and count its openings. DeviceProxy and TalleNoSDK come
 * from getInstance in every test, so tearDown stops the open task and frees both ports.
 */
package com.torsano.accesscontrol2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.torsano.accesscontrol2.bluetooth.BluetoothGattManager;
import com.torsano.accesscontrol2.bluetooth.WifiHelper;
import com.torsano.accesscontrol2.callback.AccessCallback;
import com.torsano.accesscontrol2.callback.AccessResult;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.core2.Config;
import com.torsano.core2.TalleNoSDK;
import com.torsano.core2.callback.RequestCallback;
import com.torsano.core2.callback.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import server.DoorPermissionHost;
import server.DoorResponder;

/**
 * Opening a door through DeviceProxy.openTheDoor after TalleNoSDK.refreshInfo has fetched the
 * member's doors from the permission host: by Bluetooth (the test plays the lock: adverts, the GATT
 * service fb80, the auth byte, the written frame) and by Wi-Fi (the test plays the phone's Wi-Fi
 * and the door's network; the door itself is DoorResponder on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = SleepingSystemClock.class)
public class DeviceProxyTest {

    private static final String MEMBER = "8";
    private static final int UNIT = 1001;
    private static final int DOOR = 3;
    /** Grants door 3 of the unit: bit 0x80 >> 2 of the first byte. */
    private static final String KEY = "20000000000000000000000000000000";
    /**
     * The network name the scan result below offers and the one the SDK must add with PASSWORD to
     * be joined.
     */
    private static final String SSID = "TallenoACS1001003";
    private static final String PASSWORD = "door1234";
    private static final String LOCK = "C0:00:00:00:10:01";
    /**
     * The auth byte the lock reports in fb81; the test XORs it into the lock key to read the
     * written frame.
     */
    private static final byte AUTH = 0x5A;

    private Application app;
    private HttpServer host;
    private DoorResponder door;
    /**
     * Synchronized because the AccessCallback may be called on the SDK's own threads while the
     * test thread reads the list.
     */
    private final List<AccessResult> results = Collections.synchronizedList(new ArrayList<AccessResult>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // what DoorItemActivity asks for, allowed by the user
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
    }

    @After
    public void tearDown() throws Exception {
        // Stops any attempt still running, so it cannot report into the next test through the
        // shared DeviceProxy.
        DeviceProxy.getInstance(app).stopOpenDoorTask();
        if (host != null) {
            host.stop(0);
        }
        if (door != null) {
            door.close();
        }
        Thread.sleep(1600); // lets this test's scan records age out of the SDK's shared recorder
    }

    @Test
    public void opensByBluetooth() throws Exception {
        // Port 8000 is never opened in the Bluetooth tests; only the Bluetooth path is played
        // there.
        refresh(0, 8000);
        BluetoothGattService service = lockService();
        List<BluetoothGatt> gatts = openByBluetooth(-55, service);

        assertEquals(Arrays.asList(Notice.TRIGGER, Notice.SUCCESS), notices());
        // The second result, after TRIGGER, names the door as unit_door, here 1001_3.
        assertEquals(UNIT + "_" + DOOR, results.get(1).getDeviceNo());
        // The lock reads the frame written to fb82 with its key for the auth byte it sent.
        byte[] key = "door-open-key-01".getBytes();
        for (int i = 0; i < key.length; i++) {
            key[i] ^= AUTH;
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] command = cipher.doFinal(shadowOf(gatts.get(0)).getLatestWrittenBytes());
        // The decrypted command is 16 bytes: the unit as a 4-byte int, then the member id "8" as 1
        // byte, then 11 zero bytes.
        assertArrayEquals(ByteBuffer.allocate(16).putInt(UNIT).put(MEMBER.getBytes()).array(), command);
    }

    @Test
    public void doorOutOfBluetoothRangeIsNotOpened() throws Exception {
        // With bluetoothPower at -70, an advert at -85 gives BE_TOO_FAR_AWAY and the SDK opens no
        // GATT link. In opensByBluetooth, a power of 0 with an advert at -55 opens the door.
        refresh(-70, 8000);
        List<BluetoothGatt> gatts = openByBluetooth(-85, lockService());

        assertEquals(Collections.singletonList(Notice.BE_TOO_FAR_AWAY), notices());
        assertTrue(gatts.isEmpty());
    }

    @Test
    public void opensByWifi() throws Exception {
        // DoorResponder gets port 0 and reports the port it got through port(), which goes into
        // the permission record.
        door = new DoorResponder(0, UNIT, DOOR, Collections.singletonMap(MEMBER, KEY));
        refresh(0, door.port());
        openByWifi();

        assertEquals(Arrays.asList(Notice.TRIGGER, Notice.SUCCESS), notices());
        assertEquals(1, door.openings());
    }

    @Test
    public void doorRefusesAKeyItDoesNotHold() throws Exception {
        // The door holds a key that differs from KEY in its last digit, so the SDK's attempt is
        // refused and nothing opens.
        door = new DoorResponder(0, UNIT, DOOR, Collections.singletonMap(MEMBER, "20000000000000000000000000000001"));
        refresh(0, door.port());
        openByWifi();

        assertEquals(Arrays.asList(Notice.TRIGGER, Notice.UNAUTHORIZED), notices());
        assertEquals(0, door.openings());
    }

    /** Serves the member's door from the permission host and lets the SDK fetch it. */
    private void refresh(int bluetoothPower, int wifiPort) throws Exception {
        // Gson parses this leniently, so the single quotes and bare names are accepted.
        // bluetoothPower and wport are the per-test values, and token carries KEY.
        JsonObject doors = JsonParser.parseString("{apps: [{appKey: 'test-app', appSecret: 'test-secret'}],"
                + " permissions: [{userId: '" + MEMBER + "', uid: '" + UNIT + "', bname: 'TLN', hwver: 'r2',"
                + " wssid: 'TallenoACS', wpassword: '" + PASSWORD + "', wport: " + wifiPort + ", token: '" + KEY + "',"
                + " bluetoothPower: " + bluetoothPower + ", wifiPower: 0}]}").getAsJsonObject();
        host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/switch-api/property/third/", new DoorPermissionHost(doors));
        host.start();
        // Points the SDK at this host before init and refreshInfo, so the fetch goes there.
        Config.SWITCH_API_HOST = "http://127.0.0.1:" + host.getAddress().getPort() + "/switch-api/property/third/";

        final List<Result<String>> refreshed = new ArrayList<>();
        TalleNoSDK sdk = TalleNoSDK.getInstance(app);
        sdk.init("test-app", "test-secret");
        // Drops any permissions cached by an earlier test, so only this test's record is used.
        sdk.clearCacheInfo();
        sdk.refreshInfo(MEMBER, new RequestCallback<String>() {
            @Override
            public void onResult(Result<String> result) {
                refreshed.add(result);
            }
        });
        // Waits up to 10 s for the callback, stepping the looper so that a callback posted to the
        // main thread can run.
        for (long end = System.currentTimeMillis() + 10000; refreshed.isEmpty() && System.currentTimeMillis() < end; ) {
            step();
        }
        // The failure message is the SDK's own, so a failed fetch shows why it failed.
        assertTrue(refreshed.get(0).getMessage(), refreshed.get(0).isSuccess());
    }

    private BluetoothGattService lockService() {
        BluetoothGattService service = new BluetoothGattService(uuid("fb80"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(uuid("fb81"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        // 7 bytes: the unit as a 4-byte int, the byte 1, the door, then AUTH.
        read.setValue(ByteBuffer.allocate(7).putInt(UNIT).put((byte) 1).put((byte) DOOR).put(AUTH).array());
        service.addCharacteristic(read);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid("fb82"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    /** Plays the lock until a result other than TRIGGER arrives; gives the GATT links opened to it. */
    private List<BluetoothGatt> openByBluetooth(int rssi, BluetoothGattService service) throws Exception {
        BluetoothAdapter adapter = BluetoothGattManager.getInstance(app).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice lock = adapter.getRemoteDevice(LOCK);
        // flags | service fb80 | 0x21, voltage, door, type, unit (sn), command code, 0x41
        byte[] advert = ByteBuffer.allocate(18).put(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0x80, (byte) 0xFB, 10, 0x21, 0x30})
                .put((byte) DOOR).put((byte) 0x01).putInt(UNIT).put((byte) 0x07).put((byte) 0x41).array();

        DeviceProxy.getInstance(app).openTheDoor(DeviceProxy.CONNECT_DEVICE_BLUETOOTH, collect());
        List<BluetoothGatt> connected = new ArrayList<>();
        // Stops at the first result that is not TRIGGER, or after 20 s.
        for (long end = System.currentTimeMillis() + 20000; !finished() && System.currentTimeMillis() < end; ) {
            // The callbacks are copied because the SDK may start or stop scans while the adverts
            // are delivered.
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                callback.onLeScan(lock, rssi, advert);
            }
            for (BluetoothGatt gatt : shadowOf(lock).getBluetoothGatts()) {
                // Each new GATT link the SDK opens gets the lock service and a connection report
                // exactly once; links already handled are skipped.
                if (!connected.contains(gatt)) {
                    connected.add(gatt);
                    shadowOf(gatt).addDiscoverableService(service);
                    shadowOf(gatt).notifyConnection(LOCK);
                }
            }
            step();
        }
        return connected;
    }

    /** Plays the phone's Wi-Fi: the door's network in range, joined when the SDK adds it with its password. */
    private void openByWifi() throws Exception {
        WifiManager wifi = WifiHelper.getInstance(app).getWifiManager();
        ShadowWifiManager shadowWifi = shadowOf(wifi);
        wifi.setWifiEnabled(true);
        // The door's network is the only one in range; its signal of -50 and the 2.4 GHz channel
        // come with it.
        shadowWifi.setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(SSID, "02:00:00:00:10:03", "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
        // The phone starts on another network, id 7, so the SDK has to switch to the door's
        // network.
        shadowWifi.setConnectionInfo(wifiInfo("home", 7));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // the door network's gateway: 127.0.0.1, where the door listens
        shadowWifi.setDhcpInfo(dhcp);

        DeviceProxy.getInstance(app).openTheDoor(DeviceProxy.CONNECT_DEVICE_WIFI, collect());
        boolean joined = false;
        for (long end = System.currentTimeMillis() + 20000; !finished() && System.currentTimeMillis() < end; ) {
            Pair<Integer, Boolean> enabled = shadowWifi.getLastEnabledNetwork();
            WifiConfiguration network = enabled == null ? null : shadowWifi.getWifiConfiguration(enabled.first);
            // WifiConfiguration holds SSID and preSharedKey in double quotes, so the expected
            // values are quoted before comparing.
            if (!joined && network != null && ("\"" + SSID + "\"").equals(network.SSID)
                    && ("\"" + PASSWORD + "\"").equals(network.preSharedKey)) {
                // Set once, so the connection broadcast goes out only for the first matching
                // network.
                joined = true;
                // Reports the door network as the current connection under the id the SDK enabled,
                // then broadcasts that Wi-Fi is connected.
                shadowWifi.setConnectionInfo(wifiInfo(SSID, enabled.first));
                NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
                app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
            }
            step();
        }
    }

    private static WifiInfo wifiInfo(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setRssi(-50);
        return info;
    }

    private AccessCallback collect() {
        return new AccessCallback() {
            @Override
            public void onResult(AccessResult result) {
                results.add(result);
            }
        };
    }

    private boolean finished() {
        for (AccessResult r : results) {
            // TRIGGER marks the start of an attempt; any other notice is its outcome.
            if (r.getNotice() != Notice.TRIGGER) {
                return true;
            }
        }
        return false;
    }

    private List<Notice> notices() {
        List<Notice> notices = new ArrayList<>();
        for (AccessResult r : results) {
            notices.add(r.getNotice());
        }
        return notices;
    }

    /** Runs the main looper for 50 ms of its clock and lets 50 ms of real time pass. */
    private static void step() throws InterruptedException {
        // The main looper's clock is paused, so it only runs posted work when idled, while the
        // SDK's threads and DoorResponder need real time to pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(50);
    }

    private static UUID uuid(String shortId) {
        // Expands a 16-bit Bluetooth id into the standard Bluetooth base UUID.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
