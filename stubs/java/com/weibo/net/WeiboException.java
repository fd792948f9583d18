/*
 * Stand-in for the old Sina Weibo SDK (com.weibo.net): a refused call, with Weibo's status code.
 */
package com.weibo.net;

public class WeiboException extends Exception {
	private final int statusCode;

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
