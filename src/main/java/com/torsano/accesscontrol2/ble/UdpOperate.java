/*
 * Sends a door command over UDP on Wi-Fi. start() runs a blocking retry loop; on each try where
 * the Wi-Fi connection matching the target exists, the subclass builds a packet, the packet goes
 * to the network gateway and the subclass judges the reply. After six failed tries sendFailed() is
 * called. Either way, the Wi-Fi helper is then asked to restore the connection. attach() and
 * setTarget() must both run before start().
 */
package com.torsano.accesscontrol2.ble;

import android.net.Network;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.torsano.accesscontrol2.bluetooth.WifiHelper;
import com.torsano.accesscontrol2.task.ExchangeSession;
import com.torsano.accesscontrol2.task.ScanRecorder;
import com.torsano.accesscontrol2.task.TaskHost;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class UdpOperate implements ExchangeSession {
    /**
     * doorIp is used only to find the matching Wi-Fi connection; packets go to the gateway
     * address.
     */
    private String doorIp = null;
    private int doorPort = 0;
    private TaskHost host;
    private WifiHelper wifiConnection;

    @Override
    public void start() {
        // Runs the whole loop on the calling thread, sleeping between attempts.
        sendWithRetry();
    }

    protected void notifyState(int state) {
        host.onTick(state);
    }


    @Override
    public void attach(TaskHost host) {
        this.host = host;
        wifiConnection = WifiHelper.getInstance(this.host.getContext());
    }

    public void setTarget(String tdoorIp, int i) {
        doorIp = tdoorIp;
        doorPort = i;
    }


    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void execute() {

    }

    @Override
    public void release() {

    }


    private void sendWithRetry() {
        int retry = 0;
        //门禁指令发送失败后重试
        boolean successful = false;
        while (true) {
            // The first attempt waits 200 ms and later ones wait 100 ms, so six attempts sleep 700
            // ms in total.
            if (retry == 0) {
                SystemClock.sleep(200);
            } else {
                SystemClock.sleep(100);
            }
            try {
                WifiInfo curWifiInfo = wifiConnection.findConnectedInfo(host.getContext(), doorIp, true);
                // With no matching connection nothing is sent, but the attempt still counts toward
                // the limit.
                if (curWifiInfo != null) {
                    host.log("curWifiInfo " + curWifiInfo);
                    successful = sendOnce();
                    host.log("sned transmission " + successful);
                }
            } catch (Exception e) {
                host.log("门禁指令发送失败 -> " + e.toString());
                e.printStackTrace();
            }
            // retry runs 0 to 4 on failed attempts, allowing five retries after the first try, so
            // the sixth failure falls through to sendFailed().
            if (!successful && retry++ < 5) {
                continue;
            }
            if (!successful) {
                sendFailed();
            }
            break;
        }
        // Runs whether or not the send succeeded.
        wifiConnection.restoreConnection();
    }

    public abstract byte[] buildPacket() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    public abstract void sendFailed();

    public abstract boolean onSocketReply(DatagramSocket socket) throws IOException;

    private boolean sendOnce() throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        DatagramSocket client = null;
        try {
            client = new DatagramSocket();
            // On API 22 and later, the socket is tied to the helper's current network when one is
            // returned. Any failure in this step is ignored and the send goes ahead without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    Network network = wifiConnection.getCurrentNetwork(host.getContext());
                    if (network != null) {
                        network.bindSocket(client);
                        host.log("bindNetwork " + network);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            byte[] payload = buildPacket();
            // The destination is the gateway address from the helper combined with doorPort.
            InetAddress inetAddress = InetAddress.getByName(wifiConnection.getGatewayAddress());
            DatagramPacket packet = new DatagramPacket(payload, payload.length, inetAddress, doorPort);
            client.send(packet);
            Log.d("AccessControl", "send->" + payload.length + " bytes");
            // The result is whatever the subclass's reply handling returns; the finally block
            // closes the socket in every case.
            return onSocketReply(client);
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    public TaskHost getHost() {
        return host;
    }

    public ScanRecorder getUserInfo() {
        return host.getConfig();
    }
}
