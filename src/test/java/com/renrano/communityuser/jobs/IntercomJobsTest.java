/*
 * Drives the video intercom under Robolectric. Each test signs a member in and opens the house
 * screen, then waits until LinphoneService runs and a SIP account appears. After that it either
 * checks that account or plays an incoming door call through LinphoneCore and taps the call
 * screen. setUp clears the TalkBackApi instance and every Linphone account first, so the counts
 * seen by openHouses and the assertions come only from the current test. The call test depends on
 * openHouses returning true before LinphoneManager.getLc() is used.
 */
package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.ui.CommunityHouseActivity;
import com.talleno.cchenglib.InCallActivity;
import com.talleno.talkback.LinphoneService;
import com.talleno.talkback.api.TalkBackApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Video intercom: the house screen sets the intercom up (unit code, the unit's VoIP
 * server, the SIP account), and a door station's call is answered, the speaker switched, the door
 * opened and the call hung up on the call screen. The phone allows the permissions and starts the
 * service the app asks for; the test plays the door station (through linphone's stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class IntercomJobsTest extends JobTest {

    @Before
    public void setUp() throws Exception {
        // TalkBackApi is a process-wide singleton holding the context it was first made with
        Field instance = TalkBackApi.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The field is static, so the receiver is null; nulling it makes the next TalkBackApi use
        // build a new instance for this test.
        instance.set(null, null);
        LinphonePreferences preferences = LinphonePreferences.instance();
        // Index 0 is deleted each time because the remaining accounts shift down after a deletion.
        // Leftover accounts would end openHouses' wait at once and break the count of 1 asserted
        // below.
        while (preferences.getAccountCount() > 0) {
            preferences.deleteAccount(0);
        }
    }

    /** Signs in and opens the house screen, which sets the intercom up; true when its service runs. */
    private boolean openHouses(String phoneNo) throws Exception {
        signIn(phoneNo);
        phone.open(intent(CommunityHouseActivity.class));
        // the SIP account registers once the service runs
        for (long end = System.currentTimeMillis() + 5000;
             LinphoneService.isServiceRunning() && LinphonePreferences.instance().getAccountCount() == 0
                     && System.currentTimeMillis() < end; ) {
            // The loop stops on any of three conditions: the service stops, an account appears, or
            // 5000 ms pass. Each "wait" lets the app's pending work run.
            phone.perform("wait");
        }
        // Only the service is reported, so a member whose house screen never starts it gets false.
        return LinphoneService.isServiceRunning();
    }

    @Test
    public void houseScreenRegistersTheSipAccountAtTheUnitsServer() throws Exception {
        assertTrue(openHouses("13800138000"));
        LinphonePreferences accounts = LinphonePreferences.instance();
        assertEquals(1, accounts.getAccountCount());
        assertEquals("v1", accounts.getAccountUsername(0));
        // unit 0101's server, as the intercom host of the stand-in gives it
        assertEquals("127.0.0.1:5060", accounts.getAccountDomain(0));
        // Besides the username and domain, the account must use UDP transport.
        assertEquals(LinphoneAddress.TransportType.LinphoneTransportUdp, accounts.getAccountTransport(0));
    }

    @Test
    public void memberWithoutAUnitGetsNoIntercom() throws Exception {
        // This member's house screen never leaves the service running, so no intercom is set up.
        assertFalse(openHouses("13700137000"));
    }

    @Test
    public void doorCallIsAnsweredTheDoorOpenedAndHungUp() throws Exception {
        assertTrue(openHouses("13800138000"));
        LinphoneCore lc = LinphoneManager.getLc();
        // The call comes from the address "01_01_1". One wait is enough for the app to bring its
        // call screen on top.
        LinphoneCall call = lc.incomingCall("01_01_1");
        phone.perform("wait");
        assertEquals(InCallActivity.class, phone.top().getClass());
        // The mic stays muted until the call is answered.
        assertTrue(lc.isMicMuted());

        // off Wi-Fi the screen asks how to answer
        phone.perform("tap 接听视频");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("tv_door_unit_name TextView 1栋1单元") && screen.contains("tv_door_name TextView 1栋1单元门口机"));
        // The sent DTMF tones accumulate over the call. Answering sends "0" and opening the door
        // appends "#", which is why the later check is "0#".
        assertEquals("0", call.getSentDtmfs());
        assertFalse(lc.isMicMuted());
        assertTrue(lc.isSpeakerEnabled());

        // The speaker is on right after answering, so one tap turns it off.
        phone.perform("tap speakerBut");
        assertFalse(lc.isSpeakerEnabled());
        phone.perform("tap opendoor_layout");
        assertEquals("0#", call.getSentDtmfs());
        assertTrue(phone.screen().contains("open_text TextView 门已开"));

        phone.perform("tap iv_hang_up");
        // Hanging up ends the only call and returns to the house screen.
        assertEquals(0, lc.getCallsNb());
        assertEquals(CommunityHouseActivity.class, phone.top().getClass());
    }
}
