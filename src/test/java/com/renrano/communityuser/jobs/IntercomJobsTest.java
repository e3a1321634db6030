package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.ui.CommunityHouseActivity;
import com.talleno.cchenglib.InCallActivity;
import com.talleno.talkback.LinphoneService;
import com.talleno.talkback.api.TalkBackApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

/**
 * Video intercom (issue 25): the house screen sets the intercom up (unit code, the unit's VoIP
 * server, the SIP account), and a door station's call is answered, the speaker switched, the door
 * opened and the call hung up on the call screen. The test plays the phone's system (it starts the
 * service the app asks for) and the door station (through linphone's stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class IntercomJobsTest extends JobTest {

    private Application app;
    private ServiceController<LinphoneService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // TalkBackApi is a process-wide singleton holding the context it was first made with
        Field instance = TalkBackApi.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        LinphonePreferences preferences = LinphonePreferences.instance();
        while (preferences.getAccountCount() > 0) {
            preferences.deleteAccount(0);
        }
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Signs in, allows the microphone and camera, opens the house screen; the intercom service it asks for, or null. */
    private Intent openHouses(String phoneNo) throws Exception {
        signIn(phoneNo);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        phone.open(intent(CommunityHouseActivity.class));
        return shadowOf(app).getNextStartedService();
    }

    /** Starts the service as the phone does, and waits until the SIP account is registered. */
    private void startService(Intent started) throws Exception {
        service = Robolectric.buildService(LinphoneService.class, started).create().startCommand(0, 1);
        for (long end = System.currentTimeMillis() + 5000;
             LinphonePreferences.instance().getAccountCount() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void houseScreenRegistersTheSipAccountAtTheUnitsServer() throws Exception {
        Intent started = openHouses("13800138000");
        assertNotNull(started);
        assertEquals("com.talleno.talkback.action.TALKBACKSERVICE", started.getAction());
        startService(started);

        LinphonePreferences accounts = LinphonePreferences.instance();
        assertEquals(1, accounts.getAccountCount());
        assertEquals("v1", accounts.getAccountUsername(0));
        // unit 0101's server, as the intercom host of the stand-in gives it
        assertEquals("127.0.0.1:5060", accounts.getAccountDomain(0));
        assertEquals(LinphoneAddress.TransportType.LinphoneTransportUdp, accounts.getAccountTransport(0));
    }

    @Test
    public void memberWithoutAUnitGetsNoIntercom() throws Exception {
        assertNull(openHouses("13700137000"));
    }

    @Test
    public void doorCallIsAnsweredTheDoorOpenedAndHungUp() throws Exception {
        startService(openHouses("13800138000"));
        LinphoneCore lc = LinphoneManager.getLc();
        LinphoneCall call = lc.incomingCall("01_01_1");
        phone.open(shadowOf(app).getNextStartedActivity());
        assertEquals(InCallActivity.class, phone.top().getClass());
        assertTrue(lc.isMicMuted());

        // off Wi-Fi the screen asks how to answer
        phone.perform("tap 接听视频");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("tv_door_unit_name TextView 1栋1单元") && screen.contains("tv_door_name TextView 1栋1单元门口机"));
        assertEquals("0", call.getSentDtmfs());
        assertFalse(lc.isMicMuted());
        assertTrue(lc.isSpeakerEnabled());

        phone.perform("tap speakerBut");
        assertFalse(lc.isSpeakerEnabled());
        phone.perform("tap opendoor_layout");
        assertEquals("0#", call.getSentDtmfs());
        assertTrue(phone.screen().contains("open_text TextView 门已开"));

        phone.perform("tap iv_hang_up");
        assertEquals(0, lc.getCallsNb());
        assertEquals(CommunityHouseActivity.class, phone.top().getClass());
    }
}
