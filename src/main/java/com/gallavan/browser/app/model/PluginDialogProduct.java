/*
 * Product entry for a dialog list with string fields; isBanner starts false and productType starts
 * at -1 until set.
 */
package com.gallavan.browser.app.Model;

public class PluginDialogProduct {
	public String price;
	public String title;
	public String url;
	public String productTitle;
	public String volume;
	public String img_url;
	public String saleCnt;
	public String minPrice;
	public String from;
	public boolean isBanner=false;
	public int productType=-1;
}
