package net.ixleria.lib.pay.wxpay;

import java.lang.ref.WeakReference;

import net.ixleria.lib.pay.listener.PayCallback;

public class WXPayEventHandler {

    private static WeakReference<PayCallback> mPayCallback;

    public static PayCallback getWxpayCallback() {
        return mPayCallback.get();
    }


    public static void setPayCallback(PayCallback payCallback) {
        mPayCallback = new WeakReference<>(payCallback);
    }
}
