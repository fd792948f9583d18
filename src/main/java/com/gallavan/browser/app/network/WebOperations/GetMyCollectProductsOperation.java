/*
 * Builds the query for one page of a user's saved products, adding the q and class_id filters only
 * when they are given, and reads the reply into a CollectProductData that holds the product list
 * and the user's class list. Missing product or class arrays give empty lists. The whole result
 * becomes null only when the reply is not a JSON object or an array entry is not an object.
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;
import android.text.TextUtils;

import com.gallavan.browser.app.Model.CollectProduct;
import com.gallavan.browser.app.Model.CollectProductData;
import com.gallavan.browser.app.Model.ProductClass;
import com.gallavan.browser.app.Network.WebOperation;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 查询用户收藏的商品 (10 a page), narrowed by keyword and class, with the user's classes
 */
public class GetMyCollectProductsOperation extends WebOperation {

	private String userId;
	private int page;
	private String keyword;
	private String classId;

	public GetMyCollectProductsOperation(String userId, int page, String keyword, String classId, WebOperationCallback webOperationCallback) {
		super(webOperationCallback);
		this.userId = userId;
		this.page = page;
		this.keyword = keyword;
		this.classId = classId;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery() {
		StringBuilder urlStringBuilder = new StringBuilder();
		// For user "7", page 2, an empty keyword and class "5", the query is
		// /app/collect_list/?format=json&ps=10&user_id=7&pg=2&class_id=5.
		urlStringBuilder.append("/app/collect_list/?format=json&ps=10&user_id=");
		urlStringBuilder.append(userId);
		urlStringBuilder.append("&pg=");
		urlStringBuilder.append(page);
		// UTF-8 is always supported, so the catch never drops the keyword in practice; any failure
		// would only leave q out.
		try {
			if (!TextUtils.isEmpty(keyword)) {
				urlStringBuilder.append("&q=");
				urlStringBuilder.append(URLEncoder.encode(keyword, "UTF-8"));
			}
		} catch (Exception e) {
		}
		if (!TextUtils.isEmpty(classId)) {
			urlStringBuilder.append("&class_id=");
			// classId is appended unencoded.
			urlStringBuilder.append(classId);
		}
		return urlStringBuilder.toString();
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String responseString) {
		CollectProductData data = new CollectProductData();
		try {
			JSONObject obj = new JSONObject(responseString);
			// The list is created before reading, so a reply with no product array still yields an
			// empty list.
			data.productList = new ArrayList<CollectProduct>();
			JSONArray jArray = obj.optJSONArray("product");
			for (int i = 0; jArray != null && i < jArray.length(); i++) {
				JSONObject jObj = jArray.getJSONObject(i);
				CollectProduct product = new CollectProduct();
				product.url_crc = jObj.optString("url_crc");
				product.site_id = jObj.optString("site_id");
				product.url = jObj.optString("url");
				// Count and rating fields default to "0" when absent; the text fields default to
				// an empty string.
				product.site_cnt_onsale = jObj.optString("site_cnt_onsale", "0");
				product.site_name = jObj.optString("site_name");
				product.title = jObj.optString("title");
				product.img_160 = jObj.optString("img_160");
				product.avg_star = jObj.optString("avg_star", "0");
				product.avg_score = jObj.optString("avg_score", "0");
				product.review_cnt = jObj.optString("review_cnt", "0");
				// An empty price is shown as 暂无价格, as in GetProductDetailOperation.
				product.min_price = TextUtils.isEmpty(jObj.optString("min_price")) ? "暂无价格" : jObj.optString("min_price");
				// An empty max_price takes the min price, so an item whose only price is a min of
				// 199 shows 199 for both, and an item with neither price shows 暂无价格 twice.
				product.max_price = TextUtils.isEmpty(jObj.optString("max_price")) ? product.min_price : jObj.optString("max_price");
				data.productList.add(product);
			}
			data.classList = new ArrayList<ProductClass>();
			jArray = obj.optJSONArray("class");
			for (int i = 0; jArray != null && i < jArray.length(); i++) {
				JSONObject jObj = jArray.getJSONObject(i);
				ProductClass productClass = new ProductClass();
				productClass.classId = jObj.optString("class_id");
				productClass.className = jObj.optString("class_name");
				// The class's sum is kept as the text the reply gives.
				productClass.sum = jObj.optString("sum");
				data.classList.add(productClass);
			}
		} catch (JSONException e) {
			// A malformed entry in either array discards all the parsed data, not just that entry.
			data = null;
		}
		return new WebOperationRequestResult(data);
	}
}
