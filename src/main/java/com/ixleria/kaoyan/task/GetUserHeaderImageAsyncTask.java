/*
 * Requests the user's head image for a given sid and type with a signed POST and passes the
 * headImage1 string to the callback on success. The constructor stores its arguments and sends the
 * request at once, and no loading dialog is shown. A network failure calls the failure callback
 * and then shows a toast. Code 0 with an obj reports headImage1, the invalid-session code reports
 * failure with that code, and other codes only show the server message.
 */
package com.ixleria.kaoyan.task;

import android.content.Context;
import android.widget.Toast;

import com.ixleria.downloader.utils.LogUtil;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.utils.BuildBaseParams;
import com.ixleria.kaoyan.utils.BuildHeaderParams;
import com.ixleria.kaoyan.utils.ServerAddress;
import com.ixleria.kaoyan.utils.UrlHelper;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class GetUserHeaderImageAsyncTask extends BaseAsyncTask {
    private String sid;
    private String type;

    public GetUserHeaderImageAsyncTask(Context context, String sid,String type, AsyncTaskCallBack callBack) {
        super(context, callBack);
        this.sid = sid;
        this.type = type;
        // Called after the fields are assigned, since sendRequest reads sid and type.
        startRequest();
    }

    public void startRequest() {
        sendRequest();
    }

    private void sendRequest() {
        // 设置参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", UrlHelper.getInstance().getAppId());
        params.put("sid",sid);
        params.put("type",type);
        // The sign is put after app_id, sid and type, so getSign sees exactly those three entries.
        params.put("sign", BuildBaseParams.getSign(params));
        BuildHeaderParams.addHeaderMap(context, finalHttp);
        finalHttp.post(ServerAddress.GETHEDADIMAGE, BuildBaseParams.getAjaxParams(params),
                new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The callback runs before the toast and passes the library's throwable, error
                // number and message through unchanged.
                callBack.onAsyncTaskFailure(t, errorNo, strMsg);
                Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    // 获取服务器返回参数
                    String result = t.toString();
                    // An empty body skips everything below, and no callback runs.
                    if (!result.equals("")) {
                        LogUtil.e("header:"+result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        JSONObject obj = jsonObject.optJSONObject("obj");
                        // Both conditions are needed: a code-0 reply without obj is not treated as
                        // success and falls to the later branches.
                        if (code == 0 && obj != null) {
                            obj.optString("courseCount");
                            String headImage1 = obj.optString("headImage1");
                            obj.optString("status");
                            obj.optString("studentCount");

                            callBack.onAsyncTaskSucces(headImage1);

                        } else if (code == ConstantsUtils.CODE_SID_INVALID) {
                            callBack.onAsyncTaskFailure(null, code, null);
                        } else {
                            // Only a toast is shown; no callback method runs for these codes.
                            Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // A parse error is printed and reported to the caller as a failure.
                    e.printStackTrace();
                    // The exception and its message go to the caller with errorNo 0.
                    callBack.onAsyncTaskFailure(e, 0, e.getMessage());
                }
            }
        });
    }
}
