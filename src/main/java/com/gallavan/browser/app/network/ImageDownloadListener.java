/*
 * Callback pair: whether a download is still wanted, and delivery of the bitmap.
 */
package com.gallavan.browser.app.Network;

import android.graphics.Bitmap;

public interface ImageDownloadListener {
	public boolean isValid();
	public void imageDownloaded(Bitmap bitmap,String url);
}
