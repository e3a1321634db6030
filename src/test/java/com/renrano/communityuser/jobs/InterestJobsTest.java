/*
 * Runs the interest circle features as a member would, by tapping through the app under
 * Robolectric and reading the screen dump and the test server's rows. freshProcess resets static
 * UI state before every test, so tabs, counters and the My posts list start empty. The assert
 * helpers read the screen once and keep it in the screen field. Some tests then search that same
 * text (post order, the first tv_remark row), so a helper call must come before such a read. The
 * tall screen configuration keeps a circle's posts visible below its header.
 */
package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.fragment.ImFragment;
import com.renrano.communityuser.fragment.ImItemFragment;
import com.renrano.communityuser.im.message.ShareMessage;
import com.renrano.communityuser.ui.CommunityImListViewActivity;
import com.renrano.communityuser.ui.CommunityInterestolAddActivity;
import com.renrano.communityuser.ui.CommunityMeImListActivity;
import com.renrano.communityuser.ui.CommunitySpeakViewActivity;
import com.renrano.communityuser.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Interest groups: the interest tab with my circles, managing circles, posting to a
 * circle, a post's page, a circle's group chat with a share card, and my posts. A tall screen, so
 * that a circle's posts are laid out below its header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class InterestJobsTest extends JobTest {

    /** Each test is a fresh start of the app: its static flags start as a new process has them. */
    @Before
    public void freshProcess() throws Exception {
        // These are static fields, so values set by an earlier test in the same run would
        // otherwise still be in place.
        MainActivity.item = 0;
        ImFragment.first = 0;
        ImFragment.news = 0;
        ImFragment.change = 0;
        ImItemFragment.nochange = 0;
        ImItemFragment.id1 = "";
        // mAdapter is a private static field, so it is cleared by reflection. My posts then builds
        // its list afresh instead of reusing rows from an earlier test.
        Field myPosts = CommunityMeImListActivity.class.getDeclaredField("mAdapter");
        myPosts.setAccessible(true);
        myPosts.set(null, null);
    }

    @Test
    public void interestTabShowsMyCirclesAndPagesThroughTheFirstCirclesPosts() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_im");
        // The member's first circle is the checked tab when the interest tab opens.
        assertShows("RadioButton 广场舞 (checked)");
        assertShows("RadioButton 摄影");
        assertShows("社区广场舞比赛报名开始啦。");
        // two posts a page: the circle's oldest post comes with the next page
        assertHidden("广场舞队成立啦，欢迎报名。");

        // Loading more fetches the next page of two and appends it, which brings in the older
        // post.
        phone.perform("tap 加载更多");
        assertShows("广场舞队成立啦，欢迎报名。");
    }

    @Test
    public void memberWithNoCircleSeesTheEmptyList() throws Exception {
        signIn("13900139000");
        // 李四 leaves his only circle
        CMApplication.cRequest.deleteInterestolType(CMApplication.preferences.getString("token"),
                CMApplication.preferences.getString("communityId"), "1");
        phone.perform("tap rb_im");
        assertShows("暂无数据");
        assertHidden("RadioButton 广场舞");
    }

    @Test
    public void circleAddedInManageComesAsATab() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_im");
        phone.perform("tap 频道管理");
        assertShows("全部频道");
        // tv_bj switches the manage screen into editing, where tapping a channel adds it.
        phone.perform("tap tv_bj");
        phone.perform("tap 健身");
        assertShows("toast: 添加成功");
        // The server now relates ids "1" and "3" in interestType, so the add reached the server
        // and not just the screen.
        assertTrue(server.related("interestType", "1", "3"));

        // Leaving editing makes the same tap open the channel: the app goes back to MainActivity
        // with that circle as the checked tab.
        phone.perform("tap tv_bj");
        phone.perform("tap 健身");
        assertTrue(phone.top() instanceof MainActivity);
        assertShows("RadioButton 健身 (checked)");
        assertShows("今日跑步5公里打卡。");
    }

    @Test
    public void postWithAPhotoComesFirstInItsCircle() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_im");
        phone.perform("tap iv_add");
        assertTrue(phone.top() instanceof CommunityInterestolAddActivity);
        // the member's first circle is the default
        assertView("tv_type", "广场舞");

        // The first grid cell opens the media choice. 图片 and then 拍照 take a camera photo into the
        // post.
        phone.perform("row myGrid 0");
        phone.perform("tap 图片");
        phone.perform("tap 拍照");
        phone.perform("type et_remark 周末一起跳新曲目");
        phone.perform("tap rl_fankui");

        assertTrue(phone.top() instanceof MainActivity);
        assertShows("toast: 发布成功");
        // This reuses the screen kept by the previous assertShows: the new post's text must come
        // before the older post's text.
        assertTrue(screen, screen.indexOf("周末一起跳新曲目") < screen.indexOf("社区广场舞比赛报名开始啦。"));
        List<JsonObject> posts = server.rows("interestPosts");
        // New rows are appended, so the last row is the post just made.
        JsonObject post = posts.get(posts.size() - 1);
        assertEquals("周末一起跳新曲目", post.get("content").getAsString());
        assertEquals("1", post.get("interestTypeId").getAsString());
        assertEquals("0", post.get("contentType").getAsString());
        // imgUrl is stored without a leading slash, so one is added to look up the uploaded file
        // on the server.
        assertTrue(server.file("/" + post.get("imgUrl").getAsString()) != null);
    }

    @Test
    public void theAddButtonOnACircleTabPostsToThatCircle() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_im");
        phone.perform("tap 摄影");
        phone.perform("tap iv_add");
        // The circle of the tab that was open is handed to the post screen instead of the default
        // first circle.
        assertView("tv_type", "摄影");
    }

    @Test
    public void thePickerOffersMyCirclesAndHandsTheChosenOneBack() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_im");
        phone.perform("tap iv_add");
        phone.perform("tap rl_type");
        assertView("title_name", "选择圈子");
        // Only the member's own circles are offered here, so the recommended channels section is
        // absent.
        assertHidden("推荐频道");
        phone.perform("tap 摄影");
        assertTrue(phone.top() instanceof CommunityInterestolAddActivity);
        assertView("tv_type", "摄影");
    }

    @Test
    public void postNeedsTextAndAPhotoOrVideo() throws Exception {
        signIn("13800138000");
        // The post screen is opened directly with the circle id and name that the tab would pass.
        Intent intent = intent(CommunityInterestolAddActivity.class);
        intent.putExtra("id", "1");
        intent.putExtra("name", "广场舞");
        phone.open(intent);
        // The row count is taken before the attempts, so the last line proves both refused taps
        // created nothing.
        int before = server.rows("interestPosts").size();
        phone.perform("tap rl_fankui");
        assertShows("toast: 请填写描述");
        phone.perform("type et_remark 只有文字");
        phone.perform("tap rl_fankui");
        assertShows("toast: 请选择图片或者视频");
        assertEquals(before, server.rows("interestPosts").size());
    }

    @Test
    public void postPageTakesACommentAndTogglesTheLike() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_im");
        phone.perform("tap 今晚广场舞新曲目，大家准时到！");
        assertTrue(phone.top() instanceof CommunityImListViewActivity);
        assertShows("一定到！");
        assertShows("回复列表 (1)");

        phone.perform("type et_comment 我也来");
        phone.perform("tap btn_comment");
        assertShows("回复列表（2）");
        assertShows("我也来");
        // The server's commentNum for post "1" went from 1 to 2, matching the label.
        assertEquals(2, server.row("interestPosts", "1").get("commentNum").getAsInt());

        // 张三 liked it already: a tap takes the like back, another gives it again
        assertView("tv_zan", "5");
        phone.perform("tap ll_zan");
        assertView("tv_zan", "4");
        // Each tap changes the server's zan relation as well as the count: it is removed here and
        // restored after the second tap.
        assertFalse(server.related("zan", "1", "1"));
        phone.perform("tap ll_zan");
        assertView("tv_zan", "5");
        assertTrue(server.related("zan", "1", "1"));
    }

    @Test
    public void aLikeFromTheHomeFeedLeavesMyPostsToOpen() throws Exception {
        signIn("13800138000");
        phone.perform("tap 雨后的小区花园。");
        assertTrue(phone.top() instanceof CommunityImListViewActivity);
        // The like is given on the post opened from the home feed. After going back, My posts
        // (rb_me, then rl_1) must still open and list the member's post.
        phone.perform("tap ll_zan");
        phone.perform("back");
        phone.perform("tap rb_me");
        phone.perform("tap rl_1");
        assertTrue(phone.top() instanceof CommunityMeImListActivity);
        assertShows("雨后的小区花园。");
    }

    @Test
    public void shareCardSentToACircleChatRightAfterLoggingInOpensTheSharedNotice() throws Exception {
        // the login brings the member's groups
        signIn("13800138000");
        Intent notice = intent(CommunitySpeakViewActivity.class);
        notice.putExtra("id", "1");
        phone.open(notice);
        // iv_right opens sharing and ll_group lists the groups. Only the group that came with the
        // login is offered, not the other circle's group.
        phone.perform("tap iv_right");
        phone.perform("tap ll_group");
        assertShows("广场舞交流群");
        assertHidden("摄影爱好者");
        // Sharing to the first listed group sends the notice as a card into that group's chat.
        phone.perform("row lv 0");
        assertShows("toast: 分享成功");

        phone.perform("back");
        phone.perform("tap rb_im");
        phone.perform("tap 进入群聊");
        assertTrue(phone.top() instanceof ConversationActivity);
        // The card in the conversation shows the notice title and its type label. Tapping it
        // reopens the notice screen with id "1".
        assertView("rc_name", "垃圾分类新规解读");
        assertView("tv_type", "有声必达");
        phone.perform("tap rc_name");
        assertTrue(phone.top() instanceof CommunitySpeakViewActivity);
        assertEquals("1", phone.top().getIntent().getStringExtra("id"));
    }

    @Test
    public void messageToACircleChatCountsAsUnreadUntilTheChatOpens() throws Exception {
        signIn("13900139000");
        phone.perform("tap rb_im");
        phone.perform("tap tv_add");
        // tv_add joins the circle's group. The server relation confirms the member is now in group
        // "2".
        assertTrue(server.related("group", "2", "1"));

        // A ShareMessage is built as if user "1" sent it to group g1 and is delivered through
        // RongIM.receiveMessage, without any network involved.
        Message message = Message.obtain("g1", Conversation.ConversationType.GROUP,
                new ShareMessage("2", "养老服务补贴申请指南", "", "", "", "7"));
        message.setSenderUserId("1");
        RongIM.getInstance().receiveMessage(message);
        // Leaving the tab and coming back makes it recount unread messages, so the badge tv reads
        // 1.
        phone.perform("tap rb_home");
        phone.perform("tap rb_im");
        assertView("tv", "1");

        phone.perform("tap 进入群聊");
        assertShows("养老服务补贴申请指南");
        phone.perform("back");
        // Opening the chat marks the message read, so no tv view with "1" remains after going
        // back.
        assertNoView("tv", "1");
    }

    @Test
    public void myPostsListsMineAndDeletesOne() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_me");
        phone.perform("tap rl_1");
        assertTrue(phone.top() instanceof CommunityMeImListActivity);
        assertShows("我的社群动态");
        assertShows("雨后的小区花园。");
        // Each dump line reads "id ViewClass text", so group 1 captures the text of the first
        // tv_remark row. That is the post whose delete button is tapped first.
        Matcher row = Pattern.compile("tv_remark \\S+ (.*)").matcher(screen);
        assertTrue(screen, row.find());
        String first = row.group(1);

        phone.perform("tap ll_del");
        phone.perform("tap popup_dialog_button_ok");
        assertShows("toast: 删除成功");
        assertHidden(first);
        // Every server row is checked, so the deleted post is gone from storage and not just
        // hidden on screen.
        for (JsonObject post : server.rows("interestPosts")) {
            assertFalse(first.equals(post.get("content").getAsString()));
        }
    }

    /**
     * This field holds the last screen text read by an assert helper and is shared with the tests
     * that read it afterwards.
     */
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
        // (?m) makes ^ and $ match at each line, and quote makes characters in the text literal.
        // For example, assertView("tv_zan", "5") matches the line "  tv_zan TextView 5" but not "
        // tv_zan TextView 50".
        assertTrue(screen, Pattern.compile("(?m)^ *" + id + " \\S+ " + Pattern.quote(text) + "$").matcher(screen).find());
    }

    private void assertNoView(String id, String text) {
        screen = phone.screen();
        // This uses the same line pattern as assertView and asserts that no line matches.
        assertFalse(screen, Pattern.compile("(?m)^ *" + id + " \\S+ " + Pattern.quote(text) + "$").matcher(screen).find());
    }
}
