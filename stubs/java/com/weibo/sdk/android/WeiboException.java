/* Stand-in for the Sina Weibo SDK 2.x error of an API call (com.weibo.sdk.android). */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

    private final int statusCode;

    public WeiboException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
