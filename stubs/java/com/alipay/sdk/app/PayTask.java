/*
 * Stand-in for the Alipay mobile SDK's PayTask (billing service, not on Maven Central).
 * It opens no Alipay app: every payment answers unpaid ("6001", cancelled by the user).
 * Only a test's own call to setResultStatus can make it answer another status, e.g. "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String resultStatus = "6001";

	/** Test hook: the status the next payments answer. */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public PayTask(Activity activity) {
	}

	/** Blocks like the real SDK (called off the main thread) and answers with the current status. */
	public String pay(String orderInfo) {
		String memo = "9000".equals(resultStatus) ? "" : "用户取消";
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + orderInfo + "}";
	}
}
