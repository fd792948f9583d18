/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): the request that shares a message
 * to a chat (session) or to the timeline, as the SDK's later modelmsg package holds it.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req {
	}
}
