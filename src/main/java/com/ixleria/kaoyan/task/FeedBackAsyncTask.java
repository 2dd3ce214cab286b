/*
 * Sends the user's error description to the feedback endpoint and reports the server's answer to
 * the callback as a boolean. The request starts in the constructor and shows the loading dialog
 * first, so the context must be a FragmentActivity. An invalid sid reaches the failure callback
 * with its code. Any other non-zero code only shows the server's message.
 */
package com.ixleria.kaoyan.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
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

public class FeedBackAsyncTask extends BaseAsyncTask {

    private String sid;

    private String errorDescription;

    public FeedBackAsyncTask(Context context, String sid, String errorDescription, AsyncTaskCallBack callBack) {
        super(context, callBack);
        this.sid = sid;
        this.errorDescription = errorDescription;
        startRequest();
    }

    public void startRequest() {
        sendRequest();
    }

    private void sendRequest() {
        // The cast runs before showLoadingDialog's try block, so a context that is not a
        // FragmentActivity throws ClassCastException out of the constructor.
        this.showLoadingDialog((FragmentActivity) context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", UrlHelper.getInstance().getAppId());
        params.put("sid", sid);
        params.put("errorDescription", errorDescription);

        // Signed over app_id, sid and errorDescription.
        params.put("sign", BuildBaseParams.getSign(params));
        BuildHeaderParams.addHeaderMap(context, finalHttp);
        finalHttp.post(ServerAddress.FEEDBACK, BuildBaseParams.getAjaxParams(params), new AjaxCallBack<Object>() {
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
                // Dismissed before parsing, so the dialog closes even on the early return or an
                // exception.
                dismissLoadingDialog();
                try {
                    String result = t.toString();
                    if (result.equals("")) {
                        return;
                    }
                    LogUtil.i(result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    // optInt gives 0 when obj is missing or not numeric, so a missing obj reads as
                    // false.
                    int obj = jsonObject.optInt("obj");
                    if(code == 0){
                        // 1 gives true and 0 gives false; any other value, e.g. 2, calls no
                        // callback.
                        if(obj == 1){
                            callBack.onAsyncTaskSucces(true);
                        }else if(obj == 0){
                            callBack.onAsyncTaskSucces(false);
                        }
                    }else if(code == ConstantsUtils.CODE_SID_INVALID){
                        // Reported with a null throwable and message, so callers tell this case
                        // apart by the code.
                        callBack.onAsyncTaskFailure(null, code, null);
                    }else{
                        // For these codes no callback fires; the server's text is shown as is, and
                        // a missing message gives an empty toast.
                        Toast.makeText(context, ""+message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Covers JSON errors and exceptions thrown from the success callback.
                    callBack.onAsyncTaskFailure(e, 0, e.getMessage());
                }
            }
        });
    }
}
