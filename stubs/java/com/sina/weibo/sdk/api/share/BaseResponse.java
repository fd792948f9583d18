/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk): members the app calls only. */
package com.sina.weibo.sdk.api.share;

/** errCode 0 OK, 1 cancelled, 2 failed. */
public class BaseResponse {
    public int errCode;
    public String errMsg;
}
