/*
 * Checks the door screens by view visibility and shown text. The one-key test reads the screen's
 * "doorTest" preferences, then polls the main looper until a retry falls back to the failure view.
 * The visitor tests compare passwords and validity text against today's date from AbDateUtil. They
 * also show that a day's password list is kept locally and reused without asking the server.
 */
package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.R;
import com.renrano.communityuser.ui.CommunityHardwareAccessActivity;
import com.renrano.communityuser.ui.DoorItemActivity;
import com.renrano.communityuser.util.AbDateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Doors: one-key open, which ends at the permission host's refusal of the screen's
 * placeholder app key (opening by Bluetooth and Wi-Fi itself is DeviceProxyTest's), and the visitor
 * door passwords.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorJobsTest extends JobTest {

    /**
     * The whole screen goes into the failure message.
     */
    private void assertShows(String text) {
        String screen = phone.screen();
        assertTrue(screen, screen.contains(text));
    }

    private boolean shown(int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both read as not shown; an id missing from
        // the top screen throws.
        return phone.top().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void oneKeyOpenShowsTheFailureImageWhenThePlaceholderKeyIsRefused() throws Exception {
        signIn("13800138000");
        phone.perform("tap 一键开门");
        assertEquals(DoorItemActivity.class, phone.top().getClass());
        assertTrue(shown(R.id.iv_meikai) && shown(R.id.iv_shishi));
        assertFalse(shown(R.id.iv_yikai) || shown(R.id.iv_ok));
        SharedPreferences doorTest = RuntimeEnvironment.getApplication().getSharedPreferences("doorTest", Context.MODE_PRIVATE);
        assertEquals(CMApplication.preferences.getString("oneUserId"), doorTest.getString("userId", null));
        // The stored userId matches the signed-in member's oneUserId, which is "1".
        assertEquals("1", doorTest.getString("userId", null));

        // retry: the busy view (a GifImageView given no GIF) until the refresh is refused again
        phone.top().findViewById(R.id.iv_shishi).performClick();
        assertTrue(shown(R.id.gif));
        assertFalse(shown(R.id.iv_meikai));
        // Waits at most 5 s, sleeping 20 ms and draining the main looper so that posted callbacks
        // run; it stops as soon as the failure image returns.
        for (long end = System.currentTimeMillis() + 5000; !shown(R.id.iv_meikai) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown(R.id.iv_meikai) && shown(R.id.iv_shishi));
        assertFalse(shown(R.id.gif));
    }

    @Test
    public void visitorPasswordsAreListedAndOneIsSharedToWeChat() throws Exception {
        signIn("13800138000");
        phone.perform("tap 更多");
        phone.perform("tap 访客授权");
        assertEquals(CommunityHardwareAccessActivity.class, phone.top().getClass());
        // The app's own date helper and pattern are used, so the expected text follows the day the
        // test runs.
        String today = AbDateUtil.getCurrentDate("yyyy-MM-dd");
        assertShows("tv_name TextView 阳光花园");
        assertShows("tv_pwd TextView ＊2580＃");
        assertShows("tv_time TextView 有效时间：" + today + " 0:00-24:00");

        phone.perform("tap iv_share");
        phone.perform("tap ll_weixin");
        // The parameters of the last share handed to the WeChat platform.
        Platform.ShareParams shared = ShareSDK.getPlatform(Wechat.NAME).getLastShare();
        assertEquals("＊2580＃访客码可在“小区北门”使用，有效时间：" + today + " 0:00-24:00", shared.getText());
        assertEquals(Platform.SHARE_TEXT, shared.getShareType());
    }

    @Test
    public void theDaysPasswordsAreKeptWhileAnEmptyListIsAskedForAgain() throws Exception {
        // a member without a house gets no passwords, and nothing is kept for the day
        signIn("13700137000");
        phone.open(intent(CommunityHardwareAccessActivity.class));
        assertTrue(shown(R.id.ll_no));

        signIn("13800138000");
        phone.open(intent(CommunityHardwareAccessActivity.class));
        assertShows("tv_pwd TextView ＊1379＃");
        phone.perform("back");
        // the next visit that day shows the list kept from the first, without asking the server
        CMApplication.preferences.saveString("token", "no-longer-valid");
        phone.open(intent(CommunityHardwareAccessActivity.class));
        assertShows("tv_pwd TextView ＊1379＃");
    }
}
