/*
 * Fetches the user's reminder messages by POSTing email, auth and fixed query values to
 * "/app/remind". The "remind" JSON array is parsed into a list of
 * GetMyRemindInfoOperation.RemindNews. The result distinguishes three cases: null when the body
 * has no "remind" key or fails to parse, an empty list when the array is empty, and one entry per
 * array element otherwise.
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;

import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Network.WebOperation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 查询用户的提醒消息列表
 */
public class RequestRemindsOperation extends WebOperation {

	private String email;
	private String auth;
	public RequestRemindsOperation(String email,String auth,WebOperationCallback webOperationCallback) {
		super(webOperationCallback);		
		this.email = email;
		this.auth = auth;		
	}
	
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		StringBuilder urlStringBuilder = new StringBuilder();
		urlStringBuilder.append("/app/remind");
		return urlStringBuilder.toString();
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		
		GallaVanBrowserLog.log("RequestRemindResult", responseString);
		
		// The list is only created once the "remind" key is found, so null covers both a missing
		// key and a parse error.
		ArrayList<GetMyRemindInfoOperation.RemindNews> remind_set = null;
		JSONObject obj;
		try {
			obj = new JSONObject(responseString);
			if(obj.has("remind")){
				remind_set = new ArrayList<GetMyRemindInfoOperation.RemindNews>();
				JSONArray jArray = obj.getJSONArray("remind");
				for(int i=0;i<jArray.length();i++){
					JSONObject jObj = jArray.getJSONObject(i);
					GetMyRemindInfoOperation.RemindNews remind = new GetMyRemindInfoOperation.RemindNews();	
					// Each key is optional. An absent key leaves that RemindNews field at its
					// default, so one reminder type can omit price fields and another can omit
					// user fields without failing.
					if(jObj.has("remind_id")){
						remind.remind_id  = jObj.getString("remind_id");
					}
					if(jObj.has("remind_type")){
						remind.remind_type = jObj.getString("remind_type");
					}
					if(jObj.has("follow_user_id")){
						remind.follow_user_id  = jObj.getString("follow_user_id");
					}
					if(jObj.has("follow_nickname")){
						remind.follow_nickname = jObj.getString("follow_nickname");
					}
					if(jObj.has("time")){
						remind.time = jObj.getString("time");
					}
					if(jObj.has("time_friendly")){
						remind.time_friendly = jObj.getString("time_friendly");
					}
					if(jObj.has("from_user_id")){
						remind.from_user_id = jObj.getString("from_user_id");
					}
					if(jObj.has("from_nickname")){
						remind.from_nickname = jObj.getString("from_nickname");
					}
					if(jObj.has("from_reply_content")){
						remind.from_reply_content = jObj.getString("from_reply_content");
					}
					if(jObj.has("review_id")){
						remind.review_id = jObj.getString("review_id");
					}
					if(jObj.has("dp_id")){
						remind.dp_id = jObj.getString("dp_id");
					}
					if(jObj.has("dp_title")){
						remind.dp_title = jObj.getString("dp_title");
					}
					if(jObj.has("remind_content")){
						remind.remind_content = jObj.getString("remind_content");
					}
					if(jObj.has("now_price")){
						remind.now_price = jObj.getString("now_price");
					}
					if(jObj.has("last_price")){
						remind.last_price = jObj.getString("last_price");
					}
					if(jObj.has("price_diff")){
						remind.price_diff = jObj.getString("price_diff");
					}
					// Entries are added in array order, so the list keeps the server's ordering.
					remind_set.add(remind);
				}	
			}		
		}	 catch (JSONException e) {			
			// An error in any element, such as a non-object entry, discards the entries already
			// parsed, not just the bad one.
			remind_set = null;
		}
		return new WebOperationRequestResult(remind_set);
	}

	@Override
	public void fillPostData(List<NameValuePair> data) {
		data.add(new BasicNameValuePair("email", email));
		data.add(new BasicNameValuePair("auth", auth));	
		// r_type "3", format "json" and action "check" are sent on every request; only email and
		// auth vary per caller.
		data.add(new BasicNameValuePair("r_type", "3"));	
		data.add(new BasicNameValuePair("format", "json"));
		data.add(new BasicNameValuePair("action", "check"));	
	}

}
