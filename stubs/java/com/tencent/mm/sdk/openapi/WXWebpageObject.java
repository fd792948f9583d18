/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): a web page to share, as the SDK's
 * later modelmsg package holds it.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject extends com.tencent.mm.sdk.modelmsg.WXWebpageObject {
}
