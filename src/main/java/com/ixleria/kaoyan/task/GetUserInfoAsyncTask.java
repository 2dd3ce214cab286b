/*
 * Loads the profile for a sid and returns it to the callback as a UserEntity built from the obj
 * fields of the JSON reply. The constructor stores sid and sends the request straight away. The
 * base class's loading dialog is dismissed on every outcome: in onFailure, and in the finally
 * block that ends each path through onSuccess. An empty body, a parse error or the invalid-session
 * code goes to onAsyncTaskFailure, while other non-zero codes only show the server message.
 */
package com.ixleria.kaoyan.task;

import android.content.Context;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.entity.UserEntity;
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

public class GetUserInfoAsyncTask extends BaseAsyncTask {
    private String sid;

    public GetUserInfoAsyncTask(Context context, String sid, AsyncTaskCallBack callBack) {
        super(context, callBack);
        this.sid = sid;
        // Placed last so that sid is set before the parameters are built.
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
        // The sign covers app_id and sid, the two entries present when getSign is called.
        params.put("sign", BuildBaseParams.getSign(params));
        BuildHeaderParams.addHeaderMap(context, finalHttp);
        finalHttp.post(ServerAddress.GETUSERINFO, BuildBaseParams.getAjaxParams(params),
                new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The failure callback runs before the dialog is dismissed and the toast is shown.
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
                    if (!result.equals("")) {
                        LogUtil.e(result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        JSONObject obj = jsonObject.optJSONObject("obj");
                        // Both checks are required: a code-0 reply with no obj is not treated as
                        // success.
                        if (code == 0 && obj != null) {
                            String email = obj.optString("email");
                            String user_id = obj.optString("user_id");
                            String user_name = obj.optString("user_name");
                            // sex is read as an int, while every other field here is read as a
                            // string.
                            int sex = obj.optInt("sex");
                            String school = obj.optString("school");
                            String role = obj.optString("role");
                            String region1 = obj.optString("region1");
                            String region2 = obj.optString("region2");
                            String real_name = obj.optString("real_name");
                            String mobile_number = obj.optString("mobile_number");
                            String nick_name = obj.optString("nick_name");
                            String binding_email = obj.optString("binding_email");
                            String binding_mobile = obj.optString("binding_mobile");
                            String qq_number = obj.optString("qq_number");
                            String address = obj.optString("address");
                            String company = obj.optString("company");

                            // The sid sent with the request is stored in the entity together with
                            // the sixteen values read from obj. The arguments are positional, so
                            // their order must match UserEntity's constructor; swapping two of the
                            // string fields would still compile.
                            UserEntity userEntity = new UserEntity(sid, email, user_id, user_name,
                                    sex, school, role, region1, region2, real_name, mobile_number,
                                    nick_name, binding_email, binding_mobile, qq_number, address,
                                    company);
                            callBack.onAsyncTaskSucces(userEntity);
                        } else if(code == ConstantsUtils.CODE_SID_INVALID){
                            callBack.onAsyncTaskFailure(null, code, null);
                        }else{
                            // Other codes only show a toast; no callback method is called.
                            Toast.makeText(context, ""+message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // An empty body is reported as a failure with errorNo 0 and null throwable
                        // and message.
                        callBack.onAsyncTaskFailure(null, 0, null);
                    }
                } catch (Exception e) {
                    // A parse error is printed and reported through the failure callback.
                    e.printStackTrace();
                    callBack.onAsyncTaskFailure(e, 0, e.getMessage());
                } finally {
                    // Runs after whichever callback fired, including after a parse error or an
                    // empty body.
                    dismissLoadingDialog();
                }
            }
        });
    }
}
