/*
 * Registers a new account by POSTing email, nickname and password as form fields to "/app/reg" on
 * the auth host, with the form encoded as GBK. The raw response body is returned unparsed in a
 * WebOperationRequestResult, so the callback must interpret it.
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;

import com.gallavan.browser.app.Network.NetworkConfig;
import com.gallavan.browser.app.Network.WebOperation;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterOperation extends WebOperation {
	
	private String email;
	private String nickname;
	private String password;

	
	public RegisterOperation(String email, String nickname, String password, WebOperationCallback webOperationCallback) {
		super(webOperationCallback);
		
		this.email    = email;
		this.nickname = nickname;
		this.password = password;
	}
	
	

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		StringBuilder urlStringBuilder = new StringBuilder();
		urlStringBuilder.append("/app/reg");
		return urlStringBuilder.toString();
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		
		// No parsing is done here: whatever body arrives is passed through unchanged, non-JSON
		// included.
		return new WebOperationRequestResult(responseString);
	}

	@Override
	public void fillPostData(List<NameValuePair> data) {
		
		data.add(new BasicNameValuePair("email",    email));
		data.add(new BasicNameValuePair("nickname", nickname));
		data.add(new BasicNameValuePair("password", password));
	}
	
	@Override
	public void setUrlEncodedForm() {
		// With GBK as the form encoding, non-ASCII characters in the nickname or email are sent as
		// GBK bytes rather than UTF-8.
		urlEncodedForm = "GBK";
	}

	@Override
	protected String getServerAddress() {
		return NetworkConfig.OnlineHost_AUTH();
	}
}
