package com.gallavan.browser.app.Network;

import android.content.Context;

import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.VersionInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * One call of the web API: the subclass names the method, the path and query, the form and how
 * the reply is read; the scheduler runs it off the UI thread and reports to the callback.
 */
public abstract class WebOperation {

	public enum HttpMethod {
		Get, Post
	}

	public static interface WebOperationCallback {
		void operationExecutedSuccess(WebOperation operation, WebOperationRequestResult result);

		void operationExecutedFailed(WebOperation operation, Exception exception);
	}

	public static class WebOperationRequestResult {
		private Object responseContent;

		public WebOperationRequestResult(Object responseContent) {
			this.responseContent = responseContent;
		}

		public Object getResponseContent() {
			return responseContent;
		}
	}

	/** A reply whose status is not 2xx. */
	public static class WebOperationHttpException extends Exception {
		private int httpCode;

		public WebOperationHttpException(int httpCode) {
			super("HTTP " + httpCode);
			this.httpCode = httpCode;
		}

		public int getHttpCode() {
			return httpCode;
		}
	}

	/** The charset of the POST form; subclasses change it in setUrlEncodedForm(). */
	protected String urlEncodedForm = "UTF-8";

	private WebOperationCallback callback;

	public WebOperation(WebOperationCallback callback) {
		this.callback = callback;
	}

	WebOperationCallback getCallback() {
		return callback;
	}

	public abstract HttpMethod getMethod();

	public abstract String buildUrlQuery();

	protected abstract WebOperationRequestResult parseResponseString(Context context, String responseString);

	public void fillPostData(List<NameValuePair> data) {
	}

	public void setUrlEncodedForm() {
	}

	protected String getServerAddress() {
		return NetworkConfig.OnlineHost_APP();
	}

	/** Appends the client's statistics parameters to the URL. */
	protected void appendStatInfo(StringBuilder buffer) {
		buffer.append(buffer.indexOf("?") < 0 ? '?' : '&');
		buffer.append("from=android&version=").append(VersionInfo.getShortVersion());
	}

	private String buildUrl() {
		StringBuilder buffer = new StringBuilder(getServerAddress()).append(buildUrlQuery());
		appendStatInfo(buffer);
		return buffer.toString();
	}

	/**
	 * Sends the request and reads the reply (called on a worker thread). The reply's plt_auth and
	 * plt_user_email cookies are kept in User; a non-2xx status throws WebOperationHttpException.
	 */
	WebOperationRequestResult execute(Context context, HttpClient client) throws Exception {
		HttpUriRequest request;
		if (getMethod() == HttpMethod.Post) {
			HttpPost post = new HttpPost(buildUrl());
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			fillPostData(data);
			setUrlEncodedForm();
			post.setEntity(new UrlEncodedFormEntity(data, urlEncodedForm));
			request = post;
		} else {
			request = new HttpGet(buildUrl());
		}
		HttpResponse response = NetworkUtility.executeRequest(client, request);
		int code = response.getStatusLine().getStatusCode();
		String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		if (code < 200 || code >= 300) {
			throw new WebOperationHttpException(code);
		}
		for (Header header : response.getHeaders("Set-Cookie")) {
			String cookie = header.getValue();
			if (cookie.startsWith("plt_auth=")) {
				User.getUser(context).setCookie(cookie);
			} else if (cookie.startsWith("plt_user_email=")) {
				User.getUser(context).setEmailCookie(cookie);
			}
		}
		WebOperationRequestResult result = parseResponseString(context, body);
		return result == null ? new WebOperationRequestResult(null) : result;
	}
}
