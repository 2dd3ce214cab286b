/*
 * Asks the server to start a recharge of the given price through the chosen payment channel and
 * returns the server's JSON to the caller on success. As with the other account tasks, the
 * constructor sends the signed request at once. The finally block dismisses the loading dialog
 * whatever the response. This task also handles code -1 by passing the server's own error text
 * from "obj" to onAsyncTaskFailure.
 */
package com.ixleria.kaoyan.more.account.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.utils.BuildBaseParams;
import com.ixleria.kaoyan.utils.BuildHeaderParams;
import com.ixleria.kaoyan.utils.LogUtil;
import com.ixleria.kaoyan.utils.ServerAddress;
import com.ixleria.kaoyan.utils.UrlHelper;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 请求支付接口
 */
public class PostPayRechargeAsyncTask extends BaseAsyncTask{
	public  static final int PAY_ALIPAY = 1000;//支付宝
	public  static final int PAY_WEIXIN = 2000;//微信
	
	
	private String sid;
	private double price;
	/**
	 * Sent as given, with no check against PAY_ALIPAY or PAY_WEIXIN.
	 */
	private int pay_way_id;

	public PostPayRechargeAsyncTask(Context context, String sid,double price,int pay_way_id,AsyncTaskCallBack callBack) {
		super(context, callBack);
		this.sid = sid;
		this.price = price;
		this.pay_way_id = pay_way_id;
		startRequest();
	}

	@Override
	public void startRequest() {
		sendRequest();
	}
	
	private void sendRequest() {
		showLoadingDialog((FragmentActivity) context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", UrlHelper.getInstance().getAppId());
		params.put("sid", sid);
		// String concatenation uses Double.toString, so 12.5 is sent as "12.5" and 10 as "10.0".
		// Both price and pay_way_id are put in the map before sign, so the sign covers them.
		params.put("price", price+"");
		params.put("pay_way_id", pay_way_id+"");
		params.put("sign", BuildBaseParams.getSign(params));
		
		BuildHeaderParams.addHeaderMap(context, finalHttp);
		
		finalHttp.post(ServerAddress.POST_PAY_RECHARGE,
				BuildBaseParams.getAjaxParams(params),
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						callBack.onAsyncTaskFailure(t, errorNo, strMsg);
						dismissLoadingDialog();
						Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT)
						.show();
					}
					
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							String result = t.toString();
							if(result.equals("")){
								return;
							}
							LogUtil.i(result);
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.optInt("code");
							if (code == 0) {
								callBack.onAsyncTaskSucces(jsonObject);
							} else if (code == ConstantsUtils.CODE_SID_INVALID) {
								callBack.onAsyncTaskFailure(null, code, null);
							}else if (code == -1) {
								// For code -1 the error text is read from "obj", and optString
								// gives "" if that key is absent.
								String errorMsg = jsonObject.optString("obj");
								callBack.onAsyncTaskFailure(null, code, errorMsg);
							}
							else {
								Toast.makeText(context, R.string.service_error,
										Toast.LENGTH_SHORT).show();
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure reports errorNo 0 together with the localized
							// service_error text.
							callBack.onAsyncTaskFailure(e, 0, context.getString(R.string.service_error));
						} finally{
							dismissLoadingDialog();
						}
					}
				});
	}
}
