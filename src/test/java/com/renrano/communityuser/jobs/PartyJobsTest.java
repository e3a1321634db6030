package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.ui.CommunityPartybuild12345Activity;
import com.renrano.communityuser.ui.CommunityPartybuildHomeActivity;
import com.renrano.communityuser.ui.CommunityPartybuildVoteActivity;
import com.renrano.communityuser.ui.CommunityPartybuildVoteViewActivity;
import com.renrano.communityuser.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Party building and the 12345 hotline: the party-service home, articles by category,
 * democratic votes, reading and answering 12345 requests, and submitting one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PartyJobsTest extends JobTest {

    /** Logs in and waits until home shows (see NewsJobsTest). */
    private void signedIn(String phoneNo) throws Exception {
        signIn(phoneNo);
        NewsJobsTest.await(phone, MainActivity.class);
    }

    @Test
    public void partyHomeShowsThePioneerStripAndOpensAnArticle() throws Exception {
        signedIn("13800138000");
        phone.perform("tap 党群服务");
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("== CommunityPartybuildHomeActivity"));
        assertTrue(screen, screen.contains("tv_title TextView 党员志愿者服务队走访独居老人"));
        assertTrue(screen, screen.contains("tv_title TextView 社区党委召开主题党日活动"));
        assertFalse(screen, screen.contains("学习笔记分享"));
        phone.perform("tap 党员志愿者服务队走访独居老人");
        screen = phone.screen();
        assertTrue(screen, screen.startsWith("== CommunityPartybuildViewActivity"));
        assertTrue(screen, screen.contains("tv_title AppCompatTextView 党员志愿者服务队走访独居老人"));
        assertTrue(screen, screen.contains("tv_time AppCompatTextView 阳光社区党委   2025-06-03"));
        assertTrue(screen, screen.contains("wv WebView"));
    }

    @Test
    public void theHotlineEntryAsksALoggedOutUserToLogIn() throws Exception {
        phone.open(intent(CommunityPartybuildHomeActivity.class));
        phone.perform("tap 街道12345");
        assertTrue(phone.screen(), phone.screen().startsWith("== LoginActivity"));
    }

    @Test
    public void anArticleOfAnotherCategoryPlaysItsVideo() throws Exception {
        signedIn("13800138000");
        phone.open(intent(CommunityPartybuildHomeActivity.class));
        phone.perform("tap 查看更多");
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("== CommunityPartybuildActivity"));
        assertTrue(screen, screen.contains("RadioButton 党建要闻 (checked)"));
        phone.perform("tap 学习园地");
        screen = phone.screen();
        assertTrue(screen, screen.contains("学习笔记分享"));
        assertFalse(screen, screen.contains("党员志愿者服务队走访独居老人"));
        phone.perform("tap 微党课：初心与使命");
        screen = phone.screen();
        assertTrue(screen, screen.startsWith("== CommunityPartybuildViewActivity"));
        assertTrue(screen, screen.contains("tv_title AppCompatTextView 微党课：初心与使命"));
        assertTrue(screen, screen.contains("videoplayer JCVideoPlayerStandard"));
        assertFalse(screen, screen.contains("wv WebView"));
    }

    @Test
    public void aMemberVotesOnce() throws Exception {
        signedIn("13800138000");
        phone.open(intent(CommunityPartybuildHomeActivity.class));
        phone.perform("tap 民主投票");
        phone.perform("tap 社区议事会成员推选");
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("== CommunityPartybuildVoteViewActivity"));
        assertTrue(screen, screen.contains("tv_number TextView 3人参与"));
        phone.perform("tap 孙立");
        phone.perform("tap 投票");
        screen = phone.screen();
        assertTrue(screen, screen.contains("toast: 投票成功"));
        assertTrue(screen, screen.contains("tv_number TextView 4人参与"));
        assertTrue(screen, screen.contains("tv_number TextView 3票"));
        assertFalse(screen, screen.contains("TextView 投票\n"));
        JsonObject vote = server.row("partyVotes", "1");
        assertEquals(4, vote.get("alreadyVoteNum").getAsInt());
    }

    @Test
    public void aLoggedOutVoterLogsInAndComesBackToTheVote() throws Exception {
        phone.open(intent(CommunityPartybuildVoteViewActivity.class).putExtra("id", "1"));
        phone.perform("tap 投票");
        assertTrue(phone.screen(), phone.screen().startsWith("== LoginActivity"));
        phone.perform("type et_phone 13900139000");
        phone.perform("type et_password 123456");
        phone.perform("tap de_login_sign");
        NewsJobsTest.await(phone, CommunityPartybuildVoteViewActivity.class);
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("== CommunityPartybuildVoteViewActivity"));
        assertTrue(screen, screen.contains("tv_title TextView 社区议事会成员推选"));
    }

    @Test
    public void voteTabsStillLoadAfterAVoteHasBeenOpen() throws Exception {
        signedIn("13800138000");
        phone.open(intent(CommunityPartybuildVoteActivity.class));
        phone.perform("tap 社区议事会成员推选");
        phone.perform("back");
        phone.perform("tap 居务公开");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("RadioButton 居务公开 (checked)"));
        assertTrue(screen, screen.contains("tv_title TextView 小区公共收益使用方案表决"));
    }

    @Test
    public void aReplyToAHotlineRequestRaisesTheCount() throws Exception {
        signedIn("13800138000");
        phone.open(intent(CommunityPartybuild12345Activity.class));
        phone.perform("tap 小区东侧垃圾桶满溢，希望增加清运次数。");
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("== CommunityPartybuild12345ViewActivity"));
        assertTrue(screen, screen.contains("tv_num AppCompatTextView 街道回复（2）"));
        assertTrue(screen, screen.contains("已联系环卫部门，每日增加一次清运。"));
        phone.perform("type et_comment 请继续保持");
        phone.perform("tap btn_comment");
        screen = phone.screen();
        assertTrue(screen, screen.contains("tv_num AppCompatTextView 街道回复（3）"));
        assertTrue(screen, screen.contains("tv_remark AppCompatTextView 请继续保持"));
        assertEquals(3, server.row("voices", "1").get("commentNum").getAsInt());
    }

    @Test
    public void aTextOnlyHotlineRequestShowsNoPicture() throws Exception {
        signedIn("13800138000");
        phone.open(intent(CommunityPartybuild12345Activity.class));
        phone.perform("tap 物业服务");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("tv_remark AppCompatTextView 2栋楼道灯损坏，请尽快维修。"));
        assertFalse(screen, screen.contains("rc_layout"));
    }

    @Test
    public void aHotlineRequestWithAPhotoIsSubmittedAndListed() throws Exception {
        signedIn("13800138000");
        phone.open(intent(CommunityPartybuildHomeActivity.class));
        phone.perform("tap 街道12345");
        phone.perform("tap tv_right");
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("== CommunityPartybuild12345SubmitActivity"));
        assertTrue(screen, screen.contains("tv_type TextView 环境卫生"));
        phone.perform("tap rl_type");
        phone.perform("tap 交通出行");
        assertTrue(phone.screen(), phone.screen().contains("tv_type TextView 交通出行"));
        phone.perform("type et_remark 路口红绿灯时间太短");
        phone.perform("row myGrid 0");
        phone.perform("tap btn_pop_album");
        phone.perform("tap btn_pop_camera");
        phone.perform("tap rl_fankui");
        screen = phone.screen();
        assertTrue(screen, screen.contains("toast: 提交成功"));
        assertTrue(screen, screen.startsWith("== CommunityPartybuild12345Activity"));
        phone.perform("tap 交通出行");
        screen = phone.screen();
        assertTrue(screen, screen.contains("tv_remark AppCompatTextView 路口红绿灯时间太短"));
        JsonObject voice = server.rows("voices").get(3);
        assertEquals("2", voice.get("typeId").getAsString());
        assertEquals("0", voice.get("contentType").getAsString());
        assertTrue(voice.toString(), voice.get("imgUrls").getAsString().startsWith("group1/"));
    }
}
