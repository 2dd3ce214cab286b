/*
 * Shows the privilege year card offered for a season, lets the user toggle it by tapping the card,
 * and returns it to SelectCourseActivity as RESULT_CODE_PRIVILEGE_OK. The card's text and the
 * product field come from one request made in onCreate. Until that request succeeds, product is
 * null. In that state tapping the card does nothing, and confirming returns a null product, which
 * the course screen treats as no card selected.
 */
package com.ixleria.kaoyan.buy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.entity.CourseProduct;
import com.ixleria.kaoyan.buy.entity.Season;
import com.ixleria.kaoyan.buy.task.GetPrivilegeAsyncTask;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.utils.TypefaceUtil;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 考研特权学年卡界面
 * 
 */
public class SelectPrivilegeActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_ok;
    private ImageView iv_close;
    private TextView title_name;
    private TextView tv_title, tv_name, tv_list, tv_price, tv_date;
    private RelativeLayout item_bg;

    private Season season;
    /**
     * Built from the request reply. Its checked flag is what SelectCourseActivity reads to decide
     * whether the card joins the order.
     */
    private CourseProduct product;
    private UserEntity userEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_privilege);

        init();
        initUI();
        request();
    }

    private void init() {
        userEntity = UserHelper.getInstance(this).getLoginedUser();
        // The Season extra must be present, because request() calls season.getCode().
        season = (Season) getIntent().getSerializableExtra("Season");

    }

    private void initUI() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("选择特权学年卡");

        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        tv_date = (TextView) findViewById(R.id.tv_date);

        item_bg = (RelativeLayout) findViewById(R.id.item_bg);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_list = (TextView) findViewById(R.id.tv_list);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        item_bg.setOnClickListener(this);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        tv_price.setTypeface(TypefaceUtil.getMediumTypeface(getApplicationContext()));
    }

    private void request() {
        // Only an invalid-session failure logs out. Other failures leave the screen empty and
        // product null.
        new GetPrivilegeAsyncTask(this, userEntity.getSid(), season.getCode(), new BaseAsyncTask.AsyncTaskCallBack() {

            @Override
            public void onAsyncTaskFailure(Throwable error, int strId, String strMsg) {
                if (strId == ConstantsUtils.CODE_SID_INVALID) {
                    logout(true); // 登录失效
                }
            }

            @Override
            public void onAsyncTaskSucces(Object object) {
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    int code = jsonObject.optInt("code");
                    new ArrayList<CourseProduct>();
                    if (code == 0) {
                        // Expected reply: obj.privilegeInfo with title and textList, and
                        // obj.productInfo with id, name, price, shotName, hasBuy and
                        // expirationDate. Every key is read before any view is set. A missing key
                        // throws, is caught, and leaves all views and product unset.
                        JSONObject privilegeObj = jsonObject.getJSONObject("obj").getJSONObject("privilegeInfo");
                        String title = privilegeObj.getString("title");
                        String textList = privilegeObj.getString("textList");// 优惠列表

                        JSONObject productObj = jsonObject.getJSONObject("obj").getJSONObject("productInfo");
                        String id = productObj.getString("id");
                        String name = productObj.getString("name");
                        String price = productObj.getString("price");
                        String shotName = productObj.getString("shotName");
                        boolean hasBuy = productObj.getBoolean("hasBuy");
                        String expirationDate = productObj.getString("expirationDate");
                        tv_date.setText(expirationDate);
                        tv_title.setText(title);
                        tv_name.setText(name);
                        tv_price.setText(price);
                        product = new CourseProduct(id, name, shotName, hasBuy, price, "", 0,
                                                    "true");

                        // 去掉首尾括号和引号，每项一行
                        textList = textList.substring(1, textList.length() - 1);
                        textList = textList.replaceAll("\"", "");
                        textList = textList.replaceAll(",", "\n");

                        tv_list.setText(textList);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The product is returned whatever its checked state, and the caller decides from
                // isChecked.
                Intent intent = new Intent();
                intent.putExtra("product", product);
                setResult(SelectCourseActivity.RESULT_CODE_PRIVILEGE_OK, intent);
                finish();

                break;
            case R.id.iv_close:
                // Finishing without setResult makes the course screen's switch fall to default, so
                // its order is unchanged.
                finish();
                break;
            case R.id.item_bg:
                // Each tap flips the checked flag, and the background follows it.
                if (product != null) {
                    product.setChecked(!product.isChecked());
                    if (product.isChecked()) {
                        item_bg.setBackgroundResource(R.drawable.buy_public_item_selected);
                    } else {
                        item_bg.setBackgroundResource(R.color.font_white);
                    }
                }
                break;
            default:
                break;
        }
    }
}
