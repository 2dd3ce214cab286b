/*
 * Displays one transaction passed in as the serializable "cashEntity" extra. Its type description
 * fills both the title and the type field, alongside the amount, balance, time and remark. The
 * extra must be present, since initUI reads it without a check.
 */
package com.ixleria.kaoyan.more.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.more.account.entity.CashEntity;
import com.ixleria.kaoyan.utils.TypefaceUtil;

/**
 * 现金详情
 *
 */
public class CashDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView title_name;
    private ImageView iv_close;

    private TextView tv_title;
    private TextView tv_amount;
    private TextView tv_balance;
    private TextView tv_time;
    private TextView tv_type;
    private TextView tv_remark;

    private CashEntity cashEntity;
    private UserEntity userEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_details);
        init();
        initUI();
    }

    private void init() {
        userEntity = UserHelper.getInstance(this).getLoginedUser();
        // The key matches the one CashListActivity uses when a row is tapped.
        cashEntity = (CashEntity) getIntent().getSerializableExtra("cashEntity");
    }

    private void initUI() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("详情");
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_remark = (TextView) findViewById(R.id.tv_remark);

        tv_title.setText(cashEntity.getType_desc());
        tv_amount.setText(cashEntity.getAmount());
        tv_balance.setText(cashEntity.getYu_e());
        tv_time.setText(cashEntity.getYyyyMMddhhmmss_time());
        // Shows the same value as tv_title.
        tv_type.setText(cashEntity.getType_desc());//交易类型
        tv_remark.setText(cashEntity.getRemark());
        // Uses the medium typeface from TypefaceUtil for the amount.
        tv_amount.setTypeface(TypefaceUtil.getMediumTypeface(getApplicationContext()));
        // Amount text containing a plus sign, such as "+50.00", is shown in blue. Any other text,
        // such as "-20.00", is shown in red.
        if (cashEntity.getAmount().contains("+")) {
            tv_amount.setTextColor(getResources().getColor(R.color.font_blue));
        } else {
            tv_amount.setTextColor(getResources().getColor(R.color.buy_text_red));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;

            default:
                break;
        }
    }

}
