/*
 * Base for screens that show one order's detail, fetched by order number. onStart looks up the
 * shared views, reads the "order_no" extra and asks a DetailController to run OrderDetailTask. On
 * success the controller calls displayContent, which fills prices and times and rebuilds the
 * course list. Subclasses override it to fill the invoice, receiver and source views, which the
 * base only looks up. The controller can also run OrderCancelTask and reports the result through
 * the onCancelOrder hook; on either task, a CODE_SID_INVALID failure calls logout(true) and any
 * other failure leaves the screen unchanged.
 */
package com.ixleria.kaoyan.more;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.entity.OrderDetail;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.task.OrderCancelTask;
import com.ixleria.kaoyan.task.OrderDetailTask;

import java.util.List;
import com.ixleria.kaoyan.utils.ConstantsUtils;

public abstract class BaseOrderDetailActivity extends BaseActivity {
	private String mOrderNo;
	protected TextView mTvFrom;
	private DetailController mController;

	/**
	 * Hook that receives the OrderCancelTask result. It does nothing here, so subclasses that
	 * cancel orders override it to update the screen.
	 */
	protected void onCancelOrder(boolean result) {
	}

	protected Button mBtnPay;
	protected Button mBtnCancel;

	/**
	 * This static nested class holds its activity in mAct and calls back into its protected
	 * methods (displayContent, onCancelOrder, logout) from the task callbacks.
	 */
	protected static class DetailController {
		private BaseOrderDetailActivity mAct;

		public DetailController(BaseOrderDetailActivity activity) {
			this.mAct = activity;
		}

		public void fillDetailUi(boolean loading, String order) {
			OrderDetailTask task = new OrderDetailTask(mAct,
					new BaseAsyncTask.AsyncTaskCallBack<OrderDetail>() {

						@Override
						public void onAsyncTaskFailure(Throwable t,
								int errorNo, String strMsg) {
							if(errorNo == ConstantsUtils.CODE_SID_INVALID){
								mAct.logout(true);
							}
						}

						@Override
						public void onAsyncTaskSucces(OrderDetail orderList) {
							mAct.displayContent(orderList);
						}
					});

			// The loading flag is passed straight to the task, and the result reaches the screen
			// only through displayContent.
			task.sendRequest(loading, order);
		}

		public void cancelOrder(String orderNo) {
			OrderCancelTask task = new OrderCancelTask(mAct, orderNo,
					new BaseAsyncTask.AsyncTaskCallBack<Boolean>() {

						@Override
						public void onAsyncTaskFailure(Throwable t,
								int errorNo, String strMsg) {
							if(errorNo == ConstantsUtils.CODE_SID_INVALID){
								mAct.logout(true);
							}
						}

						@Override
						public void onAsyncTaskSucces(Boolean flag) {
							mAct.onCancelOrder(flag);
						}
					});
			// The order number goes into the constructor here, so sendRequest takes no arguments,
			// unlike the detail request.
			task.sendRequest();
		}

	}

	protected TextView mOrderNoView;
	protected TextView mOrderTimeView;
	protected TextView mCourseView;
	protected TextView mServiceView;
	protected TextView mDiscountView;
	protected TextView mRealPayView;
	protected TextView mPayTimeView;

	protected TextView mVatHeadView;
	protected TextView mVatContentView;
	protected TextView mVatStatus;

	protected TextView mReceiverView;
	protected TextView mAddress;
	protected TextView mMobile;

