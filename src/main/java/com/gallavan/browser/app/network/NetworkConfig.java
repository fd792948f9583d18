package com.gallavan.browser.app.Network;

import com.gallavan.browser.app.Image.ImageStore;

/** The hosts of the web API and the local file names of downloaded media. */
public class NetworkConfig {

	public static String OnlineHost_APP() {
		return "http://app.shopcompare.example";
	}

	/** Accounts, profiles, feedback and barcodes. */
	public static String OnlineHost_AUTH() {
		return "http://www.shopcompare.example";
	}

	/** The browser plug-in's price queries. */
	public static String OnlineHost_BROWSER() {
		return "http://browser.shopcompare.example";
	}

	/** The cache file name of a media URL: its hash, its length and its extension. */
	public static String getLocalMediaFileName(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		int dot = name.lastIndexOf('.');
		String extension = dot < 0 || dot == name.length() - 1 ? "img" : name.substring(dot + 1);
		return String.format(ImageStore.IMAGE_FILE_FORMAT, url.hashCode(), url.length(), extension);
	}
}
