/*
 * Polls the server after a payment to learn whether the order is marked paid. startRequest resets
 * the retry counter, opens the loading dialog and sends a signed request. Each code 0 reply with a
 * false pay_status waits one second and sends the same request again. A true pay_status passes the
 * whole JSON reply to the callback; too many false replies, the session-invalid code or a parse
 * error end polling with a failure, and other codes only show a toast.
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
import com.ixleria.kaoyan.utils.UrlHelper;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class PostSuccessPayAsyncTask extends BaseAsyncTask{
	
	private String sid;
	private String order_no;
	
	/**
	 * Number of repeat requests sent after a false pay_status; only startRequest resets it.
	 */
	private int count;
	
	public PostSuccessPayAsyncTask(Context context,String sid,String order_no,AsyncTaskCallBack callBack){
		super(context, callBack);
		this.sid = sid;
		this.order_no = order_no;
		startRequest();
	}
	
	/**
	 * The dialog opens here rather than in sendRequest, so the repeated polls share one dialog.
	 */
	public void startRequest() {
		count = 0;
		showLoadingDialog((FragmentActivity) context);
		sendRequest();
	}
	
	private void sendRequest(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", UrlHelper.getInstance().getAppId());
		params.put("sid", sid);
		params.put("orderNo", order_no);
		params.put("sign", BuildBaseParams.getSign(params));
		BuildHeaderParams.addHeaderMap(context, finalHttp);
		finalHttp.post(ServerAddress.POST_SUCCESS_PAY,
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
								JSONObject object = jsonObject.optJSONObject("obj");
								boolean pay_status = object.optBoolean("pay_status");
								
								if(pay_status){
									dismissLoadingDialog();
									callBack.onAsyncTaskSucces(jsonObject);
								}else{
									// The check runs before the increment, so polling stops on the
									// false reply that follows the 21st retry: 22 requests in all,
									// with 21 one-second waits.
									if(count > 20){
										dismissLoadingDialog();
										callBack.onAsyncTaskFailure(null, code, "支付异常，请稍后查询状态");
									}else{
										count++;
										// Spaces polls one second apart; sendRequest is called
										// again from inside this handler, so each poll starts from
										// the previous reply.
										Thread.sleep(1000);
										sendRequest();
									}
								}
								
							}else if(code==ConstantsUtils.CODE_SID_INVALID) {
								dismissLoadingDialog();
								callBack.onAsyncTaskFailure(null, code, null);
							}else {
								dismissLoadingDialog();
								Toast.makeText(context, R.string.service_error,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onAsyncTaskFailure(e, 0, context.getString(R.string.service_error));
							dismissLoadingDialog();
						}
					}
				});
	}

}
