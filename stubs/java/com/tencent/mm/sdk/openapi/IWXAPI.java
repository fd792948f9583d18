/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): the API handle the app talks to.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
