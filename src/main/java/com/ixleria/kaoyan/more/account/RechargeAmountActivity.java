/*
 * Collects a recharge amount and passes it, as a double extra named "amount", to
 * RechargeChoosePaymentActivity. The class extends plain Activity rather than BaseActivity, and
 * its static field exposes the live instance.
 */
package com.ixleria.kaoyan.more.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.utils.StringUtils;

/**
 * 充值-输入金额
 *
 */
public class RechargeAmountActivity extends Activity implements View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
     */
    public static Activity activity;

    private TextView title_name;
    private ImageView iv_close;

    private EditText et_amount;
    private ImageView iv_clear;

    private Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_amount);
        activity = this;
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    private void initUI() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("充值");
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        et_amount = (EditText) findViewById(R.id.et_amount);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(this);

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_clear:
                // Empties the input but leaves it focused and editable.
                et_amount.setText("");
                break;

            case R.id.btn_next://下一步
                next();
                break;

            default:
                break;
        }
    }

    /**
     * Empty input gets one message. Input that fails to parse, or parses to zero or less, gets
     * another. For example, "abc" becomes 0 and is rejected, "-5" is rejected, and "12.5" sends
     * 12.5. Double.parseDouble also accepts forms such as "1e2", which sends 100.0.
     */
    private void next() {
        String amountStr = et_amount.getText().toString();
        if (StringUtils.isEmpty(amountStr)) {
            Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
        } else {
            double amount;
            try {
                amount = Double.parseDouble(amountStr);
            } catch (NumberFormatException e) {
                // 无法解析的输入按非法金额处理
                amount = 0;
            }
            if (amount <= 0) {
                Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, RechargeChoosePaymentActivity.class);
                // Sent as a double, so the receiver must read it with getDoubleExtra.
                intent.putExtra("amount", amount);
                startActivity(intent);
            }
        }
    }

}
