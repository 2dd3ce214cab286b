/*
 * Signs a user protocol for a member product on the server. The constructor stores sid and the
 * Protocol and sends at once. sendRequest always shows a loading dialog, copies four Protocol
 * fields plus app_id and sid into a signed map, and posts it. The reply callback maps code 0 to
 * onAsyncTaskSucces(0). It passes the session-invalid code and codes 9802 and 9730 to
 * onAsyncTaskFailure, and only shows a toast for other codes. The dialog is dismissed on every
 * path.
 */
package com.ixleria.kaoyan.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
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

public class SignUserProtocolAsyncTask extends BaseAsyncTask {

    private String sid;
    /**
     * Must be non-null, because its getters are read while the constructor builds the request.
     */
    private Protocol protocol;

    public SignUserProtocolAsyncTask(Context context, String sid, Protocol protocol, AsyncTaskCallBack callBack) {
        super(context, callBack);
        this.sid = sid;
        this.protocol = protocol;
        startRequest();
    }

    public void startRequest() {
        sendRequest();
    }

    private void sendRequest() {
        // Shown unconditionally, so context must always be a FragmentActivity.
        showLoadingDialog((FragmentActivity) context);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("app_id", UrlHelper.getInstance().getAppId());
        paramsMap.put("sid", sid);
        paramsMap.put("memberProductId", protocol.getMemberProductId());
        paramsMap.put("protocolId", protocol.getProtocolId());
        paramsMap.put("name", protocol.getUserName());
        paramsMap.put("superId", protocol.getUserCode());
        // Added after the six other entries, so getSign sees them all.
        paramsMap.put("sign", BuildBaseParams.getSign(paramsMap));
        BuildHeaderParams.addHeaderMap(context, finalHttp);
        finalHttp.post(ServerAddress.SIGN_PROTOCOL, BuildBaseParams.getAjaxParams(paramsMap),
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
                            String result = t.toString();
                            // An empty body returns without calling back, and the finally block
                            // still closes the dialog.
                            if (result.equals("")) {
                                return;
                            } else {
                                LogUtil.e(result);
                                JSONObject jsonObject = new JSONObject(result);

                                int code = jsonObject.optInt("code");
                                String message = jsonObject.optString("message");
                                JSONObject jsonObj = jsonObject.optJSONObject("obj");
                                if (code == 0) {
                                    // The success value is the constant 0, not data taken from
                                    // obj.
                                    callBack.onAsyncTaskSucces(0);
                                } else if (code == ConstantsUtils.CODE_SID_INVALID) {
                                    callBack.onAsyncTaskFailure(null, code, null);
                                } else if(code==9802){
                                    callBack.onAsyncTaskFailure(null, code, message);
                                }else if(code==9730){
                                    callBack.onAsyncTaskFailure(null, code, message);
                                }else {
                                    Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.onAsyncTaskFailure(e, 0, e.getMessage());
                        } finally {
                            // Also runs after the early return for an empty body and after an
                            // exception.
                            dismissLoadingDialog();
                        }
                    }
                });
    }
}
