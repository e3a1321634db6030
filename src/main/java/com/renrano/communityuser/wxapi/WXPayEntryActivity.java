/*
 * Receives WeChat's reply intents and lets IWXAPI route them to onReq or onResp. The screen closes
 * itself once the reply is handled. The only state it leaves behind is the errCode preference.
 * Both onCreate and onNewIntent must go through handleIntent, because either one can carry the
 * reply.
 */
package com.renrano.communityuser.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrano.communityuser.CMApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调。微信把支付结果交给这个界面：成功时记下 errCode=1（支付界面在 onResume 里读它），
 * 其余结果记为 0，然后关闭，回到发起支付的界面。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate; onNewIntent relies on it already being set.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same app id as the pay screens that send the PayReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // An intent that is not a WeChat reply leaves nothing recorded; the screen just closes.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current when a reply reaches an instance that is already open.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    /**
     * Does nothing and does not finish; only onResp or an unhandled intent closes the screen.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay replies write the preference; any other response type just closes the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 0 is success; -1 error and -2 cancelled leave errCode at 0, so the pay screen asks
            // the server (payCode) instead.
            CMApplication.preferences.saveInt("errCode", resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : 0);
        }
        finish();
    }
}
