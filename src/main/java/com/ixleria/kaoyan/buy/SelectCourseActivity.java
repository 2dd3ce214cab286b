/*
 * Builds a course order for one exam season from three choices: public courses, specialised
 * courses and an optional privilege year card. Each choice is made in a child screen opened with
 * startActivityForResult, and that screen reports back with result code 100, 101 or 102.
 * onActivityResult replaces the matching list or product and switches between the placeholder row
 * and the list. It then rebuilds the comma-separated id string in getCourseIds and sends it to
 * requestPrice, whose reply fills the total, the struck-through original price and the item count
 * on the buy button. The promotion text is fetched once at creation, and the buy button forwards
 * the current courseIds to ConfirmOrderActivity.
 */
package com.ixleria.kaoyan.buy;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.Utils.BuyConstants;
import com.ixleria.kaoyan.buy.adapter.SelectCourseAdapter;
import com.ixleria.kaoyan.buy.entity.CourseProduct;
import com.ixleria.kaoyan.buy.entity.Season;
import com.ixleria.kaoyan.buy.task.GetPriceAsyncTask;
import com.ixleria.kaoyan.buy.task.GetPromoteInfoAsyncTask;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.utils.StringUtils;
import com.ixleria.kaoyan.utils.TypefaceUtil;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择课程1
 * 
 */
