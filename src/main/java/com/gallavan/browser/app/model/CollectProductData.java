/*
 * Pairs a list of product classes with a list of collected products.
 */
package com.gallavan.browser.app.Model;

import java.util.ArrayList;

public class CollectProductData {
	public ArrayList<ProductClass> classList;
	public ArrayList<CollectProduct> productList;
}
