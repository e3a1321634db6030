// Stand-in for a Wi-Fi door controller: one door answering the door SDK's UDP frames on 127.0.0.1.
package server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in part: the Wi-Fi door controller that accesscontrol2.ble.UdpHandshake talks to once the
 * phone has joined the door's network, as one door (unit id, door number) listening for UDP on
 * 127.0.0.1. Request (62 bytes): 7E 3E 02 01 88 | user(8) | user(8) | unit(4) | "CDEF" | unit(4) |
 * 00 x12 | key(16) | sum, where user is the member's id zero-padded, key the door token and sum the
 * byte sum of all before it. Reply (7 bytes): 7E 07 02 01 98 status sum, status 01 opened, 02 the
 * frame is for another unit, 00 the key is refused: the door opens only for a member whose key is
 * the one it holds for them and grants its door (bit 0x80 >> ((door-1) % 8) of byte (door-1) / 8).
 * Malformed frames get no reply.
 */
public final class DoorResponder {

    private static final byte[] HEADER = {0x7E, 0x3E, 0x02, 0x01, (byte) 0x88};

    private final DatagramSocket socket;
    private final int unitId;
    private final int doorNo;
    private final Map<String, String> keys;
    private volatile int openings;

    /**
     * @param port  UDP port on 127.0.0.1 (0: a free one)
     * @param keys  member id -> the key (32 hex digits) the door holds for that member
     */
    public DoorResponder(int port, int unitId, int doorNo, Map<String, String> keys) throws IOException {
        this.unitId = unitId;
        this.doorNo = doorNo;
        this.keys = keys;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(new Runnable() {
            public void run() {
                serve();
            }
        }, "door-responder");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** How many times the door has opened. */
    public int openings() {
        return openings;
    }

    public void close() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[256];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                byte[] frame = Arrays.copyOf(packet.getData(), packet.getLength());
                int status = check(frame);
                if (status < 0) {
                    continue;
                }
                byte[] reply = {0x7E, 0x07, 0x02, 0x01, (byte) 0x98, (byte) status, 0};
                reply[6] = sum(reply, 6);
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 1 opened, 2 another unit, 0 refused, -1 malformed. */
    private int check(byte[] f) {
        if (f.length != 62 || !Arrays.equals(Arrays.copyOf(f, 5), HEADER) || f[61] != sum(f, 61)
                || !Arrays.equals(Arrays.copyOfRange(f, 5, 13), Arrays.copyOfRange(f, 13, 21))
                || !"CDEF".equals(new String(f, 25, 4, StandardCharsets.US_ASCII))) {
            return -1;
        }
        if (readInt(f, 21) != unitId || readInt(f, 29) != unitId) {
            return 2;
        }
        String member = new String(f, 5, 8, StandardCharsets.UTF_8).replace("\u0000", "");
        byte[] key = Arrays.copyOfRange(f, 45, 61);
        String held = keys.get(member);
        int index = doorNo - 1;
        if (held == null || !held.equalsIgnoreCase(hex(key)) || (key[index / 8] & (0x80 >> (index % 8))) == 0) {
            return 0;
        }
        openings++;
        return 1;
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
    }

    private static byte sum(byte[] b, int length) {
        byte s = 0;
        for (int i = 0; i < length; i++) {
            s += b[i];
        }
        return s;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
