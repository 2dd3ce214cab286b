/*
 * Fetches the account's cash record list and turns each JSON object in the response's "obj" array
 * into a CashEntity. The request is built and signed the same way as in GetCashAsyncTask and is
 * sent as soon as the task is constructed. On code 0 the caller receives a List<CashEntity> rather
 * than the raw JSON, and a session error goes to onAsyncTaskFailure. On every path through
 * onSuccess the finally block dismisses the loading dialog.
 */
package com.ixleria.kaoyan.more.account.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.more.account.entity.CashEntity;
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

public class GetCashListAsyncTask extends BaseAsyncTask{
	
	private String sid;

	public GetCashListAsyncTask(Context context, String sid,AsyncTaskCallBack callBack) {
		super(context, callBack);
		this.sid = sid;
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
		// The sign must be added last, because it is computed over only the app_id and sid entries
		// already in the map.
		params.put("sign", BuildBaseParams.getSign(params));
		
		BuildHeaderParams.addHeaderMap(context, finalHttp);
		
		finalHttp.post(ServerAddress.GET_CASH_LIST,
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
								try{
									// If "obj" is missing or is not an array, this gives null, and
									// the caller then receives an empty list rather than a
									// failure.
									JSONArray jsonArray = jsonObject.optJSONArray("obj");
									List<CashEntity> list = new ArrayList<CashEntity>();
									if (code == 0 && jsonArray != null) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject tempJsonObject = jsonArray.optJSONObject(i);
											// Array entries that are not JSON objects, such as
											// numbers, are skipped. For example, an array of three
											// entries where one is a number yields two entities.
											if(tempJsonObject != null){
												// Any of the eight keys that is missing comes back
												// as an empty string, so one incomplete row still
												// reaches the list.
												String id = tempJsonObject.optString("id");
												String amount = tempJsonObject.optString("amount");
												String type = tempJsonObject.optString("type");
												String type_desc = tempJsonObject.optString("type_desc");
												String yyyyMMdd_time = tempJsonObject.optString("yyyyMMdd_time");
												String yyyyMMddhhmmss_time = tempJsonObject.optString("yyyyMMddhhmmss_time");
												String yu_e = tempJsonObject.optString("yu_e");
												String remark = tempJsonObject.optString("remark");
												CashEntity cashEntity = new CashEntity(id, amount, type, type_desc, yyyyMMdd_time, yyyyMMddhhmmss_time, yu_e, remark);
												list.add(cashEntity);
											}
										}
									}
									callBack.onAsyncTaskSucces(list);
								}catch(Exception e){
									// An exception while building the list is only printed, so the
									// caller is never called back.
									e.printStackTrace();
								}
							} else if (code == ConstantsUtils.CODE_SID_INVALID) {
								callBack.onAsyncTaskFailure(null, code, null);
							}else {
								// Other codes show a toast without calling back.
								Toast.makeText(context, R.string.service_error,
										Toast.LENGTH_SHORT).show();
							}
							
						} catch (Exception e) {
							// Unlike in GetCashAsyncTask, a body that is not valid JSON is only
							// printed here and the callback is never called.
							e.printStackTrace();
						} finally{
							dismissLoadingDialog();
						}
					}
				});
	}
}
