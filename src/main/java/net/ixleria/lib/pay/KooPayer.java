/*
 * Gathers payment details through chained setters that each return this same instance, then
 * payWith hands them to one provider chosen by the config's pay type. Each branch reads a
 * different subset of the stored fields: the Alipay branch needs product name, order id, price and
 * callback, the WeChat branch needs only the callback, and the UM_PAY branch needs only tn. The
 * setters that branch relies on must therefore run before payWith.
 */
package net.ixleria.lib.pay;

import android.content.Context;
import android.support.annotation.NonNull;

import net.ixleria.lib.pay.alipay.Alipay;
import net.ixleria.lib.pay.alipay.AlipayConfigs;
import net.ixleria.lib.pay.core.AbsConfig;
import net.ixleria.lib.pay.listener.PayCallback;
import net.ixleria.lib.pay.umpay.Umpay;
import net.ixleria.lib.pay.umpay.UmpayConfigs;
import net.ixleria.lib.pay.wxpay.Wxpay;
import net.ixleria.lib.pay.wxpay.WxpayConfigs;

public class KooPayer {

    private final Context context;
    private AbsConfig config;
    private String tn;
    private PayCallback callback;
    private String orderId;
    private String productName;
    private float price;

    public KooPayer(@NonNull Context context) {
        this.context = context;
    }

    public KooPayer addTN(@NonNull String tn) {
        this.tn = tn;
        return this;
    }

    public KooPayer orderId(@NonNull String orderId) {
        this.orderId = orderId;
        return this;
    }

    public KooPayer productName(@NonNull String productName) {
        this.productName = productName;
        return this;
    }

    public KooPayer price(@NonNull float price) {
        this.price = price;
        return this;
    }

    public KooPayer callback(@NonNull PayCallback callback) {
        this.callback = callback;
        return this;
    }

    public void payWith(AbsConfig config) {
        this.config = config;
        // The config must be the subclass that matches its pay type, or the cast throws
        // ClassCastException; a null pay type makes the switch throw NullPointerException.
        switch (this.config.getPayType()) {
        case ALI_PAY:
            new Alipay().pay((AlipayConfigs) this.config, context, productName,
                    orderId, price, callback);
            break;
        case WX_PAY:
            new Wxpay().pay((WxpayConfigs) this.config, context, callback);
            break;
        case UM_PAY:
            new Umpay().pay((UmpayConfigs) this.config, context, tn);
            break;
        }
    }

}
