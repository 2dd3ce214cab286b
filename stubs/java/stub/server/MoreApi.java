// Part of the course-platform stand-in (see CourseServer): the "more" calls, over the orders, balances
// and cash records BuyApi keeps. The user's orders by status with paging, order detail and cancel (a
// paid order can't be cancelled); the balance, frozen amount and cash records; recharge trades, which stay unpaid
// (only the pay center could confirm them, and no stand-in does); the line (host) list of data.json.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.server.BuyApi.Order;

public final class MoreApi {

	static final String[] STATUS_DESC = {"待付款", "已完成", "已关闭"};

	/** trade_no -> recharge trade: userId, trade_no, amount, paid. */
	public static final Map<String, JsonObject> recharges = new LinkedHashMap<String, JsonObject>();

	private MoreApi() {
	}

	static void register(final CourseServer s) {
		s.post("order/list", c -> CourseServer.ok(orderList(c.userId(), c.param("status"),
				Integer.parseInt(c.param("pageNo")), Integer.parseInt(c.param("pageSize")))));
		// order/detail/<orderNo>
		s.post("order/detail/", c -> {
			Order order = BuyApi.order(c.userId(), c.path.substring("order/detail/".length()));
			return order == null ? BuyApi.error(BuyApi.CODE_FAIL, "订单不存在") : CourseServer.ok(detail(order));
		});
		s.post("order/cancel", c -> {
			Order order = BuyApi.order(c.userId(), c.param("orderNo"));
			String refused = order == null ? "订单不存在"
					: BuyApi.STATUS_PAID.equals(order.status) ? "订单已支付，不能取消"
					: BuyApi.STATUS_CLOSED.equals(order.status) ? "订单已关闭" : null;
			JsonObject obj = new JsonObject();
			obj.addProperty("cancel", refused == null);
			JsonObject reply = refused == null ? CourseServer.ok(obj) : CourseServer.fail(BuyApi.CODE_FAIL, refused);
			reply.add("obj", obj);
			if (refused == null) {
				order.status = BuyApi.STATUS_CLOSED;
			}
			return reply;
		});
		s.post("account/cash", c -> {
			JsonObject obj = new JsonObject();
			obj.addProperty("amount", BuyApi.money(BuyApi.balance(c.userId())));
			obj.addProperty("freezeAmount", BuyApi.money(BuyApi.frozen(s, c.userId())));
			return CourseServer.ok(obj);
		});
		s.post("account/cashList", c -> {
			JsonArray list = new JsonArray();
			for (JsonObject r : BuyApi.cashList(c.userId())) {
				list.add(r);
			}
			return CourseServer.ok(list);
		});
		s.post("pay/recharge", c -> {
			String userId = c.userId();
			BigDecimal price;
			try {
				price = new BigDecimal(c.param("price"));
			} catch (NumberFormatException e) {
				price = BigDecimal.ZERO;
			}
			String way = c.param("pay_way_id");
			if (price.signum() <= 0) {
				return BuyApi.error(BuyApi.CODE_FAIL, "充值金额不正确");
			}
			if (!way.equals("1000") && !way.equals("2000")) {
				return BuyApi.error(BuyApi.CODE_FAIL, "不支持的支付方式");
			}
			String tradeNo = "R" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())
					+ String.format(Locale.US, "%05d", recharges.size() + 1);
			JsonObject trade = new JsonObject();
			trade.addProperty("userId", userId);
			trade.addProperty("trade_no", tradeNo);
			trade.addProperty("amount", BuyApi.money(price));
			trade.addProperty("pay_way_id", way);
			trade.addProperty("paid", false);
			recharges.put(tradeNo, trade);
			JsonObject obj = new JsonObject();
			obj.addProperty("amount", BuyApi.money(price));
			obj.addProperty("notify_url", s.baseUrl + "pay/notify");
			obj.addProperty("pay_desc", "账户充值");
			obj.addProperty("pay_subject", "账户充值");
			obj.addProperty("trade_no", tradeNo);
			obj.addProperty("pay_center_trade_no", "P" + tradeNo);
			if (way.equals("2000")) {
				obj.addProperty("weixinPrepayId", "wx" + tradeNo);
				obj.addProperty("appid", "wxstubappid");
				obj.addProperty("partnerId", "1900000000");
				obj.addProperty("package", "Sign=WXPay");
				obj.addProperty("noncestr", Long.toHexString(System.nanoTime()));
				obj.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				// The sign is the upper-case hex of the trade number's hashCode. A WeChat Pay app
				// payment request instead carries a signature computed over appid, partnerid,
				// prepayid, package, noncestr and timestamp with the merchant's key, so this value
				// only fills the field.
				obj.addProperty("sign", Long.toHexString(tradeNo.hashCode()).toUpperCase(Locale.US));
			}
			return CourseServer.ok(obj);
		});
		s.post("pay/rechargeStatus", c -> {
			JsonObject trade = recharges.get(c.param("tradeNo"));
			if (trade == null || !trade.get("userId").getAsString().equals(c.userId())) {
				return BuyApi.error(BuyApi.CODE_FAIL, "交易不存在");
			}
			JsonObject obj = new JsonObject();
			obj.add("recharge_trade_no", trade.get("trade_no"));
			obj.add("recharge_status", trade.get("paid"));
			obj.add("recharge_amount", trade.get("amount"));
			obj.addProperty("recharge_time", "");
			obj.addProperty("yu_e", BuyApi.money(BuyApi.balance(c.userId())));
			return CourseServer.ok(obj);
		});
		s.post("app/hostList", c -> {
			c.userId();
			return CourseServer.ok(s.data.getAsJsonArray("hosts"));
		});
	}

	/** One page (pageNo from 0) of the user's orders with the status ("-1" any), newest first. */
	static JsonObject orderList(String userId, String status, int pageNo, int pageSize) {
		List<Order> all = BuyApi.orders(userId);
		JsonArray matching = new JsonArray();
		int noPay = 0;
		int closed = 0;
		for (Order o : all) {
			noPay += BuyApi.STATUS_UNPAID.equals(o.status) ? 1 : 0;
			closed += BuyApi.STATUS_CLOSED.equals(o.status) ? 1 : 0;
			if (!"-1".equals(status) && !o.status.equals(status)) {
				continue;
			}
			StringBuilder names = new StringBuilder();
			for (JsonObject p : o.products) {
				names.append(names.length() == 0 ? "" : ",").append(p.get("name").getAsString());
			}
			JsonObject item = new JsonObject();
			item.addProperty("orderNo", o.orderNo);
			item.addProperty("encrypt_orderNo", o.encryptOrderNo);
			item.addProperty("createTime", o.createTime);
			item.addProperty("productDisplayNames", names.toString());
			item.addProperty("productNames", names.toString());
			item.addProperty("price", o.price);
			item.addProperty("status", o.status);
			item.addProperty("statusDesc", STATUS_DESC[Integer.parseInt(o.status)]);
			item.addProperty("can_pay", String.valueOf(BuyApi.STATUS_UNPAID.equals(o.status)));
			item.addProperty("can_cancel", String.valueOf(BuyApi.STATUS_UNPAID.equals(o.status)));
			matching.add(item);
		}
		JsonArray page = new JsonArray();
		for (int i = pageNo * pageSize; i >= 0 && i < matching.size() && i < (pageNo + 1) * pageSize; i++) {
			page.add(matching.get(i));
		}
		JsonObject obj = new JsonObject();
		obj.addProperty("pageSize", pageSize);
		obj.addProperty("pageNo", pageNo);
		obj.addProperty("status", Integer.parseInt(status));
		obj.addProperty("totalCount", matching.size());
		obj.addProperty("totalPageCount", (matching.size() + pageSize - 1) / pageSize);
		obj.addProperty("noPayCount", noPay);
		obj.addProperty("closeCount", closed);
		obj.add("z_data", page);
		return obj;
	}

	/** The detail the order screens show. */
	static JsonObject detail(Order o) {
		JsonObject d = new JsonObject();
		d.addProperty("orderNo", o.orderNo);
		d.addProperty("encrypt_orderNo", o.encryptOrderNo);
		d.addProperty("createTime", o.createTime);
		d.addProperty("payTime", o.payTime);
		d.addProperty("orderBeforePrice", BuyApi.money(o.originPrice));
		d.addProperty("tutorialPrice", "0");
		d.addProperty("promotePrice", BuyApi.money(o.originPrice.subtract(o.price)));
		d.addProperty("orderPrice", BuyApi.money(o.price));
		d.addProperty("source_desc", "手机客户端");
		JsonArray products = new JsonArray();
		for (JsonObject p : o.products) {
			JsonObject item = new JsonObject();
			item.add("id", p.get("id"));
			item.add("display_name", p.get("name"));
			item.add("price", p.get("price"));
			item.add("end_time", p.get("expirationDate"));
			// 0 unpaid and 1 paid show as normal; the items of a closed order are greyed, with the reason
			item.addProperty("order_product_status", Integer.parseInt(o.status));
			item.addProperty("order_product_status_desc", STATUS_DESC[Integer.parseInt(o.status)]);
			products.add(item);
		}
		d.add("orderProducts", products);
		JsonArray records = new JsonArray();
		for (JsonObject r : o.records) {
			records.add(r);
		}
		d.add("transaction_record", records);
		if (o.invoice != null) {
			JsonObject invoice = new JsonObject();
			invoice.add("title", o.invoice.get("title"));
			invoice.add("content", o.invoice.get("typeName"));
			invoice.addProperty("statusDesc", BuyApi.STATUS_PAID.equals(o.status) ? "待开具" : "未开具");
			invoice.add("realName", o.invoice.get("realName"));
			invoice.add("all_address", o.invoice.get("all_address"));
			invoice.add("mobile", o.invoice.get("phone"));
			d.add("invoice", invoice);
		}
		return d;
	}

	/** Forgets the recharge trades (CourseServer.reset). */
	static synchronized void reset() {
		recharges.clear();
	}
}
