/*
 * Starts a WeChat payment. It checks its arguments, stores the callback in WXPayEventHandler's
 * static field, registers the app id with the WeChat API, and sends a PayReq built from the
 * config's prepared order fields. pay returns once the request is sent and never invokes the
 * callback itself; the callback stays available through getWxpayCallback.
 */
package net.ixleria.lib.pay.wxpay;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.ixleria.lib.pay.listener.PayCallback;

public class Wxpay {
    private static final String TAG = "Wxpay";
    private Context context;
    private String productName;
    private PayReq req;
    private IWXAPI api;
    private String orderId;
    private String price;
    private ProgressDialog mDialog;

    public void pay(WxpayConfigs config, Context context, PayCallback callback) {
        if (config == null) {
            throw new IllegalArgumentException("the wxpayConfigs must not be null ");
        }
        if (context == null) {
            throw new IllegalArgumentException("the context name must not be null ");
        }
        if (callback == null) {
            throw new IllegalArgumentException("the orderId name must not be null ");
        }
        // A later pay call replaces the stored callback.
        WXPayEventHandler.setPayCallback(callback);
        req = new PayReq();
        api = WXAPIFactory.createWXAPI(context, WxpayConfigs.getAppId());
        // The app id comes from a static getter on WxpayConfigs rather than from the config passed
        // in, while the order fields below are read from that instance.
        api.registerApp(WxpayConfigs.getAppId());
        //start pay
        PayReq req = new PayReq();
        req.appId = WxpayConfigs.getAppId();
        req.partnerId = config.getPartnerId();
        req.prepayId = config.getPrepayId();
        req.nonceStr = config.getNonceStr();
        req.timeStamp = config.getTimeStamp();
        req.packageValue = config.getPackageValue();
        req.sign = config.getSign();
        req.extData = "examplepay"; // optional
        // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
        api.sendReq(req);
        Toast.makeText(context, "正常调起支付", Toast.LENGTH_SHORT).show();

        Log.i("config---:",WxpayConfigs.getAppId()+"   "+config.getPartnerId()
                + "  " + config.getPrepayId() +config.getNonceStr() +"    "
                +config.getTimeStamp()+"  "+config.getSign());

    }

}
