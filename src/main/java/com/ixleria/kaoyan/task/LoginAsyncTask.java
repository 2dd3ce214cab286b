/*
 * Logs a user in by posting the user name and a Base64-encoded password with a signed parameter
 * set, then passes the returned sid to the callback on success. The constructor stores the
 * credentials and sends the request straight away, and no loading dialog is used. Code 9706 shows
 * a fixed toast text and other non-zero codes show the server message; both report failure with
 * errorNo 0. An empty body calls no callback.
 */
package com.ixleria.kaoyan.task;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.utils.BuildBaseParams;
import com.ixleria.kaoyan.utils.BuildHeaderParams;
import com.ixleria.kaoyan.utils.ServerAddress;
import com.ixleria.kaoyan.utils.UrlHelper;
import com.ixleria.kaoyan.view.CustomToast;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class LoginAsyncTask extends BaseAsyncTask {
    private String userName;
    private String password;

    public LoginAsyncTask(Context context, String userName, String password, AsyncTaskCallBack callBack) {
        super(context, callBack);
        this.password = password;
        this.userName = userName;
        startRequest();
    }

    public void startRequest() {
        sendRequest();
    }

    private void sendRequest() {
        // getBytes uses the platform default charset. Base64.DEFAULT wraps lines and appends a
        // trailing newline, so "abc" is sent as "YWJj" followed by a newline.
        String psw = new String(Base64.encode(password.getBytes(), Base64.DEFAULT));
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", UrlHelper.getInstance().getAppId());
        params.put("username", userName);
        params.put("password", psw);
        // The sign covers app_id, username and the encoded password.
        params.put("sign", BuildBaseParams.getSign(params));
        BuildHeaderParams.addHeaderMap(context, finalHttp);
        finalHttp.post(ServerAddress.LOGIN, BuildBaseParams.getAjaxParams(params),
                new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    callBack.onAsyncTaskFailure(t, errorNo, strMsg);
                    Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    try {
                        String result = t.toString();
                        if (!result.equals("")) {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            if (code == 0) {
                                // getString throws when sid is absent, and the catch then reports
                                // failure with errorNo 0.
                                String sid = jsonObject.getString("sid");
                                jsonObject.optString("userId");
                                jsonObject.optString("userName");
                                callBack.onAsyncTaskSucces(sid);
                            } else if (code == 9706) {// 用户名或密码错误
                                // In both error branches the failure callback is called before the
                                // toast, with a null throwable and a null message.
                                callBack.onAsyncTaskFailure(null, 0, null);
                                CustomToast.makeText(context, R.drawable.ic_wrong, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                            } else {
                                callBack.onAsyncTaskFailure(null, 0, null);
                                CustomToast.makeText(context, R.drawable.ic_wrong, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors use the same arguments as a server rejection: a null
                        // throwable, errorNo 0 and a null message.
                        callBack.onAsyncTaskFailure(null, 0, null);
                        e.printStackTrace();
                    }
                }
        });
    }
}
