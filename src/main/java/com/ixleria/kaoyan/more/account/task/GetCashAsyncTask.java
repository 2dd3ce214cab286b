/*
 * Posts a signed request for the account's cash data and hands the parsed JSON back through the
 * callback. Constructing the task sends the request at once. A loading dialog is shown first and
 * is dismissed on every outcome, including network failure, a parse error and an empty body.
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

public class GetCashAsyncTask extends BaseAsyncTask{
	
	private String sid;

	public GetCashAsyncTask(Context context, String sid,AsyncTaskCallBack callBack) {
		super(context, callBack);
		this.sid = sid;
		startRequest();
	}

	@Override
	public void startRequest() {
		sendRequest();
	}

	private void sendRequest() {
		// The cast needs the context to be a FragmentActivity; any other Context throws
		// ClassCastException before the request is sent.
		showLoadingDialog((FragmentActivity) context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", UrlHelper.getInstance().getAppId());
		params.put("sid", sid);
		// The sign is computed over the entries present at this point, app_id and sid, so any
		// parameter added after it is not covered by it.
		params.put("sign", BuildBaseParams.getSign(params));
		
		BuildHeaderParams.addHeaderMap(context, finalHttp);
		
		finalHttp.post(ServerAddress.GET_CASH,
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
							// An empty body ends here with no callback at all, but the finally
							// block still dismisses the dialog.
							if(result.equals("")){
								return;
							}
							LogUtil.i(result);
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.optInt("code");
							String message = jsonObject.optString("message");
							if (code == 0) {
								callBack.onAsyncTaskSucces(jsonObject);
							} else if (code == ConstantsUtils.CODE_SID_INVALID) {
								callBack.onAsyncTaskFailure(null, code, null);
							}else {
								// Any other code only shows a toast, and the caller's callback is
								// not called.
								Toast.makeText(context, R.string.service_error,
										Toast.LENGTH_SHORT).show();
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onAsyncTaskFailure(e, 0, context.getString(R.string.service_error));
						} finally{
							dismissLoadingDialog();
						}
					}
				});
	}
}
