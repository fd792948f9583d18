/*
 * Holds a barcode value with its title, brand and related text.
 */
package com.gallavan.browser.app.Model;

public class Barcode {
	public String barcodeValue;
	public String title;
	public String brand;
	public String specification;
	public String intercode;
}
