/*
 * Holds the endpoint URLs, each built by adding a path to the domain from UrlHelper.
 */
package com.ixleria.kaoyan.utils;

/**
 * 接口地址：UrlHelper 的域名加接口路径。
 */
public class ServerAddress {
	/**
	 * Read once, when this class is first used. Each constant below is built at that moment, so
	 * the UrlHelper singleton is created no later than that.
	 */
	private static final String DOMAIN = UrlHelper.getInstance().getApiDomainUrl();

	// 用户
	public static final String LOGIN = DOMAIN + "user/login";
	/**
	 * Paths are added with no separator, so a domain "D/" gives "D/user/info".
	 */
	public static final String GETUSERINFO = DOMAIN + "user/info";
	public static final String LOGOUT = DOMAIN + "user/logout";
	public static final String GETHEDADIMAGE = DOMAIN + "user/headImage";
	public static final String FEEDBACK = DOMAIN + "user/feedback";
	public static final String CHECK_PROTOCOL = DOMAIN + "protocol/check";
	public static final String SIGN_PROTOCOL = DOMAIN + "protocol/sign";
	public static final String UPGRADEAPP = DOMAIN + "app/upgrade";
	public static final String GET_HOST_LIST = DOMAIN + "app/hostList";

	// 课程
	public static final String GETALLSUBJECTSINFO = DOMAIN + "course/subjects";
	public static final String GETCOURSETREEBYSTAGEID = DOMAIN + "course/tree";
	public static final String GETPROCESS = DOMAIN + "course/process/get";
	public static final String SAVEPROCESS = DOMAIN + "course/process/save";

	// 直播
	public static final String GET_LIVE_COURSE = DOMAIN + "live/courses";
	public static final String GET_LIVE_PARAM = DOMAIN + "live/sdkParams";

	// 选课购买：BUY_PART_1 + 考季代码 + "/price" 等
	public static final String GET_SEASON = DOMAIN + "buy/season";
	/**
	 * Ends in "/" so that a path segment can be added straight on.
	 */
	public static final String BUY_PART_1 = DOMAIN + "buy/product/";
	public static final String GET_AREA = DOMAIN + "buy/area";
	public static final String POST_CONFIRM_ORDER = DOMAIN + "order/confirm";
	public static final String POST_CREATE_ORDER = DOMAIN + "order/create";

	// 订单：POST_ORDER_DETAIL + 订单号
	public static final String POST_ORDER_LIST = DOMAIN + "order/list";
	/**
	 * Ends in "/" so that the order number can be added straight on.
	 */
	public static final String POST_ORDER_DETAIL = DOMAIN + "order/detail/";
	public static final String POST_ORDER_CANCEL = DOMAIN + "order/cancel";

	// 支付与账户
	public static final String GET_BEFORE_PAY = DOMAIN + "pay/beforePay";
	public static final String POST_PAY = DOMAIN + "pay/pay";
	public static final String POST_SUCCESS_PAY = DOMAIN + "pay/payStatus";
	public static final String POST_PAY_RECHARGE = DOMAIN + "pay/recharge";
	public static final String POST_RECHARGE_SUCCESS_PAY = DOMAIN + "pay/rechargeStatus";
	public static final String GET_CASH = DOMAIN + "account/cash";
	public static final String GET_CASH_LIST = DOMAIN + "account/cashList";
}
