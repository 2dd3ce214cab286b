/*
 * Exercises the purchase screens under Robolectric against the stub course server, which setUp
 * empties before signing a user in. Each test builds a screen from the intent the previous screen
 * started. It hands results back with receiveResult as the system would, and polls with
 * TestSupport.waitUntil until the screen's server load has landed. It then checks the shown text
 * and the order or balance that BuyApi reports. The helpers chain: confirmOrder opens a priced
 * order screen, payment confirms it and opens the loaded payment screen, and waitForStart picks
 * the wanted screen out of the queued starts.
 */
package com.ixleria.kaoyan.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.TestSupport;
import com.ixleria.kaoyan.buy.entity.Season;
import com.ixleria.kaoyan.entity.SubjectEntity;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.home.HomeActivity;
import com.ixleria.kaoyan.utils.PreferenceUtils;
import com.ixleria.kaoyan.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.BuyApi;

/** The purchase jobs against the stub course server: basket, order with invoice, payment. */
@RunWith(RobolectricTestRunner.class)
public class BuyFlowTest {

    /**
     * The signed-in user from setUp; orders and balances are looked up under its id.
     */
    private UserEntity user;

    @Before
    public void setUp() {
        // Emptying the server first lets a test read its own order as BuyApi.orders(...).get(0),
        // since that is then the user's first order.
        TestSupport.server().reset();
        user = TestSupport.signIn();
    }

    /** Season grid → course basket; the public courses chosen come back and the server prices them. */
    @Test
    public void basketIsPricedByServer() {
        SelectYearActivity year = Robolectric.setupActivity(SelectYearActivity.class);
        final android.widget.GridView grid = year.findViewById(R.id.gridview);
        // The grid fills asynchronously; two seasons are expected, and position 0 is the 2027
        // season the assertion below checks.
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        // The click only queues the start; the captured intent carries the chosen Season and is
        // used to build the course screen.
        Intent toCourse = shadowOf(year).getNextStartedActivity();
        assertEquals("2027", ((Season) toCourse.getSerializableExtra("Season")).getCode());

        SelectCourseActivity course = Robolectric.buildActivity(SelectCourseActivity.class, toCourse).setup().get();
        final TextView discount = course.findViewById(R.id.tv_discount);
        // A non-empty discount text marks that the course screen's server load has arrived, so the
        // clicks that follow act on a loaded screen.
        TestSupport.waitUntil(() -> discount.getText().length() > 0);

        course.findViewById(R.id.public_choose).performClick();
        // The course screen starts the list for a result; the same intent is passed to
        // receiveResult below so the result matches its request.
        Intent toPublic = shadowOf(course).getNextStartedActivityForResult().intent;
        SelectPublicActivity pub = Robolectric.buildActivity(SelectPublicActivity.class, toPublic).setup().get();
        final ListView list = pub.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 4);
        // group 0 is single choice: the second tap replaces the first
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        // With position 1 kept from group 0, position 2 makes a second chosen course, which the
        // label count and the ids below confirm.
        list.performItemClick(null, 2, 2);
        pub.findViewById(R.id.btn_ok).performClick();
        // OK sets the choice as the result and finishes the public screen.
        assertTrue(pub.isFinishing());

        shadowOf(course).receiveResult(toPublic, shadowOf(pub).getResultCode(), shadowOf(pub).getResultIntent());
        final TextView buy = course.findViewById(R.id.btn_buy);
        // The buy button's label carries the basket count, so waiting for 2 waits for the course
        // screen to take in both courses.
        TestSupport.waitUntil(() -> buy.getText().toString().equals("购买（2）"));
        // 480 + 1280, nine tenths for two courses
        assertEquals("1760", ((TextView) course.findViewById(R.id.tv_origin_price)).getText().toString());
        // 1760 × 0.9 = 1584, the discounted total shown as the price.
        assertEquals("1584", ((TextView) course.findViewById(R.id.tv_price)).getText().toString());

