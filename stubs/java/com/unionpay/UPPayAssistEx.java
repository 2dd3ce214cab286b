/*
 * Stand-in for the UnionPay payment control's UPPayAssistEx (a billing service no registry serves).
 * It opens no payment control and pays nothing: every payment it is handed stays unpaid.
 */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

	/** Takes the payment request (trade number and mode) and answers nothing, so it stays unpaid. */
	public static void startPay(Context context, String reserved1, String reserved2, String tn, String mode) {
	}
}
