/*
 * Requests the products tied to one special subject within an exam season for a sid, posting to a
 * path built from the season code. The constructor sends the request immediately, and a loading
 * dialog covers it until a reply or failure arrives. On code 0 the whole parsed JSON object goes
 * to the callback unparsed. The sid-invalid code becomes a failure carrying that code, and other
 * codes only toast.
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

public class GetSpecialAsyncTask extends BaseAsyncTask{
	private String sid;
	private String seasonCode;
	private String subjectId;
	/**
	 * All three fields must be set before startRequest because the request is built from them in
	 * the same call.
	 */
	public GetSpecialAsyncTask(Context context,String sid,String seasonCode,String subjectId,BaseAsyncTask.AsyncTaskCallBack callBack) {
		super(context, callBack);
		this.sid = sid;
		this.seasonCode = seasonCode;
		this.subjectId = subjectId;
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
		// subjectId is part of the signed set, so it must be put before getSign runs.
		params.put("subjectId", subjectId);
		String sign = BuildBaseParams.getSign(params);
		params.put("sign", sign);
		BuildHeaderParams.addHeaderMap(context, finalHttp);
		String url = ServerAddress.BUY_PART_1+seasonCode+"/getSpecialSubjectProduct";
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
					if(result.equals("")){
						return;
					}
					LogUtil.i(result);
					JSONObject jsonObject = new JSONObject(result);
					// optInt gives 0 when code is absent or not a number, which lands in the
					// success branch.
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
					// A body that is not valid JSON ends up here and is reported with error number
					// 0 and the exception message.
					callBack.onAsyncTaskFailure(e, 0, e.getMessage());
				}finally{
					dismissLoadingDialog();
				}
			}
		});
	}
}
