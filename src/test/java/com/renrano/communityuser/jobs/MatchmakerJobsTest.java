package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.ui.CommunityMatchmakerBaomingActivity;
import com.renrano.communityuser.ui.CommunityMatchmakerResourceViewActivity;
import com.renrano.communityuser.ui.CommunityMatchmakerWomenActivity;
import com.renrano.communityuser.ui.CommunityMatchmakerWomenViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Matchmaker (issue 17): the matchmakers with paging, a matchmaker's page with her singles by the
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
        assertTrue(screen, screen.contains("tv_title TextView 王阿姨") && screen.contains("tv_type TextView 个体红娘"));
        assertTrue(screen, screen.contains("tv_title TextView 幸福婚介") && screen.contains("已经促成120对新人"));
        assertTrue(screen, screen.contains("单身青年2位"));

        // the next page (offset 10) is empty: nothing is added twice
        phone.perform("tap 加载更多");
        screen = phone.screen();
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
        phone.perform("tap 小林");
        assertEquals(CommunityMatchmakerResourceViewActivity.class, phone.top().getClass());
        String screen = phone.screen();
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
        phone.perform("tap 我要报名");
        assertEquals(CommunityMatchmakerBaomingActivity.class, phone.top().getClass());
        assertTrue(phone.screen().contains("报名人：张三"));

        phone.perform("type et_remark 喜欢运动，性格开朗。");
        phone.perform("tap 提交报名");
        assertTrue(phone.screen().contains("toast: 请填写联系方式"));
        phone.perform("type et_phone 13800138000");
        phone.perform("tap 女");
        choosePhoto();
        phone.perform("tap 提交报名");

        assertEquals(CommunityMatchmakerResourceViewActivity.class, phone.top().getClass());
        JsonObject signUp = server.rows("matchmakerApplications").get(0);
        assertEquals("201", signUp.get("matchMakerId").getAsString());
        assertEquals("13800138000", signUp.get("phone").getAsString());
        assertEquals("女", signUp.get("sex").getAsString());
        assertEquals("喜欢运动，性格开朗。", signUp.get("selfIntroduction").getAsString());
        assertTrue(signUp.toString(), server.file(signUp.get("imgUrls").getAsString()) != null);
    }

    @Test
    public void aSignUpNeedsAPhoto() throws Exception {
        signIn("13800138000");
        phone.open(intent(CommunityMatchmakerBaomingActivity.class).putExtra("id", "202"));
        phone.perform("type et_phone 13800138000");
        phone.perform("type et_remark 你好");
        phone.perform("tap 提交报名");
        assertTrue(phone.screen().contains("toast: 请选择照片"));
        for (JsonObject signUp : server.rows("matchmakerApplications")) {
            assertFalse(signUp.toString(), "202".equals(signUp.get("matchMakerId").getAsString()));
        }
    }

    /** Picks a photo from the gallery, as the phone's picker hands it back. */
    private void choosePhoto() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        phone.perform("row myGrid 0");
        phone.perform("tap btn_pop_album");
        Intent picked = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
        shadowOf(phone.top()).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                Activity.RESULT_OK, picked);
    }

    /** The phone's gallery: one picture, at {@link #path}. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
