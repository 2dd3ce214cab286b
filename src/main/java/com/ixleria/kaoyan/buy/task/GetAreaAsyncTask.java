/*
 * Posts a signed request for area entries, optionally under a parent id, and turns the JSON reply
 * into a list of Area value/text pairs. Constructing the task starts the request at once:
 * sendRequest shows a loading dialog, builds the parameter map, adds headers and posts. The reply
 * handler gives the list to the callback on success and reports an invalid session as a failure.
 * Other server codes get a toast instead. The loading dialog is dismissed on every outcome.
 */
package com.ixleria.kaoyan.buy.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.entity.Area;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.utils.BuildBaseParams;
import com.ixleria.kaoyan.utils.BuildHeaderParams;
import com.ixleria.kaoyan.utils.LogUtil;
import com.ixleria.kaoyan.utils.ServerAddress;
import com.ixleria.kaoyan.utils.StringUtils;
import com.ixleria.kaoyan.utils.UrlHelper;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择地址时调用该接口来获取省市区
 */
public class GetAreaAsyncTask extends BaseAsyncTask {

	private String sid;
	private String parentId;

	/**
	 * 创建任务
	 * 
	 * @param context
	 *            上下文
	 * @param callBack
	 *            接口回调
	 */
	public GetAreaAsyncTask(Context context, String sid,
			String parentId,
			AsyncTaskCallBack callBack) {
		// The fields are assigned before startRequest because sendRequest reads them immediately.
		super(context, callBack);
		this.sid = sid;
		this.parentId = parentId;
		startRequest();
	}

	public void startRequest() {
		sendRequest();
	}

	private void sendRequest() {
		// context must be a FragmentActivity for this cast; any other Context throws
		// ClassCastException.
		showLoadingDialog((FragmentActivity) context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", UrlHelper.getInstance().getAppId());
		params.put("sid", sid);
		// parentId is sent only when it is non-empty. A null or empty value leaves the key out of
		// the request.
		if (!StringUtils.isEmpty(parentId)) {
			params.put("parentId", parentId);
		}
		// getSign receives the map as filled so far, so any parameter added after this line is not
		// passed to it.
		params.put("sign", BuildBaseParams.getSign(params));
		BuildHeaderParams.addHeaderMap(context, finalHttp);
		finalHttp.post(ServerAddress.GET_AREA,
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
							// An empty body returns without calling the callback, and the finally
							// block still dismisses the dialog.
							if (result.equals(""))
								return;

							LogUtil.i(result);
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.optInt("code");
							jsonObject.optString("message");

							JSONObject jObj = jsonObject.optJSONObject("obj");
							// 出错时服务端可能不返回obj
							JSONArray jsonArray = jObj == null ? null : jObj.optJSONArray("areaInfoList");
							ArrayList<Area> list = new ArrayList<Area>();
							// A code of 0 with an empty array still succeeds, with an empty list.
							// A code of 0 with no array falls through to the service-error toast.
							// Array entries that are not JSON objects are skipped.
							if (code == 0 && jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject tempJsonObject = jsonArray.optJSONObject(i);
									if(tempJsonObject != null){
										String value = tempJsonObject.optString("value");
										String text = tempJsonObject.optString("text");
										Area area = new Area(value, text);
										list.add(area);
									}
								}

								callBack.onAsyncTaskSucces(list);
							} else if(code == ConstantsUtils.CODE_SID_INVALID){
								callBack.onAsyncTaskFailure(null, code, null);
							} else {
								Toast.makeText(context, R.string.service_error,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Parse errors are printed and reported as a failure.
							e.printStackTrace();
							callBack.onAsyncTaskFailure(e, 0, e.getMessage());
						} finally {
							dismissLoadingDialog();
						}
					}
				});
	}
}
