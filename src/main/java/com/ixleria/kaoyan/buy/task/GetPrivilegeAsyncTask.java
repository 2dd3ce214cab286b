/*
 * Fetches the privilege product for an exam season and returns the JSON reply to the caller. As in
 * the other buy tasks, building the object sends the request: the parameters are signed, headers
 * are added and the post goes to a season-specific path. A code 0 reply is passed through whole,
 * and an invalid session becomes a failure carrying that code. The loading dialog is dismissed
 * however the reply ends.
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
 * 获取特权Price
 *
 */
public class GetPrivilegeAsyncTask extends BaseAsyncTask {
	private String sid;
	private String seasonCode;

	/**
	 * 创建任务
	 * 
	 * @param context
	 *            上下文
	 * @param callBack
	 *            接口回调
	 */
	public GetPrivilegeAsyncTask(Context context, String sid,
			String seasonCode,
			AsyncTaskCallBack callBack) {
		super(context, callBack);
		this.sid = sid;
		this.seasonCode = seasonCode;
		// sid and seasonCode must be assigned before this call, because sending reads them.
		startRequest();
	}

	public void startRequest() {
		sendRequest();
	}

	private void sendRequest() {
		// The cast requires context to be a FragmentActivity; otherwise it throws before anything
		// is sent.
		showLoadingDialog((FragmentActivity) context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", UrlHelper.getInstance().getAppId());
		params.put("sid", sid);
		params.put("examSeasonCode", seasonCode);
		// The sign is computed after sid and examSeasonCode are in the map, so both are passed to
		// getSign.
		params.put("sign", BuildBaseParams.getSign(params));
		BuildHeaderParams.addHeaderMap(context, finalHttp);
		// For a season code "abc" the post goes to BUY_PART_1 followed by
		// "abc/getPrivilegeProduct".
		String url = ServerAddress.BUY_PART_1 + seasonCode + "/getPrivilegeProduct";
		finalHttp.post(url, BuildBaseParams.getAjaxParams(params),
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
							// An empty body ends the handler without a callback; finally still
							// dismisses the dialog.
							if (result.equals(""))
								return;

							LogUtil.i(result);
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.optInt("code");
							if (code == 0) {
								callBack.onAsyncTaskSucces(jsonObject);
							} else if(code == ConstantsUtils.CODE_SID_INVALID){
								// The null throwable and message tell the caller that this failure
								// came from the server code, not from the network.
								callBack.onAsyncTaskFailure(null, code, null);
							}  else {
								// Other codes show a toast without calling the callback. Parse
								// errors below are reported as a failure.
								Toast.makeText(context, R.string.service_error,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onAsyncTaskFailure(e, 0, e.getMessage());
						} finally {
							dismissLoadingDialog();
						}
					}
				});
	}
}
