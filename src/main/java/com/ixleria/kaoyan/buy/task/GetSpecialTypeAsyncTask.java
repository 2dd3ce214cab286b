/*
 * Fetches the special-subject types for an exam season and sid and converts them into SpecialType
 * id and name pairs for the callback. The constructor posts at once to a path built from the
 * season code, behind a loading dialog that every outcome dismisses. On code 0 an inner try parses
 * obj.type and reports any structural error as a failure. The sid-invalid code becomes a failure
 * with that code, and other codes end with a toast and no callback.
 */
package com.ixleria.kaoyan.buy.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.entity.SpecialType;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.utils.BuildBaseParams;
import com.ixleria.kaoyan.utils.BuildHeaderParams;
import com.ixleria.kaoyan.utils.LogUtil;
import com.ixleria.kaoyan.utils.ServerAddress;
import com.ixleria.kaoyan.utils.UrlHelper;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSpecialTypeAsyncTask extends BaseAsyncTask{

	private String sid;
	private String seasonCode;
	/**
	 * Fields are assigned before startRequest because sendRequest reads sid and seasonCode
	 * immediately.
	 */
	public GetSpecialTypeAsyncTask(Context context,String sid,String seasonCode,BaseAsyncTask.AsyncTaskCallBack callBack) {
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
		// The sign covers app_id, sid and examSeasonCode and is inserted only after it is
		// computed.
		String sign = BuildBaseParams.getSign(params);
		params.put("sign", sign);
		BuildHeaderParams.addHeaderMap(context, finalHttp);
		// seasonCode is concatenated into the path, so it selects the endpoint as well as filling
		// a parameter.
		String url = ServerAddress.BUY_PART_1+seasonCode+"/getSpecialSubjectType";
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
					int code = jsonObject.optInt("code");
					if (code == 0) {
						try {
							// Without obj this throws into the inner catch and failure is reported.
							// Without a type array the caller gets an empty list.
							JSONArray jsonArrayUser = jsonObject.getJSONObject("obj").optJSONArray("type");
							List<SpecialType> list = new ArrayList<SpecialType>();
							if (code == 0) {
								if(jsonArrayUser != null){
									for (int i = 0; i < jsonArrayUser.length(); i++) {
										// optJSONObject returns null for an entry that is not an
										// object, and such entries are left out.
										JSONObject tempJsonObject = jsonArrayUser.optJSONObject(i);
										if (tempJsonObject != null) {
											// A missing id or name throws, discarding every entry
											// parsed so far and reporting failure.
											String id = tempJsonObject.getString("id");
											String name = tempJsonObject.getString("name");
											SpecialType specialType = new SpecialType(id,name);
											list.add(specialType);
										}
									}
								}
							}
							// Success is reported once, after every entry has been parsed, with
							// the complete list.
							callBack.onAsyncTaskSucces(list);
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onAsyncTaskFailure(e, 0, e.getMessage());
						}
					}else if(code == ConstantsUtils.CODE_SID_INVALID){
						callBack.onAsyncTaskFailure(null, code, null);
					} else {
						Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					// This is reached when the body is not valid JSON, and error number 0 and the
					// exception message go to the caller.
					e.printStackTrace();
					callBack.onAsyncTaskFailure(e, 0, e.getMessage());
				}finally{
					dismissLoadingDialog();
				}
			}
		});
	}
	
}
