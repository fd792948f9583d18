/*
 * Fetches search suggestions for a keyword with a GET request. The constructor URL-encodes the
 * keyword once, buildUrlQuery appends it to the query, and parseResponseString turns the reply's
 * "sugg" array into an ArrayList of strings inside a WebOperationRequestResult.
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;

import com.gallavan.browser.app.Network.WebOperation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search suggestions for a typed keyword; the result is an ArrayList of strings.
 */
public class GetSearchSuggOperation extends WebOperation {

	private String keyword;

	public GetSearchSuggOperation(String keyword, WebOperationCallback webOperationCallback) {
		super(webOperationCallback);
		try {
			// buildUrlQuery appends the keyword as it is, so it is encoded here, e.g. "red shoes"
			// becomes "red+shoes".
			this.keyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			this.keyword = "";
		}
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery() {
		return "/app/search_sugg/?format=json&s_product=" + keyword;
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String responseString) {
		ArrayList<String> suggList = null;
		try {
			JSONArray jArray = new JSONObject(responseString).getJSONArray("sugg");
			suggList = new ArrayList<String>();
			for (int i = 0; i < jArray.length(); i++) {
				suggList.add(jArray.getString(i));
			}
		} catch (JSONException e) {
			// A reply that breaks off partway gives null, not a half-filled list.
			suggList = null;
		}
		return new WebOperationRequestResult(suggList);
	}
}
