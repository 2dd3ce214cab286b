/*
 * Receives WeChat SDK callbacks and forwards payment results to a shared callback. onCreate builds
 * the API with the configured app ID and passes it the launching intent. onNewIntent stores the
 * new intent and passes it too, so a reused instance still reports results. The SDK then calls
 * onResp, which reports success or failure and closes the activity for payment responses.
 */
package com.ixleria.kaoyan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.ixleria.lib.pay.core.LogUtil;
import net.ixleria.lib.pay.wxpay.WXPayEventHandler;
import net.ixleria.lib.pay.wxpay.WxpayConfigs;

/**
 * 微信信息回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "Wxpay";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d(TAG, "app_id--- " + WxpayConfigs.getAppId());
        // api is assigned only here. onNewIntent uses it and relies on onCreate having run first.
        api = WXAPIFactory.createWXAPI(this, WxpayConfigs.getAppId());

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.d(TAG, "resp.getType() -> " + resp.getType());
        // Only responses of type 5 are handled. Any other type is only logged and the activity
        // stays open.
        if (resp.getType() == 5) {// 微信支付结果回调
            switch (resp.errCode) {
                // Only errCode 0 counts as success. Every other code reports the same fixed
                // failure message.
                case 0: // 成功
                    // 微信支付成功后，执行支付成功回调
                    WXPayEventHandler.getWxpayCallback().onPaySuccess();
                    LogUtil.d(TAG, resp.errStr + "  " + resp.errCode);
                    break;
                default: // 失败
                    // 微信支付失败
                    WXPayEventHandler.getWxpayCallback().onPayFailure("支付失败");
                    LogUtil.d(TAG, resp.errStr + "  " + resp.errCode);
                    break;
            }
            finish();
        }
    }

}