        buy.performClick();
        // Course ids are joined with a trailing comma, the same form confirmOrder passes in.
        assertEquals("1102,1201,", shadowOf(course).getNextStartedActivity().getStringExtra("courseIds"));
    }

    /** Special courses through type → major → courses (the choice relayed up), and the year card, join the basket. */
    @Test
    public void specialChainAndCardArePriced() {
        // The Season is built directly, skipping the grid; the course screen only needs it as the
        // Season extra.
        Intent toCourse = new Intent().putExtra("Season", new Season("", "2027", "2027考研"));
        SelectCourseActivity course = Robolectric.buildActivity(SelectCourseActivity.class, toCourse).setup().get();

        course.findViewById(R.id.special_choose).performClick();
        Intent toType = shadowOf(course).getNextStartedActivityForResult().intent;
        SelectSpecialTypeActivity type = Robolectric.buildActivity(SelectSpecialTypeActivity.class, toType).setup().get();
        final ListView types = type.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> types.getAdapter().getCount() == 2);
        // Picking a type starts the major list for a result, and picking a major starts the course
        // list the same way.
        types.performItemClick(null, 0, 0);
        Intent toSubject = shadowOf(type).getNextStartedActivityForResult().intent;
        SelectSpecialSubjectActivity subject = Robolectric.buildActivity(SelectSpecialSubjectActivity.class, toSubject)
                .setup().get();
        final ListView subjects = subject.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> subjects.getAdapter().getCount() == 2);
        subjects.performItemClick(null, 1, 1);
        Intent toSpecial = shadowOf(subject).getNextStartedActivityForResult().intent;
        SelectSpecialActivity special = Robolectric.buildActivity(SelectSpecialActivity.class, toSpecial).setup().get();
        final ListView specials = special.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> specials.getAdapter().getCount() == 2);
        // this major allows several courses
        specials.performItemClick(null, 0, 0);
        specials.performItemClick(null, 1, 1);
        special.findViewById(R.id.btn_ok).performClick();
        // Results are handed back innermost first; each middle screen finishes once it has passed
        // the choice on, which the isFinishing checks prove.
        shadowOf(subject).receiveResult(toSpecial, shadowOf(special).getResultCode(), shadowOf(special).getResultIntent());
        assertTrue(subject.isFinishing());
        shadowOf(type).receiveResult(toSubject, shadowOf(subject).getResultCode(), shadowOf(subject).getResultIntent());
        assertTrue(type.isFinishing());
        shadowOf(course).receiveResult(toType, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
        final TextView buy = course.findViewById(R.id.btn_buy);
        // The two special courses make the count 2 before the card is added.
        TestSupport.waitUntil(() -> buy.getText().toString().equals("购买（2）"));

        course.findViewById(R.id.card_choose).performClick();
        Intent toCard = shadowOf(course).getNextStartedActivityForResult().intent;
        SelectPrivilegeActivity card = Robolectric.buildActivity(SelectPrivilegeActivity.class, toCard).setup().get();
        final TextView cardPrice = card.findViewById(R.id.tv_price);
        TestSupport.waitUntil(() -> cardPrice.getText().length() > 0);
        // Tapping the card row selects it; OK then returns it as the result.
        card.findViewById(R.id.item_bg).performClick();
        card.findViewById(R.id.btn_ok).performClick();
        shadowOf(course).receiveResult(toCard, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        // The card becomes the third basket item.
        TestSupport.waitUntil(() -> buy.getText().toString().equals("购买（3）"));
        // 780 + 680 + 3980, nine tenths
        assertEquals("5440", ((TextView) course.findViewById(R.id.tv_origin_price)).getText().toString());
        // 5440 × 0.9 = 4896.
        assertEquals("4896", ((TextView) course.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("2027考研特权学年卡", ((TextView) course.findViewById(R.id.tv_privilege)).getText().toString());
    }

    /** Confirm order, ask for an invoice, give an address (a short mobile refused), create the order. */
    @Test
    public void orderIsCreatedWithInvoiceAndAddress() {
        // Two course ids go straight to the confirm screen, without the basket.
        ConfirmOrderActivity confirm = confirmOrder("1101,1301,");
        // tv_shifu is the amount to pay, here the server's total for the two courses.
        assertEquals("2304", ((TextView) confirm.findViewById(R.id.tv_shifu)).getText().toString());

        confirm.findViewById(R.id.item_invoice).performClick();
        Intent toInvoice = shadowOf(confirm).getNextStartedActivityForResult().intent;
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, toInvoice).setup().get();
        // rb_need marks an invoice as needed; the company text becomes its title.
        invoice.findViewById(R.id.rb_need).performClick();
        ((EditText) invoice.findViewById(R.id.et_company)).setText("某某大学");
        invoice.findViewById(R.id.iv_ok).performClick();
        shadowOf(confirm).receiveResult(toInvoice, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());
        // The confirm screen shows the title it got back in the invoice screen's result intent.
        assertEquals("某某大学", ((TextView) confirm.findViewById(R.id.tv_invoice_title)).getText().toString());

        shadowOf(confirm.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        confirm.findViewById(R.id.item_invoice_add).performClick();
        Intent toAddress = shadowOf(confirm).getNextStartedActivityForResult().intent;
        InvoiceAddressActivity address = Robolectric.buildActivity(InvoiceAddressActivity.class, toAddress).setup().get();
        EditText name = address.findViewById(R.id.et_name);
        name.setText("张三");
        ((EditText) address.findViewById(R.id.et_mobile)).setText("1380000");
        ((EditText) address.findViewById(R.id.et_address)).setText("中关村大街1号");
        ((EditText) address.findViewById(R.id.et_code)).setText("100080");

        // the area from the popup's pickers, filled from the server (province, city, district)
        address.findViewById(R.id.rl_area).performClick();
        // The area row opens a popup window, and the application shadow returns the last one
        // shown.
        final PopupWindow popup = shadowOf(address.getApplication()).getLatestPopupWindow();
        final android.view.ViewGroup pickers = popup.getContentView().findViewById(R.id.ll_content);
        TestSupport.waitUntil(() -> pickers.getChildCount() == 3);
        popup.getContentView().findViewById(R.id.btn_ok).performClick();
        // The area text is the three picked names run together with no separator.
        assertEquals("北京市北京市朝阳区", ((TextView) address.findViewById(R.id.tv_area)).getText().toString());

        address.findViewById(R.id.iv_ok).performClick();
        // A seven-digit mobile is refused with a toast, and the address screen stays open.
        assertEquals("请填写完整的联系方式", ShadowToast.getTextOfLatestToast());
        assertFalse(address.isFinishing());
        ((EditText) address.findViewById(R.id.et_mobile)).setText("13800000001");
        address.findViewById(R.id.iv_ok).performClick();
        assertTrue(address.isFinishing());
        shadowOf(confirm).receiveResult(toAddress, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());

        confirm.findViewById(R.id.btn_confirm).performClick();
        // Order creation is asynchronous; waitForStart waits for the payment screen's start and
        // passes over any others.
        Intent toPay = waitForStart(confirm, ChoosePaymentActivity.class);

        BuyApi.Order order = BuyApi.orders(user.getUser_id()).get(0);
        // The encrypted order number reaches the payment screen under the key encrype_order_no.
        assertEquals(order.encryptOrderNo, toPay.getStringExtra("encrype_order_no"));
        assertEquals(BuyApi.STATUS_UNPAID, order.status);
        // The stored price goes through BuyApi.money to get the same text form the screen shows.
        assertEquals("2304", BuyApi.money(order.price));
        assertEquals("某某大学", order.invoice.get("title").getAsString());
        assertEquals("2", order.invoice.get("titleType").getAsString());
        assertEquals("13800000001", order.invoice.get("phone").getAsString());
        // all_address is the area text followed by the street address.
        assertEquals("北京市北京市朝阳区中关村大街1号", order.invoice.get("all_address").getAsString());
        assertEquals("100080", order.invoice.get("postCode").getAsString());
    }

    /** Alipay answers unpaid: the app says so, stays, and the order stays unpaid. */
    @Test
    public void alipayUnpaidLeavesOrderUnpaid() {
        // payment creates a fresh order for course 1201 and returns its loaded payment screen.
        ChoosePaymentActivity pay = payment("1201");
        pay.findViewById(R.id.rb_alipay).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        // The toast comes after the Alipay call has answered, so it is polled for.
        TestSupport.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(pay.isFinishing());
        // No success screen was started.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(BuyApi.STATUS_UNPAID, BuyApi.orders(user.getUser_id()).get(0).status);
    }

    /** WeChat's result reaches the payment screen through WXPayEntryActivity; a cancelled pay stays unpaid. */
    @Test
    public void wechatResultIsRelayedByEntryActivity() {
        ChoosePaymentActivity pay = payment("1201");
        pay.findViewById(R.id.rb_weixin).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        // This toast shows the WeChat request went out; the pay result comes back only through the
        // entry activity below.
        TestSupport.waitUntil(() -> "正常调起支付".equals(ShadowToast.getTextOfLatestToast()));

        // what the WeChat app sends back when the user cancels
        Intent resp = new Intent(pay, WXPayEntryActivity.class);
        // The entry activity reads the response from these extras, packed the way the WeChat SDK
        // packs them.
        resp.putExtra("_wxapi_command_type", 5);
        resp.putExtra("_wxapi_baseresp_errcode", -2);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, resp).setup().get();
        // The entry activity is already finishing after setup, and the failure toast shows the
        // result reached the payment side.
        assertTrue(entry.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(BuyApi.STATUS_UNPAID, BuyApi.orders(user.getUser_id()).get(0).status);
    }

    /** The user's frozen amount pays its part of the order; the rest is left to a third party. */
    @Test
    public void frozenAmountTakesPartInThePayment() {
        // Signing in again switches the session, so the order and payment screen below belong to
        // that user.
        TestSupport.signIn(TestSupport.STATES_USER, TestSupport.STATES_PASSWORD);
        ChoosePaymentActivity pay = payment("1201");
        // tv_price_3 holds the part paid from the frozen amount, shown with one decimal.
        assertEquals("1080.0", ((TextView) pay.findViewById(R.id.tv_price_3)).getText().toString());
    }

    /** With a balance the test credits, paying by balance needs the password, then opens the success screen. */
    @Test
    public void balancePaymentOpensSuccessAndUnlocksSubject() {
        // The balance is credited on the server before the payment screen loads, so tv_price_2 can
        // show it.
        BuyApi.credit(user.getUser_id(), "2000");
        ChoosePaymentActivity pay = payment("1201");
        final TextView balance = pay.findViewById(R.id.tv_price_2);
        // Balances are shown with one decimal, unlike the prices.
        TestSupport.waitUntil(() -> balance.getText().toString().equals("2000.0"));
        // Before paying, subject 102 is not bought for this user.
        assertFalse(TestSupport.server().isBought(user.getUser_id(), "102"));

        EditText pwd = pay.findViewById(R.id.et_password);
        pwd.setText("wrong");
        pay.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the order unpaid on the server.
        assertEquals(BuyApi.STATUS_UNPAID, BuyApi.orders(user.getUser_id()).get(0).status);

        pwd.setText(TestSupport.PASSWORD);
        pay.findViewById(R.id.btn_ok).performClick();
        Intent success = waitForStart(pay, BuySuccessActivity.class);
        // Course 1201 costs 1280 and is paid wholly from balance: 2000 − 1280 = 720 left.
        assertEquals("1280", success.getStringExtra("pay_amount"));
        assertEquals("720", BuyApi.money(BuyApi.balance(user.getUser_id())));

        Robolectric.buildActivity(BuySuccessActivity.class, success).setup();
        // Building the success screen finishes the payment screen.
        assertTrue(pay.isFinishing());

        // Home's dashboard now shows the subject bought (英语一), and only it
        PreferenceUtils.saveIgnoredVersion(RuntimeEnvironment.getApplication(), 20261201L);
        // Home loads its dashboard from the server; the expandable list is found only once that
        // load has landed.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.waitUntil(() -> home.findViewById(R.id.ep_listview) != null);
        ExpandableListAdapter subjects = ((ExpandableListView) home.findViewById(R.id.ep_listview)).getExpandableListAdapter();
        // Three subjects are listed; the loop requires "1" only for the one named 英语一 and "0" for
        // the rest.
        assertEquals(3, subjects.getGroupCount());
        for (int i = 0; i < subjects.getGroupCount(); i++) {
            SubjectEntity subject = (SubjectEntity) subjects.getGroup(i);
            // The subject name is the failure message, so a failing row names itself.
            assertEquals(subject.getName(), subject.getName().equals("英语一") ? "1" : "0", subject.getAvailable());
        }
    }

    /**
     * Opens the confirm screen for the given ids and returns once the amount to pay is shown, the
     * sign that the server priced the order.
     */
    private ConfirmOrderActivity confirmOrder(String courseIds) {
        Intent intent = new Intent().putExtra("courseIds", courseIds);
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        final TextView shifu = confirm.findViewById(R.id.tv_shifu);
        TestSupport.waitUntil(() -> shifu.getText().length() > 0);
        return confirm;
    }

    /** Confirms and creates an order (no invoice) and opens its payment screen, loaded. */
    private ChoosePaymentActivity payment(String courseIds) {
        ConfirmOrderActivity confirm = confirmOrder(courseIds);
        confirm.findViewById(R.id.btn_confirm).performClick();
        Intent toPay = waitForStart(confirm, ChoosePaymentActivity.class);
        ChoosePaymentActivity pay = Robolectric.buildActivity(ChoosePaymentActivity.class, toPay).setup().get();
        final TextView amount = pay.findViewById(R.id.tv_price_1);
        TestSupport.waitUntil(() -> amount.getText().length() > 0);
        return pay;
    }

    /** The next start of the given screen (earlier starts of other screens are passed over). */
    private static Intent waitForStart(Activity activity, Class<?> screen) {
        // A one-slot array lets the lambda hand the found intent out.
        final Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> {
            Intent i;
            // Each poll drains the start queue: starts of other screens are dropped for good, and
            // polling goes on until the wanted one appears; if it never does, next[0] stays null.
            while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }
}
