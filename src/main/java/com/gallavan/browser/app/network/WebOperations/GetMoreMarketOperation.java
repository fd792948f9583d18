/*
 * Asks /app/more_market for the other sellers of product dpId at site siteId and reads the reply's
 * product array into MoreMarket entries. Each entry's own dpId drives its three picture URLs,
 * which differ only in their size suffix. Any JSON error yields a null list rather than a partial
 * one.
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;

import com.gallavan.browser.app.Network.WebOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 查询一个商品在某商城中的更多卖家
 */
public class GetMoreMarketOperation extends WebOperation {

	public static class MoreMarket {
		public String url;
		public String marketName;
		public String dpTitle;
		/** In hundredths. */
		public String price;
		/** "1" for a mobile page. */
		public String urlM;
		private String dpId;
		private String sumPicUrl;

		public String getImageUrl_160() {
			// For dpId "123" this gives .../dp123_160.jpg; an item with no dp_id gets dp_160.jpg,
			// because optString returns an empty string.
			return "http://img.productimages.example/dp" + dpId + "_160.jpg";
		}

		public String getImageUrl_90() {
			return "http://img.productimages.example/dp" + dpId + "_90.jpg";
		}

		public String getImageUrl_60() {
			return "http://img.productimages.example/dp" + dpId + "_60.jpg";
		}

		/** The picture the site itself gives (site "83"). */
		public String getSumPicUrl() {
			return sumPicUrl;
		}
	}

	private String dpId;
	private String siteId;

	public GetMoreMarketOperation(String dpId, String siteId, WebOperationCallback webOperationCallback) {
		super(webOperationCallback);
		this.dpId = dpId;
		this.siteId = siteId;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery() {
		// dpId and siteId go into the URL unencoded, so they must already be URL-safe.
		return "/app/more_market/?format=json&dp_id=" + dpId + "&site_id=" + siteId;
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String responseString) {
		// Starts as an empty list, so a product array with no entries yields an empty, non-null
		// list.
		ArrayList<MoreMarket> list = new ArrayList<MoreMarket>();
		try {
			JSONArray jArray = new JSONObject(responseString).getJSONArray("product");
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObj = jArray.getJSONObject(i);
				MoreMarket market = new MoreMarket();
				market.url = jObj.optString("url");
				market.marketName = jObj.optString("market_name");
				market.dpTitle = jObj.optString("dp_title");
				market.price = jObj.optString("price");
				// Fields missing from an item become empty strings, and price stays as text in
				// hundredths, with no conversion.
				market.urlM = jObj.optString("url_m");
				market.dpId = jObj.optString("dp_id");
				market.sumPicUrl = jObj.optString("sum_pic_url");
				list.add(market);
			}
		} catch (JSONException e) {
			// A single bad item drops the whole list, including the items read before it.
			list = null;
		}
		return new WebOperationRequestResult(list);
	}
}
