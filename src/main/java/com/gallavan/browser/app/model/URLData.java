/*
 * Holds a name, a url and a date, all as strings.
 */
package com.gallavan.browser.app.Model;

public class URLData {
	public String name;
	public String url;
	public String date;
}
