/*
 * Shows a list of orders, loaded page by page, and lets the user pay for, cancel or open each
 * order. The mode set by newInstance becomes a status string for OrderPresenter. The presenter
 * fetches data and calls back through the IOrderDisplay methods here: updateListView swaps in a
 * fresh list, loadMoreListView appends a page, and showEmpty or showError replace the list inside
 * its parent view. Scrolling to the footer row loads the next page, and the hasMoreData flag stops
 * this once the presenter reports no more data. A fresh load is requested on every resume, on
 * retry and after a successful cancel.
 */
package com.ixleria.kaoyan.more.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.BaseFragment;
import com.ixleria.kaoyan.MyApp;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.ChoosePaymentActivity;
import com.ixleria.kaoyan.entity.Order;
import com.ixleria.kaoyan.more.IOrderDisplay;
import com.ixleria.kaoyan.more.OrderClosedActivity;
import com.ixleria.kaoyan.more.OrderCompleteActivity;
import com.ixleria.kaoyan.more.OrderPresenter;
import com.ixleria.kaoyan.more.OrderWaitPayActivity;
import com.ixleria.kaoyan.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseFragment implements IOrderDisplay {

    public static final byte MODE_ALL = 0x00;
    public static final byte MODE_NO_PAY = 0x01;
    public static final byte MODE_CANCEL = 0x10;

    private LinearLayout mFooter;

    private ListView mOrderListView;
    private OrderListAdapter mApdater;

    private View mEmptyView;
    private View mErrorView;
    private ViewGroup mListParents;
    private ViewGroup parent;

    private OrderPresenter mPresenter;

    private boolean hasMoreData = true;

    /**
     * Stores the mode under the "mode" argument key, which onViewCreated reads back with
     * getArguments. A fragment built without this factory has no arguments and fails there.
     */
    public static OrderFragment newInstance(byte mode) {
        OrderFragment orderFragment = new OrderFragment();
        Bundle bundle = new Bundle();
        bundle.putByte("mode", mode);
        orderFragment.setArguments(bundle);
        return orderFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is passed as both constructor arguments. The presenter must exist before
        // onViewCreated and onResume, because both call it.
        mPresenter = new OrderPresenter(this, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_order, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 设置拉取数据的状态
        byte type = getArguments().getByte("mode");
        String status;
        // Maps the mode to the presenter's status filter: MODE_ALL gives "-1", MODE_NO_PAY gives
        // "0", and MODE_CANCEL or any other byte gives "2". These are the same values getView
        // compares item.status against.
        if (type == MODE_ALL) {
            status = "-1";
        } else if (type == MODE_NO_PAY) {
            status = "0";
        } else {
            status = "2";
        }
        mPresenter.setPullStatus(status);

        // 加载更多布局
        mFooter = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_normal_refresh_footer, null);

        // 列表
        mOrderListView = (ListView) view.findViewById(R.id.lv_order);
        // The footer is added as an extra row before setAdapter. From then on getAdapter() returns
        // a wrapper whose count includes that row, even while the row is GONE.
        mOrderListView.addFooterView(mFooter);
        mApdater = new OrderListAdapter(this);
        mOrderListView.setAdapter(mApdater);

        // 空布局和错误页布局
        mEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_order_empty, null);
        mErrorView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_order_error, null);
        // The parent is kept because showEmpty, showError and updateListView swap its children.
        // The empty view is added to it because setEmptyView only toggles visibility and needs the
        // view already in the hierarchy.
        mListParents = (ViewGroup) mOrderListView.getParent();
        mListParents.addView(mEmptyView);
        mOrderListView.setEmptyView(mEmptyView);

        // 加载更多布局隐藏
        mFooter.setVisibility(View.GONE);

        // 设置更新数据
        mOrderListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int mLastItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With the footer counted, the last visible position equals the count only at the
                // very bottom. For example, 25 orders plus the footer give 26, and a first visible
                // item of 18 with 8 visible also gives 26. So when scrolling stops there, the next
                // page is requested unless one is already loading.
                if (mOrderListView.getAdapter().getCount() == mLastItem &&
                    scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (hasMoreData()) {
                        if (!mPresenter.mIsLoading) {
                            mPresenter.requestData(true, false);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastItem = firstVisibleItem + visibleItemCount;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.requestData(false, true);
    }

    private boolean hasMoreData() {
        // Paging needs both the flag and more than 20 rows in the wrapped adapter, footer
        // included. So a first page of 20 orders or fewer never triggers a further request.
        return hasMoreData && mOrderListView.getAdapter().getCount() > 20;
    }

    @Override
    public void showEmpty() {
        // Removing all children also detaches the list itself. updateListView notices the missing
        // parent and restores it.
        mListParents.removeAllViews();
        mListParents.addView(mEmptyView);
        mOrderListView.setEmptyView(mEmptyView);
    }

    @Override
    public void showError() {
        // The error view replaces the list only when fewer than two orders are shown. Otherwise
        // the loaded rows stay and no error view appears.
        if (mApdater.getCount() < 2) {
            mListParents.removeAllViews();
            mListParents.addView(mErrorView);

            TextView retry = (TextView) mErrorView.findViewById(R.id.iv_retry_txt);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry makes the same request as onResume.
                    mPresenter.requestData(false, true);
                }
            });
            mOrderListView.setEmptyView(mErrorView);
        }
    }

    @Override
    public void updateListView(List<Order.OrderItem> items) {
        // The adapter adopts this list rather than copying it. Later pages are appended into it,
        // so it must support addAll. After showEmpty or showError the list has left its parent,
        // so it is put back first.
        if (mOrderListView.getParent() == null) {
            mListParents.removeAllViews();
            mListParents.addView(mOrderListView);
            mListParents.addView(mEmptyView);
            mOrderListView.setEmptyView(mEmptyView);
        }
        mApdater.replaceItems(items);
    }

    @Override
    public void loadMoreListView(List<Order.OrderItem> items) {
        // Appends to the list the adapter already holds: either the one adopted by updateListView
        // or the adapter's own initial ArrayList.
        mApdater.addItems(items);
    }

    @Override
    public void showLoadMore() {
        mFooter.setVisibility(View.VISIBLE);
        ImageView iv = (ImageView) mFooter.findViewById(R.id.iv_normal_refresh_footer_chrysanthemum);
        // The footer's image must carry an AnimationDrawable, or this cast throws. stopLoadMore
        // makes the same cast.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void stopLoadMore() {
        mFooter.setVisibility(View.GONE);
        ImageView iv = (ImageView) mFooter.findViewById(R.id.iv_normal_refresh_footer_chrysanthemum);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.stop();
    }

    @Override
    public void showNoMoreData() {
        // Nothing in this class sets the flag back to true. After this, scrolling no longer loads
        // further pages for this fragment instance.
        hasMoreData = false;
        Toast.makeText(getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
    }

    // 提示取消订单的结果，成功后重新拉取列表
    @Override
    public void showCancelOrder(boolean result) {
        Toast.makeText(getContext(), result ? "取消成功" : "取消失败", Toast.LENGTH_SHORT).show();
        if (result) {
            mPresenter.requestData(false, true);
        }
    }

    public class OrderListAdapter extends BaseAdapter {
        /**
         * Holds the rows in display order. replaceItems swaps the reference and addItems appends
         * into it.
         */
        private List<Order.OrderItem> mItems = null;
        private OrderFragment mFragment;
        /**
         * Used to start the detail screens. It is taken from the fragment when the adapter is
         * built in onViewCreated, by which time the fragment is attached.
         */
        private BaseActivity mAct;

        public OrderListAdapter(OrderFragment fragment) {
            mItems = new ArrayList<Order.OrderItem>();
            mAct = (BaseActivity) fragment.getActivity();
            mFragment = fragment;
        }

        public OrderListAdapter(List<Order.OrderItem> orderItems) {
            mItems = orderItems;
        }

        /**
         * Both mutators are synchronized on the adapter and call notifyDataSetChanged so the list
         * redraws with the new count.
         */
        public synchronized void addItems(List<Order.OrderItem> items) {
            mItems.addAll(items);
            notifyDataSetChanged();
        }

        public synchronized void replaceItems(List<Order.OrderItem> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MyApp.getAppContext()).inflate(R.layout.list_item_order, parent, false);
            }

            TextView tvOrderTime = ViewHolder.get(convertView, R.id.tv_order_time);
            final TextView payStatus = ViewHolder.get(convertView, R.id.tv_wait_pay);
            TableLayout orderLayout = ViewHolder.get(convertView, R.id.tl_order_list);
            RelativeLayout orderDetailView = ViewHolder.get(convertView, R.id.rl_order_list);
            TextView realPayView = ViewHolder.get(convertView, R.id.tv_real_pay);
            Button btnCancel = ViewHolder.get(convertView, R.id.btn_cancel_order);
            Button btnPay = ViewHolder.get(convertView, R.id.btn_go_pay);

            final Order.OrderItem item = (Order.OrderItem) getItem(position);
            tvOrderTime.setText(item.createTime);
            realPayView.setText("¥" + String.valueOf(item.price));
            String[] productNames = item.productDisplayNames.split(",");
            // Rows are recycled, so the product rows of the previously bound order are cleared
            // before this order's rows are added.
            orderLayout.removeAllViews();
            if(productNames != null){
            	int size = productNames.length;
            	Context c = convertView.getContext();
            	// Builds one table row per comma-separated product name. Every row after the first
            	// gets a 50 pixel top margin, so "A,B" yields two rows with the second 50 pixels
            	// lower.
            	for(int i = 0; i < size;i++){
            		TableRow tableRow = new TableRow(c);
            		TextView tv = new TextView(c);
            		tv.setTextColor(MyApp.getAppContext().getResources().getColor(R.color.font_black));
            		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            		TableRow.LayoutParams trlp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
            		if(i!=0){
            			trlp.setMargins(0, 50, 0, 0);
            		}
            		tv.setLayoutParams(trlp);
            		tv.setText(productNames[i]);
            		tableRow.addView(tv);
            		orderLayout.addView(tableRow);
            	}
            }

            // Listeners are set on each bind so a recycled row acts on the order it now shows. The
            // item is captured as final for this.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.mPresenter.cancelOrder(item.orderNo);
                }
            });

            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the payment screen from the fragment, passing the encrypted order
                    // number under the "encrype_order_no" key. The detail screens below are
                    // started through mAct instead.
                    Intent intent = new Intent(getActivity(), ChoosePaymentActivity.class);
                    intent.putExtra("encrype_order_no", item.encrypt_orderNo);
                    startActivity(intent);
                }
            });

            // 是否付款
            if (item.status.equals("0")) {
                // Status "0" shows both buttons with the unpaid label. Statuses "1" and "2" make
                // both buttons INVISIBLE, keeping their space, and show the complete or closed
                // label. Any other status leaves whatever the recycled row last showed.
                btnPay.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
                payStatus.setText(R.string.order_no_pay);
                payStatus.setTextColor(MyApp.getAppContext().getResources().getColor(R.color.font_blue));
            } else if (item.status.equals("1")) {
                btnPay.setVisibility(View.INVISIBLE);
                btnCancel.setVisibility(View.INVISIBLE);
                payStatus.setText(R.string.order_complete);
                payStatus.setTextColor(MyApp.getAppContext().getResources().getColor(R.color.buy_text_gray));
            } else if (item.status.equals("2")) {
                btnPay.setVisibility(View.INVISIBLE);
                btnCancel.setVisibility(View.INVISIBLE);
                payStatus.setText(R.string.order_close);
                payStatus.setTextColor(MyApp.getAppContext().getResources().getColor(R.color.buy_text_gray));
            }

            orderDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the complete, closed or waiting-for-payment screen according to
                    // status, passing the plain order number as "order_no". Any other status does
                    // nothing.
                    if (item.status.equals("1")) {
                        Intent intent = new Intent(mAct, OrderCompleteActivity.class);
                        intent.putExtra("order_no", item.orderNo);
                        mAct.startActivity(intent);
                    } else if (item.status.equals("2")) {
                        Intent intent = new Intent(mAct, OrderClosedActivity.class);
                        intent.putExtra("order_no", item.orderNo);
                        mAct.startActivity(intent);
                    } else if (item.status.equals("0")) {
                        Intent intent = new Intent(mAct, OrderWaitPayActivity.class);
                        intent.putExtra("order_no", item.orderNo);
                        mAct.startActivity(intent);
                    }
                }
            });

            return convertView;
        }
    }
}
