/*
 * Reports a course video playback position to the server. The constructor stores sid, node id,
 * course id and video time and posts a signed request straight away. The callback is only used
 * when the server answers with the session-invalid code. Other replies are logged, and a network
 * failure shows a toast without notifying the callback.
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

public class SaveProgressAsyncTask extends BaseAsyncTask {

    /**
     * All four values are sent as the strings given; nothing here checks or converts them.
     */
    private String sid;
    private String nodeId;
    private String courseId;
    private String videoTime;


    public SaveProgressAsyncTask(Context context, String sid, String nodeId, String courseId, String videoTime, AsyncTaskCallBack callBack) {
        super(context, callBack);
        this.sid = sid;
        this.nodeId = nodeId;
        this.courseId = courseId;
        this.videoTime = videoTime;
        // Sending starts in the constructor, so each new instance reports progress once.
        startRequest();
    }

    public void startRequest() {
        sendRequest();
    }

    /**
     * No loading dialog is shown, so context need not be a FragmentActivity here.
     */
    private void sendRequest() {

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("app_id", UrlHelper.getInstance().getAppId());
        paramsMap.put("sid", sid);
        paramsMap.put("nodeId", nodeId);
        paramsMap.put("courseId", courseId);
        paramsMap.put("videoTime", videoTime);
        // Added last, so getSign sees the map with the other five entries.
        paramsMap.put("sign", BuildBaseParams.getSign(paramsMap));
        BuildHeaderParams.addHeaderMap(context, finalHttp);

        finalHttp.post(ServerAddress.SAVEPROCESS, BuildBaseParams.getAjaxParams(paramsMap),
                new AjaxCallBack<Object>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // Only a toast appears; the callback hears nothing of network errors.
                        Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        try {
                            String result = t.toString();
                            // An empty body is ignored, with no callback.
                            if (!result.equals("")) {
                                LogUtil.e(result);
                                JSONObject jsonObject = new JSONObject(result);

                                int code = jsonObject.optInt("code");
                                String message = jsonObject.optString("message");
                                JSONObject jsonObj = jsonObject.optJSONObject("obj");
                                // Codes other than session-invalid, including 0, end here with no
                                // callback, and a parse exception is only printed.
                                if (code == ConstantsUtils.CODE_SID_INVALID) {
                                    callBack.onAsyncTaskFailure(null, code, null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
