/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): the message shared, as the SDK's
 * later modelmsg package holds it.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage extends com.tencent.mm.sdk.modelmsg.WXMediaMessage {

	public WXMediaMessage(IMediaObject mediaObject) {
		super(mediaObject);
	}
}
