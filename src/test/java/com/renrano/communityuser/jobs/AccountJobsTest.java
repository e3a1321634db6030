/*
 * Drives the real app screens through PhoneSession against the class's shared test backend, then
 * checks three things: what the screen shows, what the app saved in CMApplication.preferences and
 * which rows the backend holds. Members are found by phone number among the seeded rows, and tests
 * that change data use members whose changes do not affect the other tests. phone.screen() lines
 * read as view id, view type and text, and toasts appear as "toast: " followed by their text.
 */
package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.R;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.ui.AboutActivity;
import com.renrano.communityuser.ui.CommunityAdviseActivity;
import com.renrano.communityuser.ui.CommunityMeActivity;
import com.renrano.communityuser.ui.DisclaimerActivity;
import com.renrano.communityuser.ui.ForgetPwActivity;
import com.renrano.communityuser.ui.MainActivity;
import com.renrano.communityuser.ui.RegisterActivity;
import com.renrano.communityuser.ui.SettingActivity;
import com.renrano.communityuser.ui.StartActivity;
import com.renrano.communityuser.ui.UpdatePwdActivity;
import com.renrano.communityuser.ui.WebDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import io.rong.imkit.RongIM;

/**
 * Account jobs: splash, log in (password, SMS code), register, forgotten and changed
 * password, log out, clear cache, about, profile avatar, advice, push.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobTest {

    // The server lives as long as the class: a test that changes a password uses a member that no
    // other test logs in with it (王五 logs in by code, 李四 not at all).

    private static String pref(String key) {
        // Reads the app's own saved preferences; these tests treat "" as the logged-out value of a
        // key.
        return CMApplication.preferences.getString(key);
    }

    private static JsonObject member(String phoneNo) {
        // Linear search of the backend's members table by phone; null when no member has that
        // phone, so a get chained after it would throw NullPointerException.
        for (JsonObject m : server.rows("members")) {
            if (phoneNo.equals(m.get("phone").getAsString())) {
                return m;
            }
        }
        return null;
    }

    private void assertShows(String text) {
        String screen = phone.screen();
        // The whole screen text is the failure message, so a failed check shows what was on
        // screen.
        assertTrue(screen, screen.contains(text));
    }

    private WebView web() {
        // Looks in the current top screen, so it has to be called while the page screen is on top.
        return (WebView) phone.top().findViewById(R.id.web_content);
    }

    // ---- splash ------------------------------------------------------------------------------

    @Test
    public void splashBannerTapReportsTheClickAndOpensItsPageOverHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts through the launcher intent, as the home screen icon would, so the splash screen
        // comes first.
        phone.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(phone.top() instanceof StartActivity);
        // Only the start of the skip label is matched, so the countdown text after the separator
        // does not matter.
        assertShows("tv_time TextView 跳过 | ");

        phone.perform("tap imageView1");
        assertTrue(phone.top() instanceof WebDetailActivity);
        // The banner's page must load from the test server's URL, and the backend must have
        // counted one click for banner 1.
        assertEquals(server.url() + "share/activity/info?id=1", shadowOf(web()).getLastLoadedUrl());
        assertEquals("1", server.row("banners", "1").get("clicks").getAsString());
        // Back from the page lands on home and not on the splash, so the splash has already left
        // the stack.
        phone.perform("back");
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void storedSessionIsRestoredOnTheNextStartAndARefusedImTokenClearsIt() throws Exception {
        signIn("13800138000");
        // launch restarts the app, and the stored session alone must bring the member back on the
        // Me tab.
        phone.launch();
        assertTrue(phone.top() instanceof MainActivity);
        phone.perform("tap rb_me");
        assertShows("tv_name TextView 张三");
        assertFalse(pref("token").isEmpty());

        // the IM service no longer takes the stored token (as when it has expired)
        RongIM.refuseToken(pref("ryToken"));
        // After the token is refused, a relaunch must wipe both stored tokens and show the
        // logged-out Me tab.
        phone.launch();
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals("", pref("token"));
        assertEquals("", pref("ryToken"));
        phone.perform("tap rb_me");
        assertShows("登录/注册");
    }

    // ---- log in ------------------------------------------------------------------------------

    @Test
    public void passwordLoginFromTheMeTabShowsTheMember() throws Exception {
        phone.launch();
        phone.perform("tap rb_me");
        // While logged out, the Me tab's entry leads to the login screen.
        phone.perform("tap ll_dl");
        assertTrue(phone.top() instanceof LoginActivity);
        phone.perform("type et_phone 13800138000");
        phone.perform("type et_password 123456");
        phone.perform("tap de_login_sign");

        assertTrue(phone.top() instanceof MainActivity);
        // the first house's community is the current one
        assertShows("tv_community TextView 阳光花园");
        phone.perform("tap rb_me");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("tv_name TextView 张三"));
        assertTrue(screen, screen.contains("tv_phone TextView 13800138000"));
        // The avatar URL saved locally must equal the backend's imgUrl for that member.
        assertEquals(member("13800138000").get("imgUrl").getAsString(), pref("imghead"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysLoggedOut() throws Exception {
        phone.open(intent(LoginActivity.class));
        phone.perform("type et_phone 13800138000");
        phone.perform("type et_password 654321");
        phone.perform("tap de_login_sign");
        // A wrong password keeps the login screen open, shows the backend's error text and saves
        // no token.
        assertTrue(phone.top() instanceof LoginActivity);
        assertShows("toast: 用户名或密码错误");
        assertEquals("", pref("token"));
    }

    @Test
    public void smsCodeLogsTheMemberIn() throws Exception {
        phone.open(intent(LoginActivity.class));
        phone.perform("type et_phone 13700137000");
        phone.perform("tap btn_code");
        assertShows("toast: 发送成功");
        // The code is read from the backend's record for this phone and typed in, just as the
        // member would copy it from the SMS.
        phone.perform("type et_code " + server.smsCode("13700137000", "3"));
        phone.perform("tap de_login_sign");

        assertTrue(phone.top() instanceof MainActivity);
        phone.perform("tap rb_me");
        assertShows("tv_name TextView 王五");
    }

    // ---- register ----------------------------------------------------------------------------

    @Test
    public void registerChecksThePhoneSendsACodeAndLogsTheNewMemberIn() throws Exception {
        phone.open(intent(LoginActivity.class));
        phone.perform("tap tv_register");
        assertTrue(phone.top() instanceof RegisterActivity);
        phone.perform("type et_phone 13800138000");
        phone.perform("tap btn_code");
        assertShows("toast: 该手机号已经注册过");
        // A phone that is already registered is refused before any code is sent, so the backend
        // holds no code for it.
        assertNull(server.smsCode("13800138000", "1"));

        phone.perform("type et_phone 13600136000");
        phone.perform("type et_name 赵六");
        phone.perform("type et_password 654321");
        phone.perform("tap de_login_register");
        // Registering without a code is refused with a toast and the screen stays put.
        assertShows("toast: 验证码不能为空");

        phone.perform("tap btn_code");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("toast: 发送成功"));
        // Right after sending, the code button shows a countdown starting at 59 seconds.
        assertTrue(screen, screen.contains("btn_code Button 59秒"));
        phone.perform("type et_code " + server.smsCode("13600136000", "1"));
        phone.perform("tap de_login_register");

        assertTrue(phone.top() instanceof MainActivity);
        // The backend stores the typed name, and registration logs the new member straight in.
        assertEquals("赵六", member("13600136000").get("username").getAsString());
        phone.perform("tap rb_me");
        screen = phone.screen();
        assertTrue(screen, screen.contains("tv_name TextView 赵六"));
        assertTrue(screen, screen.contains("tv_phone TextView 13600136000"));
    }

    @Test
    public void disclaimerOpensFromRegisterAndTheBackArrowsLeaveRegisterAndForget() throws Exception {
        phone.open(intent(LoginActivity.class));
        phone.perform("tap tv_register");
        phone.perform("tap xieyi");
        assertTrue(phone.top() instanceof DisclaimerActivity);
        // The agreement is loaded as HTML data, not as a URL, so it is found in the shadow's last
        // loadDataWithBaseURL call.
        assertTrue(shadowOf(web()).getLastLoadDataWithBaseURL().data.contains("用户注册协议"));
        phone.perform("back");
        assertTrue(phone.top() instanceof RegisterActivity);

        // back_layout is the title bar's back arrow, checked here on both register and forgotten
        // password.
        phone.perform("tap back_layout");
        assertTrue(phone.top() instanceof LoginActivity);
        phone.perform("tap tv_forget");
        assertTrue(phone.top() instanceof ForgetPwActivity);
        phone.perform("tap back_layout");
        assertTrue(phone.top() instanceof LoginActivity);
    }

    // ---- passwords ---------------------------------------------------------------------------

    @Test
    public void forgottenPasswordIsResetWithACodeAndTheNewOneLogsIn() throws Exception {
        phone.open(intent(LoginActivity.class));
        phone.perform("tap tv_forget");
        phone.perform("type et_phone 13900139000");
        phone.perform("tap btn_code");
        assertShows("toast: 发送成功");
        phone.perform("type et_code " + server.smsCode("13900139000", "2"));
        phone.perform("type et_password 111111");
        phone.perform("tap de_login_register");

        // After the reset the app returns to login with the phone filled in, and the backend holds
        // the new password as typed.
        assertTrue(phone.top() instanceof LoginActivity);
        assertShows("et_phone EditText 13900139000");
        assertEquals("111111", member("13900139000").get("password").getAsString());
        // Only the password is typed again, since the phone box is already filled.
        phone.perform("type et_password 111111");
        phone.perform("tap de_login_sign");
        assertTrue(phone.top() instanceof MainActivity);
        assertFalse(pref("token").isEmpty());
    }

    @Test
    public void changePasswordIsRefusedWithAWrongOldPasswordAndTakenWithTheRightOne() throws Exception {
        signIn("13700137000");
        phone.perform("tap rb_me");
        phone.perform("tap iv_setting");
        phone.perform("tap rl_1");
        assertTrue(phone.top() instanceof UpdatePwdActivity);
        // The change screen takes the phone, the old password and the new one twice.
        phone.perform("type et_phone 13700137000");
        phone.perform("type et_password 999999");
        phone.perform("type et_password_ 222222");
        phone.perform("type et_password1_ 222222");
        phone.perform("tap de_login_register");
        assertTrue(phone.top() instanceof UpdatePwdActivity);
        assertShows("toast: 原密码错误");
        // A refused change must leave the stored password as seeded.
        assertEquals("123456", member("13700137000").get("password").getAsString());

        // Only the old password box is retyped; the other boxes keep their values from the first
        // try.
        phone.perform("type et_password 123456");
        phone.perform("tap de_login_register");
        // On success the screen closes back to settings.
        assertTrue(phone.top() instanceof SettingActivity);
        assertShows("toast: 密码修改成功");
        assertEquals("222222", member("13700137000").get("password").getAsString());
    }

    // ---- log out -----------------------------------------------------------------------------

    @Test
    public void logoutFromSettingsAsksFirstThenClearsTheSession() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_me");
        phone.perform("tap iv_setting");
        phone.perform("tap rl_6");
        assertShows("确定要退出吗？");
        phone.perform("tap 取消");
        // Cancel keeps the session: settings stays on top and the token is still saved.
        assertTrue(phone.top() instanceof SettingActivity);
        assertFalse(pref("token").isEmpty());

        phone.perform("tap rl_6");
        phone.perform("tap 确定");
        assertTrue(phone.top() instanceof LoginActivity);
        assertEquals("", pref("token"));
        assertEquals("", pref("ryToken"));
        // Back from login shows the logged-out Me tab, whose entries lead to login again.
        phone.perform("back");
        assertShows("登录/注册");
        phone.perform("tap ll_1");
        assertTrue(phone.top() instanceof LoginActivity);
    }

    @Test
    public void logoutFromTheMeTabClearsTheSessionAndGatedEntriesLeadToLogin() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_me");
        // On the Me tab this entry logs out straight away, with no question asked.
        phone.perform("tap rl_6");
        assertTrue(phone.top() instanceof LoginActivity);
        assertEquals("", pref("token"));
        // Logging out also clears the selected community.
        assertEquals("", pref("communityId"));

        phone.open(intent(MainActivity.class));
        phone.perform("tap rb_me");
        // Without a session, settings is gated and opens login instead.
        phone.perform("tap iv_setting");
        assertTrue(phone.top() instanceof LoginActivity);
    }

    // ---- settings ----------------------------------------------------------------------------

    @Test
    public void clearCacheEmptiesTheCacheAndShowsZero() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted so that the sample file can go into the external cache
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cached = new File(app.getExternalCacheDir(), "img.cache");
        RandomAccessFile f = new RandomAccessFile(cached, "rw");
        // 1536 KiB is 1.5 MiB, shown as "1.50MB" with two decimals; after clearing, the label
        // reads "0.0MB".
        f.setLength(1536 * 1024);
        f.close();
        phone.open(intent(SettingActivity.class));
        assertShows("tv_hc TextView 1.50MB");

        phone.perform("tap rl_2");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("tv_hc TextView 0.0MB"));
        assertTrue(screen, screen.contains("toast: 清除成功"));
        // The file itself must be gone, not only the number on screen.
        assertFalse(cached.exists());
    }

    @Test
    public void aboutShowsTheServersText() throws Exception {
        phone.open(intent(SettingActivity.class));
        phone.perform("tap rl_3");
        assertTrue(phone.top() instanceof AboutActivity);
        assertShows("title_name TextView 关于我们");
        // the page is the server's HTML text itself
        assertTrue(shadowOf(web()).getLastLoadDataWithBaseURL().data.endsWith("<p>社区服务平台，为居民提供便捷的社区生活服务。</p>"));
    }

    // ---- profile and advice ------------------------------------------------------------------

    @Test
    public void avatarPickedFromTheAlbumIsUploadedAndStored() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_me");
        phone.perform("tap iv_update");
        assertTrue(phone.top() instanceof CommunityMeActivity);
        assertShows("tv_name TextView 张三");
        phone.perform("tap iv_head");
        // the gallery hands back a picture, and the crop app its cut
        phone.perform("tap 从相册选取");
        assertShows("toast: 头像修改成功");
        String avatar = member("13800138000").get("imgUrl").getAsString();
        // The new imgUrl must differ from the seeded avatar path, and the backend must hold the
        // uploaded file under that new path.
        assertNotEquals("group1/M00/00/01/avatar1_150x150.png", avatar);
        assertEquals(avatar, pref("imghead"));
        assertNotNull(server.file(avatar));
    }

    @Test
    public void adviceReachesTheServerAndTheBoxClears() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_me");
        phone.perform("tap rl_5");
        assertTrue(phone.top() instanceof CommunityAdviseActivity);
        phone.perform("tap tv_fk");
        assertShows("toast: 请填写意见反馈");
        // An empty box is refused before anything reaches the backend.
        assertTrue(server.rows("advices").isEmpty());

        phone.perform("type et_content 小区路灯坏了");
        phone.perform("tap tv_fk");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("toast: 提交成功，感谢您的反馈"));
        // After sending, the box is empty again, and its screen line shows the hint in brackets.
        assertTrue(screen, screen.contains("et_content EditText [请填写您的意见或建议]"));
        List<JsonObject> advices = server.rows("advices");
        // Rows from earlier tests may already exist, so only the newest one is checked.
        assertEquals("小区路灯坏了", advices.get(advices.size() - 1).get("content").getAsString());
    }

    // ---- push --------------------------------------------------------------------------------

    @Test
    public void thePushReachesTheManifestsReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage makes the broadcast go only to this app's receivers.
        Intent push = new Intent("io.rong.push.intent.MESSAGE_ARRIVED").setPackage(app.getPackageName());
        push.putExtra("pushTitle", "社区通知");
        push.putExtra("pushContent", "今晚8点停水");
        app.sendBroadcast(push);
        // Idling the main looper lets the broadcast reach its receiver before the check.
        shadowOf(Looper.getMainLooper()).idle();

        // SealNotificationReceiver leaves the push to the SDK, which shows it
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be showing after the single push.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
