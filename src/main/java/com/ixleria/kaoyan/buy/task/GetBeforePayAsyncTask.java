/*
 * Sends a signed pre-payment request for an order number and hands the parsed JSON reply to the
 * caller. The constructor stores the session id and order number and posts immediately. The reply
 * handler routes on the "code" field to one of four outcomes: success, an invalid-session failure,
 * a failure carrying the server's own message, or a toast. The loading dialog opened before
 * posting is dismissed on each outcome.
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

/**
 * 在支付前调用
 *
 */
public class GetBeforePayAsyncTask extends BaseAsyncTask {
	private String sid;
	private String order_no;

	/**
	 * 创建任务
	 * 
	 * @param context
	 *            上下文
	 * @param callBack
	 *            接口回调
	 */
	public GetBeforePayAsyncTask(Context context, String sid,
			String order_no,
			AsyncTaskCallBack callBack) {
		super(context, callBack);
		this.sid = sid;
		this.order_no = order_no;
		// sid and order_no are stored first because startRequest sends them straight away.
		startRequest();
	}

	public void startRequest() {
		sendRequest();
	}

	private void sendRequest() {
		showLoadingDialog((FragmentActivity) context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", UrlHelper.getInstance().getAppId());
		params.put("sid", sid);
		// The order number is sent under the key "encrype_order_no".
		params.put("encrype_order_no", order_no);
		params.put("sign", BuildBaseParams.getSign(params));
		BuildHeaderParams.addHeaderMap(context, finalHttp);
		finalHttp.post(ServerAddress.GET_BEFORE_PAY,
				BuildBaseParams.getAjaxParams(params),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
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
							if (result.equals(""))
								return;

							LogUtil.i(result);
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.optInt("code");
							jsonObject.optString("message");

							// On success the whole JSON object, not just "obj", goes to the
							// callback, so the caller extracts the fields it needs.
							if (code == 0) {
								callBack.onAsyncTaskSucces(jsonObject);
							} else if(code == ConstantsUtils.CODE_SID_INVALID){
								callBack.onAsyncTaskFailure(null, code, null);
							} else if(code == 9802 || code == -1){
								String errorMsg = jsonObject.optString("obj");
								callBack.onAsyncTaskFailure(null, code, errorMsg);
							}  else {
								Toast.makeText(context, R.string.service_error,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A parse error reports the localized service-error string rather than
							// the exception message, unlike the other tasks here.
							callBack.onAsyncTaskFailure(e, 0, context.getString(R.string.service_error));
						} finally {
							dismissLoadingDialog();
						}
					}
				});
	}
}
