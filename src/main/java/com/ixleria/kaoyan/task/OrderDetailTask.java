/*
 * Fetches one order's details from the server and hands the parsed result to an AsyncTaskCallBack.
 * sendRequest builds a signed parameter map, adds headers to the inherited finalHttp client and
 * posts with the order number appended to the URL. The anonymous AjaxCallBack then sorts the reply
 * into success, session-invalid, server-error or network-failure outcomes. When isLoading is true,
 * a loading dialog is shown before the post and dismissed on every outcome.
 */
package com.ixleria.kaoyan.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.entity.OrderDetail;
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

public class OrderDetailTask extends BaseAsyncTask {

    public OrderDetailTask(Context context, AsyncTaskCallBack<OrderDetail> callBack) {
        super(context, callBack);
    }

    /**
     * isLoading is final so the anonymous callback can read it. When it is true, context must be a
     * FragmentActivity or the cast throws before any request is sent.
     */
    public void sendRequest(final boolean isLoading, String orderNo) {

        if (isLoading)
            showLoadingDialog((FragmentActivity) context);
        Map<String, String> param = new HashMap<String, String>();
        param.put("app_id", UrlHelper.getInstance().getAppId());
        param.put("sid", Utils.getSid());
        // The sign goes in last, so the map passed to getSign already holds app_id and sid.
        param.put("sign", BuildBaseParams.getSign(param));
        BuildHeaderParams.addHeaderMap(context, finalHttp);
        finalHttp.post(ServerAddress.POST_ORDER_DETAIL + orderNo, BuildBaseParams.getAjaxParams(param), new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                callBack.onAsyncTaskFailure(t, errorNo, strMsg);
                if (isLoading)
                    dismissLoadingDialog();
                Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    String result = t.toString();
                    // An empty body counts as a server error: a toast plus a failure with code 0
                    // and no throwable.
                    if (result.equals("")) {
                        Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT).show();
                        callBack.onAsyncTaskFailure(null, 0, null);
                    } else {
                        LogUtil.i(result);
                        JSONObject jsonObject = new JSONObject(result);

                        // optInt returns 0 when the key is missing, so a reply without a code
                        // field takes the success branch. optString yields obj as text, e.g. an
                        // object value arrives as its JSON string for parseOrderDetail.
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        String obj = jsonObject.optString("obj");
                        if (code == 0) {
                            if (obj != null) {
                                callBack.onAsyncTaskSucces(OrderDetail.parseOrderDetail(obj));
                            }
                        } else if (code == ConstantsUtils.CODE_SID_INVALID) {
                            callBack.onAsyncTaskFailure(null, code, null);
                        } else {
                            Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT).show();
                            callBack.onAsyncTaskFailure(null, code, null);
                        }
                    }
                } catch (Exception e) {
                    // A parse error is printed and reported as a failure.
                    e.printStackTrace();
                    callBack.onAsyncTaskFailure(e, 0, e.getMessage());
                } finally {
                    // Closes the dialog after every onSuccess outcome, including a parse
                    // exception.
                    if (isLoading)
                        dismissLoadingDialog();
                }
            }
        });
    }
}
