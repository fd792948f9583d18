/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): the base of the requests the app
 * hands to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
