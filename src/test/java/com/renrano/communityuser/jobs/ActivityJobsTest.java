/*
 * Drives the activity, election and survey screens through the shared phone driver and then checks
 * two things: the screen text and the server's stored rows. Most tests sign in, tap labels or view
 * ids, and read phone.screen(). That screen text holds lines such as "id Type text" and "toast:
 * ..." entries. The stored data is read through server.related, row and rows. newestActivityOrder
 * and candidate pick values out of those JSON rows. weChatAnswers delivers a pay reply into the
 * app. The paid-activity test relies on order: a reply sent before server.recordPayResult must
 * change nothing, and the same reply sent afterwards must complete the enrolment.
 */
package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.R;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.ui.CommunityActivityPayActivity;
import com.renrano.communityuser.ui.CommunityActivityViewActivity;
import com.renrano.communityuser.ui.CommunityActivityVoteViewActivity;
import com.renrano.communityuser.ui.CommunitySuccessActivity;
import com.renrano.communityuser.ui.CommunityVoteViewActivity;
import com.renrano.communityuser.ui.MainActivity;
import com.renrano.communityuser.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Community activities, elections and property surveys: browsing with the star banner
 * and paging, enrolling, paying (unpaid without WeChat; a pay result as WeChat hands it), voting
 * once, surveys and my activities (the house popup without a house is HomeJobsTest's). The WeChat
 * SDK's classes carry no stack map frames, so Robolectric instruments them (which computes the
 * frames) for them to load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp", instrumentedPackages = "com.tencent.mm.opensdk")
public class ActivityJobsTest extends JobTest {

    /**
     * Member id that enrolments and order memberIds are compared with; the account signed in as
     * 13800138000 is the one these checks expect to carry it.
     */
    private static final String ZHANGSAN = "1";

    @Test
    public void browseActivitiesPageByPageAndElectionsUnderTheStarBanner() throws Exception {
        signIn("13800138000");
        phone.perform("tap 社区活动");
        String screen = phone.screen();
        // The first page holds only some activities, and elections never appear in the activity
        // list.
        assertTrue(screen, screen.contains("亲子读书会") && screen.contains("消防安全讲座"));
        assertFalse(screen, screen.contains("邻里跳蚤市集") || screen.contains("最美楼道评选"));

        phone.perform("tap 加载更多");
        screen = phone.screen();
        // Loading more adds to the list rather than replacing it, so the first page's activity is
        // still there.
        assertTrue(screen, screen.contains("亲子读书会") && screen.contains("邻里跳蚤市集"));

        phone.perform("tap 投票选举");
        screen = phone.screen();
        assertTrue(screen, screen.contains("最美楼道评选") && screen.contains("业委会候选人选举"));
        assertFalse(screen, screen.contains("亲子读书会"));

        // one star activity, however often the list has loaded
        ViewPager banner = (ViewPager) phone.top().findViewById(R.id.vp_main);
        // The list has loaded twice by now, so a banner that added the stars again on each load
        // would count 2 here.
        assertEquals(1, banner.getAdapter().getCount());
        // Picks the banner's first page, which opens that activity's detail screen.
        phone.perform("row vp_main 0");
        assertEquals(CommunityActivityViewActivity.class, phone.top().getClass());
        assertTrue(phone.screen().contains("tv_title TextView 亲子读书会"));
    }

