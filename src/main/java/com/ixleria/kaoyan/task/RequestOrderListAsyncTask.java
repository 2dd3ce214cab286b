/*
 * Requests a page of orders filtered by status and returns the parsed result through an
 * AsyncTaskCallBack. Construction stores sid, status, page number, page size and the loading flag,
 * then immediately posts a signed request to the order-list address, so creating the object is
 * what sends it. A reply with code 0 becomes a call to onAsyncTaskSucces with Order.parseOrder's
 * result. Empty bodies, non-zero codes and exceptions become failures. A network error gives a
 * failure plus a toast.
 */
package com.ixleria.kaoyan.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.entity.Order;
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
 * 请求订单列表
 */
public class RequestOrderListAsyncTask extends BaseAsyncTask {

    /**
     * Request parameters fixed at construction; startRequest reuses them, so calling it again
     * resends the same page and filter.
     */
    private String sid;
    private String pageNo;
    private String pageSize;
    private String status;
    private boolean isLoading;


    public RequestOrderListAsyncTask(Context context, String sid, String status, String pageNo, String pageSize, boolean isLoading, AsyncTaskCallBack<Order> callBack) {
        super(context, callBack);
        this.sid = sid;
        this.isLoading = isLoading;
        this.status = status;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        // The request is sent from inside the constructor, before the caller holds the object.
        startRequest();
    }

    /**
     * Chains to the full constructor with every parameter null and no dialog, so this form also
     * sends a request at once.
     */
    public RequestOrderListAsyncTask(Context context, AsyncTaskCallBack callBack) {
        this(context, null, null, null, null, false, callBack);
    }

    /**
     * Public entry that resends with the stored fields; each call opens a new post.
     */
    public void startRequest() {
        sendRequest();
    }

    private void sendRequest() {
        // With isLoading true, context must be a FragmentActivity for this cast to succeed.
        if (isLoading) {
            showLoadingDialog((FragmentActivity) context);
        }

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("app_id", UrlHelper.getInstance().getAppId());
        paramsMap.put("sid", sid);
        paramsMap.put("status", status);
        paramsMap.put("pageNo", pageNo);
        paramsMap.put("pageSize", pageSize);
        // sign is put after the other five entries, so getSign sees the map with all of them.
        paramsMap.put("sign", BuildBaseParams.getSign(paramsMap));
        BuildHeaderParams.addHeaderMap(context, finalHttp);


        finalHttp.post(ServerAddress.POST_ORDER_LIST, BuildBaseParams.getAjaxParams(paramsMap), new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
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
                    // An empty body is reported as a failure with code 0 after a service-error
                    // toast.
                    if (result.equals("")) {
                        Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT).show();
                        callBack.onAsyncTaskFailure(null, 0, null);
                    } else {
                        LogUtil.i(result);
                        JSONObject jsonObject = new JSONObject(result);

                        // A missing code reads as 0 and so as success; e.g. {"code":0,"obj":[...]}
                        // passes the array's JSON text to Order.parseOrder.
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        String obj = jsonObject.optString("obj");
                        if (code == 0) {
                            if (obj != null) {
                                callBack.onAsyncTaskSucces(Order.parseOrder(obj));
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
                    // Runs after every onSuccess outcome, so the dialog closes even when parsing
                    // throws.
                    if (isLoading) {
                        dismissLoadingDialog();
                    }
                }
            }
        });
    }
}
