/*
 * Removes a product from the user's collection by POSTing email, auth and dp_id to
 * "/app/collect_del". These are the same fields as the add operation, minus the "sc" client tag.
 * The raw response is logged and handed back unparsed.
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;

import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Network.WebOperation;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestDeleteCollectProductOperation extends WebOperation {

	private String email;
	private String auth;
	private String dpId;
	public RequestDeleteCollectProductOperation(String email,String auth,String dpId,WebOperationCallback webOperationCallback) {
		super(webOperationCallback);		
		this.email = email;
		this.auth = auth;
		this.dpId = dpId;		
	}
	
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		StringBuilder urlStringBuilder = new StringBuilder();
		urlStringBuilder.append("/app/collect_del");
		return urlStringBuilder.toString();
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {		
		GallaVanBrowserLog.log("deleteCollectresult", responseString);
		// The body is returned as-is, so success or failure is decided by the callback.
		return new WebOperationRequestResult(responseString);
	}

	@Override
	public void fillPostData(List<NameValuePair> data) {
		data.add(new BasicNameValuePair("email", email));
		
		data.add(new BasicNameValuePair("auth", auth));	
		GallaVanBrowserLog.log("dp_id", dpId);
		data.add(new BasicNameValuePair("dp_id", dpId));
	}

}
