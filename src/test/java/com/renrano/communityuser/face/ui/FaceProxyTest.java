/*
 * Starts a local JDK HttpServer on a random port, points the face SDK's host at it and calls
 * FaceProxy.uploadFacePic against canned replies. The handler sends whichever replyCode and reply
 * the test set last, and the callback writes into the test's fields. The assertions that follow
 * each upload call assume that its callback has already run.
 */
package com.renrano.communityuser.face.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.tools.Preferences;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talleno.facesdk.helper.Config;
import com.talleno.facesdk.network.FaceResponse;
import com.talleno.facesdk.network.RequestCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The face upload as FaceDetectionMainActivity makes it (a whole upload is HouseJobsTest's): a frame
 * that does not complete the face keeps collecting, and a host error fails.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceProxyTest {
    private HttpServer server;
    /**
     * Set by each step before it uploads; the handler reads them on the server's own thread.
     */
    private int replyCode;
    private String reply;
    /**
     * Filled by onSuccess and cleared before the error step, so an earlier success cannot pass the
     * null check.
     */
    private FaceResponse received;
    /**
     * Filled by onFail; stays 0 until a failure arrives.
     */
    private int failCode;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/face/collection", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Drains the upload body; its content is not checked.
                read(exchange.getRequestBody());
                byte[] out = reply.getBytes("UTF-8");
                // The content length is the exact byte count of the reply, and a replyCode of 500
                // makes the client see an HTTP error.
                exchange.sendResponseHeaders(replyCode, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        // A static field, so the host is process-wide; each setUp points it at that test's own
        // server port.
        Config.DEFAULT_HOST = "http://127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();
        // Preferences is created only if nothing earlier in the process has done so.
        if (CMApplication.preferences == null) {
            CMApplication.preferences = new Preferences(app);
        }
        CMApplication.preferences.saveString("oneUserId", "10001");
        // Seeded empty so the first step can show that an incomplete reply stored no picture URL.
        CMApplication.preferences.saveString("picUrl", "");
        FaceProxy.init(app, "key", "secret", 0);
    }

    @After
    public void tearDown() {
        // Stops with no delay, so the port is freed between tests.
        server.stop(0);
    }

    @Test
    public void acceptedFrameKeepsCollectingAndAHostErrorFails() {
        replyCode = 200;
        // A 200 reply with result false must still reach onSuccess, but with hasComplete false and
        // status "0", meaning collection goes on.
        reply = "{\"result\":false,\"reason\":\"\",\"reason_type\":\"0\",\"md5\":\"\"}";
        FaceProxy.uploadFacePic("cGljdHVyZQ==", callback());
        assertFalse(received.hasComplete);
        assertEquals("0", received.status);
        // picUrl must still be the "" seeded in setUp.
        assertEquals("", CMApplication.preferences.getString("picUrl"));

        // A 500 with a body that is not JSON must reach onFail with the HTTP status as its code
        // and never reach onSuccess.
        replyCode = 500;
        reply = "busy";
        // Reset so that the null assertion concerns this upload and not the previous one.
        received = null;
        FaceProxy.uploadFacePic("cGljdHVyZQ==", callback());
        assertEquals(null, received);
        assertEquals(500, failCode);
    }

    private RequestCallback<FaceResponse> callback() {
        // A new callback per upload; both methods write into the test's fields, so the last
        // delivery wins.
        return new RequestCallback<FaceResponse>() {
            @Override
            public void onSuccess(FaceResponse value) {
                received = value;
            }

            @Override
            public void onFail(int code, String msg) {
                failCode = code;
            }
        };
    }

    /**
     * Reads to the end of the stream in 4096-byte chunks and decodes once at the end, so a
     * multi-byte character split across reads stays whole.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
