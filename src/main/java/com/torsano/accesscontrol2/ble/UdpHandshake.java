/*
 * Builds the gate verification datagram and interprets the gate's 7-byte reply. attach must run
 * before buildPacket: it reads the matched DeviceEntry from the host, looks up its AuthConfig by
 * the entry's address and sets the send target, and buildPacket relies on that credential.
 * onSocketReply compares the reply with three fixed replies and reports a Notice to the host. The
 * peer's signal strength is stored in sequence and used as the delay before action 7 on every
 * failure path.
 */
package com.torsano.accesscontrol2.ble;

import com.torsano.accesscontrol2.bluetooth.CryptoUtil;
import com.torsano.accesscontrol2.model.AuthConfig;
import com.torsano.accesscontrol2.model.BleRequest;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.accesscontrol2.lock.model.DeviceEntry;
import com.torsano.accesscontrol2.task.TaskHost;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 用于车闸握手
 */
public class UdpHandshake extends UdpOperate {
    private BleRequest context;

    private AuthConfig credential;

    private DeviceEntry session;
    /**
     * Copied from session.getSignalStrength() in attach and passed as the delay to
     * postActionDelayed(7, ...) on failure.
     */
    private int sequence;

    /**
     * Each constant is compared whole against the 7 received bytes, so a reply counts only if it
     * matches one of them exactly.
     */
    private final byte[] unauthorizedReply = CryptoUtil.hexToBytes("7E070201980020");
    private final byte[] successReply = CryptoUtil.hexToBytes("7E070201980121");
    private final byte[] areaMismatchReply = CryptoUtil.hexToBytes("7E070201980222");

    public UdpHandshake(BleRequest context) {
        this.context = context;
    }

    /**
     * 车闸验证指令
     */
    private byte[] sendWithRetry() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The frame is header, mac, then prefix (mac, code, "CDEF"), then payload (code, 12 zero
        // bytes, auth code bytes), then one checksum byte. The mac is therefore written twice.
        byte[] reserve = new byte[12];
        byte[] tail = "CDEF".getBytes();
        byte[] header = new byte[]{(byte) 0x7e, (byte) 0x3e, 0x02, 0x01, (byte) 0x88};
        byte[] mac = context.getDeviceNo().getBytes();
        // Pads the device number to at least 8 bytes, e.g. a 5-byte number gets 3 zero bytes.
        // Longer values are kept whole, not cut.
        if (mac.length < 8) {
            mac = CryptoUtil.concat(mac, new byte[8 - mac.length]);
        }

        // Integer.parseInt throws NumberFormatException if the credential's device number is not a
        // decimal integer.
        byte[] code = CryptoUtil.intToBytes(Integer.parseInt(credential.getDeviceNo()));
        byte[] prefix = CryptoUtil.concat(mac, code, tail);
        byte[] payload = CryptoUtil.concat(code, reserve, CryptoUtil.hexToBytes(credential.getAuthCode()));
        android.util.Log.d("AccessControl", "DATA->" + payload.length + " bytes");

        byte[] content = CryptoUtil.concat(header, mac, CryptoUtil.concat(prefix, payload));
        // The checksum is the byte sum of everything before it and wraps on overflow. For example,
        // 0x7e + 0x3e = 188, which becomes 0xBC (-68) as a byte.
        byte sum = 0;
        for (int i = 0; i < content.length; i++) {
            sum += content[i];
        }
        return CryptoUtil.concat(content, new byte[]{sum});
    }

    @Override
    public void attach(TaskHost host) {
        super.attach(host);
        this.session = getUserInfo().getPeer();
        sequence = session.getSignalStrength();
        // credential depends on session, so this must follow the peer lookup. buildPacket
        // dereferences credential.
        credential = (AuthConfig) context.findConfig(session.getAddress());
        // The target is the door's SSID, which the sender matches against the joined network.
        setTarget((String) session.getDevice(), credential.getPort());
    }

    @Override
//车闸验证结果,用户验证成功就开闸
    public boolean onSocketReply(DatagramSocket socket) throws IOException {
        // Only 7 bytes are read, and a longer datagram is truncated to them. After 1000 ms receive
        // throws SocketTimeoutException, which propagates as IOException.
        byte[] receiveData = new byte[7];
        DatagramPacket reply = new DatagramPacket(receiveData, receiveData.length);
        socket.setSoTimeout(1000);
        socket.receive(reply);
        android.util.Log.d("AccessControl", "receive->" + CryptoUtil.toHex(receiveData));
        // Success notifies the host and opens at once with action 6. Area mismatch and
        // unauthorized schedule action 7 after sequence ms. An unknown reply returns false and is
        // not treated as a result.
        if (Arrays.equals(receiveData, successReply)) {
            getHost().notifyResult(Notice.SUCCESS);
            notifyState(1);
            getHost().postAction(6);
        } else if (Arrays.equals(receiveData, areaMismatchReply)) {
            getHost().notifyResult(Notice.LOSE_AREA_UNMATCHED);
            getHost().postActionDelayed(7,  sequence);
        } else if (Arrays.equals(receiveData, unauthorizedReply)) {
            getHost().notifyResult(Notice.UNAUTHORIZED);
            getHost().postActionDelayed(7,  sequence);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public byte[] buildPacket() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return sendWithRetry();
    }

    @Override
    public void sendFailed() {
        // Runs when sending gives up: the user is asked to move nearer, action 7 is delayed by
        // sequence ms, and state 3 is reported.
        getHost().notifyResult(Notice.PLEASE_RETRY_AFTER_NEAR_THE_DOOR);
        getHost().postActionDelayed(7,  sequence);
        notifyState(3);
    }
}
