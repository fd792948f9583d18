/*
 * Stand-in for the old Sina Weibo SDK (com.weibo.net): posting a status. A plain stand-in for the
 * share service: it accepts the status for a token and keeps it in POSTED; like the service it
 * refuses an empty token (21332) and the same text posted twice in a row (20019).
 */
package com.weibo.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Status {
	public static final List<String> POSTED = new ArrayList<String>();

	public static String updateStatus(Context context, String status, String token) throws WeiboException {
		return updateStatus(context, status, null, token);
	}

	public static synchronized String updateStatus(Context context, String status, byte[] pic, String token) throws WeiboException {
		if (token == null || token.length() == 0) {
			throw new WeiboException("invalid access token", 21332);
		}
		if (!POSTED.isEmpty() && POSTED.get(POSTED.size() - 1).equals(status)) {
			throw new WeiboException("repeated weibo text", 20019);
		}
		POSTED.add(status);
		return "{\"id\":" + POSTED.size() + "}";
	}
}
