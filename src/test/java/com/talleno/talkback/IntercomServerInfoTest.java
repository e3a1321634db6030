package com.talleno.talkback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talleno.talkback.api.TalkBackApi;
import com.talleno.talkback.utils.PermissionUtils2;
import com.talleno.talkback.visualintercom.VisualIntercomProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The intercom setup as CommunityHouseActivity runs it: the VoIP server of the user's unit is asked
 * of the intercom server, and the SIP account will register at what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class IntercomServerInfoTest {
    private HttpServer server;
    private String query;
    private final CountDownLatch answered = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dhome/cmd", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                query = exchange.getRequestURI().getQuery();
                byte[] out = ("{\"isSuccess\":true,\"voipServerIp\":\"127.0.0.1\",\"voipServerPort\":\"5062\","
                        + "\"transportType\":\"0\"}\n").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
                answered.countDown();
            }
        });
        server.start();
        // TalkBackApi is a process-wide singleton holding the context it was first made with.
        Field instance = TalkBackApi.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void serverInfoOfTheUnitBecomesTheSipDomain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VisualIntercomProxy.getInstance(app, "13800000001", "0101");
        VisualIntercomProxy.refreshIPSettings(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/", "0101");

        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertEquals("cmd=query_voipserverinfo&areacode=0101", query);
        long end = System.currentTimeMillis() + 5000;
        while (PermissionUtils2.getTransportType(app).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("127.0.0.1:5062", PermissionUtils2.getDomain(app));
        assertEquals("0", PermissionUtils2.getTransportType(app));
    }
}
