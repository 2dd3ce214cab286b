/*
 * Submits payment for an existing order: the constructor stores the order number, password, cash
 * amount and payment way, then sends a signed POST straight away behind a loading dialog. On code
 * 0 the whole parsed JSON reply is handed to the callback. The session-invalid code fails with no
 * message, and other codes fail with the server's obj text or, when that text is empty, only show
 * a toast. The dialog is closed in finally after any reply and in the network failure handler.
 */
package com.ixleria.kaoyan.buy.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.utils.BuildBaseParams;
import com.ixleria.kaoyan.utils.BuildHeaderParams;
import com.ixleria.kaoyan.utils.LogUtil;
import com.ixleria.kaoyan.utils.ServerAddress;
import com.ixleria.kaoyan.utils.StringUtils;
import com.ixleria.kaoyan.utils.UrlHelper;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class PostPayAsyncTask extends BaseAsyncTask{
	/**
	 * Payment way ids a caller can pass as pay_way_id.
	 */
	public static final int PAY_ALIPAY = 1000;
	public static final int PAY_WEIXIN = 2000;
	
	private String sid;
	private String order_no;
	private String pwd;
	private double cash_price;
	private int pay_way_id;
	
	public PostPayAsyncTask(Context context,String sid,String order_no,String pwd,double cash_price,int pay_way_id,AsyncTaskCallBack callBack){
		super(context, callBack);
		this.sid = sid;
		this.order_no = order_no;
		this.pwd = pwd;
		this.cash_price = cash_price;
		this.pay_way_id = pay_way_id;
		startRequest();
	}
	
	public void startRequest() {
		sendRequest();
	}

	private void sendRequest(){
		showLoadingDialog((FragmentActivity) context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", UrlHelper.getInstance().getAppId());
		params.put("sid", sid);
		params.put("encrype_order_no", order_no);
		params.put("pwd", pwd);
		// A zero or negative cash price is sent as an empty string; a positive one uses Java's
		// double text form, so 12.5 becomes "12.5" and 30 becomes "30.0".
		if(cash_price > 0){
			params.put("cash_price", cash_price + "");
		}else{
			params.put("cash_price", "");
		}
		// A pay way id of 0 is likewise sent as empty, while 1000 is sent as "1000".
		params.put("pay_way_id", pay_way_id==0 ? "" : String.valueOf(pay_way_id));
		
		params.put("sign", BuildBaseParams.getSign(params));
		BuildHeaderParams.addHeaderMap(context, finalHttp);
		finalHttp.post(ServerAddress.POST_PAY,
				BuildBaseParams.getAjaxParams(params), new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						callBack.onAsyncTaskFailure(t, errorNo, strMsg);
						dismissLoadingDialog();
						Toast.makeText(context, R.string.neterror,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							String result = t.toString();
							if (result.equals("")) {
								return;
							}
							LogUtil.i(result);
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.optInt("code");
							if (code == 0) {
								// The caller receives the full JSON object, not just obj, and must
								// pick out what it needs.
								callBack.onAsyncTaskSucces(jsonObject);
							}else if(code==ConstantsUtils.CODE_SID_INVALID) {
								callBack.onAsyncTaskFailure(null, code, null);
							}else {
								// optString yields an empty string when obj is absent, which falls
								// through to the toast branch.
								String errorMsg = jsonObject.optString("obj");
								if(!StringUtils.isEmpty(errorMsg)){
									callBack.onAsyncTaskFailure(null, code, errorMsg);
								}else{
									Toast.makeText(context, R.string.service_error,
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onAsyncTaskFailure(e, 0, context.getString(R.string.service_error));
						}finally {
							dismissLoadingDialog();
						}
					}
				});
	}

}
