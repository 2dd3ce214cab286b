/*
 * Callbacks a screen implements to show an order list: replacing or appending items, the error,
 * empty, load-more and no-more-data states, and the result of cancelling an order.
 */
package com.ixleria.kaoyan.more;

import com.ixleria.kaoyan.entity.Order;

import java.util.List;

public interface IOrderDisplay {

	public abstract void updateListView(List<Order.OrderItem> products);

	public abstract void loadMoreListView(List<Order.OrderItem> products);

	public abstract void showError();

	public abstract void showEmpty();

	public abstract void showLoadMore();

	public abstract void stopLoadMore();

	public abstract void showCancelOrder(boolean flag);

	public abstract void showNoMoreData();
	
}
