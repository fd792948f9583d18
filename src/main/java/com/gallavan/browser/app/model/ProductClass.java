/*
 * Holds a product class id, its name and a sum string.
 */
package com.gallavan.browser.app.Model;

public class ProductClass {
	public String classId;
	public String className;
	public String sum;
}
