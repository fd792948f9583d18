/*
 * Holds a result code and a reminder email string.
 */
package com.gallavan.browser.app.Model;

public class SetEmailResult {
	public String code;
	public String remind_email;
}
