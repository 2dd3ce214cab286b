/*
 * Shows the logged-in user's balance and frozen amount, and links to the transaction list and the
 * recharge screen. GetCashAsyncTask fetches the figures in onResume rather than onCreate, so they
 * refresh each time the screen returns to the foreground, for example after a recharge. On
 * failure, an invalid session logs the user out and any other error toasts the server message.
 */
package com.ixleria.kaoyan.more.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.more.account.task.GetCashAsyncTask;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.utils.StringUtils;
import com.ixleria.kaoyan.utils.TypefaceUtil;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import org.json.JSONObject;

/**
 * 我的账户
 *
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    private TextView title_name;
    private ImageView iv_close;

    private RelativeLayout item_balance;//交易明细
    private TextView tv_balance;// 余额
    private TextView tv_freeze;// 冻结

    private Button btn_recharge;

    private UserEntity userEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        init();
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so no separate
        // initial request is needed.
        request();
    }

    private void init() {
        userEntity = UserHelper.getInstance(this).getLoginedUser();
    }

    private void initUI() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("我的账户");
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        item_balance = (RelativeLayout) findViewById(R.id.item_balance);
        item_balance.setOnClickListener(this);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_freeze = (TextView) findViewById(R.id.tv_freeze);
        // Both figures use the medium typeface from TypefaceUtil.
        tv_balance.setTypeface(TypefaceUtil.getMediumTypeface(getApplicationContext()));
        tv_freeze.setTypeface(TypefaceUtil.getMediumTypeface(getApplicationContext()));

        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        btn_recharge.setOnClickListener(this);
    }

    private void request() {
        new GetCashAsyncTask(this, userEntity.getSid(), new BaseAsyncTask.AsyncTaskCallBack() {
            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
                // 请求出错时返回此方法
                if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
                    // An invalid session logs out. Other errors show strMsg only when it is
                    // non-empty.
                    logout(true);
                } else {
                    if (!StringUtils.isEmpty(strMsg)) {
                        Toast.makeText(getApplicationContext(), "" + strMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onAsyncTaskSucces(Object object) {
                // 请求成功时返回此方法
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    // Expects a body like {"obj":{"amount":"12.00","freezeAmount":"0.00"}}.
                    // optString yields an empty string for a missing field. A missing "obj" makes
                    // obj null, and the catch absorbs the resulting exception, leaving the
                    // previous figures on screen.
                    JSONObject obj = jsonObject.optJSONObject("obj");
                    String amount = obj.optString("amount");
                    String freezeAmount = obj.optString("freezeAmount");
                    tv_balance.setText(amount);
                    tv_freeze.setText(freezeAmount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.item_balance:
                Intent intent = new Intent(this, CashListActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_recharge://充值
                // Reuses the intent variable declared in the item_balance case, since all cases
                // share the switch's scope.
                intent = new Intent(this, RechargeAmountActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
