/*
 * Requests price-comparison data for a product with a GET to the browser host and turns the JSON
 * reply into a PlugInData tree. The caller's parameter string is appended to a fixed query.
 * parseResponseString fills three optional sections ("b2c", "tmall", "taobao"), each holding a
 * minimum price, a link and a product list, and the nested classes carry those values. A section
 * object exists only when its key is in the reply; inside a present section every string field
 * defaults to "" and the product list is never null. Parsing stops at the first JSONException, and
 * whatever was filled by then is still returned.
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;

import com.gallavan.browser.app.Network.NetworkConfig;
import com.gallavan.browser.app.Network.WebOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlugInDataOperation extends WebOperation {

	/**
	 * Appended verbatim after the fixed arguments, so the caller must pass it already joined with
	 * & and URL-encoded; nothing here escapes it.
	 */
	String parameters;

	public GetPlugInDataOperation(String parameters, WebOperationCallback callback) {
		super(callback);
		this.parameters = parameters;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	/**
	 * Leaves the buffer unchanged, so this request adds nothing to the stat info.
	 */
	@Override
	protected void appendStatInfo(StringBuilder buffer) {

	}

	@Override
	public String buildUrlQuery() {
		// Example: parameters "url=abc" yield
		// "/brwext/dp_query_new/?format=json_app&show_store=0&device=mobile&url=abc"; a null
		// parameters field would append the text "null".
		return ("/brwext/dp_query_new/?format=json_app&show_store=0&device=mobile&" + this.parameters);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String response) {
		// Created before the try so that a partly filled object can still be returned when parsing
		// fails midway.
		PlugInData result = new PlugInData();
		
		try {
			JSONObject jsonObject = new JSONObject(response);
			
			// Top-level fields are set only when present, so absent keys leave them null, unlike
			// the section fields below, which fall back to "".
			if(jsonObject.has("now_dp_id")){
				result.now_dp_id = jsonObject.getString("now_dp_id");
			}
			
			if(jsonObject.has("is_exact")){
				result.is_exact = jsonObject.getString("is_exact"); 
			}
			
			if(jsonObject.has("price_status")){
				result.price_status = jsonObject.getString("price_status"); 
			}
			
			// A section is built only when its key exists, so callers must null-check b2c, tmall
			// and taobao before use.
			if(jsonObject.has("b2c")){
				result.b2c = new PlugInB2CData();
				// getJSONObject throws if "b2c" is not an object, which abandons the rest of
				// parsing, including the tmall and taobao sections.
				JSONObject jObj = jsonObject.getJSONObject("b2c");
				
				if(jObj.has("min_price")){
					result.b2c.min_price = jObj.getString("min_price");
				}else{
					result.b2c.min_price = "";
				}
				
				if(jObj.has("more_link")){
					result.b2c.more_link = jObj.getString("more_link");
				}else{
					result.b2c.more_link = "";
				}
				
				// Created before checking "product" so a section without products still gives an
				// empty, non-null list.
				result.b2c.productList = new ArrayList<PlugInB2CProduct>();
				if(jObj.has("product")){
					JSONArray jsonArray = jObj.getJSONArray("product");
					
					for(int i = 0; i < jsonArray.length(); i++){
						PlugInB2CProduct product = new PlugInB2CProduct();
						
						// A non-object element throws here and ends the loop while keeping
						// products already added; for example, if the second of three elements is
						// a bare string, the list keeps only the first product and the later
						// sections are skipped.
						JSONObject jObject = jsonArray.getJSONObject(i);
						
						if(jObject.has("dp_id")){
							// getString returns numeric JSON values as their text, so an id sent
							// as a number still lands here as a String.
							product.dp_id = jObject.getString("dp_id");
						}else{
							product.dp_id = "";
						}
						
						if(jObject.has("title")){
							product.title = jObject.getString("title");
						}else{
							product.title = "";
						}
						
						
						if(jObject.has("url")){
							product.url = jObject.getString("url");
						}else{
							product.url = "";
						}
						
						if(jObject.has("img_url")){
							product.img_url = jObject.getString("img_url");
						}else{
							product.img_url = "";
						}
						
						if(jObject.has("ori_pic_url")){
							product.ori_pic_url = jObject.getString("ori_pic_url");
						}else{
							product.ori_pic_url = "";
						}
						
						if(jObject.has("price")){
							product.price = jObject.getString("price");
						}else{
							product.price = "";
						}
						
						if(jObject.has("oprice")){
							product.oprice = jObject.getString("oprice");
						}else{
							product.oprice = "";
						}
						
						if(jObject.has("more")){
							product.more = jObject.getString("more");
						}else{
							product.more = "";
						}
						
						if(jObject.has("site_name")){
							product.site_name = jObject.getString("site_name");
						}else{
							product.site_name = "";
						}
						
						if(jObject.has("fee")){
							product.fee 	= jObject.getString("fee");
						}else{
							product.fee = "";
						}
						
						// Added only after all ten fields are assigned, so every listed product
						// has non-null strings.
						result.b2c.productList.add(product);
					}
				}
			}//b2c
			
			if(jsonObject.has("tmall")){
				// Same layout as the b2c section, but each product reads title, nick, num_iid,
				// url, pic_url, ori_pic_url, price and volume, with "" for any missing key.
				result.tmall = new PlugInTmallData();
				JSONObject jObj = jsonObject.getJSONObject("tmall");
				
				if(jObj.has("min_price")){
					result.tmall.min_price = jObj.getString("min_price");
				}else{
					result.tmall.min_price = "";
				}
				
				if(jObj.has("more_link")){
					result.tmall.more_link = jObj.getString("more_link");
				}else{
					result.tmall.more_link = "";
				}
				
				result.tmall.productList = new ArrayList<PlugInTmallProduct>();
				if(jObj.has("product")){
					JSONArray jsonArray = jObj.getJSONArray("product");
					
					for(int i = 0; i < jsonArray.length(); i++){
						PlugInTmallProduct product = new PlugInTmallProduct();
						
						JSONObject jObject = jsonArray.getJSONObject(i);
						
						if(jObject.has("title")){
							product.title = jObject.getString("title");
						}else{
							product.title = "";
						}
						
						
						if(jObject.has("nick")){
							product.nick = jObject.getString("nick");
						}else{
							product.nick = "";
						}
						
						if(jObject.has("num_iid")){
							product.num_iid = jObject.getString("num_iid");
						}else{
							product.num_iid = "";
						}
						
						if(jObject.has("url")){
							product.url = jObject.getString("url");
						}else{
							product.url = "";
						}
						
						if(jObject.has("pic_url")){
							product.pic_url = jObject.getString("pic_url");
						}else{
							product.pic_url = "";
						}
						
						if(jObject.has("ori_pic_url")){
							product.ori_pic_url = jObject.getString("ori_pic_url");
						}else{
							product.ori_pic_url = "";
						}
						
						if(jObject.has("price")){
							product.price = jObject.getString("price");
						}else{
							product.price = "";
						}
						
						
						if(jObject.has("volume")){
							product.volume = jObject.getString("volume");
						}else{
							product.volume = "";
						}
						
						
						result.tmall.productList.add(product);
					}
				}
			}//tmall
			
			
			if(jsonObject.has("taobao")){
				// Differs from the tmall section only by the extra item_location field on each
				// product.
				result.taobao = new PlugInTaobaoData();
				JSONObject jObj = jsonObject.getJSONObject("taobao");
				
				if(jObj.has("min_price")){
					result.taobao.min_price = jObj.getString("min_price");
				}else{
					result.taobao.min_price = "";
				}
				
				if(jObj.has("more_link")){
					result.taobao.more_link = jObj.getString("more_link");
				}else{
					result.taobao.more_link = "";
				}
				
				
				result.taobao.productList = new ArrayList<PlugInTaobaoProduct>();
				if(jObj.has("product")){
					JSONArray jsonArray = jObj.getJSONArray("product");
					
					for(int i = 0; i < jsonArray.length(); i++){
						PlugInTaobaoProduct product = new PlugInTaobaoProduct();
						
						JSONObject jObject = jsonArray.getJSONObject(i);
						
						if(jObject.has("title")){
							product.title = jObject.getString("title");
						}else{
							product.title = "";
						}
						
						
						if(jObject.has("nick")){
							product.nick = jObject.getString("nick");
						}else{
							product.nick = "";
						}
						
						if(jObject.has("item_location")){
							product.item_location = jObject.getString("item_location");
						}else{
							product.item_location = "";
						}
						
						if(jObject.has("num_iid")){
							product.num_iid = jObject.getString("num_iid");
						}else{
							product.num_iid = "";
						}
						
						if(jObject.has("url")){
							product.url = jObject.getString("url");
						}else{
							product.url = "";
						}
						
						if(jObject.has("pic_url")){
							product.pic_url = jObject.getString("pic_url");
						}else{
							product.pic_url = "";
						}
						
						if(jObject.has("ori_pic_url")){
							product.ori_pic_url = jObject.getString("ori_pic_url");
						}else{
							product.ori_pic_url = "";
						}
						
						if(jObject.has("price")){
							product.price = jObject.getString("price");
						}else{
							product.price = "";
						}
						
						
						if(jObject.has("volume")){
							product.volume = jObject.getString("volume");
						}else{
							product.volume = "";
						}
						
						
						result.taobao.productList.add(product);
					}
				}
			}//taobao
		} catch (JSONException e) {
			// The error is only logged, so the caller gets a result either way and can tell a
			// failed parse only by the fields left null or missing.
			e.printStackTrace();
		}
		
		// Always wraps the PlugInData; if the reply is not valid JSON at all, every field of it is
		// null.
		return new WebOperationRequestResult(result);
	}

	@Override
	protected String getServerAddress() {
		// The host comes from NetworkConfig; only the query path is defined in this class.
		return NetworkConfig.OnlineHost_BROWSER();
	}

	/**
	 * All values are kept as strings, including is_exact and price_status, so callers compare text
	 * rather than booleans or numbers.
	 */
	public static class PlugInData{
		public String is_exact;
		public String now_dp_id;
		public String price_status;
		public PlugInB2CData  b2c;
		public PlugInTmallData tmall;
		public PlugInTaobaoData taobao;
	}
	
	public static class PlugInB2CData{
		public String min_price;
		public String more_link;
		public ArrayList<PlugInB2CProduct> productList;
	}
	
	public static class PlugInTmallData{
		public String min_price;
		public String more_link;
		public ArrayList<PlugInTmallProduct> productList;
	}
	
	public static class PlugInTaobaoData{
		public String min_price;
		public String more_link;
		public ArrayList<PlugInTaobaoProduct> productList;
	}
	
	public static class PlugInB2CProduct{
		public String dp_id;
		public String title;
		public String url;
		public String img_url;
		public String ori_pic_url;
		public String price;
		public String oprice;
		public String more;
		public String site_name;
		public String fee;
		
		/**
		 * Built from dp_id alone and ignores img_url; for example, dp_id "123" gives a file name
		 * ending in dp123_60.jpg, and the 90 and 160 variants differ only in that suffix.
		 */
		public String getImageUrl_60() {
			return ("http://img.product-images.example/dp" + dp_id + "_60.jpg");
		}
		
		public String getImageUrl_90() {
			return ("http://img.product-images.example/dp" + dp_id + "_90.jpg");
		}
		
		public String getImageUrl_160() {
			return ("http://img.product-images.example/dp" + dp_id + "_160.jpg");
		}
		
		/**
		 * Same pattern without a size suffix, for example dp123.jpg.
		 */
		public String getImageUrl() {
			return ("http://img.product-images.example/dp" + dp_id + ".jpg");
		}
	}
	
	public static class PlugInTmallProduct{
		public String title;
		public String nick;
		public String num_iid;
		public String url;
		public String pic_url;
		public String ori_pic_url;
		public String price;
		public String volume;
	}
	
	public static class PlugInTaobaoProduct{
		public String title;
		public String nick;
		public String item_location;
		public String num_iid;
		public String url;
		public String pic_url;
		public String ori_pic_url;
		public String price;
		public String volume;
	}
	
	public static class PlugInB2CStore{
		public String dp_id;
		public String site_id;
		public String site_name;
		public String fee;
		public String url;
		public String url_m;
		public String icon_url;
		public String more;
		public String price;
	}
	
	public static class PlugInTmallStore{
		public String nick;
		public String url;
		public String icon_url;
		public String price;
	}
	
	public static class PlugInTaobaoStore{
		public String nick;
		public String item_location;
		public String url;
		public String icon_url;
		public String price;
	}
	
	public static class SimilarProduct{
		public String title;
		public String price;
		public String volume;
		public boolean isBanner;
		public String img_url;
		public String url;
		public String minPrice;
		public String store_name;
		
		public int product_type;
		public int saleCnt;
	}
	
}
