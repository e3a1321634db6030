/*
 * Checks the care-market giving flow and the wallet screens through the phone driver and the
 * server's stored rows. The giving test follows a fixed order: an order is created unpaid, the
 * server records the pay result, then a WeChat reply is handed to WXPayEntryActivity. The
 * project's raised money is checked at each step. newestCareOrder finds the order to pay, and
 * weChatAnswers builds the reply the same way ActivityJobsTest does.
 */
package com.renrano.communityuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.renrano.communityuser.JobTest;
import com.renrano.communityuser.R;
import com.renrano.communityuser.ui.CommunityCaremarketMoneyActivity;
import com.renrano.communityuser.ui.CommunityCaremarketViewActivity;
import com.renrano.communityuser.ui.CommunityCarmarketPayActivity;
import com.renrano.communityuser.ui.CommunityMeJiaofeiListActivity;
import com.renrano.communityuser.ui.CommunityMoneyActivity;
import com.renrano.communityuser.ui.CommunitySuccessActivity;
import com.renrano.communityuser.ui.DisclaimerActivity;
import com.renrano.communityuser.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The care market and the wallet screens: projects, a project's page, giving (amount,
 * disclaimer, order, the unpaid WeChat path and a pay result delivered as WeChat would), payment
 * records and the wallet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CareJobsTest extends JobTest {

    @Test
    public void careProjectsLeadToAProjectsPage() throws Exception {
        signIn("13800138000");
        phone.perform("tap 更多");
        phone.perform("tap 爱心公益");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("关爱集市是社区公益平台"));
        // The intro text and both projects appear on the list.
        assertTrue(screen, screen.contains("孤寡老人爱心午餐") && screen.contains("困难家庭助学"));

        phone.perform("tap 困难家庭助学");
        assertEquals(CommunityCaremarketViewActivity.class, phone.top().getClass());
        screen = phone.screen();
        assertTrue(screen, screen.contains("tv_title TextView 困难家庭助学"));
        // The detail screen shows the deadline and the give button.
        assertTrue(screen, screen.contains("活动截止：2027-09-01 18:00:00") && screen.contains("我要捐款"));
    }

    @Test
    public void giveStaysUnpaidUntilAPayResultArrives() throws Exception {
        signIn("13800138000");
        phone.perform("tap 更多");
        phone.perform("tap 爱心公益");
        phone.perform("tap 孤寡老人爱心午餐");
        phone.perform("tap 我要捐款");
        assertEquals(CommunityCaremarketMoneyActivity.class, phone.top().getClass());
        // Picks the preset amount of 20.
        phone.perform("tap ￥20");
        // rb_nan is the control that the disclaimer check reads, as
        // noAmountOrNoDisclaimerIsRefused shows.
        phone.perform("tap rb_nan");
        phone.perform("tap 确认捐赠");
        assertEquals(CommunityCarmarketPayActivity.class, phone.top().getClass());
        assertTrue(phone.screen().contains("tv_price TextView 20"));
        phone.perform("tap 确认支付");

        // the order was made and the WeChat request went out, but nothing paid it
        JsonObject order = newestCareOrder();
        // The order is for project 1 at 20, still at state "0".
        assertEquals("1", order.get("targetId").getAsString());
        assertEquals("20", order.get("price").getAsString());
        assertEquals("0", order.get("payType").getAsString());
        assertEquals("0", order.get("state").getAsString());
        // Raised money stays at 1200 while the order is unpaid.
        assertEquals("1200", server.row("careMarkets", "1").get("raisedMoney").getAsString());

        // the pay provider's notice reaches the server, and WeChat hands its result to the app
        assertTrue(server.recordPayResult(order.get("orderNo").getAsString()));
        weChatAnswers(0);
        assertTrue(phone.screen().contains("toast: 支付成功"));
        assertEquals(CommunitySuccessActivity.class, phone.top().getClass());
        // 1200 + 20 = 1220 once the payment is recorded and the reply has arrived.
        assertEquals("1220", server.row("careMarkets", "1").get("raisedMoney").getAsString());
    }

    @Test
    public void noAmountOrNoDisclaimerIsRefused() throws Exception {
        signIn("13800138000");
        // Order count taken first, to prove that neither refusal creates an order.
        int orders = server.rows("orders").size();
        phone.open(intent(CommunityCaremarketMoneyActivity.class).putExtra("id", "1"));
        phone.perform("type et_money 0");
        phone.perform("tap 确认捐赠");
        // The amount is 0 but the disclaimer toast comes first, so the disclaimer is checked
        // before the amount.
        assertTrue(phone.screen().contains("toast: 请勾选同意免责声明"));

        phone.perform("tap 《免责声明》");
        assertEquals(DisclaimerActivity.class, phone.top().getClass());
        WebView web = (WebView) phone.top().findViewById(R.id.web_content);
        // The disclaimer is loaded as HTML data with loadDataWithBaseURL, which the WebView's
        // shadow records.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("关爱集市免责声明"));
        phone.perform("back");

        phone.perform("tap rb_nan");
        phone.perform("tap 确认捐赠");
        // With the disclaimer accepted, 0 is refused: the amount must be above 0.
        assertTrue(phone.screen().contains("toast: 请输入大于0元金额"));
        assertEquals(CommunityCaremarketMoneyActivity.class, phone.top().getClass());
        assertEquals(orders, server.rows("orders").size());
    }

    @Test
    public void paymentRecordsAndWalletOpenFromMe() throws Exception {
        signIn("13800138000");
        phone.perform("tap rb_me");
        // rl_4 opens the payment records, which show 暂无数据 when empty.
        phone.perform("tap rl_4");
        assertEquals(CommunityMeJiaofeiListActivity.class, phone.top().getClass());
        String screen = phone.screen();
        assertTrue(screen, screen.contains("缴费记录") && screen.contains("暂无数据"));
        phone.perform("back");
        // rl_3 opens the wallet.
        phone.perform("tap rl_3");
        assertEquals(CommunityMoneyActivity.class, phone.top().getClass());
        screen = phone.screen();
        assertTrue(screen, screen.contains("我的钱包") && screen.contains("账单明细"));
    }

    /** The newest care-market order, or null. */
    private static JsonObject newestCareOrder() {
        // Keeps the last care-market order of any member, or returns null when there is none.
        JsonObject newest = null;
        for (JsonObject o : server.rows("orders")) {
            if ("caremarket".equals(o.get("kind").getAsString())) {
                newest = o;
            }
        }
        return newest;
    }

    /** WeChat hands a pay result to the app's WXPayEntryActivity, as it does after paying. */
    private void weChatAnswers(int errCode) throws Exception {
        // Same reply as in ActivityJobsTest: the errCode goes into a PayResp bundle, and the
        // checksum covers content, sdk and package.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdk = Build.SDK_INT;
        Intent i = intent(WXPayEntryActivity.class);
        i.putExtras(extras);
        i.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        i.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
        i.putExtra("_mmessage_content", content);
        i.putExtra("_mmessage_sdkVersion", sdk);
        i.putExtra("_mmessage_appPackage", "com.tencent.mm");
        // the checksum WeChat puts on its reply, made by the SDK's own function
        i.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdk, "com.tencent.mm"));
        phone.open(i);
    }
}
