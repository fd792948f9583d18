/*
 * One trend point: a price string paired with a timestamp string.
 */
package com.gallavan.browser.app.Model;

public class PriceTrendItem {
	public String price;
	public String timeStamp;
}
