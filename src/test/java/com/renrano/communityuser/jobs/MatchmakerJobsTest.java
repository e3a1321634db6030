/*
 * Walks the matchmaker screens from the 更多 menu and from the home 红娘 entry, then checks each
 * screen dump by its "id ViewClass text" lines. The sign-up tests fill in the form and then look
 * at the server's matchmakerApplications rows and uploaded files. The very tall screen
 * configuration keeps whole lists and tabs on screen, so the dump contains every row.
 */
package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.ui.CommunityMatchmakerBaomingActivity;
import com.renrano.communityuser.ui.CommunityMatchmakerResourceViewActivity;
import com.renrano.communityuser.ui.CommunityMatchmakerWomenActivity;
import com.renrano.communityuser.ui.CommunityMatchmakerWomenViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Matchmaker: the matchmakers with paging, a matchmaker's page with her singles by the
 * men/women tabs, a single's profile, the matchmaker home from the home screen and signing up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MatchmakerJobsTest extends JobTest {

    @Test
    public void theMatchmakersFromTheMenuWithPaging() throws Exception {
        signIn("13800138000");
        phone.perform("tap 更多");
        phone.perform("tap 社区红娘");
        assertEquals(CommunityMatchmakerWomenActivity.class, phone.top().getClass());
        String screen = phone.screen();
        // Each matchmaker's name and type must appear as their own view lines.
        assertTrue(screen, screen.contains("tv_title TextView 王阿姨") && screen.contains("tv_type TextView 个体红娘"));
        assertTrue(screen, screen.contains("tv_title TextView 幸福婚介") && screen.contains("已经促成120对新人"));
        assertTrue(screen, screen.contains("单身青年2位"));

        // the next page (offset 10) is empty: nothing is added twice
        phone.perform("tap 加载更多");
        screen = phone.screen();
        // The first and last index of the name are equal only when it appears once. If load more
        // had appended the first page again, they would differ.
        assertEquals(screen, screen.indexOf("tv_title TextView 王阿姨"), screen.lastIndexOf("tv_title TextView 王阿姨"));
        assertTrue(screen, screen.contains("tv_title TextView 幸福婚介"));
    }

    @Test
    public void aMatchmakersPageShowsHerSinglesByTheTabs() throws Exception {
        signIn("13800138000");
        phone.perform("tap 更多");
        phone.perform("tap 社区红娘");
        phone.perform("tap 幸福婚介");
        assertEquals(CommunityMatchmakerWomenViewActivity.class, phone.top().getClass());
        String screen = phone.screen();
        assertTrue(screen, screen.contains("tv_fanwei TextView 范围：南京市") && screen.contains("tv_name TextView 小赵"));
        assertFalse(screen, screen.contains("小周") || screen.contains("小陈"));

        // The women tab replaces the list: her women appear and the men shown before are gone.
        phone.perform("tap 单身女士");
        screen = phone.screen();
        assertTrue(screen, screen.contains("tv_name TextView 小周"));
        assertFalse(screen, screen.contains("小赵"));
    }

    @Test
    public void aSinglesProfile() throws Exception {
        signIn("13800138000");
        phone.perform("tap 更多");
        phone.perform("tap 社区红娘");
        phone.perform("tap 王阿姨");
        phone.perform("tap 单身女士");
        // The path to a single goes through a matchmaker's page and the women tab to the chosen
        // profile.
        phone.perform("tap 小林");
        assertEquals(CommunityMatchmakerResourceViewActivity.class, phone.top().getClass());
        String screen = phone.screen();
        // Age, zodiac animal, star sign and height are shown together in the one tv_age view.
        assertTrue(screen, screen.contains("tv_age TextView 26岁 属鼠 双鱼座 163cm"));
        assertTrue(screen, screen.contains("tv_education TextView 硕士") && screen.contains("tv_label TextView 温柔,爱读书"));
    }

    @Test
    public void theMatchmakerHomeAndSigningUp() throws Exception {
        signIn("13800138000");
        phone.perform("tap 红娘");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("tv_title TextView 王阿姨") && screen.contains("tv_title TextView 幸福婚介"));
        // the men of every matchmaker
        assertTrue(screen, screen.contains("tv_name TextView 小陈") && screen.contains("tv_name TextView 小赵"));

        phone.perform("tap 小陈");
        // Signing up starts from a single's profile. The form fills the applicant's name from the
        // signed-in member.
        phone.perform("tap 我要报名");
        assertEquals(CommunityMatchmakerBaomingActivity.class, phone.top().getClass());
        assertTrue(phone.screen().contains("报名人：张三"));

        phone.perform("type et_remark 喜欢运动，性格开朗。");
        phone.perform("tap 提交报名");
        // With no phone number the submit is refused with this toast, before anything is sent.
        assertTrue(phone.screen().contains("toast: 请填写联系方式"));
        phone.perform("type et_phone 13800138000");
        phone.perform("tap 女");
        // The first grid cell opens the picker, and btn_pop_album adds a photo from the album.
        phone.perform("row myGrid 0");
        phone.perform("tap btn_pop_album");
        phone.perform("tap 提交报名");

        // A successful submit returns to the profile the sign-up started from.
        assertEquals(CommunityMatchmakerResourceViewActivity.class, phone.top().getClass());
        // Only the first application row is read, so this test expects its sign-up to be the first
        // one on the server.
        JsonObject signUp = server.rows("matchmakerApplications").get(0);
        assertEquals("201", signUp.get("matchMakerId").getAsString());
        assertEquals("13800138000", signUp.get("phone").getAsString());
        assertEquals("女", signUp.get("sex").getAsString());
        assertEquals("喜欢运动，性格开朗。", signUp.get("selfIntroduction").getAsString());
        // imgUrls is used as the file path directly, with no slash added.
        assertTrue(signUp.toString(), server.file(signUp.get("imgUrls").getAsString()) != null);
    }

    @Test
    public void aSignUpNeedsAPhoto() throws Exception {
        signIn("13800138000");
        // The form is opened straight with the matchmaker id "202" extra, without going through a
        // profile.
        phone.open(intent(CommunityMatchmakerBaomingActivity.class).putExtra("id", "202"));
        phone.perform("type et_phone 13800138000");
        phone.perform("type et_remark 你好");
        phone.perform("tap 提交报名");
        assertTrue(phone.screen().contains("toast: 请选择照片"));
        // No row may name "202", whichever other rows exist, so the refused submit stored nothing.
        for (JsonObject signUp : server.rows("matchmakerApplications")) {
            assertFalse(signUp.toString(), "202".equals(signUp.get("matchMakerId").getAsString()));
        }
    }
}
