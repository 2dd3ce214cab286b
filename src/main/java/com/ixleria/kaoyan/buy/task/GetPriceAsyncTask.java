/*
 * Requests the price of a course within an exam season and passes the raw JSON reply to the
 * caller. The constructor stores the session id, season code and course id, then sends at once.
 * sendRequest signs the parameters, adds headers and posts to a URL built from the season code.
 * Code 0 yields the JSON object and an invalid session yields a failure. Other codes show a toast,
 * and a parse error yields a failure with the exception message.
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
 * 获取价格
 *
 */
public class GetPriceAsyncTask extends BaseAsyncTask {
	private String sid;
	private String seasonCode;
	private String courseId;

	/**
	 * 创建任务
	 * 
	 * @param context
	 *            上下文
	 * @param callBack
	 *            接口回调
	 */
	public GetPriceAsyncTask(Context context, String sid,
			String seasonCode, String courseId,
			AsyncTaskCallBack callBack) {
		super(context, callBack);
		this.sid = sid;
		this.seasonCode = seasonCode;
		this.courseId = courseId;
		// The fields are set before startRequest, since sendRequest reads them immediately.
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
		params.put("examSeasonCode", seasonCode);
		params.put("courseId", courseId);
		// getSign sees sid, examSeasonCode and courseId along with app_id, so all of them go into
		// the signature input.
		params.put("sign", BuildBaseParams.getSign(params));
		BuildHeaderParams.addHeaderMap(context, finalHttp);
		// The season code appears both in the path and as examSeasonCode. For a code "abc" the URL
		// is BUY_PART_1 followed by "abc/price".
		String url = ServerAddress.BUY_PART_1 + seasonCode + "/price";
		finalHttp.post(url, BuildBaseParams.getAjaxParams(params),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// The callback hears of a network failure first; then the dialog closes
						// and a network-error toast appears.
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
							// An empty reply returns with no callback, while the finally block
							// still closes the dialog.
							if (result.equals(""))
								return;

							LogUtil.i(result);
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.optInt("code");
							if (code == 0) {
								callBack.onAsyncTaskSucces(jsonObject);
							} else if(code == ConstantsUtils.CODE_SID_INVALID){
								callBack.onAsyncTaskFailure(null, code, null);
							}  else {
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
