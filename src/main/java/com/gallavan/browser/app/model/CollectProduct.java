/*
 * Plain holder for one collected product with every field kept as a string: identifiers, price
 * bounds, links, image links, review and score figures, site details and collection time.
 */
package com.gallavan.browser.app.Model;

public class CollectProduct {
	public String url_crc;
	public String site_id;

	public String max_price;
	public String min_price;

	public String url;
	public String site_cnt_onsale;

	public String review_cnt;
	public String img_90;
	public String title;
	public String avg_score;
	public String avg_star;
	public String url_pc;
	public String collect_time;

	public String img;
	public String img_160;
	public String site_name;
	public String is_taobao;
	public String ori_url;// 原始网址
}
