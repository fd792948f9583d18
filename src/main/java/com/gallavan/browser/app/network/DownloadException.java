package com.gallavan.browser.app.Network;

/** A download answered with a status other than 200. */
public class DownloadException extends Exception {

	public DownloadException(int statusCode) {
		super("download failed: HTTP " + statusCode);
	}
}
