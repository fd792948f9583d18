/*
 * Price-trend summary held as strings, with a list of PriceTrendItem points and separate start
 * year, month and day strings.
 */
package com.gallavan.browser.app.Model;

import java.util.ArrayList;

public class PriceTrendInfo {
	public String min_stamp;
	public String price_range;
	public String current_price;
	public String last_price;
	public String price_status;
	public ArrayList<PriceTrendItem> priceTrendList;
	
	
	public String startY;
	public String startM;
	public String startD;
}
