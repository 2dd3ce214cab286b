/*
 * Cancels an order by its number with a signed POST and reports to the callback whether the server
 * confirmed the cancellation. The constructor does not send anything, so the caller must call
 * sendRequest itself. sid is taken from Utils.getSid when the object is created rather than passed
 * in. The loading dialog is shown before the post and dismissed first in both response handlers.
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
import com.ixleria.kaoyan.utils.Utils;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class OrderCancelTask extends BaseAsyncTask{

    /**
     * This initializer runs during construction, so a sid that changes later is not seen by this
     * instance.
     */
    private String sid = Utils.getSid();
    private String orderNo;

    public OrderCancelTask(Context context, String orderNo, AsyncTaskCallBack callBack) {
        super(context, callBack);
        this.orderNo= orderNo;
    }

    public void sendRequest() {
        // The cast means the context must be an activity.
        showLoadingDialog((FragmentActivity) context);
        // 设置参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", UrlHelper.getInstance().getAppId());
        params.put("sid", sid);
        params.put("orderNo", orderNo);
        // The sign covers app_id, sid and orderNo.
        params.put("sign", BuildBaseParams.getSign(params));
        BuildHeaderParams.addHeaderMap(context,finalHttp);
        finalHttp.post(ServerAddress.POST_ORDER_CANCEL, BuildBaseParams
                .getAjaxParams(params), new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                callBack.onAsyncTaskFailure(t, errorNo, strMsg);
                dismissLoadingDialog();
                Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT).show();
            }

            // 返回形如 {"obj":{"cancel":false},"code":...}，obj.cancel 表示是否取消成功
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                dismissLoadingDialog();
                try {
                    // 获取服务器返回参数
                    String result = t.toString();
                    if (!result.equals("")) {
                        LogUtil.i(result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        // A missing obj counts as not cancelled. getBoolean throws when cancel is
                        // missing. The catch then only prints, and no callback runs.
                        JSONObject obj = jsonObject.optJSONObject("obj");
                        boolean status = obj != null && obj.getBoolean("cancel");
                        // The success callback runs for any code, before the code is checked. For
                        // example, with the invalid-session code and obj {"cancel":false}, the
                        // caller gets onAsyncTaskSucces(false) and then onAsyncTaskFailure(null,
                        // code, null).
                        callBack.onAsyncTaskSucces(status);
                        if(code == ConstantsUtils.CODE_SID_INVALID){
                            callBack.onAsyncTaskFailure(null, code, null);
                        } else if (code != 0) {
                            Toast.makeText(context, "" + message, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
