/*
 * Holds a type and a name string with an int icon identifier.
 */
package com.gallavan.browser.app.Model;

public class ExpressCompany {
	public String type;
	public String name;
	public int iconId;
}
