/*
 * Runs the checkout screen for an order whose encrypted number arrives in the intent. On creation
 * it fetches the order's payment info, splits the order amount into a part paid from the account
 * balance and a remainder for Weixin or Alipay, and shows the three amounts. Pressing OK sends the
 * pay request, with either the password (balance pays all) or the chosen third-party way id. The
 * server then either confirms full payment at once, or returns the data handed to KooPayer for the
 * third-party app; both paths end in requestSuccessPay, which opens BuySuccessActivity when the
 * server reports the order paid. The amounts, order_can_pay and orderNo are filled only by the
 * pre-pay reply, so ok() and requestSuccessPay act as intended only after that reply has been
 * parsed.
 */
package com.ixleria.kaoyan.buy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.alipay.entity.AlipayData;
import com.ixleria.kaoyan.buy.Utils.BuyConstants;
import com.ixleria.kaoyan.buy.task.GetBeforePayAsyncTask;
import com.ixleria.kaoyan.buy.task.PostPayAsyncTask;
import com.ixleria.kaoyan.buy.task.PostSuccessPayAsyncTask;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.utils.StringUtils;
import com.ixleria.kaoyan.utils.TypefaceUtil;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.ixleria.kaoyan.wxpay.entity.WxpayData;

import java.math.BigDecimal;

import net.ixleria.lib.pay.KooPayer;
import net.ixleria.lib.pay.alipay.AlipayConfigs;
import net.ixleria.lib.pay.listener.PayCallback;
import net.ixleria.lib.pay.wxpay.WxpayConfigs;

import org.json.JSONObject;

