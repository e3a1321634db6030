package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.R;
import com.renrano.communityuser.ui.CommunityYellowPageMapActivity;
import com.renrano.communityuser.ui.CommunityYellowPageTypeViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The yellow pages ("周边服务") and the map, with the phone standing at the community's
 * gate (the location stand-in's fix), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class YellowPageJobsTest extends JobTest {

    @BeforeClass
    public static void standAtTheCommunity() {
        System.setProperty("community.latitude", "32.0660");
        System.setProperty("community.longitude", "118.7690");
        System.setProperty("community.address", "南京市鼓楼区阳光花园");
    }

    @AfterClass
    public static void leaveTheCommunity() {
        System.clearProperty("community.latitude");
        System.clearProperty("community.longitude");
        System.clearProperty("community.address");
    }

    /** From the start, "更多" then "周边服务": the first category's merchants, nearest first. */
    private void openYellowPages() throws Exception {
        phone.launch();
        phone.perform("tap 更多");
        phone.perform("tap 周边服务");
    }

    @Test
    public void nearbyServicesListByDistanceAndSearchByKeyword() throws Exception {
        openYellowPages();
        String screen = phone.screen();
        assertTrue(screen, screen.contains("家政服务") && screen.contains("维修服务") && screen.contains("餐饮美食"));
        assertTrue(screen, screen.indexOf("好帮手家政") < screen.indexOf("阿姨来了保洁"));
        assertTrue(screen, screen.contains("距您0.14km") && screen.contains("距您1.12km"));

        phone.perform("type et_keyword 保洁");
        phone.perform("key et_keyword");
        screen = phone.screen();
        assertTrue(screen, screen.contains("阿姨来了保洁"));
        assertFalse(screen, screen.contains("好帮手家政"));
    }

    @Test
    public void merchantShowsItsDistanceDialsAndOpensTheMap() throws Exception {
        openYellowPages();
        phone.perform("tap 好帮手家政");
        assertEquals(CommunityYellowPageTypeViewActivity.class, phone.top().getClass());
        String screen = phone.screen();
        assertTrue(screen, screen.contains("¥50元/小时  鼓楼区中山路100号") && screen.contains("距您0.14km"));

        phone.top().findViewById(R.id.ll_phone).performClick();
        Intent dial = shadowOf(phone.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:025-83000101", dial.getData().toString());

        phone.perform("tap rl");
        assertEquals(CommunityYellowPageMapActivity.class, phone.top().getClass());
    }

    @Test
    public void mapMarksTheMerchantAtStreetZoom() throws Exception {
        phone.open(intent(CommunityYellowPageMapActivity.class).putExtra("lat", "32.0670").putExtra("lon", "118.7700"));
        BaiduMap map = ((MapView) phone.top().findViewById(R.id.bmapView)).getMap();
        MarkerOptions marker = (MarkerOptions) map.getOverlays().get(0);
        assertEquals(32.0670, marker.getPosition().latitude, 1e-9);
        assertEquals(118.7700, marker.getPosition().longitude, 1e-9);
        assertEquals(R.mipmap.img_dingwei, marker.getIcon().getResourceId());
        assertEquals(18f, map.getMapStatus().zoom, 0f);
        assertEquals(32.0670, map.getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void theAppKeepsWhereThePhoneIs() throws Exception {
        phone.launch();
        assertEquals("32.066", CMApplication.preferences.getString("lat"));
        assertEquals("118.769", CMApplication.preferences.getString("lon"));
        assertEquals(32.066f, CMApplication.preferences.getDouble("latitude"), 1e-4f);
        assertEquals(118.769f, CMApplication.preferences.getDouble("longitude"), 1e-4f);
        assertEquals("南京市鼓楼区阳光花园", CMApplication.preferences.getString("location"));
        // the region the server places that point in: the community 阳光社区
        assertEquals("1", CMApplication.preferences.getString("cityId"));
    }

    @Test
    public void merchantWithoutAnIdIsRefused() throws Exception {
        phone.launch();
        phone.open(intent(CommunityYellowPageTypeViewActivity.class));
        assertTrue(phone.screen().contains("toast: 未查到信息！"));
        assertFalse(phone.top() instanceof CommunityYellowPageTypeViewActivity);
    }
}
