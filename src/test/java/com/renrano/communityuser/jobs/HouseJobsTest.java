/*
 * Checks houses and repairs from the member tab and the home shortcut, and confirms each step
 * against the server's "binds", "repairs" and "repairComments" rows and its stored files.
 * openMyHouses signs in and opens the house list. settle lets the app run after a view is clicked
 * directly instead of through a perform command. The tall screen keeps both house rows laid out,
 * so getChildAt can reach them, and keeps a repair with its comments in the screen text.
 */
package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.R;
import com.renrano.communityuser.ui.CommunityHouseActivity;
import com.renrano.communityuser.ui.CommunityHouseAddActivity;
import com.renrano.communityuser.ui.CommunityHouseItemActivity;
import com.renrano.communityuser.ui.CommunityPropertyRepairViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Houses, their members, applying for a house with ID card and face photos, reporting a
 * repair and following it up, from the app's start against the backend stand-in, on a tall screen
 * (a repair and its comments fit on it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HouseJobsTest extends JobTest {

    /** Lets the app run after something the test did outside a command. */
    private void settle() throws Exception {
        phone.perform("settle");
    }

    private void openMyHouses(String member) throws Exception {
        signIn(member);
        phone.perform("tap rb_me");
        // ll_1 on the member tab opens the house list.
        phone.perform("tap ll_1");
    }

    @Test
    public void myHousesShowTheirStatesAndAPendingApplicationIsWithdrawn() throws Exception {
        openMyHouses("13800138000");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("1栋1单元101室") && screen.contains("常用"));
        // 常用 marks the usual house, and 撤回 appears only on the pending application.
        assertTrue(screen, screen.contains("2栋1单元101室") && screen.contains("撤回"));

        phone.perform("tap 撤回");
        phone.perform("tap popup_dialog_button_ok");
        screen = phone.screen();
        assertTrue(screen, screen.contains("toast: 删除成功"));
        assertFalse(screen, screen.contains("2栋1单元101室"));
        // Bind 3 is that pending application; the server row is removed, not just hidden.
        assertNull(server.row("binds", "3"));
    }

    @Test
    public void anotherApprovedHouseBecomesTheUsualOne() throws Exception {
        // 李四 has also been approved for 1栋2单元101室 (applied for, then approved by the property)
        CMApplication.cRequest.postHouse(server.login("13900139000"), "304", "11", "0", "", "", "", "face2", "李四");
        // The new bind id is taken as the last pending application.
        String bindId = server.pendingHouseApplications().get(server.pendingHouseApplications().size() - 1);
        assertTrue(server.approveHouse(bindId));

        openMyHouses("13900139000");
        ListView houses = (ListView) phone.top().findViewById(R.id.lv_main);
        // getChildAt counts laid-out rows only. Row 1 is the newly approved house, and the click
        // bypasses perform, so settle must follow.
        houses.getChildAt(1).findViewById(R.id.rb_btn).performClick();
        settle();
        assertTrue(houses.getChildAt(1).findViewById(R.id.tv_cz).isShown());
        assertFalse(houses.getChildAt(0).findViewById(R.id.tv_cz).isShown());
        // Only one house is usual at a time: the new bind becomes "1" and bind 2 drops to "0".
        assertEquals("1", server.row("binds", bindId).get("oftenStatus").getAsString());
        assertEquals("0", server.row("binds", "2").get("oftenStatus").getAsString());
    }

    @Test
    public void aHouseShowsItsMembers() throws Exception {
        openMyHouses("13800138000");
        phone.perform("tap 1栋1单元101室");
        assertEquals(CommunityHouseItemActivity.class, phone.top().getClass());
        String screen = phone.screen();
        assertTrue(screen, screen.contains("张三") && screen.contains("13800138000") && screen.contains("业主"));
        phone.perform("tap iv_right");
        assertEquals(CommunityHouseAddActivity.class, phone.top().getClass());
    }

    @Test
    public void applyingForAHouseWithIdCardAndFaceEndsPending() throws Exception {
        openMyHouses("13700137000");
        phone.perform("tap ll_add1");
        phone.perform("tap rl_go");
        // Submitting with nothing chosen is refused at the first missing field, the 小区.
        assertTrue(phone.screen().contains("toast: 请选择小区"));

        phone.perform("tap rl_type");
        phone.perform("tap tv_ok");
        phone.perform("tap rl_property");
        assertTrue(phone.screen().contains("et_name EditText [请输入小区名称进行搜索]"));
        phone.perform("row lv_main1 0");
        // The first two row picks choose a city and then a community, as on the home community
        // picker.
        phone.perform("row lv_main1 0");
        phone.perform("tap rl_house");
        // Rows 1, 0 and 1 pick the building, unit and room, which lead to the 2栋1单元102室 checked
        // below.
        phone.perform("row lv_main 1");
        phone.perform("row lv_main 0");
        phone.perform("row lv_main 1");
        phone.perform("tap rl_name");
        phone.perform("type et_name 王五");
        phone.perform("tap tv_ok");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("阳光花园") && screen.contains("2栋1单元102室") && screen.contains("业主"));

        phone.perform("tap rl_idcard");
        // Each side of the ID card is taken with btn and confirmed with tv_ok; rl_go then returns
        // to the add screen.
        phone.perform("tap iv_idcard1");
        phone.perform("tap btn");
        phone.perform("tap tv_ok");
        phone.perform("tap iv_idcard2");
        phone.perform("tap btn");
        phone.perform("tap tv_ok");
        phone.perform("tap rl_go");
        assertEquals(CommunityHouseAddActivity.class, phone.top().getClass());

        phone.perform("tap rl_headimg");
        phone.perform("tap btn_start");
        // The face capture returns to the add screen with the photo kept for submitting.
        phone.perform("tap face_ensure");
        assertEquals(CommunityHouseAddActivity.class, phone.top().getClass());

        phone.perform("tap rl_go");
        screen = phone.screen();
        assertTrue(screen, screen.contains("toast: 提交成功，请等待物业审核"));
        assertEquals(CommunityHouseActivity.class, phone.top().getClass());
        assertTrue(screen, screen.contains("2栋1单元102室") && screen.contains("撤回"));

        List<JsonObject> binds = server.rows("binds");
        JsonObject bind = binds.get(binds.size() - 1);
        // Member 3 is the account that applied, and house 306 is the room picked above.
        assertEquals("3", bind.get("memberId").getAsString());
        assertEquals("306", bind.get("houseId").getAsString());
        assertEquals("0", bind.get("checkStatus").getAsString());
        assertEquals("王五", bind.get("name").getAsString());
        assertTrue(server.file(bind.get("idForwardImg").getAsString()) != null);
        assertTrue(server.file(bind.get("idBehindImg").getAsString()) != null);
        // The face is stored as the md5 of member 3's uploaded face, not as a file path.
        assertEquals(server.row("faces", "3").get("md5").getAsString(), bind.get("faceImg").getAsString());
    }

    @Test
    public void aRepairWithAPhotoIsReportedAndShowsInMyRepairs() throws Exception {
        signIn("13800138000");
        phone.perform("tap 物业报修");
        phone.perform("tap rl_fankui");
        // Submitting with nothing chosen is refused at the first missing field, the house.
        assertTrue(phone.screen().contains("toast: 请选择报修房屋"));

        phone.perform("tap rl_house");
        phone.perform("row lv_main 0");
        phone.perform("tap rl_time");
        // button1 is the positive button, tapped first for the date and then for the time;
        // repairTime must therefore read like "2025-06-01 14:30".
        phone.perform("tap button1");
        phone.perform("tap button1");
        phone.perform("type et_remark 厨房水管漏水");
        phone.perform("tap iv_addimg");
        phone.perform("tap btn_pop_album");
        phone.perform("tap btn_pop_camera");
        phone.perform("tap rl_fankui");
        assertTrue(phone.screen().contains("toast: 报修成功"));

        List<JsonObject> repairs = server.rows("repairs");
        JsonObject repair = repairs.get(repairs.size() - 1);
        assertEquals("厨房水管漏水", repair.get("content").getAsString());
        // The property id comes from the house picked in row 0.
        assertEquals("11", repair.get("propertyId").getAsString());
        assertEquals("13800138000", repair.get("phone").getAsString());
        assertTrue(repair.get("repairTime").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The stored image path must resolve to a file the server received.
        assertTrue(server.file(repair.get("imgUrls").getAsString()) != null);

        phone.perform("tap rb_me");
        phone.perform("tap ll_2");
        assertTrue(phone.screen().contains("备注：厨房水管漏水"));
    }

    @Test
    public void myRepairsInTwoTabsAndACommentOnOne() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_me");
        phone.perform("tap ll_2");
        assertTrue(phone.screen().contains("备注：厨房水龙头漏水。"));
        // The second tab lists repairs in another state, so the first tab's repair is hidden
        // there.
        phone.perform("tap tab_tv_2");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("备注：客厅灯不亮。") && !screen.contains("备注：厨房水龙头漏水。"));
        phone.perform("tap tab_tv_1");

        phone.perform("tap 备注：厨房水龙头漏水。");
        assertEquals(CommunityPropertyRepairViewActivity.class, phone.top().getClass());
        screen = phone.screen();
        assertTrue(screen, screen.contains("维修单位：阳光花园") && screen.contains("已安排师傅明天下午上门。"));
        phone.perform("type et_comment 师傅几点到？");
        phone.perform("tap btn_comment");
        assertTrue(phone.screen().contains("师傅几点到？"));
        List<JsonObject> comments = server.rows("repairComments");
        JsonObject comment = comments.get(comments.size() - 1);
        // The comment belongs to repair 1, the one opened from the list.
        assertEquals("1", comment.get("propertyRepairId").getAsString());
        assertEquals("师傅几点到？", comment.get("content").getAsString());
    }
}
