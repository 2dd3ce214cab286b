/*
 * Collects an invoice recipient's name, phone, region, street address and postal code, then hands
 * them back to the calling screen with result code 201. The region is held in the province, city
 * and distric fields. They are filled through setArea, which the locate button calls with the last
 * fix that onLocation stored. Location is requested each time the screen starts and again when a
 * locate tap finds no complete fix. ok() reads the text fields, checks them together with the
 * three region fields, and finishes only when every check passes.
 */
package com.ixleria.kaoyan.buy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.baidu.LocationActivity;
import com.ixleria.kaoyan.buy.entity.Area;
import com.ixleria.kaoyan.buy.entity.InvoiceAddress;
import com.ixleria.kaoyan.buy.view.AreaPopWindow;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.utils.StringUtils;

public class InvoiceAddressActivity extends LocationActivity implements View.OnClickListener,LocationActivity.OnLocationListener {

    private TextView title_name;
    private EditText et_name, et_mobile, et_address, et_code;
    private RelativeLayout rl_area;
    private ImageView iv_close, iv_ok, iv_area;
    private LinearLayout ll_top;
    
    private InvoiceAddress invoiceAddress;
    private UserEntity userEntity;
    
    private AreaPopWindow areaPopWindow;
    
	/**
	 * The chosen region. These stay null until setArea runs, and ok() refuses to finish while any
	 * of the three is null.
	 */
	private Area province,city,distric;

    /**
     * The most recent fix reported to onLocation. These stay null until the first callback, and
     * the locate button reads them.
     */
    private String locationProvince,locationCity,locationDistric;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_address);
		
		init();
        initUI();
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Requesting here rather than only in onCreate asks for a fresh fix each time the screen
        // becomes visible again. Results arrive asynchronously through onLocation.
        startLocation(this);
    }

    private void init() {
        userEntity = UserHelper.getInstance(this).getLoginedUser();
        areaPopWindow = new AreaPopWindow(this);
    }

    private void initUI() {
    	title_name = (TextView) findViewById(R.id.title_name);
    	title_name.setText("收发票地址");
    	
	    iv_close = (ImageView) findViewById(R.id.iv_close);
	    iv_close.setOnClickListener(this);
	    iv_ok = (ImageView) findViewById(R.id.iv_ok);
	    iv_ok.setVisibility(View.VISIBLE);
	    iv_ok.setOnClickListener(this);

	    ll_top = (LinearLayout)findViewById(R.id.ll_top);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_area.setOnClickListener(this);

        iv_area = (ImageView) findViewById(R.id.iv_area);
        iv_area.setOnClickListener(this);

	    et_name = (EditText) findViewById(R.id.et_name);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        tv_area = (TextView) findViewById(R.id.tv_area);
        et_address = (EditText) findViewById(R.id.et_address);
        et_code = (EditText) findViewById(R.id.et_code);
	}

    /**
     * This is assigned in initUI, so setArea can only be used after onCreate has run.
     */
    private TextView tv_area;
    /**
     * Each argument must be non-null, because getText is called on all three. The names are joined
     * with no separator, so "A", "B" and "C" show as "ABC".
     */
    public void setArea(Area province,Area city,Area distric){
    	this.province=province;
    	this.city=city;
    	this.distric=distric;
    	tv_area.setText(province.getText()+city.getText()+distric.getText());
    };
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;
		case R.id.rl_area:
            // The keyboard is hidden first so it does not cover the area popup. With no field
            // focused there is no keyboard to hide.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
            }
            areaPopWindow.showPopupWindow(ll_top);// params定位控件
			break;
        case R.id.iv_area:
            // A fix with any part missing restarts location and reports failure. The user can tap
            // again once onLocation has supplied all three names.
            if(locationProvince==null||locationCity==null||locationDistric==null){
                startLocation(this);
                Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only names come from the fix, so each Area is built with an empty first argument and
            // the located name as the second.
            province=new Area("",locationProvince);
            city=new Area("",locationCity);
            distric=new Area("",locationDistric);
            setArea(province,city,distric);
            break;
		case R.id.iv_ok:
			ok();
			break;
		default:
			break;
		}
		
	}

	/**
	 * The checks run in order and only the first failure is shown. Lengths are minimums only: a
	 * 10-digit mobile number such as 1380013800 fails, and so does a 5-character code such as
	 * 10008. Longer values pass.
	 */
	private void ok() {
		String name = et_name.getText().toString();
		String mobile = et_mobile.getText().toString();
		String address = et_address.getText().toString();
		String code = et_code.getText().toString();
		
		if(StringUtils.isEmpty(name)){
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(mobile)){
			Toast.makeText(this, "请填写联系方式", Toast.LENGTH_SHORT).show();
		}else if(mobile.length()<11){
			Toast.makeText(this, "请填写完整的联系方式", Toast.LENGTH_SHORT).show();
		}else if(province==null||city==null||distric==null){
			Toast.makeText(this, "请选择所在地区", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(address)){
			Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(code)){
			Toast.makeText(this, "请填写邮编", Toast.LENGTH_SHORT).show();
		}else if(code.length()<6){
			Toast.makeText(this, "请填写正确的邮编", Toast.LENGTH_SHORT).show();
		}else{
			// InvoiceAddress holds no region, so the caller must read province, city and distric
			// as separate extras.
			invoiceAddress = new InvoiceAddress(name, mobile, address, code);
			
			Intent intent = new Intent();
			intent.putExtra("invoiceAddress", invoiceAddress);
			intent.putExtra("province", province);
			intent.putExtra("city", city);
			intent.putExtra("distric", distric);
			// The caller has to check for result code 201. Closing through iv_close finishes with
			// no result set.
			setResult(201, intent);
			finish();
		}

	}

    @Override
    public void onLocation(String province, String city, String distric) {
        // Each callback overwrites the previous fix, including any part that arrives null.
        this.locationProvince=province;
        this.locationCity=city;
        this.locationDistric=distric;
    }

}
