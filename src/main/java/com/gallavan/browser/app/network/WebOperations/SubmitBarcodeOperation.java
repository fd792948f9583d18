/*
 * Submits a barcode's value, title, specification, brand and intercode, plus the client's short
 * version, by POST to "/app/submitbarcode" on the auth host, with the form encoded as GBK. The
 * response is not read: parseResponseString returns null.
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;

import com.gallavan.browser.app.Model.Barcode;
import com.gallavan.browser.app.Network.NetworkConfig;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.VersionInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 	
 *  提交条形码
 */
public class SubmitBarcodeOperation extends WebOperation {
	
	
	private Barcode barcode;
	
	public SubmitBarcodeOperation(Barcode barcode, WebOperationCallback webOperationCallback) {
		super(webOperationCallback);
		this.barcode = barcode;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		StringBuilder urlStringBuilder = new StringBuilder();
		urlStringBuilder.append("/app/submitbarcode");
		return urlStringBuilder.toString();
	}
	
	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String responseString) {
		// The callback always receives null, whatever the server sends back.
		return null;
	}

	@Override
	public void fillPostData(List<NameValuePair> data) {
		// All five fields are read from barcode, so it must be non-null by the time the form is
		// filled; a null field is posted as a null value.
		data.add(new BasicNameValuePair("barcodevalue", barcode.barcodeValue));
		data.add(new BasicNameValuePair("title", barcode.title));
		data.add(new BasicNameValuePair("specification", barcode.specification));
		data.add(new BasicNameValuePair("brand", barcode.brand));
		data.add(new BasicNameValuePair("intercode", barcode.intercode));
		// Unlike the feedback operation, the version here is the bare short version with no
		// prefix.
		data.add(new BasicNameValuePair("versioncode", VersionInfo.getShortVersion()));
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
