/*
 * Stand-in for the old WeChat SDK (libammsdk.jar, not on Maven Central): a payment result (type 5).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	@Override
	public int getType() {
		return 5;
	}
}
