/*
 * Robolectric tests that drive the app through the `phone` helper of `JobTest` using text commands
 * such as "tap", "row", "type", "key" and "back". After each step they check one of four things:
 * the class of the top activity, substrings of the screen's text dump, saved preferences, or rows
 * held by `server`. Each test starts either with `phone.launch()` or with `signIn` and a phone
 * number. The pinned menu lives in a static field that the menu test edits, so an after-hook puts
 * it back and the tests do not depend on their order.
 */
package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.R;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.ui.CommunityActivityViewActivity;
import com.renrano.communityuser.ui.CommunityCityActivity;
import com.renrano.communityuser.ui.CommunityHouseActivity;
import com.renrano.communityuser.ui.CommunityImListViewActivity;
import com.renrano.communityuser.ui.CommunityJianmeiActivity;
import com.renrano.communityuser.ui.CommunityNoticeActivity;
import com.renrano.communityuser.ui.CommunityNoticeViewActivity;
import com.renrano.communityuser.ui.CommunityPartybuildHomeActivity;
import com.renrano.communityuser.ui.CommunityPartybuildVoteViewActivity;
import com.renrano.communityuser.ui.CommunitySpeakShipinViewActivity;
import com.renrano.communityuser.ui.CommunitySpeakViewActivity;
import com.renrano.communityuser.ui.CommunityToutiaoActivity;
import com.renrano.communityuser.ui.CommunityVoteViewActivity;
import com.renrano.communityuser.ui.ImgDetailActivity;
import com.renrano.communityuser.ui.MainActivity;
import com.renrano.communityuser.ui.MoreActivity;
import com.renrano.communityuser.ui.WebDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Home, menu and notices: the pinned shortcuts and "更多", customising the menu, the
 * notice centre with the unread badge, the announcement ticker, switching community, the home
 * activity list and online feed, the headline rows, a web page and full-screen images, and the
 * house popup that a member without a house gets on each screen that needs one.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends JobTest {

    /** The default pinned menu; MoreActivity writes its edits over it. */
    private static final String MENU = MoreActivity.menujson1;

    /**
     * JUnit runs this after every test, including a failed one; without it a menu edited by one
     * test would stay in the static field for the tests that follow in the same run.
     */
    @After
    public void restoreMenu() {
        // Puts back the reference captured in `MENU` when the class was loaded.
        MoreActivity.menujson1 = MENU;
    }

    /**
     * The assertion message is the whole screen dump, so a failure shows what was on screen. The
     * match is a plain substring test, so "tv TextView 6" would also pass on a screen showing "tv
     * TextView 60".
     */
    private void assertShows(String text) {
        String screen = phone.screen();
        assertTrue(screen, screen.contains(text));
    }

    /**
     * Passes only when the text appears nowhere in the dump, in any view.
     */
    private void assertHidden(String text) {
        String screen = phone.screen();
        assertFalse(screen, screen.contains(text));
    }

    /**
     * Compares the exact runtime class, so a subclass of the expected activity fails too; the dump
     * is again the message.
     */
    private void assertTop(Class<?> screen) {
        assertEquals(phone.screen(), screen, phone.top().getClass());
    }

    // ---- menu --------------------------------------------------------------------------------

    @Test
    public void homeShowsThePinnedShortcutsAndEachOpensItsScreen() throws Exception {
        // Launched without signing in, so shortcuts that need a member send the user to login
        // instead.
        phone.launch();
        assertTop(MainActivity.class);
        // Each expected string pairs the view id, the view's class and its text, as the dump
        // writes them; seven shortcuts plus "更多" are checked.
        for (String title : new String[]{"党群服务", "社区活动", "壹点头条", "物业报修", "一键开门", "社区团购", "跳蚤市场", "更多"}) {
            assertShows("tv_title TextView " + title);
        }
        phone.perform("tap 党群服务");
        assertTop(CommunityPartybuildHomeActivity.class);
        phone.perform("back");
        // a shortcut that needs a member leads to the login screen
        phone.perform("tap 物业报修");
        // The back that follows returns to home, so each shortcut is tried from the same screen.
        assertTop(LoginActivity.class);
        phone.perform("back");
        phone.perform("tap 更多");
        assertTop(MoreActivity.class);
    }

    @Test
    public void editingTheMenuMovesItemsAtMostSevenPinnedAndHomeShowsTheNewSet() throws Exception {
        phone.launch();
        phone.perform("tap 更多");
        phone.perform("tap 编辑");
        // Seven items are already pinned, so adding the first row of the other grid is refused
        // with the toast and nothing moves.
        phone.perform("row gv2 0");
        assertShows("toast: 最多添加7个常用功能");
        // 党群服务 leaves the pinned grid, then 房屋管理 joins it
        phone.perform("row gv1 0");
        // With one pinned slot now free, the same row of `gv2` is accepted.
        phone.perform("row gv2 0");
        phone.perform("tap 完成");
        // Pressing 完成 saves both lists: `menujson1` holds the pinned set and `menujson2` the rest,
        // so the removed item must show up in the second list.
        String saved = CMApplication.preferences.getString("menujson1");
        assertTrue(saved, saved.contains("房屋管理") && !saved.contains("党群服务"));
        assertTrue(CMApplication.preferences.getString("menujson2").contains("党群服务"));

        // Home has to rebuild its shortcuts on return, because it shows the saved set without
        // being relaunched.
        phone.perform("back");
        assertTop(MainActivity.class);
        assertShows("tv_title TextView 房屋管理");
        assertHidden("tv_title TextView 党群服务");
    }

    // ---- notices -----------------------------------------------------------------------------

    @Test
    public void openingANoticeMarksItReadAndTheHomeBadgeDrops() throws Exception {
        // 李四 has read none of the six notices
        signIn("13900139000");
        // The home badge shows the unread count, here 6 for six unread notices.
        assertShows("tv TextView 6");
        phone.perform("tap rl_notice");
        assertTop(CommunityNoticeActivity.class);
        phone.perform("tap 系统消息");
        assertShows("停水通知");
        phone.perform("tap 停水通知");
        assertTop(CommunityNoticeViewActivity.class);
        assertShows("tv_title TextView 停水通知");
        // Opening the notice must record a `noticeRead` relation for this pair on the server, and
        // the badge is then computed from those relations.
        assertTrue(server.related("noticeRead", "2", "5"));

        phone.perform("back");
        phone.perform("back");
        assertTop(MainActivity.class);
        // Two backs leave the notice and the list; the badge is recounted from 6 to 5.
        assertShows("tv TextView 5");
    }

    @Test
    public void aNoticeRowPickedFromTheListOpensThatNotice() throws Exception {
        signIn("13900139000");
        phone.perform("tap rl_notice");
        phone.perform("tap 系统消息");
        assertShows("停水通知");
        // an item click on the list, as a keyboard's select gives, not a tap on the row's views
        phone.perform("row lv_main 2");
        assertTop(CommunityNoticeViewActivity.class);
        assertShows("tv_title TextView 停水通知");
    }

    @Test
    public void loadingMoreAfterAShortPageAddsNothing() throws Exception {
        signIn("13800138000");
        phone.perform("tap rl_notice");
        ListView list = (ListView) phone.top().findViewById(R.id.lv_main);
        // header, the two platform notices, footer
        assertEquals(4, list.getCount());
        // The first page held fewer rows than a full page, so loading more adds nothing. The count
        // stays at 4, and the old rows remain, so the list was not cleared either.
        phone.perform("tap 加载更多");
        assertEquals(4, list.getCount());
        assertShows("防范电信诈骗提醒");
    }

    @Test
    public void theAnnouncementTickerOpensTheAnnouncementOnceLoggedIn() throws Exception {
        phone.launch();
        // Before login the ticker shows the platform notice, and tapping it leads to login rather
        // than to the notice.
        assertShows("tv_name TextView 平台公告：防范电信诈骗提醒");
        phone.perform("tap tv_name");
        assertTop(LoginActivity.class);
        phone.perform("type et_phone 13800138000");
        phone.perform("type et_password 123456");
        phone.perform("tap de_login_sign");
        // After logging in from that screen, the ticker switches to this member's community
        // notice.
        assertShows("tv_name TextView 社区公告：电梯年检通知");
        phone.perform("tap tv_name");
        assertTop(CommunityNoticeViewActivity.class);
        assertShows("tv_title TextView 电梯年检通知");
        // The relation uses a different pair than the test above, because both the member and the
        // notice differ.
        assertTrue(server.related("noticeRead", "1", "6"));
    }

    // ---- community -----------------------------------------------------------------------------

    @Test
    public void withNoCommunityTheHomeListsAreEmptyUntilOneIsChosen() throws Exception {
        phone.launch();
        // No community is chosen yet, so home shows the prompt and its activity list stays empty.
        assertShows("tv_community TextView 选择社区");
        assertHidden("亲子读书会");

        phone.perform("tap tv_community");
        assertTop(CommunityCityActivity.class);
        assertShows("tv_sheng TextView 江苏省");
        // 南京市: its first district and that district's communities follow
        phone.perform("row lv_main1 0");
        assertShows("tv_qu TextView 鼓楼区");
        assertShows("tv_name TextView 阳光社区");
        // A second pick on `lv_main1` ends the choice. Main is back on top, and only then do the
        // home lists fill.
        phone.perform("row lv_main1 0");

        assertTop(MainActivity.class);
        // The id is saved as the string "1", not as a number.
        assertEquals("1", CMApplication.preferences.getString("communityId"));
        assertShows("tv_community TextView 阳光社区");
        assertShows("tv_title TextView 亲子读书会");
        assertShows("tv_remark TextView 今日跑步5公里打卡。");
    }

    @Test
    public void searchingACommunityByNameChoosesIt() throws Exception {
        phone.launch();
        phone.perform("tap tv_community");
        // A name that matches no community only gives a toast and stays on the picker.
        search("无此社区");
        assertShows("toast: 未查到社区");

        search("阳光");
        // A match lists one row with province, city, district and name joined by single spaces,
        // and tapping it chooses that community.
        assertShows("tv_city TextView 江苏省 南京市 鼓楼区 阳光社区");
        phone.perform("tap tv_city");
        assertTop(MainActivity.class);
        assertEquals("阳光社区", CMApplication.preferences.getString("communityName"));
    }

    /** Types the name and presses the keyboard's search key, as a user does. */
    private void search(String text) throws Exception {
        phone.perform("type et_name " + text);
        // The search runs on the keyboard's action key, not on typing, so "type" must come first.
        phone.perform("key et_name");
    }

    // ---- activities and the online feed -------------------------------------------------------

    @Test
    public void homeActivityAndPostOpenTheirPagesAndTheFeedHasItsOwnList() throws Exception {
        signIn("13800138000");
        phone.perform("tap 亲子读书会");
        assertTop(CommunityActivityViewActivity.class);
        assertShows("tv_address TextView 社区图书室");
        phone.perform("back");

        phone.perform("tap 今日跑步5公里打卡。");
        assertTop(CommunityImListViewActivity.class);
        // The class in the expected text is the view's runtime class, so views inflated through
        // AppCompat appear as `AppCompatTextView`.
        assertShows("tv_name AppCompatTextView 李四");
        phone.perform("back");

        phone.perform("tap tv_jianmei");
        assertTop(CommunityJianmeiActivity.class);
        assertShows("今日跑步5公里打卡。");
        assertShows("社区广场舞比赛报名开始啦。");
    }

    @Test
    public void aLikeOnAPostThatDidNotLoadDoesNothing() throws Exception {
        signIn("13700137000");
        phone.perform("tap rb_home");
        phone.perform("tap tv_community");
        phone.perform("row lv_main1 0");
        phone.perform("row lv_main1 0");
        phone.perform("tap 今日跑步5公里打卡。");
        // As in the house-popup test below, this member gets a popup on the post, and this back
        // dismisses the popup rather than the page.
        phone.perform("back");
        phone.perform("tap ll_zan");
        // The tap on `ll_zan` must neither crash nor open anything, so the post screen stays on
        // top.
        assertTop(CommunityImListViewActivity.class);
    }

    @Test
    public void aMemberWithoutAHouseGetsTheHousePopupOnEachScreen() throws Exception {
        signIn("13700137000");
        // the interest tab
        phone.perform("tap rb_im");
        // "-- popup" is the dump's marker for an open popup window.
        assertShows("-- popup");
        assertShows("暂无社群");
        phone.perform("back");

        // a post of the home list, once a community is chosen
        phone.perform("tap rb_home");
        phone.perform("tap tv_community");
        phone.perform("row lv_main1 0");
        phone.perform("row lv_main1 0");
        phone.perform("tap 今日跑步5公里打卡。");
        assertTop(CommunityImListViewActivity.class);
        assertShows("-- popup");
        phone.perform("back");

        // a survey's answer
        phone.open(intent(CommunityVoteViewActivity.class).putExtra("id", "2"));
        phone.perform("row lv 0");
        phone.perform("tap 提交");
        assertShows("rl_go");
        // The refused answer leaves the count untouched; this table holds it as a string, read
        // here with `getAsString`.
        assertEquals("0", server.row("surveys", "2").get("alreadyVoteNum").getAsString());

        // a party vote
        phone.open(intent(CommunityPartybuildVoteViewActivity.class).putExtra("id", "1"));
        phone.perform("tap 孙立");
        phone.perform("tap 投票");
        assertShows("您还没有绑定房屋，绑定后才能使用此功能");
        // The party vote table holds an int, and it stays at 3 after the refusal.
        assertEquals(3, server.row("partyVotes", "1").get("alreadyVoteNum").getAsInt());

        // a comment on an opinion
        phone.open(intent(CommunitySpeakViewActivity.class).putExtra("id", "2"));
        phone.perform("type et_comment 你好");
        phone.perform("tap btn_comment");
        assertShows("去绑定房屋");
        // The refused comment must not reach the server, so the comment count stays 0.
        assertEquals(0, server.row("thingArrives", "2").get("commentNum").getAsInt());
        phone.perform("tap rl_go");
        // The popup's `rl_go` leads straight to the house screen, where the member can bind one.
        assertTop(CommunityHouseActivity.class);
    }

    // ---- headlines, web page, images ----------------------------------------------------------

    @Test
    public void headlinesShowTheirFixedRowsAndOpenVideoOrText() throws Exception {
        signIn("13800138000");
        phone.perform("tap tv_toutiao");
        assertTop(CommunityToutiaoActivity.class);
        // The headline rows are fixed in the app, so their source, comment count and age match
        // exactly.
        assertShows("tv_time AppCompatTextView 齐鲁晚报 607评 2小时前");
        // every third row is a video
        phone.perform("row lv_main 1");
        assertTop(CommunitySpeakShipinViewActivity.class);
        phone.perform("back");
        // Row 2 is not a video row, so it opens the text page.
        phone.perform("row lv_main 2");
        assertTop(CommunitySpeakViewActivity.class);
    }

    @Test
    public void aWebPageKeepsItsLinksInsideAndClosesOnBack() throws Exception {
        phone.launch();
        phone.open(intent(WebDetailActivity.class).putExtra("url", server.url() + "share/activity/info?id=1"));
        assertShows("title_name TextView 详情");
        WebView web = (WebView) phone.top().findViewById(R.id.web_content);
        assertEquals(server.url() + "share/activity/info?id=1", shadowOf(web).getLastLoadedUrl());
        // Returning true tells the `WebView` that the app handles the link itself. The last loaded
        // URL then changes to id=2, so the link stays inside the page instead of leaving for a
        // browser.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "share/activity/info?id=2"));
        assertEquals(server.url() + "share/activity/info?id=2", shadowOf(web).getLastLoadedUrl());
        phone.perform("tap back_layout");
        // `back_layout` closes the page and returns to the Main launched at the start of the test.
        assertTop(MainActivity.class);
    }

    @Test
    public void imagesOfAPostOpenFullScreenWithACounterAndSwipe() throws Exception {
        signIn("13800138000");
        phone.perform("tap 雨后的小区花园。");
        // Row 1 is the second image, and the counter is one-based, so it reads 2/2.
        phone.perform("row gv_img 1");
        assertTop(ImgDetailActivity.class);
        assertShows("tv_num AppCompatTextView 2/2");
        ViewPager pager = (ViewPager) phone.top().findViewById(R.id.vp_photo);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(0);
        // Runs what is queued on the main looper, so the page change has updated the counter
        // before the screen is read; index 0 shows 1/2.
        shadowOf(Looper.getMainLooper()).idle();
        assertShows("tv_num AppCompatTextView 1/2");
    }
}
