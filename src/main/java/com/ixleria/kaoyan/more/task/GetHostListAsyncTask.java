/*
 * Fetches a list of Host objects for a session id and reports it through the callback handed to
 * BaseAsyncTask. The constructor stores sid and starts the request at once, so creating the task
 * is enough; each further startRequest call sends another request. sendRequest shows a loading
 * dialog, signs the app_id and sid parameters, adds headers to the shared finalHttp client and
 * posts. The AjaxCallBack then parses the reply and calls onAsyncTaskSucces or onAsyncTaskFailure,
 * and both of its handlers dismiss the dialog.
 */
package com.ixleria.kaoyan.more.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.more.entity.Host;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.utils.BuildBaseParams;
import com.ixleria.kaoyan.utils.BuildHeaderParams;
import com.ixleria.kaoyan.utils.LogUtil;
import com.ixleria.kaoyan.utils.ServerAddress;
import com.ixleria.kaoyan.utils.UrlHelper;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求 Host 列表的异步任务
 */
public class GetHostListAsyncTask extends BaseAsyncTask {
    private String sid;

    public GetHostListAsyncTask(Context context, String sid,
                                AsyncTaskCallBack callBack) {
        super(context, callBack);
        this.sid = sid;
        startRequest();
    }

    public void startRequest() {
        sendRequest();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void sendRequest() {
        // The context must be a FragmentActivity, or this cast throws before any request is sent.
        showLoadingDialog((FragmentActivity) context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", UrlHelper.getInstance().getAppId());
        params.put("sid", sid);

        // The sign is computed from the map before the "sign" entry is added, so it covers app_id
        // and sid only. A parameter put into the map after this line would not be signed.
        params.put("sign", BuildBaseParams.getSign(params));
        BuildHeaderParams.addHeaderMap(context, finalHttp);

        finalHttp.post(ServerAddress.GET_HOST_LIST,
                BuildBaseParams.getAjaxParams(params),
                new AjaxCallBack<Object>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // A network failure notifies the caller first, then closes the dialog and
                        // shows a toast.
                        callBack.onAsyncTaskFailure(t, errorNo, strMsg);
                        dismissLoadingDialog();
                        Toast.makeText(context, R.string.neterror,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        try {
                            String result = t.toString();
                            // An empty body reports a failure; the finally block
                            // still dismisses the dialog.
                            if (result.equals("")) {
                                callBack.onAsyncTaskFailure(null, 0, null);
                                return;
                            }

                            LogUtil.i(result);
                            final JSONObject jsonObject = new JSONObject(result);
                            // optInt yields 0 when "code" is missing or not a number, so such a
                            // reply is handled as a success.
                            int code = jsonObject.optInt("code");

                            if (code == 0) {
                                try {
                                    String string = jsonObject
                                            .optString("obj");
                                    List<Host> hostList = new ArrayList<Host>();
                                    // optString returns "" rather than null, so this check always
                                    // passes. Gson returns null for "", so a null result is
                                    // replaced with an empty list.
                                    if (code == 0 && string != null) {
                                        Gson gson = new Gson();
                                        Type type = new TypeToken<ArrayList<Host>>() {
                                        }.getType();
                                        hostList = gson
                                                .fromJson(string, type);
                                        if (hostList == null) {
                                            hostList = new ArrayList<Host>();
                                        }
                                    }
                                    callBack.onAsyncTaskSucces(hostList);
                                } catch (JsonParseException e) {
                                    // A parse error reports a failure.
                                    e.printStackTrace();
                                    callBack.onAsyncTaskFailure(e, code, e.getMessage());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (code == ConstantsUtils.CODE_SID_INVALID) {
                                // An invalid session reports failure with its code and no
                                // exception, so the caller can tell this case apart. Any other
                                // non-zero code only shows a toast and sends no callback.
                                callBack.onAsyncTaskFailure(null, code, null);
                            } else {
                                Toast.makeText(context, R.string.service_error,
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON reports failure with code 0 and the parser's message.
                            callBack.onAsyncTaskFailure(e, 0, e.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dismissLoadingDialog();
                        }
                    }

                });
    }

}
