/*
 * Posts a signed request for a sid and exam season to a URL built from the season code, and shows
 * a loading dialog until the reply arrives. The constructor sends the request at once, so creating
 * the object is the whole call. A code of 0 hands the parsed JSON object to the callback. The
 * sid-invalid code is reported as a failure carrying that code, and any other code only shows a
 * toast.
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

public class GetPublicAsyncTask extends BaseAsyncTask{
	private String sid;
	private String seasonCode;
	/**
	 * Fields are set before startRequest because sendRequest reads them at once. A context that is
	 * not a FragmentActivity fails at the cast in sendRequest.
	 */
	public GetPublicAsyncTask(Context context,String sid,String seasonCode,BaseAsyncTask.AsyncTaskCallBack callBack) {
		super(context, callBack);
		this.sid = sid;
		this.seasonCode = seasonCode;
		startRequest();
	}
	
	public void startRequest() {
		sendRequest();
	}
	
	private void sendRequest(){
		
		showLoadingDialog((FragmentActivity) context);
		Map<String, String> params = new HashMap<String, String>();
		String appId = UrlHelper.getInstance().getAppId();
		params.put("app_id", appId);
		params.put("sid", sid);
		params.put("examSeasonCode", seasonCode);
		// The sign is computed over app_id, sid and examSeasonCode before it is added, so it does
		// not cover its own value.
		String sign = BuildBaseParams.getSign(params);
		params.put("sign", sign);
		BuildHeaderParams.addHeaderMap(context, finalHttp);
		String url = ServerAddress.BUY_PART_1+seasonCode+"/getPublicProduct";
		finalHttp.post(url, BuildBaseParams.getAjaxParams(params), new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callBack.onAsyncTaskFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try{
					String result = t.toString();
					// An empty body returns without any callback, but the finally block still
					// dismisses the dialog.
					if(result.equals("")){
						return;
					}
					LogUtil.i(result);
					JSONObject jsonObject = new JSONObject(result);
					// optInt gives 0 when code is absent or not a number, which takes the success
					// branch.
					int code = jsonObject.optInt("code");
					if (code == 0) {
						callBack.onAsyncTaskSucces(jsonObject);
					}else if(code == ConstantsUtils.CODE_SID_INVALID){
						callBack.onAsyncTaskFailure(null, code, null);
					} else {
						Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					e.printStackTrace();
					callBack.onAsyncTaskFailure(e, 0, e.getMessage());
				}finally{
					dismissLoadingDialog();
				}
			}
		});
	}
	
}
