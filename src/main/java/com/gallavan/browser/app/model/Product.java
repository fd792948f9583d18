/*
 * Serializable product record of public string fields plus an int productType. Two groups of
 * getters build image links: the first four append a size suffix to a fixed image host path made
 * from urlcrcSiteid, and the other four derive links from imgUrl. getJSONObject turns the record
 * into a JSONObject with snake_case keys.
 */
package com.gallavan.browser.app.Model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable {
	private static final long serialVersionUID = 4559242702406853728L;
	public String price;
	public String brand;
	public String title;
	public String visit_cnt;
	public String postFree;
	public String siteId;
	public String urlcrcSiteid;
	public String url;
	public String siteName;
	public String siteUrl;
	public String url_m;
	public String lastPrice;
	public String is_collect;
	public String is_taobao;
	public String original_url;
	public String m_url;
	public String sales_cnt;
	public String img_url_240;
	public String img_url_400;
	public String stock;
	public String url_crc;
	public String imgUrl;
	public String volume;
	public String update_time;
	public String ori_img_url;
	public String img_url_160;
	public String classId;
	public String className;
	public String priceRange;
	public String priceGap;
	public String auto_img_url;
	public int productType;

	/**
	 * For urlcrcSiteid 12_3 the link ends in dp12_3_60.jpg; a null urlcrcSiteid is concatenated as
	 * the text null rather than rejected.
	 */
	public String getImageUrl_60() {
		return "http://img.productimages.example/dp" + urlcrcSiteid + "_60.jpg";
	}

	public String getImageUrl_90() {
		return "http://img.productimages.example/dp" + urlcrcSiteid + "_90.jpg";
	}

	public String getImageUrl_160() {
		return "http://img.productimages.example/dp" + urlcrcSiteid + "_160.jpg";
	}

	/**
	 * Same pattern with no size suffix, so the path ends in dp followed by urlcrcSiteid and .jpg.
	 */
	public String getImageUrl() {
		return "http://img.productimages.example/dp" + urlcrcSiteid + ".jpg";
	}

	/**
	 * The suffix is appended straight onto imgUrl, so imgUrl is expected to carry no extension of
	 * its own; a null imgUrl yields null_60x60.jpg.
	 */
	public String getTaobaoSaleImageUrl_60() {
		return imgUrl + "_60x60.jpg";
	}

	public String getTaobaoSaleImageUrl_90() {
		return imgUrl + "_90x90.jpg";
	}

	/**
	 * The size used here is 240x240, the largest of these suffixes.
	 */
	public String getTaobaoSaleImageUrl_160() {
		return imgUrl + "_240x240.jpg";
	}

	/**
	 * Returns imgUrl unchanged, with no size suffix.
	 */
	public String getTaobaoSaleImageUrl() {
		return imgUrl;
	}

	/**
	 * Each string field is written only when TextUtils.isEmpty reports it non-null and non-empty,
	 * so a missing key means a null or empty value. Several keys differ from the field names, such
	 * as urlcrcSiteid becoming urlcrc_siteid and imgUrl becoming img_url; url_crc and is_taobao
	 * are not written.
	 */
	public JSONObject getJSONObject() {
		JSONObject jsonProduct = new JSONObject();
		try {
			if (!TextUtils.isEmpty(siteId)) {
				jsonProduct.put("site_id", siteId);
			}
			if (!TextUtils.isEmpty(urlcrcSiteid)) {
				jsonProduct.put("urlcrc_siteid", urlcrcSiteid);
			}
			if (!TextUtils.isEmpty(url)) {
				jsonProduct.put("url", url);
			}
			if (!TextUtils.isEmpty(siteName)) {
				jsonProduct.put("site_name", siteName);
			}
			if (!TextUtils.isEmpty(siteUrl)) {
				jsonProduct.put("site_url", siteUrl);
			}
			if (!TextUtils.isEmpty(brand)) {
				jsonProduct.put("brand", brand);
			}
			if (!TextUtils.isEmpty(title)) {
				jsonProduct.put("title", title);
			}
			if (!TextUtils.isEmpty(price)) {
				jsonProduct.put("price", price);
			}
			if (!TextUtils.isEmpty(classId)) {
				jsonProduct.put("class_id", classId);
			}
			if (!TextUtils.isEmpty(className)) {
				jsonProduct.put("class_name", className);
			}
			if (!TextUtils.isEmpty(priceRange)) {
				jsonProduct.put("price_range", priceRange);
			}
			if (!TextUtils.isEmpty(priceGap)) {
				jsonProduct.put("price_gap", priceGap);
			}
			if (!TextUtils.isEmpty(url_m)) {
				jsonProduct.put("url_m", url_m);
			}
			if (!TextUtils.isEmpty(visit_cnt)) {
				jsonProduct.put("visit_cnt", visit_cnt);
			}
			if (!TextUtils.isEmpty(original_url)) {
				jsonProduct.put("original_url", original_url);
			}
			if (!TextUtils.isEmpty(is_collect)) {
				jsonProduct.put("is_collect", is_collect);
			}
			if (!TextUtils.isEmpty(imgUrl)) {
				jsonProduct.put("img_url", imgUrl);
			}
			if (!TextUtils.isEmpty(lastPrice)) {
				jsonProduct.put("last_price", lastPrice);
			}
			if (!TextUtils.isEmpty(postFree)) {
				jsonProduct.put("post_free", postFree);
			}
			if (!TextUtils.isEmpty(m_url)) {
				jsonProduct.put("m_url", m_url);
			}
			if (!TextUtils.isEmpty(sales_cnt)) {
				jsonProduct.put("sales_cnt", sales_cnt);
			}
			if (!TextUtils.isEmpty(img_url_240)) {
				jsonProduct.put("img_url_240", img_url_240);
			}
			if (!TextUtils.isEmpty(img_url_400)) {
				jsonProduct.put("img_url_400", img_url_400);
			}
			if (!TextUtils.isEmpty(stock)) {
				jsonProduct.put("stock", stock);
			}
			if (!TextUtils.isEmpty(volume)) {
				jsonProduct.put("volume", volume);
			}
			if (!TextUtils.isEmpty(update_time)) {
				jsonProduct.put("update_time", update_time);
			}
			if (!TextUtils.isEmpty(ori_img_url)) {
				jsonProduct.put("ori_img_url", ori_img_url);
			}
			if (!TextUtils.isEmpty(img_url_160)) {
				jsonProduct.put("img_url_160", img_url_160);
			}
			if (!TextUtils.isEmpty(auto_img_url)) {
				jsonProduct.put("auto_img_url", auto_img_url);
			}
			// productType is an int, so it is written unconditionally, and a value never assigned
			// goes out as 0.
			jsonProduct.put("product_type", productType);
		} catch (JSONException e) {

		}
		// If a put throws JSONException, the object comes back holding only the keys added before
		// the failure.
		return jsonProduct;
	}
}
