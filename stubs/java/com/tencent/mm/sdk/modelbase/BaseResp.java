/*
 * Stand-in for the old WeChat SDK (libammsdk.jar, not on Maven Central): base of the responses WeChat sends back.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
	public String errStr;

	public abstract int getType();
}