public class SelectCourseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Child screens set these as their result codes. onActivityResult switches on the result code,
     * not the request code, because every launch here uses request code 0.
     */
    public static final int RESULT_CODE_PUBLIC_OK = 100;
    public static final int RESULT_CODE_SPECIAL_OK = 101;
    public static final int RESULT_CODE_PRIVILEGE_OK = 102;

    private ImageView iv_close;
    private TextView btn_buy;

    private TextView title_name,tv_card_price,tv_privilege;
    private TextView tv_total_price,tv_discount, tv_originPrice, tv_originPriceStr;
    private RelativeLayout public_choose, special_choose,card_choose;
    
    /**
     * Each list is replaced wholesale by the one a child screen returns, and the adapter is handed
     * the new list through updateData.
     */
    private List<CourseProduct> public_list, special_list;
    private ListView public_listview, special_listview;
    
    private SelectCourseAdapter public_adapter, special_adapter;
    
    /**
     * This is null until the privilege screen returns, and its id is added to the order only while
     * it is checked.
     */
    private CourseProduct privilegeProduct;//特权学年卡
    
    private Season season;
    private UserEntity userEntity;
    
    private LinearLayout ll_card_right;
    private ImageView privilegeIcon;
    /**
     * Holds the last string built by getCourseIds. It is null until the first child result
     * arrives, and the buy button checks it.
     */
    private String courseIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course);
        
        // Paired with removeActivity in onDestroy, so this screen stays registered with
        // BuyConstants only while it is alive.
        BuyConstants.addActivity(this);
        
        init();
        initUI();
        initPublicListView();
        initSpecialListView();
        requestPromote();
    }

    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BuyConstants.removeActivity(this);
    }



    private void init() {
        userEntity = UserHelper.getInstance(this).getLoginedUser();
        // The launching intent must carry a Season under "Season". initUI and both requests call
        // season.getCode() on it.
        season = (Season) getIntent().getSerializableExtra("Season");

    }

    private void initUI() {

        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("选择" + season.getCode() + "考研课程");
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        tv_discount = (TextView) findViewById(R.id.tv_discount);
        tv_total_price = (TextView) findViewById(R.id.tv_price);
        tv_originPriceStr = (TextView) findViewById(R.id.tv_origin_str);
        tv_originPrice = (TextView) findViewById(R.id.tv_origin_price);
        btn_buy = (TextView) findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(this);

        // Both original-price labels are drawn with strike-through, so they read as the price
        // before the discount.
        tv_originPriceStr.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 删除线
        tv_originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 删除线

        public_choose = (RelativeLayout) findViewById(R.id.public_choose);
        public_choose.setOnClickListener(this);
        
        special_choose = (RelativeLayout) findViewById(R.id.special_choose);
        special_choose.setOnClickListener(this);

        card_choose=(RelativeLayout) findViewById(R.id.card_choose);
        card_choose.setOnClickListener(this);
        
        privilegeIcon = (ImageView) findViewById(R.id.iv_3);
        tv_privilege = (TextView) findViewById(R.id.tv_privilege);
        tv_card_price = (TextView) findViewById(R.id.tv_card_price);
        
        ll_card_right = (LinearLayout) findViewById(R.id.ll_card_right);
        // The card details stay hidden until a checked privilege product comes back.
        ll_card_right.setVisibility(View.GONE);
        tv_card_price.setTypeface(TypefaceUtil.getMediumTypeface(getApplicationContext()));
        tv_total_price.setTypeface(TypefaceUtil.getMediumTypeface(getApplicationContext()));
    }
    
    //初始化公共课列表
    private void initPublicListView() {
        public_listview = (ListView) findViewById(R.id.public_listview);
        public_list = new ArrayList<CourseProduct>();
        public_adapter = new SelectCourseAdapter(this, public_list);
        public_listview.setAdapter(public_adapter);
        // Tapping any row reopens the whole public-course picker rather than editing that row,
        // because the position is not used.
        public_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectCourseActivity.this, SelectPublicActivity.class);
                intent.putExtra("Season", season);
                startActivityForResult(intent, 0);
            }
            
        });
    }
    
    //初始化专业课列表
    private void initSpecialListView() {
        special_listview = (ListView) findViewById(R.id.special_listview);
        special_list = new ArrayList<CourseProduct>();
        special_adapter = new SelectCourseAdapter(this, special_list);
        special_listview.setAdapter(special_adapter);
        // As with public courses, a tap on any row reopens the full specialised-course picker.
        special_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectCourseActivity.this, SelectSpecialTypeActivity.class);
                intent.putExtra("Season", season);
                startActivityForResult(intent, 0);
            }
            
        });
    }
    

    
    //查询促销课程信息
    private void requestPromote() {
        // A failure that reports an invalid session logs the user out. Any other failure leaves
        // the discount label unchanged.
        new GetPromoteInfoAsyncTask(this, userEntity.getSid(), season.getCode(),
                                    new BaseAsyncTask.AsyncTaskCallBack() {

                                        @Override
                                        public void onAsyncTaskFailure(Throwable error, int strId,
                                                                       String strMsg) {
                                            if (strId == ConstantsUtils.CODE_SID_INVALID) {
                                                logout(true);
                                            }
                                        }

                                        @Override
                                        public void onAsyncTaskSucces(Object object) {
                                            try {
                                                JSONObject jsonObject = (JSONObject) object;
                                                // Only code 0 counts as success. A missing "obj" or
                                                // "promoteInfo" throws, is caught, and leaves the
                                                // label untouched.
                                                int code = jsonObject.optInt("code");
                                                if (code == 0) {
                                                    JSONObject data = jsonObject.getJSONObject("obj");
                                                    data.getString("isCanBuy");
                                                    String promoteInfo=data.getString("promoteInfo");
                                                    tv_discount.setText(promoteInfo);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
    }
    //查询价格
    private void requestPrice(String productId) {
        // productId is the full comma-separated string from getCourseIds, not a single id. Failure
        // handling matches requestPromote.
        new GetPriceAsyncTask(this, userEntity.getSid(), season.getCode(),productId,
                                    new BaseAsyncTask.AsyncTaskCallBack() {

                                        @Override
                                        public void onAsyncTaskFailure(Throwable error, int strId,
                                                                       String strMsg) {
                                            if (strId == ConstantsUtils.CODE_SID_INVALID) {
                                                logout(true);
                                            }
                                        }

                                        @Override
                                        public void onAsyncTaskSucces(Object object) {
                                            try {
                                                JSONObject jsonObject = (JSONObject) object;
                                                int code = jsonObject.optInt("code");
                                                if (code == 0) {
                                                    JSONObject data = jsonObject.getJSONObject("obj");
                                                    // All three values are read before any view is set.
                                                    // So if "totalPrice" is missing, none of the labels
                                                    // change, not even count or originPrice.
                                                    String count=data.getString("count");
                                                    String originPrice=data.getString("originPrice");
                                                    String totalPrice=data.getString("totalPrice");
                                                    tv_total_price.setText(totalPrice);
                                                    tv_originPrice.setText(originPrice);
                                                    // With a count of 3, for example, the button reads
                                                    // 购买（3）.
                                                    btn_buy.setText("购买（"+count+"）");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
    }

    /**
     * Public ids come first, then specialised ids, each followed by a comma, and a checked
     * privilege id goes last with no comma. Public 11 and 12, specialised 21 and privilege 99 give
     * "11,12,21,99". The same picks without privilege give "11,12,21,". No selections give an
     * empty string. The result is also kept in courseIds for the buy button.
     */
    private String getCourseIds(){
        courseIds="";
        for (int i = 0; i < public_list.size(); i++) {
            courseIds += public_list.get(i).getId() + ",";
        }
        for (int i = 0; i < special_list.size(); i++) {
            courseIds += special_list.get(i).getId() + ",";
        }
        if (privilegeProduct != null&&privilegeProduct.isChecked()) {
            courseIds += privilegeProduct.getId();
        }
        return courseIds;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_buy:
                // courseIds is refreshed only when a child screen returns. It stays empty if every
                // selection has been cleared.
                if (StringUtils.isEmpty(courseIds)) {
                    Toast.makeText(this, "请选择课程", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, ConfirmOrderActivity.class);
                intent.putExtra("courseIds", courseIds);
                startActivity(intent);
                break;
            case R.id.public_choose:
                intent = new Intent(SelectCourseActivity.this, SelectPublicActivity.class);
                intent.putExtra("Season", season);
                startActivityForResult(intent, 0);
                break;
            case R.id.special_choose:
                intent = new Intent(SelectCourseActivity.this, SelectSpecialTypeActivity.class);
                intent.putExtra("Season", season);
                startActivityForResult(intent, 0);
                break;
            case R.id.card_choose:
                intent = new Intent(SelectCourseActivity.this, SelectPrivilegeActivity.class);
                intent.putExtra("Season", season);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other code, such as a plain back press from a child screen, falls to default and
        // leaves the order as it was.
        switch (resultCode) {
            case RESULT_CODE_PUBLIC_OK:
                public_list = (ArrayList<CourseProduct>) data.getSerializableExtra("list");
                public_adapter.updateData(public_list);
                UIUtils.setListViewHeightBasedOnChildren(public_listview);

                // An empty returned list brings back the placeholder row so the user can open the
                // picker again.
                if (public_list.size() == 0) { // 没有选择课程
                    public_choose.setVisibility(View.VISIBLE);
                    public_listview.setVisibility(View.GONE);
                } else {
                    public_choose.setVisibility(View.GONE);
                    public_listview.setVisibility(View.VISIBLE);
                }
                // The whole order is repriced with every current id, so one change updates the
                // total for all selections.
                requestPrice(getCourseIds());
                break;
            case RESULT_CODE_SPECIAL_OK:
                special_list = (ArrayList<CourseProduct>) data.getSerializableExtra("list");
                special_adapter.updateData(special_list);
                UIUtils.setListViewHeightBasedOnChildren(special_listview);

                if (special_list.size() == 0) { // 没有选择课程
                    special_choose.setVisibility(View.VISIBLE);
                    special_listview.setVisibility(View.GONE);
                } else {
                    special_choose.setVisibility(View.GONE);
                    special_listview.setVisibility(View.VISIBLE);
                }
                requestPrice(getCourseIds());
                break;
            case RESULT_CODE_PRIVILEGE_OK:
                // The card may come back null or unchecked. In either case the summary resets to
                // the prompt and getCourseIds leaves the card out.
                privilegeProduct=(CourseProduct) data.getSerializableExtra("product");
                if(privilegeProduct!=null&&privilegeProduct.isChecked()){
                    privilegeIcon.setVisibility(View.GONE);
                    tv_privilege.setText(privilegeProduct.getName());
                    tv_card_price.setText(privilegeProduct.getPrice());
                    ll_card_right.setVisibility(View.VISIBLE);
                }else{
                    privilegeIcon.setVisibility(View.VISIBLE);
                    tv_privilege.setText("请选择考研特权学年卡");
                    ll_card_right.setVisibility(View.GONE);
                }
                requestPrice(getCourseIds());
                break;
            default:
                break;
        }
    }


    

}
