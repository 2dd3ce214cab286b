/*
 * Posts a signed request for the player parameters of one live item and parses the obj part of the
 * JSON reply into an SDKEntity for the callback. As with the course task, the constructor sends
 * the request, and an optional loading dialog is shown and then dismissed on each outcome. All
 * errors reach onAsyncTaskFailure. Requests, responses and network errors are written to the log
 * along the way.
 */
package com.ixleria.kaoyan.livecourse.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.livecourse.entity.SDKEntity;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.utils.BuildBaseParams;
import com.ixleria.kaoyan.utils.BuildHeaderParams;
import com.ixleria.kaoyan.utils.LogUtil;
import com.ixleria.kaoyan.utils.LogUtils;
import com.ixleria.kaoyan.utils.ServerAddress;
import com.ixleria.kaoyan.utils.UrlHelper;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 获取直播参数
 *
 */
public class LiveGetSDKTypeAsyncTask extends BaseAsyncTask {
    private String sid;
    private String cId;
    private boolean isLoading;


    /**
     * The callback is raw-typed; the success path passes it an SDKEntity. Passing isLoading as
     * true requires the context to be a FragmentActivity.
     */
    public LiveGetSDKTypeAsyncTask(Context context, String sid, String cId, boolean isLoading, AsyncTaskCallBack callBack) {
        super(context, callBack);
        this.sid = sid;
        this.cId = cId;
        this.isLoading = isLoading;
        startRequest();
    }


    public void startRequest() {
        sendRequest();
    }

    private void sendRequest() {
        if (isLoading) {
            showLoadingDialog((FragmentActivity) context);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", UrlHelper.getInstance().getAppId());
        params.put("sid", sid);
        // Fixed request values are sent with every call, and cId goes out as knowledge_id.
        params.put("type", "8301");
        params.put("knowledge_id", cId);
        params.put("user_type", "1");
        // Signed before sign is added, so parameters put after this line would not be covered by
        // it.
        params.put("sign", BuildBaseParams.getSign(params));

        BuildHeaderParams.addHeaderMap(context, finalHttp);
        // 日志中不输出会话id
        Map<String, String> logParams = new HashMap<String, String>(params);
        // Removing sid from the copy keeps it in the map that is actually posted.
        logParams.remove("sid");
        LogUtils.i("SDKParams 请求地址: "+ServerAddress.GET_LIVE_PARAM+" 请求参数:"+logParams);
        finalHttp.post(ServerAddress.GET_LIVE_PARAM, BuildBaseParams.getAjaxParams(params), new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LogUtils.i("SDKParams 错误信息:"+t+"/"+errorNo+"/"+strMsg);
                callBack.onAsyncTaskFailure(t, errorNo, strMsg);
                if (isLoading) {
                    dismissLoadingDialog();
                }
                // On failure the order is callback, then dialog dismissal, then the network error
                // toast.
                Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    String result = t.toString();

                    if (result.equals("")) {
                        Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT).show();
                        callBack.onAsyncTaskFailure(null, 0, null);
                        // The finally block still dismisses the dialog on this early return.
                        return;
                    }
                    // The response is logged twice, once through each logging helper.
                    LogUtil.i(result);

                    LogUtils.i("SDKParams:"+result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String obj = jsonObject.optString("obj");
                    if (code == 0) {  //请求成功
                        if (obj != null) {
                            // Only the obj string is parsed here, unlike the course task, which
                            // parses the whole response.
                            callBack.onAsyncTaskSucces((SDKEntity.parseSDKEntity(obj)));
                        }
                    } else if (code == ConstantsUtils.CODE_SID_INVALID) {//该账户在别处登陆
                        // The invalid-session code gets no toast; LiveSDKPresenter logs out on it.
                        callBack.onAsyncTaskFailure(null, code, null);
                    } else {
                        Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT).show();
                        callBack.onAsyncTaskFailure(null, code, null);

                    }

                } catch (Exception e) {
                    // A parse or callback exception ends here and is reported to the failure
                    // callback, so no player is started.
                    e.printStackTrace();
                    // Unlike the course task, a parse failure here also shows the service error
                    // toast.
                    Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT).show();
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
