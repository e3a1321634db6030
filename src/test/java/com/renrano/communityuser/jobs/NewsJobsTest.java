/*
 * Covers headline news and reporter tips by driving the app under Robolectric. Screen dumps start
 * with "== ActivityName" and list views as "id ViewClass text", and the tests check these lines.
 * Where a dump is not enough, they reach real views: the WebView shadow, the ViewPager adapter and
 * list adapters. The helpers at the end wait for the home screen after sign-in, because a cold
 * login can outlast one command. They also count list rows only on the page a ViewPager shows,
 * since every channel page holds a list with the same id.
 */
package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.R;
import com.renrano.communityuser.ui.CommunityHeadLineNewsActivity;
import com.renrano.communityuser.ui.CommunityReporterAddActivity;
import com.renrano.communityuser.ui.MainActivity;
import com.renrano.communityuser.ui.NewsImgDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import phone.PhoneSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Headline news and reporters: channels and their lists, an article, an image set, a
 * video topic, posting a tip with a photo, a voice note and an @reporter, and my tips.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NewsJobsTest extends JobTest {

    @Test
    public void headlineNewsShowsTheChannelsButLiveAndTheFirstChannelsRows() throws Exception {
        // The app starts from launch with no sign-in, as a cold start does.
        phone.launch();
        phone.perform("tap 壹点头条");
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("== CommunityHeadLineNewsActivity"));
        assertTrue(screen, screen.contains("RadioButton 推荐 (checked)"));
        assertTrue(screen, screen.contains("RadioButton 本地"));
        assertTrue(screen, screen.contains("RadioButton 视频"));
        // The live channel is not offered as a tab.
        assertFalse(screen, screen.contains("直播"));
        assertTrue(screen, screen.contains("tv_title AppCompatTextView 我市新增三处口袋公园"));
        // Image-set rows put their title in tv_title1 instead of tv_title.
        assertTrue(screen, screen.contains("tv_title1 AppCompatTextView 图集：秦淮河畔夏日风光"));
    }

    @Test
    public void aChannelLoadsItsNextPageOnLoadMore() throws Exception {
        phone.open(intent(CommunityHeadLineNewsActivity.class));
        phone.perform("tap 本地");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("社区义诊进万家"));
        assertFalse(screen, screen.contains("鼓楼区启动老旧小区改造"));
        phone.perform("tap 加载更多");
        screen = phone.screen();
        assertTrue(screen, screen.contains("鼓楼区启动老旧小区改造"));
        // There are 11 rows after two pages, counted only in the visible channel's list and
        // without its header and footer.
        assertEquals(11, rows(phone, R.id.lv_main));
    }

    @Test
    public void anArticleShowsTitleSourceTimeAndBody() throws Exception {
        phone.open(intent(CommunityHeadLineNewsActivity.class));
        phone.perform("tap 我市新增三处口袋公园");
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("== CommunityHeadLineNewsViewActivity"));
        assertTrue(screen, screen.contains("tv_title TextView 我市新增三处口袋公园"));
        assertTrue(screen, screen.contains("tv_source TextView 南京日报"));
        assertTrue(screen, screen.contains("tv_time TextView 2025-06-08 10:00:00"));
        WebView body = (WebView) phone.top().findViewById(R.id.wv);
        // The article body is handed to loadDataWithBaseURL. The shadow keeps that data, so the
        // text can be checked without rendering.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("口袋公园方便市民就近休闲"));
    }

    @Test
    public void anImageSetShowsItsPagesWithCountAndCaption() throws Exception {
        phone.open(intent(CommunityHeadLineNewsActivity.class));
        phone.perform("tap 图集：秦淮河畔夏日风光");
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("== NewsImgDetailActivity"));
        // The counter shows page 1 of 3, and the pager's adapter holds the same three pages.
        assertTrue(screen, screen.contains("tv_num TextView 1"));
        assertTrue(screen, screen.contains("tv_numsize TextView /3"));
        assertTrue(screen, screen.contains("tv_content TextView 夕阳下的秦淮河"));
        assertEquals(3, ((ViewPager) phone.top().findViewById(R.id.vp_photo)).getAdapter().getCount());
    }

    @Test
    public void anImageSetThatIsNotThereSaysSo() throws Exception {
        // Id "999" is one the server has no image set for, so the screen shows its no-data toast.
        phone.open(intent(NewsImgDetailActivity.class).putExtra("id", "999"));
        String screen = phone.screen();
        assertTrue(screen, screen.contains("toast: 亲，没有数据哦"));
    }

    @Test
    public void aVideoOpensItsTopicWithItFirst() throws Exception {
        phone.open(intent(CommunityHeadLineNewsActivity.class));
        phone.perform("tap 视频");
        phone.perform("tap 视频：非遗手艺人");
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("== CommunityHeadLineNewsVideoActivity"));
        int first = screen.indexOf("视频：非遗手艺人");
        int other = screen.indexOf("视频：地铁新线试运行");
        // The tapped video must appear, not at the very start, and before the other video of the
        // topic.
        assertTrue(screen, first > 0 && other > first);
        assertTrue(screen, screen.contains("tv_source AppCompatTextView 融媒体中心"));
    }

    @Test
    public void aTipWithAPhotoAVoiceNoteAndAReporterIsPosted() throws Exception {
        // signedIn waits for MainActivity, so the tip screen opened next is not covered by home.
        signedIn("13800138000");
        phone.perform("tap 更多");
        phone.perform("tap 发情报");
        assertTrue(phone.screen(), phone.screen().startsWith("== CommunityReporterAddActivity"));
        phone.perform("type et_remark 小区门口路灯坏了");

        // @记者: the reporter list by unit, a reporter chosen
        phone.perform("tap tv_zjz");
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("== CommunityReporterActivity"));
        assertTrue(screen, screen.contains("RadioButton 鼓楼区融媒体中心 (checked)"));
        assertTrue(screen, screen.contains("tv_reply_ratio TextView 98%"));
        phone.perform("tap 刘记者");
        screen = phone.screen();
        assertTrue(screen, screen.startsWith("== CommunityReporterAddActivity"));
        // After a reporter is picked, the label shows the choice with a space on each side.
        assertTrue(screen, screen.contains("tv_zjz TextView  @刘记者 "));

        // a photo from the camera
        phone.perform("row myGrid 0");
        phone.perform("tap 图片");
        phone.perform("tap 拍照");
        // One camera photo leaves the grid with two children.
        assertEquals(2, ((ViewGroup) phone.top().findViewById(R.id.myGrid)).getChildCount());

        // a voice note, held to record
        phone.perform("tap iv_luyin1");
        // Holding the record button for 3 seconds gives a 3'' note once iv_duihao confirms it.
        phone.perform("hold iv_luyin 3");
        assertTrue(phone.screen(), phone.screen().contains("tv_luyin TextView 录音成功"));
        phone.perform("tap iv_duihao");
        assertTrue(phone.screen(), phone.screen().contains("tv_recording_time TextView 3''"));

        phone.perform("tap tv_right");
        screen = phone.screen();
        assertTrue(screen, screen.contains("toast: 发布成功"));
        assertTrue(screen, screen.startsWith("== MoreActivity"));
        List<JsonObject> tips = server.rows("newsources");
        JsonObject tip = tips.get(tips.size() - 1);
        assertEquals("小区门口路灯坏了", tip.get("title").getAsString());
        // atReporters holds the chosen reporter's id in brackets.
        assertEquals("[9001]", tip.get("atReporters").getAsString());
        // Images are stored by URL on the test server, so imglist contains server.url().
        assertTrue(tip.toString(), tip.get("imglist").getAsString().contains("'imgbase64': '" + server.url()));
        assertTrue(tip.toString(), tip.get("voiceurl").getAsString().endsWith(".mp3"));
        assertEquals("3", tip.get("voicetime").getAsString());
    }

    @Test
    public void anEmptyTipIsRefused() throws Exception {
        // The count is taken before anything else, so the final check proves the refused tap
        // created no row.
        int before = server.rows("newsources").size();
        signedIn("13800138000");
        phone.open(intent(CommunityReporterAddActivity.class));
        phone.perform("tap tv_right");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("toast: 请填写分享身边新鲜事，重要情报可@记者"));
        assertTrue(screen, screen.startsWith("== CommunityReporterAddActivity"));
        assertEquals(before, server.rows("newsources").size());
    }

    @Test
    public void myTipsListTheTipsPostedNewestFirst() throws Exception {
        int before = server.rows("newsources").size();
        signedIn("13800138000");
        phone.perform("tap 更多");
        phone.perform("tap 发情报");
        phone.perform("type et_remark 路灯修好了");
        phone.perform("row myGrid 0");
        phone.perform("tap 图片");
        phone.perform("tap 拍照");
        phone.perform("tap tv_right");
        // Posting returns to MoreActivity, where 发情报 is tapped again for a second tip, this one
        // without a photo.
        phone.perform("tap 发情报");
        phone.perform("type et_remark 电梯恢复运行");
        phone.perform("tap tv_right");
        // Going back leaves the more menu, where tv_reporter opens my tips.
        phone.perform("back");
        phone.perform("tap tv_reporter");
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("== CommunityMeReporterActivity"));
        ListView list = (ListView) phone.top().findViewById(R.id.lv_main);
        // The wrapped adapter holds only the tips, without the list's header and footer.
        ListAdapter tips = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(before + 2, tips.getCount());
        // The newest tip comes first: row 0 is the text-only second tip and row 1 is the tip with
        // a photo.
        View text = tips.getView(0, null, list);
        View photo = tips.getView(1, null, list);
        assertEquals("电梯恢复运行", ((TextView) text.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("路灯修好了", ((TextView) photo.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) photo.findViewById(R.id.tv_time)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2}.*"));
        // The wait gives image loading time to finish, so a null drawable means the row really has
        // no photo.
        phone.perform("wait");
        assertEquals(null, ((ImageView) text.findViewById(R.id.img)).getDrawable());
        assertTrue(((ImageView) photo.findViewById(R.id.img)).getDrawable() != null);
        // img_type is hidden for a plain photo row.
        assertEquals(View.GONE, photo.findViewById(R.id.img_type).getVisibility());
    }

    // ---- the phone's part ---------------------------------------------------------------------

    /**
     * Logs in and waits until home shows: on a cold start the login can take longer than one
     * command's wait, and a screen opened meanwhile would end up under home.
     */
    private void signedIn(String phoneNo) throws Exception {
        signIn(phoneNo);
        await(phone, MainActivity.class);
    }

    /** Lets the app run until the screen is in front (or some commands' waits have passed). */
    static void await(PhoneSession phone, Class<?> screen) throws Exception {
        // There are at most 10 waits, so a screen that never comes ends the loop without failing
        // here.
        for (int i = 0; i < 10 && !screen.isInstance(phone.top()); i++) {
            phone.perform("wait");
        }
    }

    /** Rows of the list with this id on show (headers and footers left out). */
    private static int rows(PhoneSession phone, int listId) {
        List<View> lists = new ArrayList<>();
        // The search starts at the decor view, so it covers the whole window of the top activity.
        collect(phone.top().getWindow().getDecorView(), listId, lists);
        // The first visible match is taken, which is the list on the page the pager shows.
        ListView list = (ListView) lists.get(0);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void collect(View v, int id, List<View> out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getParent() instanceof ViewPager) {
            ViewPager pager = (ViewPager) v.getParent();
            // A pager child entirely outside the scrolled window is skipped. For example, a pager
            // 360 wide and scrolled to 360 skips a page at 0–360 (right ≤ 360) but keeps one at
            // 360–720.
            if (v.getRight() <= pager.getScrollX() || v.getLeft() >= pager.getScrollX() + pager.getWidth()) {
                return;
            }
        }
        if (v.getId() == id) {
            out.add(v);
        }
        // The search goes on into every child, so views nested in any layout are found.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }
}
