/*
 * Runs every operation it is sent against one shared pooled HTTP client with no cookie store and a
 * 30-second timeout. Each operation runs on a cached thread pool, and its result or exception is
 * posted to the main looper. The destroyed flag is checked before queuing and again on the main
 * thread, so a report for an operation still in flight when destroy() runs is dropped.
 */
package com.gallavan.browser.app.Network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;

/**
 * Runs web operations on worker threads and reports each one to its callback on the main
 * looper. After destroy() nothing more is sent or reported.
 */
public class WebOperationScheduler {

	private static final int TIMEOUT = 30 * 1000;

	private Context context;
	private HttpClient client;
	private ExecutorService executor = Executors.newCachedThreadPool();
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile so that a destroy() called from any thread is seen by sendOperation, by the workers
	 * and by the posted runnables.
	 */
	private volatile boolean destroyed;

	public WebOperationScheduler(Context context) {
		this.context = context;
		// The pooled manager is required because the cached pool can run several operations at
		// once; the plt_auth and plt_user_email cookies are still kept in User by WebOperation.
		client = NetworkUtility.createHttpClient(true, false);
		NetworkUtility.setTimeout(client, TIMEOUT);
	}

	public void sendOperation(final WebOperation operation) {
		if (destroyed) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				WebOperation.WebOperationRequestResult result = null;
				Exception error = null;
				try {
					// Any exception, including WebOperationHttpException for a non-2xx status, is
					// caught here and delivered to operationExecutedFailed on the main thread.
					result = operation.execute(context, client);
				} catch (Exception e) {
					error = e;
				}
				final WebOperation.WebOperationRequestResult r = result;
				final Exception ex = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again because destroy() may run after this runnable was posted;
						// with a null callback the outcome is discarded.
						if (destroyed || operation.getCallback() == null) {
							return;
						}
						if (ex == null) {
							operation.getCallback().operationExecutedSuccess(operation, r);
						} else {
							operation.getCallback().operationExecutedFailed(operation, ex);
						}
					}
				});
			}
		});
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		// shutdownNow interrupts running workers, and any report they still post is dropped
		// because destroyed is already set.
		executor.shutdownNow();
	}
}
