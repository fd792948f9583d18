/*
 * Requests one page of the signed-in user's reminders. The constructor keeps the email, auth token
 * and page number, and fillPostData sends them as form fields to /app/remind_list.
 * RequestRemindsOperation supplies the rest of the request and reads the reply. RemindNews holds
 * one reminder's fields as plain strings and builds avatar and product image URLs from its ids.
 */
package com.gallavan.browser.app.Network.WebOperations;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 查询用户的全部提醒 (10 a page); the reply is read like RequestRemindsOperation's
 */
public class GetMyRemindInfoOperation extends RequestRemindsOperation {

	/**
	 * Each image getter joins a fixed host with an id field and a size suffix, so a null id gives
	 * a path containing "null".
	 */
	public static class RemindNews {
		public String remind_id;
		public String remind_type;
		public String follow_user_id;
		public String follow_nickname;
		public String time;
		public String time_friendly;
		public String from_user_id;
		public String from_nickname;
		public String from_reply_content;
		public String review_id;
		public String dp_id;
		public String dp_title;
		public String remind_content;
		public String now_price;
		public String last_price;
		public String price_diff;

		public String getFollowingUserImgUrl_75() {
			return "http://img.productimages.example/avt_" + follow_user_id + "_75.jpg";
		}

		public String getReplyUserImgUrl_75() {
			return "http://img.productimages.example/avt_" + from_user_id + "_75.jpg";
		}

		public String getProductImageUrl_160() {
			return "http://img.productimages.example/dp" + dp_id + "_160.jpg";
		}

		public String getProductImageUrl_90() {
			return "http://img.productimages.example/dp" + dp_id + "_90.jpg";
		}

		public String getProductImageUrl_60() {
			return "http://img.productimages.example/dp" + dp_id + "_60.jpg";
		}
	}

	private String email;
	private String auth;
	private int page;

	/**
	 * email and auth also go to the parent constructor; this class keeps its own copies because
	 * fillPostData reads them here.
	 */
	public GetMyRemindInfoOperation(String email, String auth, int page, WebOperationCallback webOperationCallback) {
		super(email, auth, webOperationCallback);
		this.email = email;
		this.auth = auth;
		this.page = page;
	}

	@Override
	public String buildUrlQuery() {
		return "/app/remind_list";
	}

	@Override
	public void fillPostData(List<NameValuePair> data) {
		data.add(new BasicNameValuePair("email", email));
		data.add(new BasicNameValuePair("auth", auth));
		data.add(new BasicNameValuePair("format", "json"));
		// The page number travels as decimal text, e.g. page 3 becomes "3"; "ps" is the page size.
		data.add(new BasicNameValuePair("pg", String.valueOf(page)));
		data.add(new BasicNameValuePair("ps", "10"));
	}
}
