package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.fragment.SpeakFragment;
import com.renrano.communityuser.ui.CommunityMeSpeakListActivity;
import com.renrano.communityuser.ui.CommunitySpeakActivity;
import com.renrano.communityuser.ui.CommunitySpeakListViewActivity;
import com.renrano.communityuser.ui.CommunitySpeakShipinViewActivity;
import com.renrano.communityuser.ui.CommunitySpeakSubmitActivity;
import com.renrano.communityuser.ui.CommunitySpeakViewActivity;
import com.renrano.communityuser.ui.CommunityTousuActivity;
import com.renrano.communityuser.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Speak: the speak tab, notices by type and one notice with its comments, posting an
 * opinion, an opinion's page (replies, follow), my opinions and followed ones, and complaints. A
 * tall screen, so that the lists are laid out in full.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SpeakJobsTest extends JobTest {

    /** Each test is a fresh start of the app: its static flags start as a new process has them. */
    @Before
    public void freshProcess() throws Exception {
        MainActivity.item = 0;
        SpeakFragment.first = 0;
        SpeakFragment.mposition = 0;
        CommunityMeSpeakListActivity.index = 0;
        CommunityMeSpeakListActivity.mNewsList1.clear();
    }

    @Test
    public void speakTabShowsTheStarNoticesTheTypesAndTheFirstTypesOpinions() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_speak");
        assertShows("垃圾分类新规解读");
        assertShows("养老服务补贴申请指南");
        assertShows("RadioButton 建言献策 (checked)");
        assertShows("建议在中心广场增设健身器材。");
        assertHidden("地下车库积水严重。");

        phone.perform("tap 问题反映");
        assertShows("地下车库积水严重。");
        assertHidden("建议在中心广场增设健身器材。");
    }

    @Test
    public void noticeOfATypeTakesAComment() throws Exception {
        signIn("13900139000");
        phone.perform("tap rb_speak");
        phone.perform("tap 查看更多");
        assertTrue(phone.top() instanceof CommunitySpeakActivity);
        assertShows("有声必达");
        assertShows("医保缴费提醒");
        phone.perform("tap 医保缴费提醒");
        assertTrue(phone.top() instanceof CommunitySpeakViewActivity);
        assertShows("评论列表（0）");
        phone.perform("type et_comment 已缴费");
        phone.perform("tap btn_comment");
        assertShows("评论列表（1）");
        assertShows("已缴费");
        assertEquals(1, server.row("thingArrives", "4").get("commentNum").getAsInt());
    }

    @Test
    public void videoNoticeTakesAComment() throws Exception {
        signIn("13800138000");
        Intent video = intent(CommunitySpeakShipinViewActivity.class);
        video.putExtra("id", "3");
        phone.open(video);
        assertShows("【消防安全小常识】");
        phone.perform("type et_comment 很实用");
        phone.perform("tap btn_comment");
        assertShows("评论列表（1）");
        assertShows("很实用");
    }

    @Test
    public void opinionWithAPhotoPostedUnderThePickedType() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_speak");
        phone.perform("tap 我要发言");
        assertTrue(phone.top() instanceof CommunitySpeakSubmitActivity);
        assertView("tv_type", "建言献策");
        phone.perform("tap rl_type");
        phone.perform("tap 邻里互助");
        assertView("tv_type", "邻里互助");

        phone.perform("row myGrid 0");
        phone.perform("tap 图片");
        phone.perform("tap 拍照");
        phone.perform("type et_remark 楼道灯坏了谁能帮忙换一下");
        phone.perform("tap rl_fankui");

        assertTrue(phone.top() instanceof MainActivity);
        assertShows("toast: 发布成功");
        List<JsonObject> answers = server.rows("thingAnswers");
        JsonObject answer = answers.get(answers.size() - 1);
        assertEquals("楼道灯坏了谁能帮忙换一下", answer.get("content").getAsString());
        assertEquals("3", answer.get("opinionTypeId").getAsString());
        assertEquals("0", answer.get("contentType").getAsString());

        phone.perform("tap 邻里互助");
        assertShows("楼道灯坏了谁能帮忙换一下");
        assertTrue(screen.indexOf("楼道灯坏了谁能帮忙换一下") < screen.indexOf("有谁家有闲置的婴儿车吗？"));
    }

    @Test
    public void opinionNeedsADescription() throws Exception {
        signIn("13800138000");
        phone.open(intent(CommunitySpeakSubmitActivity.class));
        int before = server.rows("thingAnswers").size();
        phone.perform("tap rl_fankui");
        assertShows("toast: 请填写描述");
        assertEquals(before, server.rows("thingAnswers").size());
    }

    @Test
    public void opinionPageTakesAReplyAndAFollow() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_speak");
        phone.perform("tap 建议在中心广场增设健身器材。");
        assertTrue(phone.top() instanceof CommunitySpeakListViewActivity);
        assertShows("赞同，老人们很需要。");
        phone.perform("type et_comment 附议");
        phone.perform("tap btn_comment");
        assertShows("附议");
        assertEquals(2, server.row("thingAnswers", "1").get("commentNum").getAsInt());

        boolean followed = server.related("follow", "1", "1");
        phone.perform("tap iv_gz");
        assertEquals(!followed, server.related("follow", "1", "1"));
        phone.perform("tap iv_gz");
        assertEquals(followed, server.related("follow", "1", "1"));
    }

    @Test
    public void closedOpinionTakesNoReply() throws Exception {
        signIn("13800138000");
        Intent closed = intent(CommunitySpeakListViewActivity.class);
        closed.putExtra("id", "4");
        phone.open(closed);
        assertShows("小区绿化带需要修剪（已关闭评论）。");
        assertHidden("et_comment");
    }

    @Test
    public void followingInTheSpeakTabLeavesMyOpinionsAlone() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_speak");
        phone.perform("tap 建议在中心广场增设健身器材。");
        boolean followed = server.related("follow", "1", "1");
        phone.perform("tap iv_gz");
        assertEquals(!followed, server.related("follow", "1", "1"));
        phone.perform("back");

        phone.perform("tap rb_me");
        phone.perform("tap ll_3");
        assertTrue(phone.top() instanceof CommunityMeSpeakListActivity);
        // every one of 张三's own opinions is still listed
        for (JsonObject answer : server.rows("thingAnswers")) {
            if ("1".equals(answer.get("memberId").getAsString())) {
                assertShows(answer.get("content").getAsString());
            }
        }
    }

    @Test
    public void myOpinionsDeleteOneAndUnfollowOne() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_me");
        phone.perform("tap ll_3");
        assertShows("我的发布");
        String mine = firstRow();
        phone.perform("tap iv_del");
        phone.perform("tap popup_dialog_button_ok");
        assertHidden(mine);
        assertEquals(null, answerWith(mine));

        phone.perform("tap 我的关注");
        String followed = firstRow();
        String id = answerWith(followed).get("id").getAsString();
        assertTrue(server.related("follow", "1", id));
        phone.perform("tap iv_gz");
        assertHidden(followed);
        assertFalse(server.related("follow", "1", id));
    }

    @Test
    public void complaintIsSubmitted() throws Exception {
        signIn("13800138000");
        phone.open(intent(CommunityTousuActivity.class));
        assertShows("投诉");
        phone.perform("tap tv_fk");
        assertShows("toast: 请填写投诉内容");
        phone.perform("type et_content 夜间施工噪音太大");
        phone.perform("tap tv_fk");
        assertFalse(phone.top() instanceof CommunityTousuActivity);
        List<JsonObject> advices = server.rows("advices");
        assertEquals("夜间施工噪音太大", advices.get(advices.size() - 1).get("content").getAsString());
    }

    private String screen;

    /** The screen now shows the text (one look at the screen, so a toast is seen once). */
    private void assertShows(String text) {
        screen = phone.screen();
        assertTrue(screen, screen.contains(text));
    }

    private void assertHidden(String text) {
        screen = phone.screen();
        assertFalse(screen, screen.contains(text));
    }

    /** The screen shows the view with that id name and text. */
    private void assertView(String id, String text) {
        screen = phone.screen();
        assertTrue(screen, Pattern.compile("(?m)^ *" + id + " \\S+ " + Pattern.quote(text) + "$").matcher(screen).find());
    }

    /** The text of the first list row on the screen. */
    private String firstRow() {
        screen = phone.screen();
        Matcher row = Pattern.compile("tv_remark \\S+ (.*)").matcher(screen);
        assertTrue(screen, row.find());
        return row.group(1);
    }

    private JsonObject answerWith(String content) {
        for (JsonObject answer : server.rows("thingAnswers")) {
            if (content.equals(answer.get("content").getAsString())) {
                return answer;
            }
        }
        return null;
    }
}
