/*
 * Places a course order on the server: the constructor stores buyer, invoice and address data and
 * at once sends a signed POST, with a loading dialog shown until the reply arrives. The reply is
 * parsed as JSON and routed to the caller's callback. Code 0 delivers the order number string,
 * while the session-invalid code and codes 9802 and -1 report failure; other codes only show a
 * toast. The dialog is closed by the finally block on every path of the success handler, and also
 * in the network failure handler.
 */
package com.ixleria.kaoyan.buy.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.entity.InvoiceTitle;
import com.ixleria.kaoyan.buy.entity.InvoiceType;
import com.ixleria.kaoyan.buy.entity.UserAddress;
import com.ixleria.kaoyan.buy.entity.UserInfo;
import com.ixleria.kaoyan.task.BaseAsyncTask;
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

public class PostCreateOrderTask extends BaseAsyncTask{
	
	private String sid;
	private String courseIds;
	private UserInfo userInfo;
	/**
	 * Only the value 1 adds the invoice and address fields; any other value sends the order
	 * without them.
	 */
	private int needInvoice;
	private InvoiceTitle invoiceTitle;
	private InvoiceType invoiceType;
	private UserAddress userAddress;
	
	/**
	 * The request starts as soon as the object is built, so every argument must be ready at
	 * construction; the context must be a FragmentActivity because the loading dialog casts it.
	 */
	public PostCreateOrderTask(Context context,String sid,String courseIds,UserInfo userInfo,int needInvoice,InvoiceTitle invoiceTitle,InvoiceType invoiceType,UserAddress userAddress,AsyncTaskCallBack callBack){
		super(context, callBack);
		this.sid = sid;
		this.courseIds = courseIds;
		this.userInfo = userInfo;
		this.needInvoice = needInvoice;
		this.invoiceTitle = invoiceTitle;
		this.invoiceType = invoiceType;
		this.userAddress = userAddress;
		startRequest();
	}
	
	public void startRequest() {
		sendRequest();
	}

	private void sendRequest(){
		showLoadingDialog((FragmentActivity) context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", UrlHelper.getInstance().getAppId());
		params.put("sid", sid);
		params.put("courseId", courseIds);
		// Without userInfo both keys are still sent, each with an empty string.
		if(userInfo != null){
			params.put("userRealName", userInfo.getUserRealName());
			params.put("mobile", userInfo.getMobile());
		}else{
			params.put("userRealName", "");
			params.put("mobile", "");
		}
		params.put("needInvoice", needInvoice + "");
		// With an invoice, userAddress, invoiceTitle and invoiceType are all read here, so each
		// must be non-null whenever needInvoice is 1.
		if(needInvoice == 1){
			//需要发票
			params.put("addressId", userAddress.getId());
			params.put("invoice.tel0", "");
			params.put("invoice.tel1", "");
			params.put("invoice.address", userAddress.getAddress());
			params.put("invoice.area", userAddress.getArea());
			params.put("invoice.city", userAddress.getCity());
			params.put("invoice.phone", userAddress.getPhone());
			params.put("invoice.postCode", userAddress.getPostCode());
			params.put("invoice.province", userAddress.getProvince());
			params.put("invoice.realName", userAddress.getUserName());
			
			params.put("invoice.title", invoiceTitle.getText());
			params.put("invoice.titleType", invoiceTitle.getId() + "");
			params.put("invoice.type", invoiceType.getId() + "");
		}
		// The signature is computed from the entries put so far, so a parameter added after this
		// line would not be part of it.
		params.put("sign", BuildBaseParams.getSign(params));
		BuildHeaderParams.addHeaderMap(context, finalHttp);
		finalHttp.post(ServerAddress.POST_CREATE_ORDER,
				BuildBaseParams.getAjaxParams(params), new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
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
							// An empty body ends handling with no callback, but the finally block
							// still closes the dialog.
							if (result.equals("")) {
								return;
							}
							LogUtil.i(result);
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.optInt("code");
							if (code == 0) {
								JSONObject object = jsonObject.optJSONObject("obj");
								String orderNo = object.optString("orderNo");
								callBack.onAsyncTaskSucces(orderNo);
							}else if(code==ConstantsUtils.CODE_SID_INVALID) {
								callBack.onAsyncTaskFailure(null, code, null);
							}else if(code == 9802 || code == -1){
								String strMsg = jsonObject.optString("obj");
								callBack.onAsyncTaskFailure(null, code, strMsg);
							}else {
								Toast.makeText(context, R.string.service_error,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onAsyncTaskFailure(e, 0, context.getString(R.string.service_error));
						}finally {
							dismissLoadingDialog();
						}
					}
				});
	}

}
