/*
 * Holds a notice's version code, title, content, detail link and creation time.
 */
package com.gallavan.browser.app.Model;

public class SystemNews {
	public String version_code;
	public String title;
	public String content;
	public String detail_url;
	public String create_time;
}