    @Test
    public void enrolInAFreeActivity() throws Exception {
        signIn("13800138000");
        phone.perform("tap 社区活动");
        phone.perform("tap 亲子读书会");
        phone.perform("tap 我要报名");
        phone.perform("tap 确定");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("tv_bm TextView 已报名") && screen.contains("toast: 报名成功"));
        assertTrue(server.related("enroll", ZHANGSAN, "1"));
        // the greyed button asks nothing more
        phone.perform("tap 已报名");
        // No confirm dialog appears once the member is enrolled.
        assertFalse(phone.screen(), phone.screen().contains("确定"));
    }

    @Test
    public void enrollingLoggedOutLeadsToLogin() throws Exception {
        // Opened with no one signed in; activity "1" is the one enrolled in above.
        phone.open(intent(CommunityActivityViewActivity.class).putExtra("id", "1"));
        phone.perform("tap 我要报名");
        assertEquals(LoginActivity.class, phone.top().getClass());
    }

    @Test
    public void aPaidActivityStaysUnpaidUntilTheServerHasThePayment() throws Exception {
        signIn("13800138000");
        phone.perform("tap 社区活动");
        phone.perform("tap 老年人书法培训班");
        phone.perform("tap 我要报名");
        // A paid activity asks for payment instead of enrolling at once.
        phone.perform("tap 立即支付");
        assertEquals(CommunityActivityPayActivity.class, phone.top().getClass());
        assertTrue(phone.screen().contains("tv_price TextView 20"));
        phone.perform("tap 确认支付");

        // the order is made and the WeChat request goes out, but WeChat is not here
        JsonObject order = newestActivityOrder();
        // Order for activity 2, still at state "0" while nothing has paid it.
        assertEquals("2", order.get("targetId").getAsString());
        assertEquals("0", order.get("payType").getAsString());
        assertEquals("0", order.get("state").getAsString());
        assertEquals(CommunityActivityPayActivity.class, phone.top().getClass());

        // a success from WeChat alone does not pass: the server's check says unpaid
        weChatAnswers(0);
        assertEquals(CommunityActivityPayActivity.class, phone.top().getClass());
        // The WeChat reply alone leaves the pay screen up and creates no enrolment.
        assertFalse(server.related("enroll", ZHANGSAN, "2"));

        String orderNo = order.get("orderNo").getAsString();
        // Records the provider's notice for this order on the server; only after this does the
        // same WeChat reply lead on.
        assertTrue(server.recordPayResult(orderNo));
        weChatAnswers(0);
        assertEquals(CommunitySuccessActivity.class, phone.top().getClass());
        assertTrue(server.related("enroll", ZHANGSAN, "2"));

        // The success screen's home control returns to the main screen.
        phone.perform("tap ll_home");
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void voteInAnElectionWithSeveralChoices() throws Exception {
        signIn("13800138000");
        phone.perform("tap 社区活动");
        phone.perform("tap 投票选举");
        phone.perform("tap 社区服务满意度投票");
        // Rows 0 and 2 both stay selected in this election; the counts below are the stored totals
        // after the vote.
        phone.perform("row lv 0");
        phone.perform("row lv 2");
        phone.perform("tap 投票");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("toast: 投票成功") && screen.contains("tv_number TextView 4人参与"));
        // The vote panel is hidden once the member has voted.
        assertFalse(screen, screen.contains("rl_toupiao"));
        JsonObject vote = server.row("activities", "5");
        assertEquals("3", candidate(vote, "51"));
        assertEquals("3", candidate(vote, "52"));
        assertEquals("2", candidate(vote, "53"));
    }

    @Test
    public void aSingleChoiceElectionKeepsOneChoiceAndCountsAVoteOnce() throws Exception {
        signIn("13800138000");
        // Election 4 is the single-choice one, shown further down as 最美楼道评选.
        Intent vote = intent(CommunityActivityVoteViewActivity.class).putExtra("id", "4");
        phone.open(vote);
        // a second screen of the same election, opened before voting
        phone.open(vote);
        phone.perform("row lv 0");
        // Tapping row 1 replaces the choice of row 0, so only one candidate gets this vote.
        phone.perform("row lv 1");
        phone.perform("tap 投票");
        assertTrue(phone.screen().contains("toast: 投票成功"));
        JsonObject counted = server.row("activities", "4");
        assertEquals("2", candidate(counted, "41"));
        assertEquals("3", candidate(counted, "42"));

        // the older screen still offers the vote; the server refuses it
        phone.perform("back");
        phone.perform("row lv 2");
        phone.perform("tap 投票");
        assertTrue(phone.screen().contains("toast: 您已经投过票了"));
        // The stored row equals the snapshot taken after the first vote, so the refused vote
        // changed no count.
        assertEquals(counted, server.row("activities", "4"));
    }

    @Test
    public void votingLoggedOutGoesToLoginAndBackToTheVote() throws Exception {
        phone.open(intent(CommunityActivityVoteViewActivity.class).putExtra("id", "4"));
        phone.perform("tap 投票");
        assertEquals(LoginActivity.class, phone.top().getClass());
        // Logs in on the login form that the vote tap opened.
        phone.perform("type et_phone 13900139000");
        phone.perform("type et_password 123456");
        phone.perform("tap de_login_sign");
        // After login the app returns to the vote, not to the main screen.
        assertEquals(CommunityActivityVoteViewActivity.class, phone.top().getClass());
        String screen = phone.screen();
        // The vote panel is offered because this account has not voted in election 4.
        assertTrue(screen, screen.contains("最美楼道评选") && screen.contains("rl_toupiao"));
    }

    @Test
    public void answerAPropertySurvey() throws Exception {
        signIn("13800138000");
        phone.perform("tap 更多");
        phone.perform("tap 物业调查");
        phone.perform("tap 小区停车管理意见调查");
        // Two options and a free-text answer go into the survey.
        phone.perform("row lv 0");
        phone.perform("row lv 2");
        phone.perform("type et_content 希望增加充电车位");
        phone.perform("tap 提交");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("toast: 提交成功") && screen.contains("tv_number TextView 3人参与"));
        // Reads the first stored answer, so the test expects no earlier answer in the store.
        JsonObject answer = server.rows("surveyAnswers").get(0);
        assertEquals("1", answer.get("propertySurveryId").getAsString());
        assertEquals("11", answer.get("propertyId").getAsString());
        assertEquals("希望增加充电车位", answer.get("answers").getAsString());
        // candidate works for surveys too: option 13 now has a count of 1.
        assertEquals("1", candidate(server.row("surveys", "1"), "13"));
    }

    @Test
    public void myActivitiesAreTheOnesIEnrolledIn() throws Exception {
        // This account is enrolled in 亲子读书会 only.
        signIn("13900139000");
        phone.perform("tap rb_me");
        phone.perform("tap 我报名的活动");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("亲子读书会"));
        assertFalse(screen, screen.contains("老年人书法培训班"));
        phone.perform("tap 亲子读书会");
        // The detail screen shows the enrolled state for this account.
        assertTrue(phone.screen().contains("tv_bm TextView 已报名"));
    }

    /** The newest activity order of 张三. */
    private static JsonObject newestActivityOrder() {
        // The loop keeps the last match, so "newest" means last in the order the server lists
        // rows; it returns null when there is none.
        JsonObject newest = null;
        for (JsonObject o : server.rows("orders")) {
            if (ZHANGSAN.equals(o.get("memberId").getAsString()) && "activity".equals(o.get("kind").getAsString())) {
                newest = o;
            }
        }
        return newest;
    }

    /** The count of one candidate of a stored vote or survey. */
    private static String candidate(JsonObject vote, String candidateId) {
        // Linear search over the "candidates" array. It returns null for an unknown id. With Gson,
        // a row with no "candidates" gives a null array, so the loop throws a
        // NullPointerException.
        for (JsonElement c : vote.getAsJsonArray("candidates")) {
            if (candidateId.equals(c.getAsJsonObject().get("voteCandidateId").getAsString())) {
                return c.getAsJsonObject().get("voteCandidateValue").getAsString();
            }
        }
        return null;
    }

    /** WeChat hands a pay result to the app's WXPayEntryActivity, as it does after paying. */
    private void weChatAnswers(int errCode) throws Exception {
        // The pay response with the chosen errCode is written into a Bundle, giving the same
        // extras WeChat would send.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // content, sdk and the package below also go into the checksum, so they must stay in step
        // with the extras.
        String content = "weixin://sendresp";
        int sdk = Build.SDK_INT;
        Intent i = intent(WXPayEntryActivity.class);
        i.putExtras(extras);
        i.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Marks the intent as a pay reply for the entry activity.
        i.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
        i.putExtra("_mmessage_content", content);
        i.putExtra("_mmessage_sdkVersion", sdk);
        i.putExtra("_mmessage_appPackage", "com.tencent.mm");
        // the checksum WeChat puts on its reply, made by the SDK's own function
        i.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdk, "com.tencent.mm"));
        // Delivers the reply by starting WXPayEntryActivity, as WeChat does.
        phone.open(i);
    }
}
