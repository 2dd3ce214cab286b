/*
 * Asks the server whether the user must sign a protocol for a given season, and hands the answer
 * to the callback as a Protocol. The request is sent from the constructor, so creating the task is
 * enough. Unlike the other tasks here it never shows the loading dialog; the dismiss calls do
 * nothing unless a caller showed one. A network failure reaches the callback and a toast. A
 * non-zero code reaches neither callback; it shows a toast unless it is the invalid-sid code.
 */
package com.ixleria.kaoyan.task;

import android.content.Context;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.entity.Protocol;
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

public class CheckUserProtocolStatusAsyncTask extends BaseAsyncTask {

    private String sid;
    private String seasonId;
    public CheckUserProtocolStatusAsyncTask(Context context, String sid, String seasonId, AsyncTaskCallBack callBack) {
        super(context,callBack);
        this.sid = sid;
        this.seasonId = seasonId;
        // Called last, after sid and seasonId are set, since sendRequest reads both.
        startRequest();
    }

    public void startRequest() {
        sendRequest();
    }

    private void sendRequest() {
        Map<String,String> params = new HashMap<String,String>();
        params.put("app_id",UrlHelper.getInstance().getAppId());
        params.put("sid",sid);
        params.put("seasonId",seasonId);
        // The sign is computed over app_id, sid and seasonId before it is put in, so it does not
        // cover itself.
        params.put("sign", BuildBaseParams.getSign(params));
        // Headers go onto this task's client before the post.
        BuildHeaderParams.addHeaderMap(context,finalHttp);
        finalHttp.post(ServerAddress.CHECK_PROTOCOL,BuildBaseParams.getAjaxParams(params),new AjaxCallBack<Object>(){
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The callback gets the HTTP library's error number; the dialog closes and a
                // network-error toast follows.
                callBack.onAsyncTaskFailure(t, errorNo, strMsg);
                dismissLoadingDialog();
                Toast.makeText(context, R.string.neterror,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    String result = t.toString();
                    // An empty body ends with no callback; the finally block still dismisses the
                    // dialog.
                    if(result.equals("")){
                        return;
                    }
                    LogUtil.e(result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    JSONObject obj = jsonObject.optJSONObject("obj");
                    // Success needs both code 0 and an obj; code 0 without obj calls nothing.
                    if(code == 0 && obj != null){
                        String needSign = obj.optString("needSign");
                        String name = obj.optString("name");
                        String signURL = obj.optString("signURL");
                        String protocolId = obj.optString("protocolId");
                        String memberProductId = obj.optString("memberProductId");
                        // Boolean.parseBoolean gives true only for "true" in any case, so a
                        // missing needSign ("") becomes false; the two empty strings fill fields
                        // this response does not carry.
                        Protocol pro = new Protocol(Boolean.parseBoolean(needSign),name,"","",signURL,protocolId,memberProductId);
                        callBack.onAsyncTaskSucces(pro);

                    }else if(code != ConstantsUtils.CODE_SID_INVALID){
                        Toast.makeText(context,R.string.service_error,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onAsyncTaskFailure(e, 0, e.getMessage());
                }finally{
                    // Runs on every path, including the early return for an empty body.
                    dismissLoadingDialog();
                }
            }
        });
    }
}
