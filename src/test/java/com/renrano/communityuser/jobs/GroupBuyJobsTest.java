/*
 * Walks the community group-buy flow through the phone driver, and checks the server's "orders"
 * and "groupBuyRequests" rows. Ordering always ends on the pay screen with an unpaid order,
 * because nothing answers the WeChat pay request in a test. weChatAnswers then plays WeChat's
 * reply by opening WXPayEntryActivity with a PayResp. This lets the app's handling of success and
 * cancel be driven, after server.recordPayResult has, or has not, marked the order paid.
 * newestGroupOrder finds the order under test by scanning the rows, so these tests rely on the
 * server keeping rows in insert order.
 */
package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.R;
import com.renrano.communityuser.ui.CommunityGroupBuyActivity;
import com.renrano.communityuser.ui.CommunityGroupBuyListActivity;
import com.renrano.communityuser.ui.CommunityGroupBuyOrderViewActivity;
import com.renrano.communityuser.ui.CommunityGroupBuyPayActivity;
import com.renrano.communityuser.ui.CommunityGroupBuySuccessActivity;
import com.renrano.communityuser.ui.CommunityGroupBuyTypesListActivity;
import com.renrano.communityuser.ui.CommunityGroupbuySubmitActivity;
import com.renrano.communityuser.ui.WebDetailActivity;
import com.renrano.communityuser.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Group buying: browsing, a goods page and its open groups, ordering and the unpaid
 * WeChat path, a pay result delivered as WeChat would, proposals, my orders and the ranking list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GroupBuyJobsTest extends JobTest {

    /**
     * The member id carried by the orders of the account these tests sign in with;
     * newestGroupOrder filters on it.
     */
    private static final String ZHANGSAN = "1";

    @Test
    public void browseTheCategoriesWithTheirSortTabsAndOpenABanner() throws Exception {
        signIn("13800138000");
        phone.perform("tap 社区团购");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("生鲜果蔬") && screen.contains("粮油副食"));
        assertTrue(screen, screen.contains("新鲜水蜜桃 5斤装") && screen.contains("东北大米 10kg"));

        // Tapping the first banner opens its goods page in WebDetailActivity.
        phone.perform("row vp_main 0");
        assertEquals(WebDetailActivity.class, phone.top().getClass());
        WebView web = (WebView) phone.top().findViewById(R.id.web_content);
        // The Robolectric shadow records the last URL given to the WebView, which is the only way
        // here to see what it loaded.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "share/goods/info?id="));
        phone.perform("back");

        phone.perform("tap 生鲜果蔬");
        assertEquals(CommunityGroupBuyTypesListActivity.class, phone.top().getClass());
        screen = phone.screen();
        assertFalse(screen, screen.contains("东北大米"));
        // indexOf compares positions in the screen text. By default 水蜜桃 comes above 苹果, and the
        // price tab reverses that.
        assertTrue(screen, screen.indexOf("新鲜水蜜桃") < screen.indexOf("红富士苹果"));
        phone.perform("tap 价格");
        screen = phone.screen();
        // The >= 0 guard matters because a missing 苹果 gives -1, which would otherwise pass as
        // "before" 水蜜桃.
        assertTrue(screen, screen.indexOf("红富士苹果") >= 0 && screen.indexOf("红富士苹果") < screen.indexOf("新鲜水蜜桃"));
    }

    @Test
    public void joinAnOpenGroupAndPayStaysUnpaidWithoutWeChat() throws Exception {
        signIn("13800138000");
        phone.perform("tap 社区团购");
        phone.perform("tap 新鲜水蜜桃 5斤装");
        String screen = phone.screen();
        // The goods page shows the group size, the pickup addresses and an open group led by 李四.
        assertTrue(screen, screen.contains("3人团") && screen.contains("提货地址一：阳光花园北门服务站"));
        assertTrue(screen, screen.contains("tv_name TextView 李四"));

        // 去拼单 joins 李四's open group rather than starting a new one; the order below records that
        // group's id.
        phone.perform("tap 去拼单");
        screen = phone.screen();
        assertTrue(screen, screen.contains("拼主") && screen.contains("李四"));
        phone.perform("tap 立即拼团");
        // The pickup address is chosen before paying, and the order row keeps its name.
        phone.perform("tap 地址二：社区便民超市");
        // Tapping by the full label ties the test to the 29.9 price shown for joining.
        phone.perform("tap 立即支付￥29.9");
        assertEquals(CommunityGroupBuyPayActivity.class, phone.top().getClass());
        phone.perform("tap 确认支付");

        // the order was made and the WeChat request went out, but nothing paid it
        JsonObject order = newestGroupOrder();
        assertEquals("1", order.get("groupId").getAsString());
        assertEquals("1", order.get("groupType").getAsString());
        assertEquals("社区便民超市", order.get("addressName").getAsString());
        assertEquals("0", order.get("payType").getAsString());
        // State "0" is what an unpaid order keeps; the cancelled-pay test expects the same value.
        assertEquals("0", order.get("state").getAsString());
        assertEquals(CommunityGroupBuyPayActivity.class, phone.top().getClass());

        // Backing out to home, where rb_me opens the member tab.
        phone.perform("back");
        phone.perform("back");
        phone.perform("back");
        phone.perform("tap rb_me");
        phone.perform("tap 待付款");
        screen = phone.screen();
        assertTrue(screen, screen.contains("tv_title TextView 新鲜水蜜桃 5斤装"));
        // The 待付款 tab lists the order with a pay button, so an order left unpaid can still be paid
        // later.
        assertTrue(screen, screen.contains("btn_pay"));
    }

    @Test
    public void aPayResultFromWeChatLeadsToInvitingFriends() throws Exception {
        signIn("13800138000");
        phone.perform("tap 社区团购");
        phone.perform("tap 东北大米 10kg");
        // ll_buy starts a new group instead of joining one, so the success screen later counts one
        // member.
        phone.perform("tap ll_buy");
        phone.perform("tap 立即支付￥59.0");
        phone.perform("tap 确认支付");
        String orderNo = newestGroupOrder().get("orderNo").getAsString();

        // the pay provider's notice reaches the server, and WeChat hands its result to the app
        assertTrue(server.recordPayResult(orderNo));
        // An errCode of 0 is WeChat's success code; with the server already holding the pay, the
        // app moves to the success screen.
        weChatAnswers(0);
        assertEquals(CommunityGroupBuySuccessActivity.class, phone.top().getClass());
        String screen = phone.screen();
        assertTrue(screen, screen.contains("tv_number TextView 1"));
        // The group id comes from the server's order row. It must be non-empty for the invite link
        // to point at a group.
        String groupId = server.row("orders", orderNo).get("groupId").getAsString();
        assertFalse(groupId.isEmpty());

        phone.perform("tap ll_weixin");
        assertEquals(server.url() + "share/groupOn?id=" + groupId,
                ShareSDK.getPlatform(Wechat.NAME).getLastShare().getUrl());
    }

    @Test
    public void aCancelledWeChatPayLeavesTheOrderUnpaid() throws Exception {
        signIn("13800138000");
        phone.perform("tap 社区团购");
        phone.perform("tap 东北大米 10kg");
        phone.perform("tap ll_buy");
        phone.perform("tap 立即支付￥59.0");
        phone.perform("tap 确认支付");
        phone.screen();

        // back from WeChat with "cancelled": the pay screen asks the server, which has no pay
        weChatAnswers(-2);
        assertEquals(CommunityGroupBuyPayActivity.class, phone.top().getClass());
        String screen = phone.screen();
        assertFalse(screen, screen.contains("支付成功"));
        // The server was never told of a pay, so the order keeps state "0".
        assertEquals("0", newestGroupOrder().get("state").getAsString());
    }

    @Test
    public void aProposalNeedsADescription() throws Exception {
        signIn("13800138000");
        phone.perform("tap 社区团购");
        phone.perform("tap 我想团");
        assertEquals(CommunityGroupbuySubmitActivity.class, phone.top().getClass());
        phone.perform("type et_phone 13800138000");
        phone.perform("tap rl_submit");
        // A phone number alone is not enough, and the empty request list proves the refusal never
        // reached the server.
        assertTrue(phone.screen().contains("toast: 请填写描述"));
        assertTrue(server.rows("groupBuyRequests").isEmpty());

        phone.perform("type et_remark 想团一些新鲜草莓");
        phone.perform("tap rl_submit");
        assertEquals(CommunityGroupBuyActivity.class, phone.top().getClass());
        // get(0) is the only row, since the refused attempt wrote none; "consume" is the kind this
        // form sends.
        JsonObject request = server.rows("groupBuyRequests").get(0);
        assertEquals("consume", request.get("kind").getAsString());
        assertEquals("想团一些新鲜草莓", request.get("content").getAsString());
    }

    @Test
    public void aFinishedOrderShowsItsPickupCode() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_me");
        phone.perform("tap ll_8");
        String screen = phone.screen();
        // ll_8 on the member tab lists the member's group-buy orders, including one already
        // collected.
        assertTrue(screen, screen.contains("东北大米 10kg") && screen.contains("已提货"));

        phone.perform("tap 东北大米 10kg");
        assertEquals(CommunityGroupBuyOrderViewActivity.class, phone.top().getClass());
        screen = phone.screen();
        // The list says 已提货 while the detail says 已取货; both are the wordings these screens show.
        assertTrue(screen, screen.contains("已取货") && screen.contains("订单编号：202506011000000002"));
        ImageView code = (ImageView) phone.top().findViewById(R.id.iv_qrcode);
        // A drawable on iv_qrcode shows the pickup code image was built.
        assertNotNull(code.getDrawable());
    }

    @Test
    public void theRankingListOpensFromHome() throws Exception {
        signIn("13800138000");
        phone.perform("tap 排行榜");
        assertEquals(CommunityGroupBuyListActivity.class, phone.top().getClass());
        String screen = phone.screen();
        assertTrue(screen, screen.contains("新鲜水蜜桃 5斤装") && screen.contains("东北大米 10kg"));
    }

    /** The newest group-buy order of 张三. */
    private static JsonObject newestGroupOrder() {
        // Every order is scanned and the last match kept, so "newest" means last in the server's
        // row order. With no match this returns null, and the caller's get then throws a
        // NullPointerException.
        JsonObject newest = null;
        for (JsonObject o : server.rows("orders")) {
            if (ZHANGSAN.equals(o.get("memberId").getAsString()) && "groupBuy".equals(o.get("kind").getAsString())) {
                newest = o;
            }
        }
        return newest;
    }

    /** WeChat hands a pay result to the app's WXPayEntryActivity, as it does after paying. */
    private void weChatAnswers(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // toBundle writes errCode and the other response fields under the SDK's keys, which the
        // entry activity reads back.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdk = Build.SDK_INT;
        Intent i = intent(WXPayEntryActivity.class);
        i.putExtras(extras);
        // These extras copy the envelope the SDK checks on a reply: the token key, the pay command
        // type, the content, the SDK version and the sender package. The checksum below is
        // computed over the same content, version and package, so all of them must change
        // together.
        i.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        i.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
        i.putExtra("_mmessage_content", content);
        i.putExtra("_mmessage_sdkVersion", sdk);
        i.putExtra("_mmessage_appPackage", "com.tencent.mm");
        // the checksum WeChat puts on its reply, made by the SDK's own function
        i.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdk, "com.tencent.mm"));
        // Opening the intent delivers the reply as if WeChat had started the activity.
        phone.open(i);
    }
}
