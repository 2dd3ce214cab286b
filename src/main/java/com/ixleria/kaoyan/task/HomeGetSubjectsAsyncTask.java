/*
 * Fetches all subjects for a season and hands the raw obj JSONObject to the callback. The
 * constructor stores sid, seasonId and the isLoading flag, and it sends the request immediately.
 * isLoading controls both showing and dismissing the loading dialog, so the dialog is only touched
 * when the caller asked for it. An empty body and any unexpected code show a service-error toast
 * and also call onAsyncTaskFailure.
 */
package com.ixleria.kaoyan.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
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

public class HomeGetSubjectsAsyncTask extends BaseAsyncTask {
    private String sid;
    private String seasonId;
    /**
     * Decides whether this request shows a loading dialog; it is read at send time and again in
     * each response handler.
     */
    private boolean isLoading;

    public HomeGetSubjectsAsyncTask(Context context, String sid, String seasonId,
            boolean isLoading, AsyncTaskCallBack callBack) {
        super(context, callBack);
        this.sid = sid;
        this.seasonId = seasonId;
        this.isLoading = isLoading;
        startRequest();
    }

    public void startRequest() {
        sendRequest();
    }

    private void sendRequest() {
        // 显示loading对话框
        if (isLoading) {
            // The cast needs an activity context only when isLoading is true; with false there is
            // no cast, so any Context works.
            showLoadingDialog((FragmentActivity) context);
        }
        // 设置参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", UrlHelper.getInstance().getAppId());
        params.put("sid", sid);
        params.put("seasonId", seasonId);
        // The sign is computed over app_id, sid and seasonId.
        params.put("sign", BuildBaseParams.getSign(params));
        BuildHeaderParams.addHeaderMap(context, finalHttp);
        finalHttp.post(ServerAddress.GETALLSUBJECTSINFO, BuildBaseParams.getAjaxParams(params),
                new AjaxCallBack<Object>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        callBack.onAsyncTaskFailure(t, errorNo, strMsg);
                        if (isLoading) {
                            dismissLoadingDialog();
                        }
                        Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        try {
                            // 获取服务器返回参数
                            String result = t.toString();
                            // An empty body shows a toast and reports failure with errorNo 0. The
                            // return still runs the finally block, so the dialog closes.
                            if (result.equals("")) {
                                Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT)
                                        .show();
                                callBack.onAsyncTaskFailure(null, 0, null);
                                return;
                            }

                            LogUtil.i(result);
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            jsonObject.optString("message");
                            JSONObject obj = jsonObject.optJSONObject("obj");
                            if (code == 0) {// 成功
                                // A code-0 reply with no obj calls no callback at all.
                                if (obj != null) {
                                    callBack.onAsyncTaskSucces(obj);

                                }
                            } else if (code == ConstantsUtils.CODE_SID_INVALID) {
                                // The invalid-session code reports its number without a toast,
                                // while other non-zero codes show a toast and also report their
                                // code.
                                callBack.onAsyncTaskFailure(null, code, null);
                            } else {
                                Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT)
                                        .show();
                                callBack.onAsyncTaskFailure(null, code, null);
                            }
                        } catch (Exception e) {
                            // Parse errors are printed and passed to the failure callback. The
                            // finally block still closes the dialog.
                            e.printStackTrace();
                            // The message argument is null here rather than the exception text,
                            // and errorNo is 0.
                            callBack.onAsyncTaskFailure(e, 0, null);
                        } finally {
                            if (isLoading) {
                                dismissLoadingDialog();
                            }
                        }
                    }
                });
    }

}
