/*
 * Fetches the exam seasons available to a sid and turns them into a list of Season objects for the
 * callback. Constructing the task sends the request at once and shows a loading dialog that each
 * reply path dismisses. A code of 0 with an examSeason array yields the list. The sid-invalid code
 * is passed on as a failure. Anything else shows a service-error toast without calling back.
 */
package com.ixleria.kaoyan.buy.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.entity.Season;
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

/**
 * 根据用户sid获取考季编码及名称
 */
public class GetSeasonAsyncTask extends BaseAsyncTask{

	private String sid;
	/**
	 * sid is stored before startRequest because the request body is built from it right away.
	 */
	public GetSeasonAsyncTask(Context context,String sid,BaseAsyncTask.AsyncTaskCallBack callBack) {
		super(context, callBack);
		this.sid = sid;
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
		// Only app_id and sid are signed, and the sign entry is added afterwards.
		String sign = BuildBaseParams.getSign(params);
		params.put("sign", sign);
		BuildHeaderParams.addHeaderMap(context, finalHttp);
		// The URL is a fixed constant with no season code in it.
		finalHttp.post(ServerAddress.GET_SEASON, BuildBaseParams.getAjaxParams(params), new AjaxCallBack<Object>() {
			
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
					String message = jsonObject.optString("message");
					// obj is read before the code is checked. A body without obj leaves the
					// array null, so the code checks below still run.
					JSONObject obj = jsonObject.optJSONObject("obj");
					JSONArray jsonArrayUser = obj != null ? obj.optJSONArray("examSeason") : null;
					Season season;
					List<Season> list = new ArrayList<Season>();
					// Array entries that are not objects are skipped, so an array holding only
					// such entries yields an empty list.
					if (code == 0 && jsonArrayUser != null) {
						for (int i = 0; i < jsonArrayUser.length(); i++) {
							JSONObject tempJsonObject = jsonArrayUser.optJSONObject(i);
							if (tempJsonObject != null) {
								String seasonCode = tempJsonObject.optString("code");
								String seasonName = tempJsonObject.optString("name");
								// The first Season argument is an empty string here, and only code
								// and name come from the reply.
								season = new Season("",seasonCode,seasonName);
								list.add(season);
							}
						}
						callBack.onAsyncTaskSucces(list);
					}else if(code == ConstantsUtils.CODE_SID_INVALID){
						callBack.onAsyncTaskFailure(null, code, null);
					} else {
						Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					// A parse error is only printed, and the callback is not told, unlike on the
					// network failure path.
					e.printStackTrace();
				}finally{
					dismissLoadingDialog();
				}
			}
		});
	}

}
