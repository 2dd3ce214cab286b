/*
 * Asks the server whether the recharge with the given trade number has completed, and keeps asking
 * until the answer is yes, the retry limit is passed, or an error occurs. startRequest resets the
 * retry counter and shows the loading dialog. sendRequest then posts the signed query; while
 * "obj.recharge_status" is false, it waits one second and calls itself again. There is no finally
 * block, so each branch that ends polling with a callback or a toast dismisses the dialog itself.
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

public class PostRechargeSuccessPayAsyncTask extends BaseAsyncTask{
	
	private String sid;
	private String tradeNo;
	/**
	 * Counts the polls that came back with recharge_status false; it is reset only in
	 * startRequest.
	 */
	private int count;
	

	public PostRechargeSuccessPayAsyncTask(Context context, String sid,String tradeNo,AsyncTaskCallBack callBack) {
		super(context, callBack);
		this.sid = sid;
		this.tradeNo = tradeNo;
		startRequest();
	}

	@Override
	public void startRequest() {
		// The count is reset here rather than in sendRequest, so it carries across the recursive
		// polls. The dialog is likewise shown once per startRequest rather than once per poll.
		count = 0;
		showLoadingDialog((FragmentActivity) context);
		sendRequest();
	}
	
	private void sendRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", UrlHelper.getInstance().getAppId());
		params.put("sid", sid);
		params.put("tradeNo", tradeNo);
		params.put("sign", BuildBaseParams.getSign(params));
		
		BuildHeaderParams.addHeaderMap(context, finalHttp);
		
		finalHttp.post(ServerAddress.POST_RECHARGE_SUCCESS_PAY,
				BuildBaseParams.getAjaxParams(params),
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A network failure on any poll stops polling and reports the failure.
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
								// If "obj" is missing, optJSONObject returns null and this line
								// throws NullPointerException. The catch below then reports failure
								// and dismisses the dialog.
								boolean recharge_status = jsonObject.optJSONObject("obj").optBoolean("recharge_status");
								if (recharge_status) {
									dismissLoadingDialog();
									callBack.onAsyncTaskSucces(jsonObject);
								}else {
									// Poll again until the recharge is confirmed, giving up after 20 retries
									if (count > 20) {
										dismissLoadingDialog();
										// code is 0 in this branch, so the caller receives errorNo
										// 0 with this fixed message.
										callBack.onAsyncTaskFailure(null, code, "支付异常，请稍后查询状态");
									}else {
										count++;
										Thread.sleep(1000);
										sendRequest();
									}
								}
							} else if (code == ConstantsUtils.CODE_SID_INVALID) {
								dismissLoadingDialog();
								callBack.onAsyncTaskFailure(null, code, null);
							}else {
								dismissLoadingDialog();
								Toast.makeText(context, R.string.service_error,
										Toast.LENGTH_SHORT).show();
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception, including a missing "obj" or an interrupted sleep,
							// reports errorNo 0 and ends polling.
							callBack.onAsyncTaskFailure(e, 0, context.getString(R.string.service_error));
							dismissLoadingDialog();
						}
					}
				});
	}
}
