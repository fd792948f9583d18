/*
 * Searches products by title with a GET request. The constructor URL-encodes the title once, and
 * buildUrlQuery appends that encoded title to a fixed query string. The JSON "product" array is
 * parsed into a list of ProductSearchByTaobao holders. As with the other list operations, a
 * missing key or parse error gives null and an empty array gives an empty list.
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

public class SearchByTaobaoOperation extends WebOperation {

	private String title;
	
	public SearchByTaobaoOperation(String title, WebOperationCallback webOperationCallback){
		super(webOperationCallback);
		try {
			// The title is encoded here because it goes straight into the query string. URLEncoder
			// turns spaces into "+", e.g. "red shoes" becomes "red+shoes".
			this.title = URLEncoder.encode(title, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java platforms must support UTF-8, so this empty-title fallback is not expected to
			// run.
			this.title = "";
		}
	}
	
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery() {
		
		StringBuilder urlStringBuilder = new StringBuilder();
		urlStringBuilder.append("/app/bar_search_tb");
		
		urlStringBuilder.append("?is_mobile=1");
		urlStringBuilder.append("&format=json");
		urlStringBuilder.append("&title=");
		// The title was already encoded in the constructor, so it is appended as-is; encoding
		// again would double-escape it.
		urlStringBuilder.append(title);
		
		return urlStringBuilder.toString();
		
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String responseString) {
		
		ArrayList<ProductSearchByTaobao> productList = null;
		JSONObject obj;
		
		try {
			obj = new JSONObject(responseString);
			// Without a "product" key the list stays null; an empty array yields an empty list.
			if(obj.has("product")) {
				
				productList = new ArrayList<ProductSearchByTaobao>();
				JSONArray jArray = obj.getJSONArray("product");
				
				for(int i=0; i<jArray.length(); i++) {
					
					JSONObject jObj      = jArray.getJSONObject(i);
					ProductSearchByTaobao product = new ProductSearchByTaobao();
					
					if(jObj.has("img_url")) {
						product.img_url  = jObj.getString("img_url");
					}
					
					if(jObj.has("img_url_90")) {
						product.img_url_90  = jObj.getString("img_url_90");
					}
					
					if(jObj.has("img_url_160")) {
						product.img_url_160  = jObj.getString("img_url_160");
					}
					
					if(jObj.has("title")) {
						product.title = jObj.getString("title");
					}
					
					if(jObj.has("url")) {
						product.url = jObj.getString("url");
					}
					
					if(jObj.has("price")) {
						product.price = jObj.getString("price");
					}
					
					if(jObj.has("volume")) {
						product.volume = jObj.getString("volume");
					}
					
					if(jObj.has("nick")) {
						product.nick = jObj.getString("nick");
					}
										
					productList.add(product);
				}
			
			}
			
		}	 catch (JSONException e) {
			// Any element error drops every product already parsed.
			productList = null;
		}
		
		return new WebOperationRequestResult(productList);
		
	}

	/**
	 * A plain holder filled field by field in parseResponseString; any field whose key was missing
	 * stays null.
	 */
	public static class ProductSearchByTaobao{
		public  String img_url;
		public  String img_url_90;
		public  String img_url_160;
		public  String title;
		public  String url;
		public  String price;
		public  String volume;
		public  String nick;
	}
	
}
