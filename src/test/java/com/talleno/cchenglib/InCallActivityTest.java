/*
 * Runs the intercom flow against a local HTTP server that answers the name lookups. setUp points
 * TalkBackApi at that server, clears its cached instance, calls VisualIntercomProxy.getInstance
 * and creates LinphoneService. Each test raises an incoming call through LinphoneManager's core,
 * takes the activity start the service asked for and builds InCallActivity from that intent. The
 * first test polls until both asynchronous name replies reach the text views, then ends the call
 * and expects the screen to be finishing.
 */
package com.talleno.cchenglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renrano.communityuser.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talleno.talkback.LinphoneService;
import com.talleno.talkback.api.TalkBackApi;
import com.talleno.talkback.visualintercom.VisualIntercomProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

/**
 * A door station calls: the intercom service brings up the call screen, which names the unit and
 * the door, and closes when the call ends.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallActivityTest {
    private HttpServer server;
    private ServiceController<LinphoneService> service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the URL below reads the actual port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dhome/cmd", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                // Answers the unit name for unitcode=0102 and the door name for doorname=01_02_1.
                // Any other query leaves name null, which the concatenation below turns into the
                // text null inside the data field.
                String name = query.contains("unitcode=0102") ? "1栋2单元" : query.contains("doorname=01_02_1") ? "东门" : null;
                // Every reply has code "200" and carries the name as the data string.
                byte[] out = ("{\"code\":\"200\",\"desc\":\"\",\"data\":\"" + name + "\"}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        TalkBackApi.sServerUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // sInstance is cleared by reflection, so an instance cached by an earlier test does not
        // keep that test's server URL.
        Field instance = TalkBackApi.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // The second argument, 0102, is the unitcode the handler answers for.
        VisualIntercomProxy.getInstance(app, "13800000001", "0102");
        // The service is only created, which is enough for it to handle the incoming call below.
        service = Robolectric.buildService(LinphoneService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop(0);
    }

    @Test
    public void incomingCallOpensTheCallScreenUntilTheCallEnds() throws Exception {
        // The caller 01_02_1 matches the doorname the handler answers for.
        LinphoneCall call = LinphoneManager.getLc().incomingCall("01_02_1");

        // Robolectric records the activity start the service asks for instead of running it, so
        // the test builds the activity from that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), started.getComponent().getClassName());
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class, started).setup().get();
        TextView unit = (TextView) activity.findViewById(R.id.tv_door_unit_name);
        TextView door = (TextView) activity.findViewById(R.id.tv_door_name);
        // A deadline of 10 s of real time, because the replies come from a real HTTP server on its
        // own threads.
        long end = System.currentTimeMillis() + 10000;
        // The names of an earlier call stay until both of this call's replies are in.
        while (!("东门".contentEquals(door.getText()) && "1栋2单元".contentEquals(unit.getText()))
                && System.currentTimeMillis() < end) {
            // The sleep lets the HTTP replies arrive in real time, and the idle then runs the UI
            // updates they post to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1栋2单元", unit.getText().toString());
        assertEquals("东门", door.getText().toString());
        assertFalse(activity.isFinishing());

        LinphoneManager.getLc().terminateCall(call);

        // Checked right after terminateCall with no idle in between.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDoorNamedWithoutItsUnitStillShowsTheCallScreen() throws Exception {
        // A caller id that names neither of the handler's queries; the screen must still open and
        // stay up.
        LinphoneManager.getLc().incomingCall("gate");

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class, started).setup().get();
        assertFalse(activity.isFinishing());
    }
}
