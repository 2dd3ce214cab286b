/*
 * Asks the server for the latest app release and returns it as an AppEntity. Construction posts at
 * once with only app_id and its sign. A reply with code 0 and an obj object is unpacked field by
 * field into an AppEntity for onAsyncTaskSucces. Other codes only show a toast, and an empty body
 * does nothing. Network errors and parse exceptions go to onAsyncTaskFailure, and no dialog is
 * ever shown.
 */
package com.ixleria.kaoyan.task;

import android.content.Context;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.entity.AppEntity;
import com.ixleria.kaoyan.utils.BuildBaseParams;
import com.ixleria.kaoyan.utils.BuildHeaderParams;
import com.ixleria.kaoyan.utils.LogUtil;
import com.ixleria.kaoyan.utils.ServerAddress;
import com.ixleria.kaoyan.utils.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 软件更新
 */
public class UpgradeAppAsyncTask extends BaseAsyncTask {

    public UpgradeAppAsyncTask(Context context, AsyncTaskCallBack callBack) {
        super(context, callBack);
        startRequest();
    }

    /**
     * Each call posts a fresh request on top of the one the constructor already sent.
     */
    public void startRequest() {
        sendRequest();
    }

    private void sendRequest() {

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("app_id", UrlHelper.getInstance().getAppId());
        // Here getSign sees a map that holds only app_id.
        paramsMap.put("sign", BuildBaseParams.getSign(paramsMap));
        BuildHeaderParams.addHeaderMap(context, finalHttp);

        finalHttp.post(ServerAddress.UPGRADEAPP, BuildBaseParams.getAjaxParams(paramsMap),
                new AjaxCallBack<Object>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        callBack.onAsyncTaskFailure(t, errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        try {
                            String result = t.toString();
                            // An empty body skips all handling: no toast and no callback.
                            if (!result.equals("")) {
                                LogUtil.i("软件更新result：" + result);
                                JSONObject jsonObject = new JSONObject(result);

                                int code = jsonObject.optInt("code");
                                String message = jsonObject.optString("message");
                                JSONObject obj = jsonObject.optJSONObject("obj");
                                // optJSONObject returns null when obj is missing or not an object,
                                // sending such a reply to the toast branch.
                                if (code == 0 && obj != null) {
                                    // Missing numeric fields read as 0 and missing strings as
                                    // empty; e.g. an obj of {"sysVersion":"2"} yields status 0,
                                    // forceUpdateStatus 0 and downloadPath "".
                                    int status = obj.optInt("status");
                                    String downloadPath = obj.optString("downloadPath");
                                    String iconPath = obj.optString("iconPath");
                                    String description = obj.optString("description");
                                    String sysVersion = obj.optString("sysVersion");
                                    String appId = obj.optString("appId");
                                    String publishDate = obj.optString("publishDate");
                                    int forceUpdateStatus = obj.optInt("forceUpdateStatus");

                                    // Values are passed positionally, so a reordered constructor
                                    // would silently swap these same-typed strings.
                                    AppEntity appEntity = new AppEntity(status, downloadPath, iconPath,
                                            description, sysVersion, appId, publishDate,forceUpdateStatus);

                                    callBack.onAsyncTaskSucces(appEntity);
                                } else {
                                    // Non-zero codes and a missing obj both land here without a
                                    // callback.
                                    Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            // A parse error is printed and reported as a failure.
                            e.printStackTrace();
                            // Exceptions reach the callback with code 0, unlike non-zero codes and
                            // an empty body.
                            callBack.onAsyncTaskFailure(e, 0, e.getMessage());
                        }
                    }
                });
    }
}
