/*
 * Loads pages of orders and cancels orders for a list screen, passing every outcome to an
 * IOrderDisplay. requestData asks for page 0 on a refresh or the stored page number on a
 * load-more, 20 rows at a time. It then routes the reply to the update, append, empty,
 * no-more-data or error views. mIsLoading is set on each request and cleared in both callbacks, so
 * callers can read it to avoid overlapping loads.
 */
package com.ixleria.kaoyan.more;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.entity.Order;
import com.ixleria.kaoyan.more.fragment.OrderFragment;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.task.OrderCancelTask;
import com.ixleria.kaoyan.task.RequestOrderListAsyncTask;
import com.ixleria.kaoyan.utils.Utils;
import com.ixleria.kaoyan.utils.ConstantsUtils;

public class OrderPresenter {
	public static final int PAGE_SIZE = 20;
	/**
	 * Advances only after a load-more that returned rows, so an empty or failed page is asked for
	 * again at the same number. A refresh loads page 0, so the next page is 1.
	 */
	private int mPageNo = 1;
	/**
	 * Status filter sent with every list request; setPullStatus affects only requests made after
	 * it.
	 */
	private String mStattus = "-1";
	public boolean mIsLoading = false;
	private IOrderDisplay mUi;
	private BaseActivity mContext;

	public OrderPresenter(IOrderDisplay present, OrderFragment fragment) {
		mUi = present;
		// The fragment's current activity is kept as the context for the tasks and for logout.
		mContext = (BaseActivity) fragment.getActivity();
	}

	public void setPullStatus(String status) {
		mStattus = status;
	}

	public synchronized void requestData(final boolean isLoadMore,
			final boolean isLoading) {
		mIsLoading = true;
		int pageNo = 0;
		if (isLoadMore) {
			mUi.showLoadMore();
			pageNo = mPageNo;
		}
		new RequestOrderListAsyncTask(mContext, Utils.getSid(), mStattus,
				String.valueOf(pageNo), String.valueOf(PAGE_SIZE), isLoading,
				new BaseAsyncTask.AsyncTaskCallBack<Order>() {
					@Override
					public void onAsyncTaskFailure(Throwable t, int errorNo,
							String strMsg) {
						mIsLoading = false;
						// session invalid
						if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
							mContext.logout(true);
						}
						mUi.stopLoadMore();
						mUi.showError();
					}

					@Override
					public void onAsyncTaskSucces(Order order) {
						mIsLoading = false;
						// A null order, a null list or an empty list all count as no data: a
						// load-more shows the no-more-data state, a refresh shows the empty state,
						// and the page number stays as it was.
						if (order == null || order != null
								&& order.z_data == null || order != null
								&& order.z_data != null
								&& order.z_data.size() == 0) {
							if (isLoadMore) {
								mUi.showNoMoreData();
							} else {
								mUi.showEmpty();
							}
							return;
						}

						if (isLoadMore) {
							// Example: after a refresh mPageNo is 1, so the next load-more asks
							// for page "1" and, when it returns rows, moves mPageNo to 2.
							mPageNo++;
							mUi.stopLoadMore();
							mUi.loadMoreListView(order.z_data);
						} else {
							mPageNo = 1;
							mUi.updateListView(order.z_data);
						}
					}
				});
	}

	public void cancelOrder(String orderNo) {
		OrderCancelTask task = new OrderCancelTask(mContext, orderNo,
				new BaseAsyncTask.AsyncTaskCallBack<Boolean>() {
					@Override
					public void onAsyncTaskFailure(Throwable t, int errorNo,
							String strMsg) {
						// session invalid
						if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
							mContext.logout(true);
						}
					}

					@Override
					public void onAsyncTaskSucces(Boolean flag) {
						mUi.showCancelOrder(flag);
					}

				});
		task.sendRequest();
	}
}
