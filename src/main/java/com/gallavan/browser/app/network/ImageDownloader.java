/*
 * Background worker that takes requests from a shared blocking queue and downloads each request
 * that is still valid. For a valid request it fetches a bitmap through MediaDownloadClient, sets
 * it on the WebImage and puts it in an ImageStore. It then posts a COMPLETED or FAILED message
 * carrying the request to the Handler. Invalid requests are dropped with no message. The same
 * Handler is passed to the client, which also posts progress messages on it.
 */
package com.gallavan.browser.app.Network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.gallavan.browser.app.Image.ImageStore;

import java.util.concurrent.BlockingQueue;

public class ImageDownloader implements Runnable {
	/**
	 * Message.what values posted to the handler; the progress value is sent by MediaDownloadClient
	 * with the percent in arg1.
	 */
	public static final int IMAGE_DOWNLOAD_COMPLETED = 1;
	public static final int IMAGE_DOWNLOAD_FAILED = 2;
	public static final int IMAGE_DOWNLOAD_UPDATE_CIRCLE = 3;

	private BlockingQueue<ImageDownloadRequest> requestQueue;

	private Context context;

	private MediaDownloadClient downloadClient;

	private Handler handler;

	private ImageStore imageStore;

	public ImageDownloader(final Context context, final Handler handler,
			final BlockingQueue<ImageDownloadRequest> requestQueue) {
		this.context = context;
		this.requestQueue = requestQueue;
		this.handler = handler;
		this.imageStore = new ImageStore();
		this.downloadClient = new MediaDownloadClient(handler);
	}

	@Override
	public void run() {
		// Background priority keeps this endless loop from competing with foreground threads.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			ImageDownloadRequest request = null;
			try {
				// Blocks until a request is queued.
				request = requestQueue.take();
				if (request.isValid()) {
					Bitmap bitmap = getBitmapViaNetwork(request);
					if (bitmap != null) {
						// The image is set and stored before the completion message is posted, so
						// the message's receiver already finds the bitmap on the WebImage.
						request.getWebImage().setImage(bitmap);
						imageStore.putBitmap(request.getWebImage());
						sendMessage(request, IMAGE_DOWNLOAD_COMPLETED);
					} else {
						sendMessage(request, IMAGE_DOWNLOAD_FAILED);
					}
					// A short pause follows each valid request; skipped requests do not pause.
					Thread.sleep(10);
				}
			} catch ( InterruptedException e) {
				// An interrupt ends the worker.
				return;
			} catch ( Exception e) {
				// Any other failure, such as a runtime exception thrown before the client's own
				// catch, reports FAILED. The request is non-null here because take() throws only
				// InterruptedException.
				sendMessage(request, IMAGE_DOWNLOAD_FAILED);
			}
		}
	}

	/**
	 * The request travels as obj, so the receiver can match the result to its WebImage and
	 * listener.
	 */
	private void sendMessage(final ImageDownloadRequest request, int what) {
		Message message = new Message();
		message.what = what;
		message.obj = request;
		handler.sendMessage(message);
	}

	/**
	 * Circle images use the HttpURLConnection path that posts progress; all others use the
	 * HttpClient path, which posts none.
	 */
	private Bitmap getBitmapViaNetwork(final ImageDownloadRequest request) throws Exception {
		if (request.getWebImage().isShowCircle()) {
			return downloadClient.downloadImage(request);
		} else {
			return downloadClient.downloadImage(request.getWebImage());
		}
	}
}
