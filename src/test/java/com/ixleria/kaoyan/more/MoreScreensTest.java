/*
 * Robolectric tests that drive the account, recharge, settings, feedback and personal-info screens
 * against the stub server from TestSupport.server(). They check what that server and local storage
 * hold afterwards. Each test starts from a reset server and a user signed in by setUp. It then
 * builds activities, clicks views and polls with TestSupport.waitUntil until asynchronous replies
 * have reached the UI. A screen that starts another is followed by taking the intent from the
 * activity's shadow and passing it to the next Robolectric.buildActivity call.
 */
package com.ixleria.kaoyan.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.TestSupport;
import com.ixleria.kaoyan.database.SettingHelper;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.more.account.CashListActivity;
import com.ixleria.kaoyan.more.account.MyAccountActivity;
import com.ixleria.kaoyan.more.account.RechargeChoosePaymentActivity;
import com.ixleria.kaoyan.more.entity.Host;
import com.ixleria.kaoyan.utils.PreferenceUtils;
import com.ixleria.kaoyan.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stub.server.BuyApi;
import stub.server.CourseServer;
import stub.server.MoreApi;

/** My account and recharge, the line switch, feedback and personal info. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    /**
     * Signed-in user from setUp; its id keys the balance, setting and host lookups in the tests.
     */
    private UserEntity user;

    @Before
    public void setUp() {
        // The reset comes before signIn; exact counts in the tests, such as one cash record or one
        // recharge, rely on starting from the reset state.
        TestSupport.server().reset();
        user = TestSupport.signIn();
    }

    @Test
    public void accountShowsTheBalanceAndRecordsTheServerKeeps() {
        // The 120.5 is credited straight on the stub server, so the balance the screen shows has
        // to come from a server request.
        BuyApi.credit(user.getUser_id(), "120.5");
        MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TextView balance = activity.findViewById(R.id.tv_balance);
        // The balance arrives asynchronously, so waitUntil polls the text rather than asserting
        // right after setup.
        TestSupport.waitUntil(() -> "120.5".equals(balance.getText().toString()));

        // Clicking the balance row only records a started intent; CashListActivity is built from
        // that intent because Robolectric does not launch it by itself.
        activity.findViewById(R.id.item_balance).performClick();
        CashListActivity list = Robolectric.buildActivity(CashListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView records = list.findViewById(R.id.listview);
        // One credit gives exactly one record, and its amount is shown with a leading plus sign,
        // here "+120.5".
        TestSupport.waitUntil(() -> records.getAdapter().getCount() == 1);
        TextView amount = records.getAdapter().getView(0, null, records).findViewById(R.id.tv_amount);
        assertEquals("+120.5", amount.getText().toString());
    }

    @Test
    public void rechargeByAlipayStaysUnpaid() {
        // The amount extra is the double 30.0; the trade the server records holds it as "30", as
        // asserted below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeChoosePaymentActivity.class)
                .putExtra("amount", 30.0);
        RechargeChoosePaymentActivity activity = Robolectric.buildActivity(RechargeChoosePaymentActivity.class,
                intent).setup().get();
        ((RadioButton) activity.findViewById(R.id.rb_alipay)).setChecked(true);
        activity.findViewById(R.id.btn_ok).performClick();
        // With rb_alipay chosen, confirming ends in the payment-failed toast.
        TestSupport.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // A trade is still created on the server, but it stays unpaid and the balance stays zero.
        // The screen neither starts another activity nor finishes.
        assertEquals(1, MoreApi.recharges.size());
        JsonObject trade = MoreApi.recharges.values().iterator().next();
        assertEquals("30", trade.get("amount").getAsString());
        assertFalse(trade.get("paid").getAsBoolean());
        assertEquals(BigDecimal.ZERO, BuyApi.balance(user.getUser_id()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rechargeByWeChatStaysUnpaid() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeChoosePaymentActivity.class)
                .putExtra("amount", 30.0);
        RechargeChoosePaymentActivity activity = Robolectric.buildActivity(RechargeChoosePaymentActivity.class,
                intent).setup().get();
        ((RadioButton) activity.findViewById(R.id.rb_weixin)).setChecked(true);
        activity.findViewById(R.id.btn_ok).performClick();
        // For rb_weixin this toast only says the payment was launched; the outcome arrives later
        // through WXPayEntryActivity.
        TestSupport.waitUntil(() -> "正常调起支付".equals(ShadowToast.getTextOfLatestToast()));

        // what the WeChat app sends back when the user cancels
        Intent resp = new Intent(activity, WXPayEntryActivity.class).putExtra("_wxapi_command_type", 5)
                .putExtra("_wxapi_baseresp_errcode", -2);
        // Building the entry activity with the response intent is what delivers it. It leads to
        // the failed toast, an unpaid trade, a zero balance and a recharge screen that stays open.
        Robolectric.buildActivity(WXPayEntryActivity.class, resp).setup();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(MoreApi.recharges.values().iterator().next().get("paid").getAsBoolean());
        assertEquals(BigDecimal.ZERO, BuyApi.balance(user.getUser_id()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void settingsStoreTheWifiToggleAndTheChosenHost() {
        // The wifi-only toggle starts checked; one click unchecks it, and SettingHelper then holds
        // 2 for this user.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton play = settings.findViewById(R.id.tbutton_wifiplay);
        assertTrue(play.isChecked());
        play.performClick();
        assertEquals(2, SettingHelper.getInstance(settings).getOnlyWifiPlay(user.getUser_id()));

        settings.findViewById(R.id.layout_host).performClick();
        // This captured intent is reused below, both for receiveResult and to open the host list a
        // second time.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        HostListActivity hosts = Robolectric.buildActivity(HostListActivity.class, intent).setup().get();
        ListView list = hosts.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);

        // Position 1 is the second of the two hosts; the click stores it through PreferenceUtils
        // at once, before the list is closed.
        list.performItemClick(null, 1, 1);
        assertEquals("备用线路", PreferenceUtils.getHost(settings, user.getUser_id()).getSiteName());
        hosts.findViewById(R.id.iv_close).performClick();
        assertTrue(hosts.isFinishing());
        // The settings screen only gets the list's result when it is handed over through
        // receiveResult; its host label then shows the stored site name.
        shadowOf(settings).receiveResult(intent, shadowOf(hosts).getResultCode(), null);
        assertEquals("备用线路", ((TextView) settings.findViewById(R.id.tv_host)).getText().toString());

        // reopened, the list checks the stored line
        HostListActivity again = Robolectric.buildActivity(HostListActivity.class, intent).setup().get();
        ListView list2 = again.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> list2.getAdapter().getCount() == 2);
        // Item 1 checked and item 0 unchecked shows that the list marks the stored host, not the
        // first one.
        assertTrue(((Host) list2.getAdapter().getItem(1)).getIsChecked());
        assertFalse(((Host) list2.getAdapter().getItem(0)).getIsChecked());
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndStoredWhenGiven() {
        CourseServer server = TestSupport.server();
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // An empty send shows the content-empty toast and posts nothing, so the server's feedback
        // list stays empty.
        activity.findViewById(R.id.iv_send).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.feedback.size());

        ((EditText) activity.findViewById(R.id.et_content)).setText("希望增加离线讲义");
        ((EditText) activity.findViewById(R.id.et_mobile)).setText("13800000001");
        activity.findViewById(R.id.iv_send).performClick();
        // A valid send finishes the screen. The server gets content and mobile joined into one
        // errorDescription, with the mobile in a parenthesised contact suffix.
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(1, server.feedback.size());
        assertEquals("希望增加离线讲义 (联系方式：13800000001)",
                server.feedback.get(0).get("errorDescription").getAsString());
    }

    @Test
    public void personalInfoShowsTheServersUser() {
        // the stored copy is stale; the screen refreshes it from the server
        UserHelper.getInstance(RuntimeEnvironment.getApplication()).addUser(new UserEntity(user.getSid(), "",
                user.getUser_id(), user.getUser_name(), 0, "", "", "", "", "", "", "", "", "", "", "", ""));
        // The local record keeps sid and user id but blanks the other fields, so the names, sex
        // and address checked below can only come from the server's reply.
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        TextView realName = activity.findViewById(R.id.tv_realname);
        TestSupport.waitUntil(() -> "张三".equals(realName.getText().toString()));
        assertEquals("zhangsan", ((TextView) activity.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("女", ((TextView) activity.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals("北京海淀区", ((TextView) activity.findViewById(R.id.tv_address)).getText().toString());
        // The reply is also written back, so the locally stored logged-in user now carries the
        // server's real name.
        assertEquals("张三", UserHelper.getInstance(activity).getLoginedUser().getReal_name());
    }
}
