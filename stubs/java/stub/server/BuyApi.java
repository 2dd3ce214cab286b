// Part of the course-platform stand-in (see CourseServer): the purchase calls. Seasons, products and areas
// come from data.json ("seasons", "buy"); prices are computed from the chosen products and the promotions
// that apply to the user; orders are created and kept here (with their invoice and address); payment by
// account balance checks the login password and the balance, which starts at zero (only credit(), a test's
// own call or a paid recharge, adds to it); a user's frozen amount (data.json) takes its part of an order;
// a third-party trade (Alipay, WeChat) is opened and left unpaid.
// A paid order makes its subjects bought (CourseServer.grant), so they turn available in course/subjects.
//
// The order store and the account balances live here for the whole server: MoreApi lists, shows and
// cancels orders and reads the balance through orders(), order(), balance(), cashList() and credit().
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class BuyApi {
	/** Code of a refused purchase or payment; obj carries the message (as the app's tasks read it). */
	public static final int CODE_FAIL = -1;
	/** Code of a refused password or form field; obj carries the message too. */
	public static final int CODE_REFUSED = 9802;

	public static final String STATUS_UNPAID = "0";
	public static final String STATUS_PAID = "1";
	public static final String STATUS_CLOSED = "2";

	/** An order as the server keeps it. */
	public static final class Order {
		public final String orderNo;
		/** The opaque order number handed to the app for payment. */
		public final String encryptOrderNo;
		public final String userId;
		public final String seasonCode;
		public final String createTime;
		/** STATUS_UNPAID, STATUS_PAID or STATUS_CLOSED. */
		public String status = STATUS_UNPAID;
		public String payTime = "";
		/** The products bought: id, name, price, expirationDate, subjects. */
		public final List<JsonObject> products;
		public final BigDecimal originPrice;
		/** The amount to pay, promotions applied. */
		public final BigDecimal price;
		/** title, titleType, type, typeName, realName, phone, province, city, area, address, postCode,
		 *  all_address; null when no invoice was asked for. */
		public final JsonObject invoice;
		/** Payments made: trade_no, trade_time, trade_pay_way, trade_amount. */
		public final List<JsonObject> records = new ArrayList<JsonObject>();

		Order(String orderNo, String userId, String seasonCode, List<JsonObject> products, BigDecimal originPrice,
				BigDecimal price, JsonObject invoice) {
			this.orderNo = orderNo;
			this.encryptOrderNo = UUID.randomUUID().toString().replace("-", "");
			this.userId = userId;
			this.seasonCode = seasonCode;
			this.createTime = now();
			this.products = products;
			this.originPrice = originPrice;
			this.price = price;
			this.invoice = invoice;
		}
	}

	private static final List<Order> orders = new ArrayList<Order>();
	private static final Map<String, BigDecimal> balances = new HashMap<String, BigDecimal>();
	private static final Map<String, List<JsonObject>> cash = new HashMap<String, List<JsonObject>>();
	private static final Map<String, JsonObject> addresses = new HashMap<String, JsonObject>();
	private static int sequence;

	private BuyApi() {
	}

	static void register(final CourseServer s) {
		s.post("buy/season", c -> {
			c.userId();
			JsonArray seasons = new JsonArray();
			for (JsonElement e : s.data.getAsJsonArray("seasons")) {
				JsonObject se = new JsonObject();
				se.add("code", e.getAsJsonObject().get("code"));
				se.add("name", e.getAsJsonObject().get("name"));
				seasons.add(se);
			}
			JsonObject obj = new JsonObject();
			obj.add("examSeason", seasons);
			return CourseServer.ok(obj);
		});
		// buy/product/<seasonCode>/<action>
		s.post("buy/product/", c -> {
			String userId = c.userId();
			String[] parts = c.path.substring("buy/product/".length()).split("/");
			JsonObject season = parts.length == 2 ? season(s, parts[0]) : null;
			if (season == null) {
				return error(CODE_FAIL, "考季不存在");
			}
			return product(s, c, userId, parts[0], season, parts[1]);
		});
		s.post("buy/area", c -> {
			c.userId();
			JsonArray level = s.data.getAsJsonObject("buy").getAsJsonArray("areas");
			String parentId = c.param("parentId");
			if (!parentId.isEmpty()) {
				JsonObject parent = area(level, parentId);
				level = parent != null && parent.has("children") ? parent.getAsJsonArray("children") : new JsonArray();
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : level) {
				JsonObject a = new JsonObject();
				a.add("value", e.getAsJsonObject().get("value"));
				a.add("text", e.getAsJsonObject().get("text"));
				list.add(a);
			}
			JsonObject obj = new JsonObject();
			obj.add("areaInfoList", list);
			return CourseServer.ok(obj);
		});
		s.post("order/confirm", c -> confirm(s, c.userId(), c.param("courseId")));
		s.post("order/create", c -> create(s, c));
		s.post("pay/beforePay", c -> {
			Order order = order(c.userId(), c.param("encrype_order_no"));
			if (order == null) {
				return error(CODE_FAIL, "订单不存在");
			}
			JsonObject obj = new JsonObject();
			obj.addProperty("order_no", order.orderNo);
			obj.addProperty("order_amount", money(order.price));
			obj.addProperty("cash_amount", money(balance(order.userId)));
			// the user's frozen amount takes part in paying the order, up to its price
			BigDecimal freeze = frozen(s, order.userId);
			obj.addProperty("cash_freeze_amount", money(freeze));
			obj.addProperty("order_cash_freeze_amount", money(freeze.min(order.price)));
			obj.addProperty("is_freeze", String.valueOf(freeze.signum() > 0));
			obj.addProperty("order_can_pay", String.valueOf(STATUS_UNPAID.equals(order.status)));
			return CourseServer.ok(obj);
		});
		s.post("pay/pay", c -> pay(s, c));
		s.post("pay/payStatus", c -> {
			Order order = order(c.userId(), c.param("orderNo"));
			if (order == null) {
				return error(CODE_FAIL, "订单不存在");
			}
			boolean paid = STATUS_PAID.equals(order.status);
			JsonObject obj = new JsonObject();
			obj.addProperty("order_no", order.orderNo);
			obj.addProperty("pay_status", paid);
			obj.addProperty("pay_amount", paid ? money(order.price) : "0");
			obj.addProperty("pay_time", order.payTime);
			obj.addProperty("yu_e", money(balance(order.userId)));
			return CourseServer.ok(obj);
		});
	}

	// ---- accessors (MoreApi, tests) ----

	/** The user's orders, newest first. */
	public static synchronized List<Order> orders(String userId) {
		List<Order> list = new ArrayList<Order>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			if (orders.get(i).userId.equals(userId)) {
				list.add(orders.get(i));
			}
		}
		return list;
	}

	/** The user's order with this order number or opaque order number, or null. */
	public static synchronized Order order(String userId, String no) {
		for (Order o : orders) {
			if (o.userId.equals(userId) && (o.orderNo.equals(no) || o.encryptOrderNo.equals(no))) {
				return o;
			}
		}
		return null;
	}

	/** The user's account balance (zero until credited). */
	public static synchronized BigDecimal balance(String userId) {
		BigDecimal b = balances.get(userId);
		return b == null ? BigDecimal.ZERO : b;
	}

	/**
	 * Adds amount (negative to take) to the user's balance and records it in the cash list: id, amount
	 * ("+30"/"-30"), type, type_desc, yyyyMMdd_time, yyyyMMddhhmmss_time, yu_e, remark. Returns the record.
	 */
	public static synchronized JsonObject credit(String userId, BigDecimal amount, String typeDesc, String remark) {
		BigDecimal after = balance(userId).add(amount);
		balances.put(userId, after);
		List<JsonObject> list = cash.get(userId);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			cash.put(userId, list);
		}
		Date date = new Date();
		JsonObject r = new JsonObject();
		r.addProperty("id", String.valueOf(list.size() + 1));
		r.addProperty("amount", (amount.signum() < 0 ? "" : "+") + money(amount));
		r.addProperty("type", amount.signum() < 0 ? "2" : "1");
		r.addProperty("type_desc", typeDesc);
		r.addProperty("yyyyMMdd_time", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
		r.addProperty("yyyyMMddhhmmss_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date));
		r.addProperty("yu_e", money(after));
		r.addProperty("remark", remark);
		list.add(0, r);
		return r;
	}

	/** The user's frozen amount: data.json's "freezeAmount" of the user, or zero. */
	public static BigDecimal frozen(CourseServer s, String userId) {
		JsonObject u = s.user(userId);
		return u.has("freezeAmount") ? new BigDecimal(u.get("freezeAmount").getAsString()) : BigDecimal.ZERO;
	}

	/** A test's own call: credits the user's balance (as a recharge). */
	public static JsonObject credit(String userId, String amount) {
		return credit(userId, new BigDecimal(amount), "充值", "");
	}

	/** The user's cash records, newest first. */
	public static synchronized List<JsonObject> cashList(String userId) {
		List<JsonObject> list = cash.get(userId);
		return list == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(list);
	}

	/** Whether a paid order of the user holds this product. */
	public static synchronized boolean productBought(String userId, String productId) {
		for (Order o : orders) {
			if (o.userId.equals(userId) && STATUS_PAID.equals(o.status)) {
				for (JsonObject p : o.products) {
					if (p.get("id").getAsString().equals(productId)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** Forgets orders, balances, cash records and addresses (CourseServer.reset). */
	static synchronized void reset() {
		orders.clear();
		balances.clear();
		cash.clear();
		addresses.clear();
	}

	/** Amounts as the app shows them: "1764", "1764.5". */
	public static String money(BigDecimal amount) {
		BigDecimal m = amount.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return m.scale() < 0 ? m.setScale(0).toPlainString() : m.toPlainString();
	}

	// ---- products and prices ----

	private static JsonObject product(CourseServer s, CourseServer.Call c, String userId, String code, JsonObject season,
			String action) {
		JsonObject obj = new JsonObject();
		if (action.equals("getPromoteInfo")) {
			StringBuilder text = new StringBuilder();
			for (JsonObject p : promotions(s, userId, code)) {
				text.append(text.length() == 0 ? "" : "；").append(p.get("text").getAsString());
			}
			// courses of the season are sold until its expiration date
			obj.addProperty("isCanBuy", String.valueOf(season.get("expirationDate").getAsString()
					.compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())) >= 0));
			obj.addProperty("promoteInfo", text.toString());
		} else if (action.equals("price")) {
			List<JsonObject> chosen = new ArrayList<JsonObject>();
			String unknown = products(season, c.param("courseId"), chosen);
			if (unknown != null) {
				return error(CODE_FAIL, "课程不存在：" + unknown);
			}
			BigDecimal origin = sum(chosen);
			obj.addProperty("count", String.valueOf(chosen.size()));
			obj.addProperty("originPrice", money(origin));
			obj.addProperty("totalPrice", money(discounted(s, userId, code, chosen.size(), origin)));
		} else if (action.equals("getPublicProduct")) {
			obj.add("expirationDate", season.get("expirationDate"));
			JsonArray blocks = new JsonArray();
			for (JsonElement b : season.getAsJsonArray("public")) {
				JsonObject block = new JsonObject();
				block.add("isCheck", b.getAsJsonObject().get("isCheck"));
				JsonArray data = new JsonArray();
				for (JsonElement p : b.getAsJsonObject().getAsJsonArray("data")) {
					data.add(productItem(userId, p.getAsJsonObject(), true));
				}
				block.add("data", data);
				blocks.add(block);
			}
			obj.add("product", blocks);
		} else if (action.equals("getSpecialSubjectType")) {
			obj.add("type", season.getAsJsonArray("specialTypes").deepCopy());
		} else if (action.equals("getSpecialSubject")) {
			JsonElement list = season.getAsJsonObject("specialSubjects").get(c.param("type"));
			obj.add("subject", list == null ? new JsonArray() : list.deepCopy());
		} else if (action.equals("getSpecialSubjectProduct")) {
			obj.add("expirationDate", season.get("expirationDate"));
			JsonArray list = new JsonArray();
			JsonElement products = season.getAsJsonObject("special").get(c.param("subjectId"));
			if (products != null) {
				for (JsonElement p : products.getAsJsonArray()) {
					list.add(productItem(userId, p.getAsJsonObject(), false));
				}
			}
			obj.add("product", list);
		} else if (action.equals("getPrivilegeProduct")) {
			JsonObject privilege = season.getAsJsonObject("privilege");
			JsonObject info = new JsonObject();
			info.add("title", privilege.get("title"));
			// the benefit lines as one text shaped like ["A","B"]
			info.addProperty("textList", privilege.getAsJsonArray("textList").toString());
			JsonObject card = privilege.getAsJsonObject("product");
			JsonObject product = new JsonObject();
			for (String key : new String[] {"id", "name", "price", "shotName", "expirationDate"}) {
				product.add(key, card.get(key));
			}
			product.addProperty("hasBuy", productBought(userId, card.get("id").getAsString()));
			obj.add("privilegeInfo", info);
			obj.add("productInfo", product);
		} else {
			return error(CODE_FAIL, "no such call");
		}
		return CourseServer.ok(obj);
	}

	private static JsonObject productItem(String userId, JsonObject p, boolean withDesc) {
		JsonObject item = new JsonObject();
		for (String key : new String[] {"id", "name", "shortName", "price"}) {
			item.add(key, p.get(key));
		}
		if (withDesc) {
			item.add("desc", p.get("desc"));
		}
		item.addProperty("hasBuy", productBought(userId, p.get("id").getAsString()));
		return item;
	}

	private static JsonObject season(CourseServer s, String code) {
		JsonElement season = s.data.getAsJsonObject("buy").getAsJsonObject("seasons").get(code);
		return season == null ? null : season.getAsJsonObject();
	}

	/** Every product of the season (public, special, privilege card) by id, or null. */
	private static JsonObject findProduct(JsonObject season, String id) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement b : season.getAsJsonArray("public")) {
			for (JsonElement p : b.getAsJsonObject().getAsJsonArray("data")) {
				all.add(p.getAsJsonObject());
			}
		}
		for (Map.Entry<String, JsonElement> e : season.getAsJsonObject("special").entrySet()) {
			for (JsonElement p : e.getValue().getAsJsonArray()) {
				all.add(p.getAsJsonObject());
			}
		}
		all.add(season.getAsJsonObject("privilege").getAsJsonObject("product"));
		for (JsonObject p : all) {
			if (p.get("id").getAsString().equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** Fills chosen with the products of a comma list ("11,12," too); returns the first unknown id, or null. */
	private static String products(JsonObject season, String ids, List<JsonObject> chosen) {
		for (String id : ids.split(",")) {
			id = id.trim();
			if (id.isEmpty()) {
				continue;
			}
			JsonObject p = findProduct(season, id);
			if (p == null) {
				return id;
			}
			if (!chosen.contains(p)) {
				chosen.add(p);
			}
		}
		return null;
	}

	private static BigDecimal sum(List<JsonObject> products) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject p : products) {
			sum = sum.add(new BigDecimal(p.get("price").getAsString()));
		}
		return sum;
	}

	/** The season's promotions open to the user (those without a "users" list are open to all). */
	private static List<JsonObject> promotions(CourseServer s, String userId, String code) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : s.data.getAsJsonObject("buy").getAsJsonArray("promotions")) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("seasonCode").getAsString().equals(code)
					&& (!p.has("users") || p.getAsJsonArray("users").contains(new JsonPrimitive(userId)))) {
				list.add(p);
			}
		}
		return list;
	}

	/** The origin price with the best promotion the user reaches with count products. */
	private static BigDecimal discounted(CourseServer s, String userId, String code, int count, BigDecimal origin) {
		int percent = 100;
		for (JsonObject p : promotions(s, userId, code)) {
			if (count >= p.get("minCount").getAsInt()) {
				percent = Math.min(percent, p.get("percent").getAsInt());
			}
		}
		return origin.multiply(new BigDecimal(percent)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
	}

	/** The season whose products hold all the ids, with them in chosen; null when none does. */
	private static String seasonOf(CourseServer s, String ids, List<JsonObject> chosen) {
		for (Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("buy").getAsJsonObject("seasons").entrySet()) {
			chosen.clear();
			if (products(e.getValue().getAsJsonObject(), ids, chosen) == null && !chosen.isEmpty()) {
				return e.getKey();
			}
		}
		chosen.clear();
		return null;
	}

	// ---- orders ----

	private static JsonObject confirm(CourseServer s, String userId, String ids) {
		List<JsonObject> chosen = new ArrayList<JsonObject>();
		String code = seasonOf(s, ids, chosen);
		if (code == null) {
			return error(CODE_FAIL, "请选择课程");
		}
		JsonObject obj = new JsonObject();
		JsonArray course = new JsonArray();
		for (JsonObject p : chosen) {
			JsonObject item = new JsonObject();
			item.add("id", p.get("id"));
			item.add("name", p.get("name"));
			item.add("price", p.get("price"));
			course.add(item);
		}
		obj.add("course", course);
		BigDecimal origin = sum(chosen);
		BigDecimal current = discounted(s, userId, code, chosen.size(), origin);
		obj.addProperty("originPrice", money(origin));
		obj.addProperty("currentPrice", money(current));
		obj.addProperty("savePrice", money(origin.subtract(current)));
		obj.addProperty("isShowUser", "true");
		obj.addProperty("isShowInvoice", "true");
		JsonObject u = s.user(userId);
		JsonObject userInfo = new JsonObject();
		userInfo.add("userRealName", u.get("real_name"));
		userInfo.add("mobile", u.get("mobile_number"));
		obj.add("userInfo", userInfo);
		obj.add("invoiceTitleType", named(new String[] {"个人", "单位"}));
		obj.add("invoiceType", named(new String[] {"培训费", "听课费"}));
		JsonObject address = addresses.get(userId);
		obj.addProperty("hasDefaultAddress", String.valueOf(address != null));
		if (address != null) {
			obj.add("userAddress", address.deepCopy());
		}
		return CourseServer.ok(obj);
	}

	private static JsonArray named(String[] titles) {
		JsonArray list = new JsonArray();
		for (int i = 0; i < titles.length; i++) {
			JsonObject item = new JsonObject();
			item.addProperty("id", i + 1);
			item.addProperty("title", titles[i]);
			list.add(item);
		}
		return list;
	}

	private static JsonObject create(CourseServer s, CourseServer.Call c) {
		String userId = c.userId();
		List<JsonObject> chosen = new ArrayList<JsonObject>();
		String code = seasonOf(s, c.param("courseId"), chosen);
		if (code == null) {
			return error(CODE_FAIL, "请选择课程");
		}
		for (JsonObject p : chosen) {
			if (productBought(userId, p.get("id").getAsString())) {
				return error(CODE_FAIL, p.get("name").getAsString() + "已购买，请勿重复购买");
			}
		}
		JsonObject invoice = null;
		if ("1".equals(c.param("needInvoice"))) {
			if (c.param("invoice.realName").trim().isEmpty() || c.param("invoice.address").trim().isEmpty()) {
				return error(CODE_REFUSED, "请填写收发票地址");
			}
			if (!c.param("invoice.phone").matches("\\d{11,}")) {
				return error(CODE_REFUSED, "联系方式不正确");
			}
			if (!c.param("invoice.postCode").matches("\\d{6}")) {
				return error(CODE_REFUSED, "邮编不正确");
			}
			if (c.param("invoice.title").trim().isEmpty()) {
				return error(CODE_REFUSED, "请填写发票抬头");
			}
			invoice = new JsonObject();
			for (String key : new String[] {"title", "titleType", "type", "realName", "phone", "province", "city", "area",
					"address", "postCode"}) {
				invoice.addProperty(key, c.param("invoice." + key));
			}
			invoice.addProperty("typeName", "2".equals(c.param("invoice.type")) ? "听课费" : "培训费");
			JsonArray areas = s.data.getAsJsonObject("buy").getAsJsonArray("areas");
			String province = areaName(areas, c.param("invoice.province"));
			String city = areaName(areas, c.param("invoice.city"));
			String area = areaName(areas, c.param("invoice.area"));
			invoice.addProperty("all_address", province + city + area + c.param("invoice.address"));
			JsonObject address = new JsonObject();
			JsonObject old = addresses.get(userId);
			address.addProperty("id", old != null ? old.get("id").getAsString() : String.valueOf(addresses.size() + 1));
			address.addProperty("address", c.param("invoice.address"));
			address.addProperty("area", c.param("invoice.area"));
			address.addProperty("areaName", area);
			address.addProperty("city", c.param("invoice.city"));
			address.addProperty("cityName", city);
			address.addProperty("name", c.param("invoice.realName"));
			address.addProperty("phone", c.param("invoice.phone"));
			address.addProperty("postCode", c.param("invoice.postCode"));
			address.addProperty("province", c.param("invoice.province"));
			address.addProperty("provinceName", province);
			address.addProperty("tel", "");
			addresses.put(userId, address);
		}
		List<JsonObject> products = new ArrayList<JsonObject>();
		for (JsonObject p : chosen) {
			JsonObject item = p.deepCopy();
			if (!item.has("expirationDate")) {
				item.add("expirationDate", season(s, code).get("expirationDate"));
			}
			products.add(item);
		}
		BigDecimal origin = sum(chosen);
		String orderNo = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())
				+ String.format(Locale.US, "%05d", ++sequence);
		Order order = new Order(orderNo, userId, code, products, origin,
				discounted(s, userId, code, chosen.size(), origin), invoice);
		synchronized (BuyApi.class) {
			orders.add(order);
		}
		JsonObject obj = new JsonObject();
		obj.addProperty("orderNo", order.encryptOrderNo);
		return CourseServer.ok(obj);
	}

	// ---- payment ----

	private static JsonObject pay(CourseServer s, CourseServer.Call c) {
		String userId = c.userId();
		Order order = order(userId, c.param("encrype_order_no"));
		if (order == null) {
			return error(CODE_FAIL, "订单不存在");
		}
		if (!STATUS_UNPAID.equals(order.status)) {
			return error(CODE_FAIL, "该订单不可以支付");
		}
		String way = c.param("pay_way_id");
		JsonObject obj = new JsonObject();
		if (way.isEmpty()) {
			// the whole order from the account balance
			if (!s.user(userId).get("password").getAsString().equals(c.param("pwd"))) {
				return error(CODE_REFUSED, "密码错误");
			}
			if (balance(userId).compareTo(order.price) < 0) {
				return error(CODE_FAIL, "账户余额不足");
			}
			credit(userId, order.price.negate(), "购买课程", "订单" + order.orderNo);
			paid(s, order, "余额支付", order.price);
			obj.addProperty("pay_status", "true");
			return CourseServer.ok(obj);
		}
		if (!way.equals("1000") && !way.equals("2000")) {
			return error(CODE_FAIL, "不支持的支付方式");
		}
		// a third-party trade for what the balance does not cover; nothing is paid until that party
		// confirms, which no stand-in does
		BigDecimal fromBalance = c.param("cash_price").isEmpty() ? BigDecimal.ZERO : new BigDecimal(c.param("cash_price"));
		String tradeNo = "T" + order.orderNo + String.format(Locale.US, "%03d", order.records.size() + 1);
		StringBuilder subject = new StringBuilder();
		for (JsonObject p : order.products) {
			subject.append(subject.length() == 0 ? "" : ",").append(p.get("name").getAsString());
		}
		obj.addProperty("pay_status", "false");
		obj.addProperty("amount", money(order.price.subtract(fromBalance).max(BigDecimal.ZERO)));
		obj.addProperty("notify_url", s.baseUrl + "pay/notify");
		obj.addProperty("pay_desc", subject.toString());
		obj.addProperty("pay_subject", subject.toString());
		obj.addProperty("trade_no", tradeNo);
		obj.addProperty("pay_center_trade_no", "P" + tradeNo);
		if (way.equals("2000")) {
			obj.addProperty("weixinPrepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
			obj.addProperty("appid", "wxstubappid");
			obj.addProperty("partnerId", "1900000000");
			obj.addProperty("package", "Sign=WXPay");
			obj.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
			obj.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			obj.addProperty("sign", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US));
		}
		return CourseServer.ok(obj);
	}

	/** Marks the order paid, records the payment and makes its subjects bought. */
	static synchronized void paid(CourseServer s, Order order, String way, BigDecimal amount) {
		order.status = STATUS_PAID;
		order.payTime = now();
		JsonObject record = new JsonObject();
		record.addProperty("trade_no", "T" + order.orderNo + String.format(Locale.US, "%03d", order.records.size() + 1));
		record.addProperty("trade_time", order.payTime);
		record.addProperty("trade_pay_way", way);
		record.addProperty("trade_amount", money(amount));
		order.records.add(record);
		for (JsonObject p : order.products) {
			if (p.has("subjects")) {
				for (JsonElement subject : p.getAsJsonArray("subjects")) {
					s.grant(order.userId, subject.getAsString());
				}
			}
		}
	}

	// ---- helpers ----

	/** A refusal as the buy tasks read it: the message in obj. */
	static JsonObject error(int code, String message) {
		JsonObject reply = CourseServer.fail(code, message);
		reply.addProperty("obj", message);
		return reply;
	}

	private static JsonObject area(JsonArray list, String value) {
		if (list == null) {
			return null;
		}
		for (JsonElement e : list) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("value").getAsString().equals(value)) {
				return a;
			}
			JsonObject found = area(a.getAsJsonArray("children"), value);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String areaName(JsonArray areas, String value) {
		JsonObject a = value.isEmpty() ? null : area(areas, value);
		return a == null ? "" : a.get("text").getAsString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
