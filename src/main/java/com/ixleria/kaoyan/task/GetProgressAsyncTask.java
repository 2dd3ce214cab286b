/*
 * Fetches the saved play progress for one course node with a signed POST and hands it back through
 * the callback as a two-element string array. The constructor stores sid, nodeId and courseId and
 * sends the request at once, so building the object is enough to send it. A loading dialog opens
 * before the post and is dismissed in both the failure and success handlers. In the success
 * handler, code 0 reports success, the invalid-session code reports failure with that code, and
 * any other code only shows a toast.
 */
package com.ixleria.kaoyan.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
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

public class GetProgressAsyncTask extends BaseAsyncTask {
    private String sid;
    private String nodeId;
    private String courseId;

    public GetProgressAsyncTask(Context context, String sid,String nodeId,String courseId, AsyncTaskCallBack callBack) {
        super(context, callBack);
        this.sid = sid;
        this.nodeId = nodeId;
        this.courseId = courseId;
        // Runs after the fields are assigned, because sendRequest reads them; each construction
        // sends one request.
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
        params.put("nodeId",nodeId);
        params.put("courseId", courseId);
        // getSign receives the map holding the four entries put above; any parameter put after
        // this line is not in the map when the sign is computed.
        params.put("sign", BuildBaseParams.getSign(params));
        BuildHeaderParams.addHeaderMap(context, finalHttp);
        finalHttp.post(ServerAddress.GETPROCESS, BuildBaseParams.getAjaxParams(params),
                new AjaxCallBack<Object>() {
            // A network failure closes the dialog and shows a toast; no callback method is called
            // on this path.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dismissLoadingDialog();
                Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // The dialog is dismissed before parsing, so it closes even when the body is empty
                // or fails to parse. When the body is empty no callback runs.
                dismissLoadingDialog();
                try {
                    // 获取服务器返回参数
                    String result = t.toString();
                    if (!result.equals("")) {
                        LogUtil.e(ServerAddress.GETPROCESS + " return " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        jsonObject.optString("message");
                        JSONObject obj = jsonObject.optJSONObject("obj");
                        
                        if (code == 0) {
                            // These defaults are kept when obj is missing, so a code-0 reply
                            // without obj still yields ["0", "0"].
                            String timeRecord = "0";
                            String updateTime = "0";
                            if (obj != null) {
                                obj.optString("courseId");
                                obj.optString("createTime");
                                obj.optString("cwCode");
                                obj.optString("id");
                                obj.optString("nodeId");
                                timeRecord = obj.optString("timeRecord");
                                updateTime = obj.optString("updateTime");
                                obj.optString("userId");
                            }

                            // Index 0 holds timeRecord and index 1 holds updateTime, and callers
                            // read the array by these positions; for example timeRecord "120" and
                            // updateTime "1500" give ["120", "1500"].
                            String[] recordAndTime = new String[2];
                            recordAndTime[0] = timeRecord;
                            recordAndTime[1] = updateTime;
                            callBack.onAsyncTaskSucces(recordAndTime);
                        } else if (code == ConstantsUtils.CODE_SID_INVALID) {
                            // The invalid-session code is passed as errorNo with a null throwable
                            // and message, so callers tell it apart by the number alone.
                            callBack.onAsyncTaskFailure(null, code, null);
                        } else {
                            // Other codes only show a toast; the callback receives neither success
                            // nor failure.
                            Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors reach the caller as errorNo -1 with no throwable, whereas the
                    // other tasks in this package pass 0 for parse errors.
                    callBack.onAsyncTaskFailure(null, -1, null);
                }
            }
        });
    }
}
