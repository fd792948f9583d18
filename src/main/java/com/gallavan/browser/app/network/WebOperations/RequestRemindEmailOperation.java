/*
 * Checks or changes the user's reminder email by POSTing email, auth, a caller-supplied action
 * and, when given, a new address to "/app/check_remind_email/". The JSON response is read into a
 * SetEmailResult holding its "code" and "remind_email" strings. Any parse failure turns the whole
 * result into null.
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;
import android.text.TextUtils;

import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Model.SetEmailResult;
import com.gallavan.browser.app.Network.WebOperation;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestRemindEmailOperation extends WebOperation {

	private String email;
	private String auth;
	private String action;
	private String newEmail;
	public RequestRemindEmailOperation(String email,String auth,String action,String newEmail,WebOperationCallback webOperationCallback) {
		super(webOperationCallback);		
		this.email = email;
		this.auth = auth;
		this.action = action;
		this.newEmail = newEmail;
	}
	
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		StringBuilder urlStringBuilder = new StringBuilder();
		urlStringBuilder.append("/app/check_remind_email/");
		return urlStringBuilder.toString();
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		
		GallaVanBrowserLog.log("reqeust_email_result", responseString);
		
		SetEmailResult setEmailResult = new SetEmailResult();
		try {
			JSONObject jsonObject         = new JSONObject(responseString);
			setEmailResult.code  = jsonObject.getString("code");
			// Both keys are required. If "code" is read but "remind_email" is missing, getString
			// throws and the half-filled object is discarded below.
			setEmailResult.remind_email  = jsonObject.getString("remind_email");		
		}
		catch (JSONException e) {
			// A null SetEmailResult tells the callback that the body was not JSON or lacked one of
			// the two keys.
			setEmailResult = null;
		}
		
		return new WebOperationRequestResult(setEmailResult);
	}

	@Override
	public void fillPostData(List<NameValuePair> data) {
		data.add(new BasicNameValuePair("email", email));
		data.add(new BasicNameValuePair("auth", auth));	
		data.add(new BasicNameValuePair("format", "json"));
		data.add(new BasicNameValuePair("action", action));	
		// TextUtils.isEmpty is true for both null and "", so a call with either value posts no
		// new_email field at all.
		if (!TextUtils.isEmpty(newEmail)) {
			data.add(new BasicNameValuePair("new_email", newEmail));	
		}
	}
}