	protected void initView() {
		mOrderNoView = (TextView) findViewById(R.id.tv_order_no);
		mOrderTimeView = (TextView) findViewById(R.id.tv_order_time);
		mTvFrom = (TextView) findViewById(R.id.tv_from);
		mCourseView = (TextView) findViewById(R.id.tv_course);
		mServiceView = (TextView) findViewById(R.id.tv_service);
		mDiscountView = (TextView) findViewById(R.id.tv_discount);
		mRealPayView = (TextView) findViewById(R.id.tv_real_pay);
		mPayTimeView = (TextView) findViewById(R.id.tv_content_pay_time);
		mVatHeadView = (TextView) findViewById(R.id.tv_vat_head);
		mVatContentView = (TextView) findViewById(R.id.tv_vat_content);
		mVatStatus = (TextView) findViewById(R.id.tv_vat_status);
		mReceiverView = (TextView) findViewById(R.id.tv_receiver);
		mAddress = (TextView) findViewById(R.id.tv_address_detail);
		mMobile = (TextView) findViewById(R.id.tv_mobile);
		mBtnPay = (Button) findViewById(R.id.btn_go_pay);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel_order);
	}

	/**
	 * onStart runs each time the activity becomes visible, so the views are looked up and the
	 * detail is fetched again, for example after returning from another screen. The subclass must
	 * have called setContentView in onCreate before this runs.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initView();
		mOrderNo = getOrderNo();
		mController = new DetailController(this);
		mController.fillDetailUi(true, mOrderNo);

	}

	/**
	 * Gives "" when there is no intent; an intent without the "order_no" extra gives null.
	 */
	protected String getOrderNo() {
		Intent intent = getIntent();
		return ((null == intent) ? "" : intent.getStringExtra("order_no"));
	}

	/**
	 * Rebuilds ll_course_list from scratch, and removeAllViews drops the earlier rows first so
	 * repeated loads don't stack. products must be non-null. A separator follows every row except
	 * the last, so 3 products give 5 children: row, line, row, line, row.
	 */
	protected void makeCourseListView(List<OrderDetail.OrderProduct> products) {
		LinearLayout mLayoutCourseList = (LinearLayout) findViewById(R.id.ll_course_list);
		mLayoutCourseList.removeAllViews();
		for(int i = 0;i < products.size();i ++) {
			OrderDetail.OrderProduct product = products.get(i);
			View itemView = LayoutInflater.from(this).inflate(R.layout.layout_item_course_detail, null);
			TextView courseName = (TextView) itemView.findViewById(R.id.tv_course_name);
			TextView orderId = (TextView) itemView.findViewById(R.id.tv_order_id);
			TextView endTime = (TextView) itemView.findViewById(R.id.tv_end_time);
			TextView price = (TextView) itemView.findViewById(R.id.tv_course_price);
			TextView status = (TextView) itemView.findViewById(R.id.tv_fire_status);
			
			courseName.setText(product.getDisplay_name());
			orderId.setText("编号" + product.getId());
			endTime.setText("有效期至" + product.getEnd_time());
			
			// status 1 and 0 are shown as normal, any other status greys the item out
			if (product.getOrder_product_status() == 1
					|| product.getOrder_product_status() == 0) {
				price.setTextColor(getResources().getColor(R.color.font_black));
				courseName.setTextColor(getResources().getColor(R.color.font_black));
				status.setVisibility(View.GONE);
			} else {
				status.setText(product.getOrder_product_status_desc());
				price.setTextColor(getResources().getColor(R.color.font_gray));
				courseName.setTextColor(getResources().getColor(R.color.font_gray));
				status.setVisibility(View.VISIBLE);
			}
			
			price.setText("¥" + product.getPrice());
			mLayoutCourseList.addView(itemView);
			if(i != products.size() -1){
				TextView line = new TextView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				line.setHeight(2);
				line.setBackgroundResource(R.color.line_bg);
				mLayoutCourseList.addView(line);
			}
		}
	}

	protected void displayContent(OrderDetail detail) {
		mOrderNoView.setText(detail.getOrderNo());
		mOrderTimeView.setText(detail.getCreateTime());
		mCourseView.setText("¥" + detail.getOrderBeforePrice());
		mServiceView.setText("¥" + detail.getTutorialPrice());
		// The promotion price is shown as a deduction, so a value of 20 reads "-¥20".
		mDiscountView.setText("-¥" + detail.getPromotePrice());
		mRealPayView.setText("¥" + detail.getOrderPrice());
		makeCourseListView(detail.getOrderProducts());
		mPayTimeView.setText(detail.getPayTime());
	}
}
