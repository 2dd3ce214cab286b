/*
 * Stand-in for the old WeChat SDK (libammsdk.jar, not on Maven Central): base of the requests sent to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
