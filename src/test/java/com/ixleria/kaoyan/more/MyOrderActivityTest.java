/*
 * Robolectric tests of the order screens: the list tabs with paging, cancelling from a row, a
 * forced logout on an expired session, and the detail screen for each order status. Orders are
 * seeded by posting signed forms straight to the stub server through post, in the way the app's
 * tasks send them. BuyApi is read back to check status on the server side. list waits until a
 * tab's OrderFragment has a view and returns its list. scrollToBottom fakes the scroll events that
 * make a tab load its next page.
 */
package com.ixleria.kaoyan.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixleria.kaoyan.LoginActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.TestSupport;
import com.ixleria.kaoyan.entity.Order;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.more.fragment.OrderFragment;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.task.OrderCancelTask;
import com.ixleria.kaoyan.utils.BuildBaseParams;
import com.ixleria.kaoyan.utils.UrlHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import stub.server.BuyApi;

/** My orders: the three tabs, paging, cancel, and the detail screen of each status. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

    /**
     * Signed-in user from setUp; its sid signs every post and its id keys the BuyApi lookups.
     */
    private UserEntity user;

    @Before
    public void setUp() {
        TestSupport.server().reset();
        user = TestSupport.signIn();
    }

    @Test
    public void ordersAreListedByTabAndPaged() throws Exception {
        // 25 orders of one course are created; cancelling the orders at BuyApi indices 24 and 23
        // leaves 23 unpaid and 2 closed.
        for (int i = 0; i < 25; i++) {
            createOrder("2101");
        }
        cancel(BuyApi.orders(user.getUser_id()).get(24).orderNo);
        cancel(BuyApi.orders(user.getUser_id()).get(23).orderNo);

        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView all = list(activity, OrderFragment.MODE_ALL);
        // The adapters count one row more than the orders they hold: 26 for all 25 orders, 24 for
        // the 23 unpaid and 3 for the 2 closed. A first page of 21 is therefore 20 orders.
        TestSupport.waitUntil(() -> all.getAdapter().getCount() == 21);
        ListView noPay = list(activity, OrderFragment.MODE_NO_PAY);
        TestSupport.waitUntil(() -> noPay.getAdapter().getCount() == 21);

        // scrolled to the bottom: the next page comes, with no order twice
        scrollToBottom(all);
        // Only items 0 to 24 are read as orders; the 26th row is the extra one.
        TestSupport.waitUntil(() -> all.getAdapter().getCount() == 26);
        Set<String> numbers = new HashSet<String>();
        for (int i = 0; i < 25; i++) {
            numbers.add(((Order.OrderItem) all.getAdapter().getItem(i)).orderNo);
        }
        // 25 distinct numbers mean the second page repeats no order of the first.
        assertEquals(25, numbers.size());
        scrollToBottom(noPay);
        // The unpaid tab pages the same way: 23 unpaid orders give a count of 24.
        TestSupport.waitUntil(() -> noPay.getAdapter().getCount() == 24);

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The closed tab is reached by moving the pager to item 2 first; its fragment is then
        // found by mode like the others.
        ListView closed = list(activity, OrderFragment.MODE_CANCEL);
        TestSupport.waitUntil(() -> closed.getAdapter().getCount() == 3);
        // "2" is how a closed order's status reads in the list; the cancel test waits for the same
        // value.
        assertEquals("2", ((Order.OrderItem) closed.getAdapter().getItem(0)).status);
    }

    @Test
    public void cancelMovesAnUnpaidOrderToClosedButNotAPaidOne() throws Exception {
        // The 1101 order is paid from a 5000 balance through pay/pay with the account password,
        // leaving cash_price and pay_way_id empty.
        String paid = createOrder("1101");
        BuyApi.credit(user.getUser_id(), "5000");
        JsonObject payReply = post("pay/pay", "encrype_order_no", paid, "pwd", TestSupport.PASSWORD,
                "cash_price", "", "pay_way_id", "");
        assertEquals(0, payReply.get("code").getAsInt());
        // The 2101 order stays unpaid, so the list holds one paid and one unpaid order, 3 rows
        // with the extra one.
        createOrder("2101");

        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView all = list(activity, OrderFragment.MODE_ALL);
        TestSupport.waitUntil(() -> all.getAdapter().getCount() == 3);
        // Row 0 shows a visible cancel button. Clicking it closes that order on the server, so
        // BuyApi's first order becomes STATUS_CLOSED and the row's status turns to "2".
        View row = all.getAdapter().getView(0, null, all);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_cancel_order).getVisibility());
        row.findViewById(R.id.btn_cancel_order).performClick();
        TestSupport.waitUntil(() -> "2".equals(((Order.OrderItem) all.getAdapter().getItem(0)).status));
        assertEquals(BuyApi.STATUS_CLOSED, BuyApi.orders(user.getUser_id()).get(0).status);
        // The paid row hides its cancel button with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, all.getAdapter().getView(1, null, all)
                .findViewById(R.id.btn_cancel_order).getVisibility());

        // the server refuses to cancel the paid one
        final Boolean[] result = {null};
        // OrderCancelTask is run directly for the paid order because its button is hidden. The
        // one-element array lets the callback hand back its flag, and null means no answer yet.
        new OrderCancelTask(activity, BuyApi.order(user.getUser_id(), paid).orderNo,
                new BaseAsyncTask.AsyncTaskCallBack<Boolean>() {
                    @Override
                    public void onAsyncTaskSucces(Boolean flag) {
                        result[0] = flag;
                    }

                    @Override
                    public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
                    }
                }).sendRequest();
        TestSupport.waitUntil(() -> result[0] != null);
        // The callback's success path is reached with false, and the order stays STATUS_PAID on
        // the server.
        assertFalse(result[0]);
        assertEquals(BuyApi.STATUS_PAID, BuyApi.order(user.getUser_id(), paid).status);
    }

    @Test
    public void cancellingWithAnExpiredSessionForcesLogout() throws Exception {
        createOrder("2101");
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView all = list(activity, OrderFragment.MODE_ALL);
        TestSupport.waitUntil(() -> all.getAdapter().getCount() == 2);
        // Clearing the server's sessions makes the signed-in user's sid unknown before the cancel
        // click.
        TestSupport.server().sessions.clear();

        all.getAdapter().getView(0, null, all).findViewById(R.id.btn_cancel_order).performClick();
        // peekNextStartedActivity only looks without taking the intent, so getNextStartedActivity
        // can still take it for the checks below.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isForced", false));
    }

    @Test
    public void eachStatusOpensItsDetailScreen() throws Exception {
        // Three orders end in three states: 1101 paid, one cancelled through BuyApi's first order,
        // and 2101 left unpaid.
        String paid = createOrder("1101");
        BuyApi.credit(user.getUser_id(), "5000");
        post("pay/pay", "encrype_order_no", paid, "pwd", TestSupport.PASSWORD, "cash_price", "", "pay_way_id", "");
        createOrder("1201");
        cancel(BuyApi.orders(user.getUser_id()).get(0).orderNo);
        createOrder("2101");

        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView all = list(activity, OrderFragment.MODE_ALL);
        TestSupport.waitUntil(() -> all.getAdapter().getCount() == 4);
        // screens[i] is the detail class expected for row i, so the rows are expected in the order
        // unpaid, closed, paid.
        Class<?>[] screens = {OrderWaitPayActivity.class, OrderClosedActivity.class, OrderCompleteActivity.class};
        for (int i = 0; i < 3; i++) {
            Order.OrderItem item = (Order.OrderItem) all.getAdapter().getItem(i);
            all.getAdapter().getView(i, null, all).findViewById(R.id.rl_order_list).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Each detail screen is built from the intent the row click started and loads its
            // order asynchronously; the shown number must match the row's orderNo.
            BaseOrderDetailActivity detail = (BaseOrderDetailActivity) Robolectric
                    .buildActivity(screens[i].asSubclass(BaseOrderDetailActivity.class), intent).setup().get();
            TextView orderNo = detail.findViewById(R.id.tv_order_no);
            TestSupport.waitUntil(() -> item.orderNo.equals(orderNo.getText().toString()));
            if (detail instanceof OrderCompleteActivity) {
                // the payment records travel on to their own screen
                detail.findViewById(R.id.tv_pay_info).performClick();
                PayInfoActivity info = Robolectric.buildActivity(PayInfoActivity.class,
                        shadowOf(detail).getNextStartedActivity()).setup().get();
                ListView records = info.findViewById(R.id.lv_pay_info);
                // The single payment made through pay/pay gives one record, shown with the balance
                // pay-way text.
                assertEquals(1, records.getAdapter().getCount());
                TextView way = records.getAdapter().getView(0, null, records).findViewById(R.id.tv_pay_way);
                assertEquals("余额支付", way.getText().toString());
            }
        }
    }

    /**
     * Polls until the fragment for mode is present and has created its view, since neither is
     * certain right after the activity's setup.
     */
    private static ListView list(MyOrderActivity activity, byte mode) {
        TestSupport.waitUntil(() -> fragment(activity, mode) != null && fragment(activity, mode).getView() != null);
        return fragment(activity, mode).getView().findViewById(R.id.lv_order);
    }

    /**
     * Scans the fragment manager for the OrderFragment whose "mode" argument byte equals mode;
     * returns null when none is there yet.
     */
    private static Fragment fragment(MyOrderActivity activity, byte mode) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment && f.getArguments().getByte("mode") == mode) {
                return f;
            }
        }
        return null;
    }

    /** What a fling to the last row reports to the list's scroll listener. */
    private static void scrollToBottom(ListView list) throws Exception {
        // The listener is read from AbsListView's private mOnScrollListener field by reflection,
        // since ListView offers no getter for it.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
        int count = list.getAdapter().getCount();
        // Reports the last 6 of count rows as visible, for example first row 15 of 21, then an
        // idle state; together these mimic a stop at the bottom.
        listener.onScroll(list, count - 6, 6, count);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Creates an unpaid order as the confirm-order screen does; returns its opaque number. */
    private String createOrder(String courseIds) throws Exception {
        // needInvoice is sent as "0". The assertion message carries the whole reply, so a failed
        // create shows the reason.
        JsonObject reply = post("order/create", "courseId", courseIds, "userRealName", "张三", "mobile", "",
                "needInvoice", "0");
        assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
        // The value returned is what pay/pay takes as encrype_order_no and what BuyApi.order looks
        // an order up by.
        return reply.getAsJsonObject("obj").get("orderNo").getAsString();
    }

    private void cancel(String orderNo) throws Exception {
        // Fails unless the reply's obj.cancel is true.
        assertTrue(post("order/cancel", "orderNo", orderNo).getAsJsonObject("obj").get("cancel").getAsBoolean());
    }

    /** A signed form POST of the signed-in user, as the app's tasks send it. */
    private JsonObject post(String path, String... keyValues) throws Exception {
        // A LinkedHashMap keeps the body in insertion order. The sign covers app_id, sid and the
        // given pairs and is added only after it is computed.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("app_id", UrlHelper.getInstance().getAppId());
        params.put("sid", user.getSid());
        // keyValues alternate key and value; an odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        params.put("sign", BuildBaseParams.getSign(params));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Values are URL-encoded as UTF-8 and keys are written as they are; no "&" goes before
            // the first pair.
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(UrlHelper.getInstance().getApiDomainUrl() + path)
                .openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = http.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = http.getInputStream();
        // The \A delimiter makes Scanner return the whole stream as one token; an empty reply
        // makes next() throw NoSuchElementException.
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return JsonParser.parseString(reply).getAsJsonObject();
    }
}
