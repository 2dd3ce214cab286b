/*
 * Shows the order summary for the courses named in the launching intent, lets the user choose
 * invoice details and an invoice mailing address, and then submits the order. onCreate builds the
 * views and the course list, then requestConfirm fetches the summary using the logged-in user's
 * sid. Its callback fills the course rows, the price labels, the optional buyer row, the invoice
 * title and type lists, and a default address. Tapping the invoice row opens InvoiceActivity with
 * those lists, and its result sets needInvoice, invoiceTitle and invoiceType, while the address
 * screen's result fills userAddress. requestCreateOrder sends these shared fields and opens
 * ChoosePaymentActivity with the returned order number.
 */
package com.ixleria.kaoyan.buy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.Utils.BuyConstants;
import com.ixleria.kaoyan.buy.adapter.ConfirmOrderAdapter;
import com.ixleria.kaoyan.buy.entity.Area;
import com.ixleria.kaoyan.buy.entity.CourseProduct;
import com.ixleria.kaoyan.buy.entity.InvoiceAddress;
import com.ixleria.kaoyan.buy.entity.InvoiceTitle;
import com.ixleria.kaoyan.buy.entity.InvoiceType;
import com.ixleria.kaoyan.buy.entity.UserAddress;
import com.ixleria.kaoyan.buy.entity.UserInfo;
import com.ixleria.kaoyan.buy.task.PostConfirmOrderTask;
import com.ixleria.kaoyan.buy.task.PostCreateOrderTask;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.utils.StringUtils;
import com.ixleria.kaoyan.utils.TypefaceUtil;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 确认订单Activity
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code InvoiceActivity finishes with, since it calls setResult(200); onActivityResult
     * matches it to read needInvoice, the title and the type.
     */
    public static final int RESULT_CODE_INVOICE = 200;
    /**
     * Result code that onActivityResult treats as a returned invoice address, read from the
     * invoiceAddress, province, city and distric extras.
     */
    public static final int RESULT_CODE_INVOICE_ADD = 201;

    private TextView title_name, tv_name, tv_mobile;
    private ImageView iv_close;
    private LinearLayout ll_userinfo, ll_other;
    private TextView tv_price, tv_yingfu, tv_youhui, tv_shifu, btn_confirm;
    private TextView tv_invoice_title, tv_invoice_type, tv_not_invoice;
    private TextView tv_nn, tv_address, tv_code;
    private RelativeLayout item_invoice, item_invoice_add;

    private ConfirmOrderAdapter adapter;
    private ListView listview;
    /**
     * Backing list of the adapter; the confirm callback clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    private List<CourseProduct> order_list;

    private UserEntity userEntity;
    /**
     * Id string from the "courseIds" extra, sent unchanged to both the confirm request and the
     * create-order request.
     */
    private String courseIds;

    /**
     * Set only when the summary's isShowUser is "true"; otherwise it stays null and is passed to
     * the create-order task as it is.
     */
    private UserInfo userInfo;
    /**
     * Address sent with the order. It is filled from the summary when invoices and a default
     * address are both flagged, and it is created or overwritten by the address screen's result.
     */
    private UserAddress userAddress;
    private InvoiceAddress invoiceAddress;

    private InvoiceTitle invoiceTitle;
    /**
     * Title and type options from the summary, forwarded to InvoiceActivity; both are null until
     * the confirm request succeeds.
     */
    private ArrayList<InvoiceTitle> invoiceTitleList;
    private InvoiceType invoiceType;
    private ArrayList<InvoiceType> invoiceTypeList;
    /**
     * 0 means no invoice and 1 means an invoice, as returned by InvoiceActivity; it starts at 0.
     */
    private int needInvoice;

    /**
     * Last province, city and district returned by the address screen; their value and text are
     * copied into userAddress.
     */
    private Area province, city, distric;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        // Registered with BuyConstants here and removed again in onDestroy.
        BuyConstants.addActivity(this);
        init();
        initUI();
        initListView();
        // Runs last because its callback writes to order_list, the adapter and the views created
        // by the calls above.
        requestConfirm(courseIds);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BuyConstants.removeActivity(this);
    }

    private void init() {
        // This user's sid is needed by both network tasks.
        userEntity = UserHelper.getInstance(this).getLoginedUser();
        courseIds = getIntent().getStringExtra("courseIds");
    }
    /**
     * 初始化课程
     */
    private void initListView() {
        listview = (ListView) findViewById(R.id.listview);
        order_list = new ArrayList<CourseProduct>();
        adapter = new ConfirmOrderAdapter(this, order_list);
        listview.setAdapter(adapter);
    }
    private void initUI() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("确认订单");
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_yingfu = (TextView) findViewById(R.id.tv_yingfu);
        tv_youhui = (TextView) findViewById(R.id.tv_youhui);
        tv_shifu = (TextView) findViewById(R.id.tv_shifu);
        ll_userinfo = (LinearLayout) findViewById(R.id.ll_userinfo);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);
        item_invoice = (RelativeLayout) findViewById(R.id.item_invoice);
        item_invoice_add = (RelativeLayout) findViewById(R.id.item_invoice_add);
        tv_invoice_title = (TextView) findViewById(R.id.tv_invoice_title);
        tv_invoice_type = (TextView) findViewById(R.id.tv_invoice_type);
        tv_not_invoice = (TextView) findViewById(R.id.tv_not_invoice);
        tv_nn = (TextView) findViewById(R.id.tv_nn);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_code = (TextView) findViewById(R.id.tv_code);
        btn_confirm = (TextView) findViewById(R.id.btn_confirm);

        btn_confirm.setOnClickListener(this);
        item_invoice.setOnClickListener(this);
        item_invoice_add.setOnClickListener(this);

        // Invoice details start hidden; updateInvoiceView shows them once an invoice with both a
        // title and a type is chosen.
        tv_invoice_title.setVisibility(View.GONE);
        tv_invoice_type.setVisibility(View.GONE);
        item_invoice_add.setVisibility(View.GONE);
        tv_nn.setVisibility(View.GONE);
        tv_address.setVisibility(View.GONE);
        tv_code.setVisibility(View.GONE);
    }
    /**
     * 订单信息
     */
    private void requestConfirm(String courseIds) {
        new PostConfirmOrderTask(this, userEntity.getSid(), courseIds, new BaseAsyncTask.AsyncTaskCallBack() {

            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
                // An invalid sid logs the user out; other failures are ignored and the screen
                // stays unfilled.
                if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
                    logout(true);
                }
            }

            @Override
            public void onAsyncTaskSucces(Object object) {
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    int code = jsonObject.optInt("code");
                    // Only code 0 updates the screen; any other code leaves everything unchanged.
                    if (code == 0) {
                        JSONObject obj = jsonObject.optJSONObject("obj");
                        order_list.clear();
                        JSONArray courseArr = obj.optJSONArray("course");
                        for (int i = 0; i < courseArr.length(); i++) {
                            JSONObject courseObj = courseArr.optJSONObject(i);
                            // Each course becomes a CourseProduct that carries only its id, name
                            // and price. getString throws if a key is missing, which ends parsing
                            // in the catch below.
                            String id = courseObj.getString("id");
                            String name = courseObj.getString("name");
                            String price = courseObj.getString("price");
                            CourseProduct course = new CourseProduct(id, name, null, false, price, null, 0, null);
                            order_list.add(course);
                        }
                        adapter.notifyDataSetChanged();
                        UIUtils.setListViewHeightBasedOnChildren(listview);

                        String currentPrice = obj.optString("currentPrice");
                        String originPrice = obj.optString("originPrice");
                        String savePrice = obj.optString("savePrice");
                        // These flags arrive as strings and are compared against the literal
                        // "true" below.
                        String isShowInvoice = obj.optString("isShowInvoice");
                        String isShowUser = obj.optString("isShowUser");
                        String hasDefaultAddress = obj.optString("hasDefaultAddress");

                        if (StringUtils.equals(isShowUser, "true")) {
                            JSONObject userObj = obj.optJSONObject("userInfo");
                            String userRealName = userObj.optString("userRealName");
                            String mobile = userObj.optString("mobile");
                            userInfo = new UserInfo(userRealName, mobile);
                        }

                        // The server's strings are shown as given. No arithmetic is done here, so
                        // the paid amount is whatever currentPrice says.
                        tv_yingfu.setText(originPrice);
                        tv_youhui.setText(savePrice);
                        tv_shifu.setText(currentPrice);
                        tv_price.setText(currentPrice);

                        tv_yingfu.setTypeface(TypefaceUtil.getMediumTypeface(getApplicationContext()));
                        tv_youhui.setTypeface(TypefaceUtil.getMediumTypeface(getApplicationContext()));
                        tv_shifu.setTypeface(TypefaceUtil.getMediumTypeface(getApplicationContext()));
                        tv_price.setTypeface(TypefaceUtil.getMediumTypeface(getApplicationContext()));

                        // Both lists are rebuilt on each successful response. InvoiceActivity
                        // picks entries by index: titles 0 and 1, types 0 and 1.
                        invoiceTitleList = new ArrayList<InvoiceTitle>();
                        JSONArray invoiceTitleArr = obj.optJSONArray("invoiceTitleType");
                        for (int i = 0; i < invoiceTitleArr.length(); i++) {

                            JSONObject invoiceTitleObj = (JSONObject) invoiceTitleArr.get(i);
                            int invoiceTitleId = invoiceTitleObj.optInt("id");
                            String invoiceTitleTitle = invoiceTitleObj.optString("title");
                            // Text starts empty; InvoiceActivity fills it with the company name or
                            // the personal label.
                            InvoiceTitle titleData = new InvoiceTitle(invoiceTitleId, invoiceTitleTitle, "");
                            invoiceTitleList.add(titleData);
                        }

                        invoiceTypeList = new ArrayList<InvoiceType>();
                        JSONArray invoiceTypeArr = obj.optJSONArray("invoiceType");
                        for (int i = 0; i < invoiceTypeArr.length(); i++) {
                            JSONObject invoiceTypeObj = (JSONObject) invoiceTypeArr.get(i);
                            int invoiceTypeId = invoiceTypeObj.optInt("id");
                            String invoiceTypeTitle = invoiceTypeObj.optString("title");
                            InvoiceType typeData = new InvoiceType(invoiceTypeId, invoiceTypeTitle);
                            invoiceTypeList.add(typeData);
                        }

                        // A default address is read only when invoices are shown as well;
                        // otherwise userAddress stays null until the address screen returns.
                        if (StringUtils.equals(isShowInvoice, "true") && StringUtils.equals(hasDefaultAddress, "true")) {

                            JSONObject userAddressObj = obj.optJSONObject("userAddress");
                            String id = userAddressObj.optString("id");
                            String address = userAddressObj.optString("address");
                            String areaId = userAddressObj.optString("area");
                            String areaName = userAddressObj.optString("areaName");
                            String cityId = userAddressObj.optString("city");
                            String cityName = userAddressObj.optString("cityName");
                            String name = userAddressObj.optString("name");
                            String phone = userAddressObj.optString("phone");
                            String postCode = userAddressObj.optString("postCode");
                            String provinceId = userAddressObj.optString("province");
                            String provinceName = userAddressObj.optString("provinceName");
                            String tel = userAddressObj.optString("tel");
                            userAddress = new UserAddress(id, address, areaId, areaName, cityId, cityName, name, phone, postCode, provinceId, provinceName, tel);

                        }

                        // Applies the two visibility flags after all data has been stored.
                        updateUI(isShowInvoice, isShowUser, userInfo);

                    }

                } catch (Exception e) {
                    // Any exception during parsing is printed and skips the rest of the update,
                    // including updateUI.
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 购买请求显示
     */
    private void requestCreateOrder() {
        // Sends the current selection as it stands. needInvoice is 0 until the invoice screen
        // returns. An invoice needs an address, which the task reads.
        if (needInvoice == 1 && userAddress == null) {
            Toast.makeText(this, "请填写收发票地址", Toast.LENGTH_SHORT).show();
            return;
        }
        // Passes needInvoice along with invoiceTitle and invoiceType; when needInvoice is 0, the
        // title and type may still be null.
        new PostCreateOrderTask(this, userEntity.getSid(), courseIds, userInfo, needInvoice, invoiceTitle, invoiceType,
                userAddress, new BaseAsyncTask.AsyncTaskCallBack() {

            @Override
            public void onAsyncTaskSucces(Object object) {
                // The task's success value is the order number string, which is passed to the
                // payment screen under "encrype_order_no".
                String orderNo = (String) object;
                Intent intent = new Intent(ConfirmOrderActivity.this, ChoosePaymentActivity.class);
                intent.putExtra("encrype_order_no", orderNo);
                startActivity(intent);
            }


            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
                // Follows the same sid rule as the confirm request; otherwise a non-empty server
                // message is shown.
                if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
                    logout(true);
                } else if (!StringUtils.isEmpty(strMsg)) {
                    Toast.makeText(ConfirmOrderActivity.this, strMsg + "", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }
    /**
     * 订单付款界面显示
     */
    private void updateUI(String isShowInvoice, String isShowUser, UserInfo userInfo) {
        // The buyer row needs both the flag and parsed user info.
        if (StringUtils.equals(isShowUser, "true") && userInfo != null) {
            ll_userinfo.setVisibility(View.VISIBLE);
            tv_name.setText(userInfo.getUserRealName());
            tv_mobile.setText(userInfo.getMobile());
        } else {
            ll_userinfo.setVisibility(View.GONE);
        }

        // ll_other holds the invoice rows, so they appear only when the server offers invoices.
        if (StringUtils.equals(isShowInvoice, "true")) {
            ll_other.setVisibility(View.VISIBLE);
        } else {
            ll_other.setVisibility(View.GONE);
        }
    }
    /**
     * 刷新发票界面
     */
    private void updateInvoiceView() {
        // When needInvoice is 1 but the title or type is null, the view is left unchanged.
        if (needInvoice == 1) {
            if (invoiceTitle != null && invoiceType != null) {
                tv_invoice_title.setText(invoiceTitle.getText());
                tv_invoice_type.setText(invoiceType.getType());
                tv_invoice_title.setVisibility(View.VISIBLE);
                tv_invoice_type.setVisibility(View.VISIBLE);
                // Clears the "not needed" label, because the title and type texts now describe the
                // invoice.
                tv_not_invoice.setText("");
                item_invoice_add.setVisibility(View.VISIBLE);

                // A default address from the summary, or from an earlier address result, is shown
                // right away.
                if (userAddress != null) {
                    // The parts are joined with no separator, in the order province, city, area,
                    // then street.
                    String addr = userAddress.getProvinceName() + userAddress.getCityName() + userAddress.getAreaName() + userAddress.getAddress();
                    updateInvoiceAddress(userAddress.getUserName(), userAddress.getPhone(), addr, userAddress.getPostCode());
                }

            }

        } else {
            // needInvoice 0 resets the row to "不需要" and hides every address line, but userAddress
            // itself is kept and still sent with the order.
            tv_invoice_title.setVisibility(View.GONE);
            tv_invoice_type.setVisibility(View.GONE);
            tv_not_invoice.setText("不需要");
            item_invoice_add.setVisibility(View.GONE);
            tv_nn.setVisibility(View.GONE);
            tv_address.setVisibility(View.GONE);
            tv_code.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新地址界面
     */
    private void updateInvoiceAddress(String name, String mobile, String addr, String code) {
        // Name and mobile share one line, separated by three spaces.
        tv_nn.setText(name + "   " + mobile);
        tv_address.setText(addr);
        tv_code.setText(code);
        tv_nn.setVisibility(View.VISIBLE);
        tv_address.setVisibility(View.VISIBLE);
        tv_code.setVisibility(View.VISIBLE);
    }
    /**
     * 单击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                this.finish();
                break;
            case R.id.btn_confirm:
                requestCreateOrder();
                break;
            /** 选择发票界面 */
            case R.id.item_invoice:
                Intent intent = new Intent(ConfirmOrderActivity.this, InvoiceActivity.class);
                // Before the summary loads, both extras are null and InvoiceActivity then leaves
                // its default choices unset.
                intent.putExtra("invoiceTitleList", invoiceTitleList);
                intent.putExtra("invoiceTypeList", invoiceTypeList);
                // Both child screens use request code 0, so onActivityResult tells them apart by
                // result code only.
                startActivityForResult(intent, 0);
                break;
            /** 选择地址界面*/
            case R.id.item_invoice_add:
                Intent intent2 = new Intent(ConfirmOrderActivity.this, InvoiceAddressActivity.class);
                startActivityForResult(intent2, 0);
                break;

            default:
                break;
        }
    }

    /**
     * 获取发票信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of a child screen without setResult gives RESULT_CANCELED, which falls to
        // default and leaves data unread.
        switch (resultCode) {
            case RESULT_CODE_INVOICE:
                // Defaults to 0 when the extra is absent; InvoiceActivity puts it on every result
                // it sets.
                needInvoice = data.getIntExtra("needInvoice", 0);
                invoiceTitle = (InvoiceTitle) data.getSerializableExtra("invoiceTitle");
                invoiceType = (InvoiceType) data.getSerializableExtra("invoiceType");
                updateInvoiceView();
                break;

            case RESULT_CODE_INVOICE_ADD:
                invoiceAddress = (InvoiceAddress) data.getSerializableExtra("invoiceAddress");
                province = (Area) data.getSerializableExtra("province");
                city = (Area) data.getSerializableExtra("city");
                distric = (Area) data.getSerializableExtra("distric");

                // A blank address is created when no default address came with the summary. An
                // existing one keeps its id and tel, and only the fields below are replaced.
                if (userAddress == null) {
                    userAddress = new UserAddress("", "", "", "", "", "", "", "", "", "", "", "");
                }
                userAddress.setUserName(invoiceAddress.getName());
                userAddress.setPhone(invoiceAddress.getMobile());
                userAddress.setAddress(invoiceAddress.getAddressName());
                userAddress.setPostCode(invoiceAddress.getCode());

                // Each Area supplies its value as the id and its text as the display name.
                userAddress.setProvince(province.getValue());
                userAddress.setProvinceName(province.getText());
                userAddress.setCity(city.getValue());
                userAddress.setCityName(city.getText());
                userAddress.setArea(distric.getValue());
                userAddress.setAreaName(distric.getText());

                if (invoiceAddress != null) {
                    // The text is built the same way as in updateInvoiceView: province, city,
                    // district, then street, with no separators.
                    String add = province.getText() + city.getText() + distric.getText() + invoiceAddress.getAddressName();
                    updateInvoiceAddress(invoiceAddress.getName(), invoiceAddress.getMobile(), add, invoiceAddress.getCode());
                }
                break;

            default:
                break;
        }

    }
}
