package net.ixleria.lib.pay.wxpay;

import net.ixleria.lib.pay.listener.PayCallback;

public class WXPayEventHandler {

    // Held strongly: the caller keeps no reference while the user is away in WeChat.
    private static PayCallback mPayCallback;

    public static PayCallback getWxpayCallback() {
        return mPayCallback;
    }


    public static void setPayCallback(PayCallback payCallback) {
        mPayCallback = payCallback;
    }
}
