// Stand-in for the app's backend: its listening socket, which repairs request lines for the JDK HttpServer.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * Stand-in part: the listening socket of the community backend stand-in (the port the app's
 * {@code community.server} names). The JDK's HttpServer refuses request lines that the app's
 * client really sends: targets starting with {@code //} (BASE_URL ends in '/' and the paths start
 * with '/') and raw bytes such as unencoded Chinese or spaces in the query. This front reads each
 * request head, repairs only its request target (repeated slashes collapsed, such bytes
 * percent-encoded as UTF-8), asks for one request per connection and hands the connection on to
 * the HttpServer behind it on a loopback port; the reply goes back untouched apart from a
 * {@code Connection: close} header.
 */
final class Front {

    private static final byte[] END_OF_HEAD = {'\r', '\n', '\r', '\n'};
    private static final int MAX_HEAD = 64 * 1024;

    private final ServerSocket socket;
    private final int backendPort;
    private final ExecutorService pool;
    private volatile boolean running = true;

    Front(int port, int backendPort, ExecutorService pool) throws IOException {
        this.backendPort = backendPort;
        this.pool = pool;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                accept();
            }
        }, "community-server-front");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        running = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void accept() {
        while (running) {
            final Socket client;
            try {
                client = socket.accept();
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
                return;
            }
            pool.execute(new Runnable() {
                public void run() {
                    serve(client);
                }
            });
        }
    }

    private void serve(Socket client) {
        Socket back = null;
        try {
            final InputStream in = client.getInputStream();
            byte[] head = readHead(in);
            if (head == null) {
                return;
            }
            back = new Socket(InetAddress.getLoopbackAddress(), backendPort);
            final OutputStream toBack = back.getOutputStream();
            toBack.write(repairRequestHead(head));
            toBack.flush();
            final Socket backend = back;
            pool.execute(new Runnable() {
                public void run() {
                    // The request body (fixed length or chunked) goes on as it comes.
                    try {
                        copy(in, toBack);
                        backend.shutdownOutput();
                    } catch (IOException ignored) {
                        // the connection was closed after the reply
                    }
                }
            });
            InputStream fromBack = back.getInputStream();
            OutputStream out = client.getOutputStream();
            byte[] replyHead = readHead(fromBack);
            while (replyHead != null && replyHead.length > 9 && replyHead[9] == '1') {
                out.write(replyHead); // an interim reply such as 100 Continue goes on as it is
                out.flush();
                replyHead = readHead(fromBack);
            }
            if (replyHead == null) {
                return;
            }
            out.write(closingReplyHead(replyHead));
            copy(fromBack, out);
            out.flush();
        } catch (SocketException ignored) {
            // the client went away
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(back);
            closeQuietly(client);
        }
    }

    /** Reads up to and including the blank line that ends a head; null at end of stream. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < END_OF_HEAD.length) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            head.write(b);
            matched = b == END_OF_HEAD[matched] ? matched + 1 : (b == '\r' ? 1 : 0);
            if (head.size() > MAX_HEAD) {
                throw new IOException("request head too long");
            }
        }
        return head.toByteArray();
    }

    private static byte[] repairRequestHead(byte[] head) throws IOException {
        int lineEnd = indexOf(head, (byte) '\n');
        int lineLen = lineEnd > 0 && head[lineEnd - 1] == '\r' ? lineEnd - 1 : lineEnd;
        int firstSpace = indexOf(head, (byte) ' ');
        int lastSpace = lineLen - 1;
        while (lastSpace > firstSpace && head[lastSpace] != ' ') {
            lastSpace--;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (firstSpace < 0 || lastSpace <= firstSpace) {
            out.write(head, 0, lineLen);
        } else {
            out.write(head, 0, firstSpace + 1);
            out.write(repairTarget(head, firstSpace + 1, lastSpace));
            out.write(head, lastSpace, lineLen - lastSpace);
        }
        out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
        String rest = new String(head, lineEnd + 1, head.length - lineEnd - 1, StandardCharsets.ISO_8859_1);
        for (String line : rest.split("\r\n")) {
            String lower = line.toLowerCase();
            if (line.isEmpty() || lower.startsWith("connection:") || lower.startsWith("keep-alive:")
                    || lower.startsWith("proxy-connection:")) {
                continue;
            }
            out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        out.write("Connection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }

    /** Collapses repeated slashes in the path and percent-encodes what a URI may not hold. */
    static byte[] repairTarget(byte[] b, int from, int to) {
        StringBuilder sb = new StringBuilder();
        boolean collapse = from < to && b[from] == '/'; // only in an origin-form path
        for (int i = from; i < to; i++) {
            int c = b[i] & 0xff;
            if (c == '?') {
                collapse = false; // the query stays as it is
            }
            if (c == '/' && collapse && sb.length() > 0 && sb.charAt(sb.length() - 1) == '/') {
                continue;
            }
            boolean escapedPercent = c == '%' && i + 2 < to && isHex(b[i + 1]) && isHex(b[i + 2]);
            if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0 || (c == '%' && !escapedPercent)) {
                sb.append('%').append(String.format("%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] closingReplyHead(byte[] head) throws IOException {
        String text = new String(head, StandardCharsets.ISO_8859_1);
        if (text.toLowerCase().contains("\r\nconnection:")) {
            return head;
        }
        int lineEnd = text.indexOf("\r\n");
        return (text.substring(0, lineEnd) + "\r\nConnection: close" + text.substring(lineEnd))
                .getBytes(StandardCharsets.ISO_8859_1);
    }

    private static boolean isHex(byte b) {
        return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f') || (b >= 'A' && b <= 'F');
    }

    private static int indexOf(byte[] b, byte what) {
        for (int i = 0; i < b.length; i++) {
            if (b[i] == what) {
                return i;
            }
        }
        return -1;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