public class ChoosePaymentActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_pwd_layout;
    private LinearLayout ll_other;
    private LinearLayout ll_balance_price;
    private RadioButton rb_weixin, rb_alipay;
    private Button btn_ok;

    private TextView title_name;
    private ImageView iv_close;

    /**
     * Logged-in user whose sid is sent with every request, so a logged-in user must exist before
     * requestPayInfo runs.
     */
    private UserEntity userEntity;
    /**
     * Encrypted order number from the intent, used by the pre-pay and pay requests.
     */
    private String encrype_order_no;
    private EditText et_password;
    private TextView tv_price_1, tv_price_2, tv_price_3;

    /**
     * Account cash balance from the pre-pay reply, shown in tv_price_2 and compared with
     * order_amount in ok().
     */
    private double cash_amount;
    /**
     * Part of the order taken from the balance, sent with the pay request.
     */
    private double cash_price;
    private double order_amount;
    /**
     * Remainder left for Weixin or Alipay; 0 means ok() may take the balance-only path.
     */
    private double other_amount;
    /**
     * Defaults to false, so ok() refuses to pay until the pre-pay reply has set it from "true".
     */
    private boolean order_can_pay;
    /**
     * Plain order number from the pre-pay reply; only the success report uses it.
     */
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_payment);
        // Registered here and removed in onDestroy, so each instance is added and removed exactly
        // once.
        BuyConstants.addActivity(this);
        // init runs first because requestPayInfo reads userEntity, and initUI runs before the
        // request because its callback writes into the views.
        init();
        initUI();
        requestPayInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BuyConstants.removeActivity(this);
    }

    private void init() {
        userEntity = UserHelper.getInstance(this).getLoginedUser();
        encrype_order_no = getIntent().getStringExtra("encrype_order_no");
    }

    private void initUI() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("购买课程");

        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        tv_price_1 = (TextView) findViewById(R.id.tv_price_1);
        tv_price_2 = (TextView) findViewById(R.id.tv_price_2);
        tv_price_3 = (TextView) findViewById(R.id.tv_price_3);
        tv_price_1.setTypeface(TypefaceUtil.getMediumTypeface(getApplicationContext()));
        tv_price_2.setTypeface(TypefaceUtil.getMediumTypeface(getApplicationContext()));
        tv_price_3.setTypeface(TypefaceUtil.getMediumTypeface(getApplicationContext()));

        ll_balance_price = (LinearLayout) findViewById(R.id.ll_balance_price);
        ll_pwd_layout = (LinearLayout) findViewById(R.id.ll_pwd_layout);
        et_password = (EditText) findViewById(R.id.et_password);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);
        rb_weixin = (RadioButton) findViewById(R.id.rb_weixin);
        rb_alipay = (RadioButton) findViewById(R.id.rb_alipay);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        // Each listener unchecks the other, so at most one way stays checked; ok() tests rb_weixin
        // before rb_alipay.
        rb_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_alipay.setChecked(false);
                }
            }
        });

        rb_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_weixin.setChecked(false);
                }
            }
        });
    }

    private void requestPayInfo() {
        new GetBeforePayAsyncTask(this, userEntity.getSid(), encrype_order_no, new BaseAsyncTask.AsyncTaskCallBack() {
            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
               // An invalid-session code leads to logout(true); other failures show a toast only
               // when the message is non-empty.
               if(errorNo == ConstantsUtils.CODE_SID_INVALID){
                    logout(true);
                }else if (!StringUtils.isEmpty(strMsg)) {
                    Toast.makeText(ChoosePaymentActivity.this, ""+strMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAsyncTaskSucces(Object object) {
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    JSONObject obj = jsonObject.optJSONObject("obj");

                    // A missing amount gives "" and Double.valueOf throws; the catch below then
                    // skips the rest, so views and later fields keep their earlier values.
                    cash_amount = Double.valueOf(obj.optString("cash_amount"));
                    obj.optString("cash_freeze_amount");
                    order_amount = Double.valueOf(obj.optString("order_amount"));   //订单金额
                    // Boolean.valueOf is true only for "true", ignoring case; a missing key yields
                    // false.
                    order_can_pay = Boolean.valueOf(obj.optString("order_can_pay"));
                    orderNo = obj.optString("order_no");

                    boolean is_freeze = Boolean.valueOf(obj.optString("is_freeze")); //是否参与余额抵扣 true:参与，false:不参与
                    // BigDecimal(double) keeps the exact binary value of the double, the
                    // subtraction runs in BigDecimal and the result is turned back into a double.
                    BigDecimal bOrder = new BigDecimal(order_amount);     //订单金额
                    BigDecimal bCash = new BigDecimal(cash_amount);      //现金账号

                    // With deduction, e.g. order 100 and deductible 30: other_amount = 70, the
                    // remainder row is shown and cash_price = 30; with deductible 120,
                    // other_amount = 0 and cash_price stays 120.
                    if (is_freeze) {  //参与余额抵扣
                        double order_cash_freeze_amount = Double.valueOf(obj.optString("order_cash_freeze_amount"));
                        BigDecimal bFreeze = new BigDecimal(order_cash_freeze_amount);  //可抵扣金额
                        cash_price = order_cash_freeze_amount;
                        if (bOrder.doubleValue() > bFreeze.doubleValue()) {
                            other_amount = bOrder.subtract(bFreeze).doubleValue();
                            ll_other.setVisibility(View.VISIBLE);
                        } else {
                            other_amount = 0;
                            ll_other.setVisibility(View.GONE);
                        }
                    } else {  //不参与余额抵扣
                        // Without deduction, e.g. order 100 and balance 30: other_amount = 70 and
                        // cash_price = 100 - 70 = 30; with order 50 and balance 80, other_amount =
                        // 0 and cash_price = 50.
                        if (bOrder.doubleValue() > bCash.doubleValue()) {
                            other_amount = bOrder.subtract(bCash).doubleValue();
                            BigDecimal bOther = new BigDecimal(other_amount);
                            cash_price = bOrder.subtract(bOther).doubleValue();
                            ll_other.setVisibility(View.VISIBLE);
                        } else {
                            other_amount = 0;
                            cash_price = order_amount;
                            ll_other.setVisibility(View.GONE);
                        }
                    }

                    // Exact comparison with zero: only when nothing is taken from the balance are
                    // the password and balance rows hidden.
                    if (cash_price == 0) {
                        ll_pwd_layout.setVisibility(View.GONE);
                        ll_balance_price.setVisibility(View.GONE);
                    } else {
                        ll_pwd_layout.setVisibility(View.VISIBLE);
                        ll_balance_price.setVisibility(View.VISIBLE);
                    }

                    // String.valueOf(double) always shows a decimal part, e.g. 100 becomes
                    // "100.0".
                    tv_price_1.setText(String.valueOf(order_amount));
                    tv_price_2.setText(String.valueOf(cash_amount));
                    tv_price_3.setText(String.valueOf(other_amount));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * pay_way_id is 0 for balance, 2000 for Weixin and 1000 for Alipay, as ok() passes them; it is
     * final so the callback can read it.
     */
    private void requestPay(String pwd, double cash_price, final int pay_way_id) {
        new PostPayAsyncTask(this, userEntity.getSid(), encrype_order_no, pwd, cash_price, pay_way_id, new BaseAsyncTask.AsyncTaskCallBack() {
            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
                if(errorNo == ConstantsUtils.CODE_SID_INVALID){
                    logout(true);
                }else if (!StringUtils.isEmpty(strMsg)) {
                    Toast.makeText(ChoosePaymentActivity.this, ""+strMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAsyncTaskSucces(Object object) {
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    JSONObject obj = jsonObject.optJSONObject("obj");

                    // The string "true" means the server settled the whole order already, so the
                    // payment is reported at once without a third-party app.
                    if (StringUtils.equals(obj.optString("pay_status"), "true")) { //"true"是全额支付
                        requestSuccessPay();
                    } else {  //微信或支付宝支付
                        String amount = obj.optString("amount");
                        String notify_url = obj.optString("notify_url");
                        String pay_desc = obj.optString("pay_desc");
                        String pay_subject = obj.optString("pay_subject");
                        String trade_no = obj.optString("trade_no");
                        String pay_center_trade_no = obj.optString("pay_center_trade_no");

                        // Any other id, such as 0 with a non-"true" status, builds nothing and
                        // starts no payment.
                        if (pay_way_id == 2000) { //微信
                            String prepayId = obj.optString("weixinPrepayId");
                            String appid = obj.optString("appid");
                            String partnerId = obj.optString("partnerId");
                            String packageStr = obj.optString("package");
                            String noncestr = obj.optString("noncestr");
                            String timestamp = obj.optString("timestamp");
                            String sign = obj.optString("sign");

                            // Weixin needs the server-signed prepay fields on top of the six
                            // common ones passed to AlipayData.
                            WxpayData data = new WxpayData(amount, notify_url, pay_desc, pay_subject, trade_no, pay_center_trade_no,
                                    prepayId, appid, partnerId, packageStr, noncestr, timestamp, sign);
                            toWeixin(data);
                        } else if (pay_way_id == 1000) { //支付宝
                            AlipayData data = new AlipayData(amount, notify_url, pay_desc, pay_subject, trade_no, pay_center_trade_no);
                            toAlipay(data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends orderNo from the pre-pay reply, not the encrypted number, so requestPayInfo must have
     * succeeded first.
     */
    private void requestSuccessPay() {  //上报支付成功
        new PostSuccessPayAsyncTask(this, userEntity.getSid(), orderNo, new BaseAsyncTask.AsyncTaskCallBack() {
            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
                if(errorNo == ConstantsUtils.CODE_SID_INVALID){
                    logout(true);
                }else if (!StringUtils.isEmpty(strMsg)) {
                    Toast.makeText(ChoosePaymentActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAsyncTaskSucces(Object object) {
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    JSONObject obj = jsonObject.optJSONObject("obj");
                    String order_no= obj.optString("order_no");
                    // optBoolean gives false when the key is missing, which leads to the failure
                    // toast.
                    boolean pay_status= obj.optBoolean("pay_status");
                    String pay_amount= obj.optString("pay_amount");
                    obj.optString("pay_time");
                    obj.optString("yu_e");

                    // On success BuySuccessActivity gets order_no and pay_amount as extras; this
                    // activity is not finished here.
                    if(pay_status){
                        Intent intent = new Intent(ChoosePaymentActivity.this, BuySuccessActivity.class);
                        intent.putExtra("order_no",order_no);
                        intent.putExtra("pay_amount",pay_amount);
                        startActivity(intent);
                    }else{
                        Toast.makeText(ChoosePaymentActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the seven fields signed by the server into the configs; nothing is signed on the
     * device.
     */
    private void toWeixin(WxpayData data) {
        WxpayConfigs configs = new WxpayConfigs();
        configs.setAppId(data.getAppId());
        configs.setNonceStr(data.getNoncestr());
        configs.setPackageValue(data.getPackageStr());
        configs.setPartnerId(data.getPartnerId());
        configs.setSign(data.getSign());
        configs.setTimeStamp(data.getTimestamp());
        configs.setPrepayId(data.getPrepayId());

        KooPayer kooPayer = new KooPayer(this);
        // The callback is set before payWith so the result reaches this instance; success is only
        // reported to the server, whose reply decides the outcome.
        kooPayer.callback(new PayCallback() {
            @Override
            public void onPayFailure(String s) {
                Toast.makeText(ChoosePaymentActivity.this, ""+s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPaySuccess() {
                //支付成功
                requestSuccessPay();
            }
        });
        kooPayer.payWith(configs);
    }

    /**
     * notify_url from the pay reply serves as both the notify and the return URL.
     */
    private void toAlipay(AlipayData data) {
        AlipayConfigs configs = new AlipayConfigs();
        configs.setPartner("YOUR_ALIPAY_PARTNER_ID");
        configs.setSeller("YOUR_ALIPAY_PARTNER_ID");
        configs.setPrivateKey("YOUR_ALIPAY_PRIVATE_KEY");
        configs.setNotifyRsaUrl(data.getNotify_url());
        configs.setPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB");
        configs.setReturnUrl(data.getNotify_url());


        KooPayer kooPayer = new KooPayer(this);
        kooPayer.callback(new PayCallback() {
            @Override
            public void onPayFailure(String s) {
                Toast.makeText(ChoosePaymentActivity.this, ""+s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPaySuccess() {
                //支付成功
                requestSuccessPay();
            }
        });
        // The order id is pay_center_trade_no, not trade_no; an empty amount makes Float.valueOf
        // throw, which the catch in requestPay's callback absorbs.
        kooPayer.orderId(data.getPay_center_trade_no()).price(Float.valueOf(data.getAmount())).productName(data.getPay_subject())
                .payWith(configs);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                ok();
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    private void ok() {
        if (!order_can_pay) {
            Toast.makeText(this, "该订单不可以支付", Toast.LENGTH_SHORT).show();
            return;
        }
        // E.g. balance 120 and order 100 with other_amount 0 takes the balance path, which needs
        // the password; a deduction case with other_amount 0 but a balance below the order goes to
        // the third-party branch.
        if (other_amount == 0 && cash_amount >= order_amount) { //余额支付，全额支付
            String pwd = et_password.getText().toString();
            if (StringUtils.isEmpty(pwd)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }
            requestPay(pwd, cash_price, 0);
        } else {  //第三方支付
            // Weixin wins when checked; without either choice no request is sent.
            if (rb_weixin.isChecked()) {  // 微信支付
                requestPay("", cash_price, 2000);
            } else if (rb_alipay.isChecked()) { //支付宝
                requestPay("", cash_price, 1000);
            } else {
                Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
