/*
 * Posts a signed request for one page of live courses for a season and turns the JSON reply into a
 * LiveCourse for the caller's callback. The constructor sends the request, so creating the task is
 * what starts it. An optional loading dialog is shown before the post and dismissed on every
 * outcome. Network errors, an empty body, a non-zero code and parse errors all end in
 * onAsyncTaskFailure, with errorNo holding the network error, the server code, or 0.
 */
package com.ixleria.kaoyan.livecourse.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.livecourse.entity.LiveCourse;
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
 * 获取直播
 *
 */
public class LiveGetCourseAsyncTask extends BaseAsyncTask {
    private String sid;
    private String seasonId;
    private String pageNum;
    private String pageSize;

    /**
     * When true, a loading dialog is shown, which needs the context to be a FragmentActivity.
     */
    private boolean isLoading;


    public LiveGetCourseAsyncTask(Context context, String sid, String seasonId,
                                  String pageNum, String pageSize, boolean isLoading, BaseAsyncTask.AsyncTaskCallBack<LiveCourse> callBack) {
        super(context, callBack);
        this.sid = sid;
        this.seasonId = seasonId;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.isLoading = isLoading;
        // Runs last so that all fields are set before the request is built.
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
        params.put("seasonId", seasonId);
        params.put("page", pageNum);
        params.put("pageSize", pageSize);
        // The sign is computed from the map before it holds sign, so any new parameter has to be
        // put above this line to be covered by it.
        params.put("sign", BuildBaseParams.getSign(params));

        BuildHeaderParams.addHeaderMap(context, finalHttp);
        finalHttp.post(ServerAddress.GET_LIVE_COURSE, BuildBaseParams.getAjaxParams(params), new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The callback runs before the dialog is dismissed and before the network error
                // toast is shown.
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
                    String result = t.toString();

                    if (result.equals("")) {
                        Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT).show();
                        callBack.onAsyncTaskFailure(null, 0, null);
                        // The finally block still dismisses the dialog on this return.
                        return;
                    }
                    LogUtil.i(result);

                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String obj = jsonObject.optString("obj");
                    if (code == 0) {  //请求成功
                        if (obj != null) {
                            // The whole response text, not only obj, is passed to the parser.
                            callBack.onAsyncTaskSucces(LiveCourse.parseLiveCourse(result));
                        }
                    } else if (code == ConstantsUtils.CODE_SID_INVALID) {//该账户在别处登陆
                        // No toast here; the caller handles the session error, as
                        // LiveCoursePresenter does by logging out.
                        callBack.onAsyncTaskFailure(null, code, null);
                    } else {
                        Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT).show();
                        callBack.onAsyncTaskFailure(null, code, null);

                    }

                } catch (Exception e) {
                    // A parse or callback exception ends here and is reported to the caller as a
                    // failure with errorNo 0.
                    e.printStackTrace();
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
