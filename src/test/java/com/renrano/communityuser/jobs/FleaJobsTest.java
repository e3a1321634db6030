/*
 * Drives the flea-market screens through the phone driver from JobTest, and checks both the screen
 * text and the rows the server keeps under "trades". Each test signs in first and then walks the
 * UI with perform commands. 我要买 and 我要卖 lead to the same category list, which is filtered by side.
 * Posting writes a row and uploads an image. The item page and the "my items" screen change
 * comment counts, favourites and deletions on the server. Most assertions pass the whole screen
 * text as their message, so a failure prints what was shown.
 */
package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.ui.CommunityMeResourcetradListActivity;
import com.renrano.communityuser.ui.CommunityResourcetradeAddActivity;
import com.renrano.communityuser.ui.CommunityResourcetradeListActivity;
import com.renrano.communityuser.ui.CommunityResourcetradeListViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * The flea market: buy or sell and a category, an item's page with comments,
 * favourite and share, posting with a photo, and my items with my favourites.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FleaJobsTest extends JobTest {

    @Test
    public void buyingShowsGoodsOnSaleAndSellingShowsWantedAds() throws Exception {
        signIn("13800138000");
        phone.perform("tap 跳蚤市场");
        phone.perform("tap 家居用品");
        // The list screen is the same whichever side was picked; only the side chosen before the
        // category decides which listings appear.
        assertEquals(CommunityResourcetradeListActivity.class, phone.top().getClass());
        String screen = phone.screen();
        assertTrue(screen, screen.contains("RadioButton 家居用品 (checked)"));
        // Both halves are needed. Showing the desk proves the category filter works, and hiding
        // the wanted fridge proves the buy side leaves wanted ads out.
        assertTrue(screen, screen.contains("九成新书桌转让") && !screen.contains("求购二手冰箱"));

        // Back returns to the flea home, so the other side can be chosen for the same category.
        phone.perform("back");
        phone.perform("tap 我要卖");
        phone.perform("tap 家居用品");
        screen = phone.screen();
        assertTrue(screen, screen.contains("求购二手冰箱") && !screen.contains("九成新书桌转让"));
    }

    @Test
    public void postAnItemWithAPhotoAndItAppearsInItsList() throws Exception {
        signIn("13800138000");
        phone.perform("tap 跳蚤市场");
        phone.perform("tap 我要卖");
        phone.perform("tap 儿童用品");
        assertTrue(phone.screen().contains("RadioButton 儿童用品 (checked)"));
        // 发布 offers the category on show
        phone.perform("tap iv_add");
        assertEquals(CommunityResourcetradeAddActivity.class, phone.top().getClass());
        assertTrue(phone.screen().contains("tv_type AppCompatTextView 儿童用品"));

        // The first grid cell, then 图片 and 拍照, attach a photo; without one the post is refused, as
        // noPhotoOrVideoIsRefused shows.
        phone.perform("row myGrid 0");
        phone.perform("tap 图片");
        phone.perform("tap 拍照");
        phone.perform("type et_title 儿童滑板车");
        phone.perform("type et_remark 九成新，孩子长大了用不上");
        // On success the add screen closes, leaving the list it was opened from on top.
        phone.perform("tap rl_fankui");

        assertEquals(CommunityResourcetradeListActivity.class, phone.top().getClass());
        assertTrue(phone.screen().contains("toast: 发布成功"));
        List<JsonObject> trades = server.rows("trades");
        // The new post is taken as the last row, so this relies on the server appending rows in
        // the order they are written.
        JsonObject trade = trades.get(trades.size() - 1);
        assertEquals("儿童滑板车", trade.get("resourceTradeName").getAsString());
        // Type id "3" and side "0" are what posting from 我要卖 under 儿童用品 must send;
        // noPhotoOrVideoIsRefused opens the add screen with the same "0" for selling.
        assertEquals("3", trade.get("resourceTradeTypeId").getAsString());
        assertEquals("0", trade.get("type").getAsString());
        // A leading slash is added before the lookup; a null file would mean the photo never
        // reached the server.
        assertNotNull(server.file("/" + trade.get("imgUrl").getAsString()));

        // an item for sale is listed to those who buy
        phone.perform("back");
        phone.perform("tap 我要买");
        phone.perform("tap 儿童用品");
        assertTrue(phone.screen().contains("儿童滑板车"));
    }

    @Test
    public void noPhotoOrVideoIsRefused() throws Exception {
        signIn("13800138000");
        // Opening the add screen directly skips the navigation and gives it a side and category
        // through its extras.
        phone.open(intent(CommunityResourcetradeAddActivity.class).putExtra("type", "0").putExtra("id", "1"));
        // The count is taken before submitting, so any row written by the refused submit would
        // show in the final check.
        int before = server.rows("trades").size();
        phone.perform("type et_title 旧沙发");
        phone.perform("type et_remark 搬家转让");
        phone.perform("tap rl_fankui");
        assertTrue(phone.screen().contains("toast: 请选择图片或者视频"));
        assertEquals(CommunityResourcetradeAddActivity.class, phone.top().getClass());
        // Equal counts prove the refused submit wrote nothing.
        assertEquals(before, server.rows("trades").size());
    }

    @Test
    public void anItemsPageTakesACommentAFavouriteAndAShare() throws Exception {
        signIn("13800138000");
        phone.perform("tap 跳蚤市场");
        phone.perform("tap 家居用品");
        phone.perform("tap 九成新书桌转让");
        assertEquals(CommunityResourcetradeListViewActivity.class, phone.top().getClass());
        String screen = phone.screen();
        assertTrue(screen, screen.contains("实木书桌，自提。") && screen.contains("还在吗？想要。"));
        // The count is read from the server rather than fixed, so the expected header follows the
        // fixture; with 1 comment seeded, the header must read 回复列表（2）.
        int comments = server.row("trades", "1").get("commentNum").getAsInt();

        phone.perform("type et_comment 还能便宜点吗");
        phone.perform("tap btn_comment");
        screen = phone.screen();
        // Both the header on screen and the server's commentNum must rise by exactly one.
        assertTrue(screen, screen.contains("回复列表（" + (comments + 1) + "）") && screen.contains("还能便宜点吗"));
        assertEquals(comments + 1, server.row("trades", "1").get("commentNum").getAsInt());

        // 张三 keeps it among his favourites already: a tap takes it out, another puts it back
        phone.perform("tap ll_gz");
        // The favourite is a toggle, so each tap flips the server's collection link for the two
        // ids "1".
        assertFalse(server.related("collection", "1", "1"));
        phone.perform("tap ll_gz");
        assertTrue(server.related("collection", "1", "1"));

        // iv_right opens the share panel and ll_weixin picks WeChat; the link is read from the
        // last share ShareSDK recorded for that platform.
        phone.perform("tap iv_right");
        phone.perform("tap ll_weixin");
        assertEquals(server.url() + "share/resourcetransaction/info?id=1",
                ShareSDK.getPlatform(Wechat.NAME).getLastShare().getUrl());
    }

    @Test
    public void myItemsDeleteOneAndShowMyFavourites() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_me");
        phone.perform("tap ll_4");
        assertEquals(CommunityMeResourcetradListActivity.class, phone.top().getClass());
        String screen = phone.screen();
        // Only member 1's own items are listed, so another member's desk stays hidden here.
        assertTrue(screen, screen.contains("求购儿童自行车") && !screen.contains("九成新书桌转让"));

        // The loop keeps the last matching row, so first names member 1's last trade, which the
        // test expects to be the item the delete button belongs to.
        String first = null;
        for (JsonObject t : server.rows("trades")) {
            if ("1".equals(t.get("memberId").getAsString())) {
                first = t.get("resourceTradeName").getAsString();
            }
        }
        phone.perform("tap iv_del");
        // Delete asks for confirmation first; nothing is removed until this button is tapped.
        phone.perform("tap popup_dialog_button_ok");
        screen = phone.screen();
        assertTrue(screen, screen.contains("toast: 删除成功") && !screen.contains(first));
        // Checking every remaining row by name, not just the count, shows the named item is the
        // one that went.
        for (JsonObject t : server.rows("trades")) {
            assertFalse(first.equals(t.get("resourceTradeName").getAsString()));
        }

        // The favourites tab of the same screen shows the desk member 1 collected, even though it
        // is another member's item.
        phone.perform("tap 我收藏的");
        screen = phone.screen();
        assertTrue(screen, screen.contains("九成新书桌转让"));
    }
}
