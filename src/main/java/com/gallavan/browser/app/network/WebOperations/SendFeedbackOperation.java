/*
 * Sends user feedback by POSTing contact, content and a client version label to
 * "/app/android_feedback" on the auth host, with the form encoded as GBK. No response is parsed:
 * parseResponseString returns null for any body.
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;

import com.gallavan.browser.app.Network.NetworkConfig;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.VersionInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * SendFeedbackOperation
 * 发送用户反馈
 * 
 */
public class SendFeedbackOperation extends WebOperation {
	
	private String content;
	private String contact;
	
	public SendFeedbackOperation(String content, String contact, WebOperationCallback webOperationCallback) {
		super(webOperationCallback);
		this.content = content;
		this.contact = contact;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		StringBuilder urlStringBuilder = new StringBuilder();
		urlStringBuilder.append("/app/android_feedback");
		return urlStringBuilder.toString();
	}
	
	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String responseString) {
		// The callback gets a null result whatever the server returns.
		return null;
	}

	@Override
	public void fillPostData(List<NameValuePair> data) {
		
		// The contact text is posted under "title" and the feedback text under "contents", so the
		// field names do not follow the variable names.
		data.add(new BasicNameValuePair("title", contact));
		data.add(new BasicNameValuePair("contents", content));
		// The version label joins a Chinese prefix to the short version. Its non-ASCII characters
		// are why the GBK form encoding below matters.
		data.add(new BasicNameValuePair("version", "比价助手Android客户端v" + VersionInfo.getShortVersion()));
	}
	
	@Override
	protected String getServerAddress() {
		return NetworkConfig.OnlineHost_AUTH();
	}

	@Override
	public void setUrlEncodedForm() {
		urlEncodedForm = "GBK";
	}	
	
}
