/*
 * Ends the session for a sid with a signed POST and shows a loading dialog while the request runs.
 * The constructor stores sid and sends the request at once. Code 0 calls onAsyncTaskSucces with
 * null because the reply carries no payload. The invalid-session code reports failure with that
 * code, and other codes only show the server message. The dialog is dismissed in onFailure and in
 * the finally block of onSuccess, so it closes on every outcome.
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

public class LogoutAsyncTask extends BaseAsyncTask {
    private String sid;

    public LogoutAsyncTask(Context context, String sid, AsyncTaskCallBack callBack) {
        super(context, callBack);
        this.sid = sid;
        startRequest();
    }

    public void startRequest() {
        sendRequest();
    }

    private void sendRequest() {
        // 显示loading对话框
        showLoadingDialog((FragmentActivity) context);
        // 设置参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", UrlHelper.getInstance().getAppId());
        params.put("sid",sid);
        // The sign covers app_id and sid.
        params.put("sign", BuildBaseParams.getSign(params));
        BuildHeaderParams.addHeaderMap(context, finalHttp);
        finalHttp.post(ServerAddress.LOGOUT, BuildBaseParams.getAjaxParams(params),
                new AjaxCallBack<Object>() {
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
                try {
                    // 获取服务器返回参数
                    String result = t.toString();
                    // An empty body calls no callback, but the finally block still closes the
                    // dialog.
                    if (!result.equals("")) {
                        LogUtil.e(result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        if (code == 0) {
                            // Success carries no data, so callers get null as the argument.
                            callBack.onAsyncTaskSucces(null);
                        } else if (code == ConstantsUtils.CODE_SID_INVALID) {
                            callBack.onAsyncTaskFailure(null, code, null);
                        } else{
                            Toast.makeText(context, ""+message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are printed and reported as a failure.
                    e.printStackTrace();
                    // The failure is reported with errorNo 0 together with the exception and its
                    // message.
                    callBack.onAsyncTaskFailure(e, 0, e.getMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }
}
