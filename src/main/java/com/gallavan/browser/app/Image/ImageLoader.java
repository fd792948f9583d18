/*
 * Resolves images for views either synchronously from the on-disk ImageStore or asynchronously
 * through a background ImageDownloader thread. Callers build a WebImage from a WebImageView's
 * settings. loadImage then checks listener validity, the cache and the force-cache flag, and only
 * after those puts an ImageDownloadRequest on the shared blocking queue. The worker takes requests
 * from that queue and posts Messages to the Handler created here. handleMessage updates progress
 * views and hands the Bitmap to the request's listener. The Handler binds to the Looper of the
 * thread that first calls getInstance, so that first call must come from a thread with a Looper,
 * normally the main thread.
 */
package com.gallavan.browser.app.Image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.gallavan.browser.app.Network.ImageDownloadListener;
import com.gallavan.browser.app.Network.ImageDownloadRequest;
import com.gallavan.browser.app.Network.ImageDownloader;
import com.gallavan.browser.app.View.LoadingCircleView;
import com.gallavan.browser.app.View.WebImageView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressLint("HandlerLeak")
public class ImageLoader {

    /**
     * Created lazily by the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static ImageLoader instance = null;

    /**
     * Unbounded queue shared with the worker thread: callers add requests, and the worker consumes
     * them.
     */
    private BlockingQueue<ImageDownloadRequest> requestQueue;
    private ImageStore store;

    private Context context;

    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    private ImageLoader(Context context) {
        this.context = context;
        this.requestQueue = new LinkedBlockingQueue<ImageDownloadRequest>();
        this.store = new ImageStore();

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ImageDownloadRequest result = (ImageDownloadRequest) msg.obj;

                Bitmap bitmap = null;
                // what == 3: download progress changed
                if (msg.what == ImageDownloader.IMAGE_DOWNLOAD_UPDATE_CIRCLE) {
                    int progress = msg.arg1;
                    LoadingCircleView circleLoadingView = result.getWebImage().getCircleLoadView();
                    if (circleLoadingView != null) {
                        circleLoadingView.setVisibility(View.VISIBLE);
                        circleLoadingView.setProgress(progress);
                        // Reaching the circle's maximum counts as finished: the circle is hidden
                        // and the listener gets the bitmap now. With no circle view, progress
                        // messages do nothing and the listener is not called from this branch.
                        if (progress == circleLoadingView.getMax()) {
                            circleLoadingView.setVisibility(View.GONE);
                            bitmap = result.getWebImage().getImage();
                            if (result.getListener() != null && result.getListener().isValid()) {
                                result.getListener().imageDownloaded(bitmap, result.getWebImage().getImageURL());
                            }
                        }
                    }
                } else {
                    // what == 1: download finished
                    if (msg.what == ImageDownloader.IMAGE_DOWNLOAD_COMPLETED) {
                        bitmap = result.getWebImage().getImage();
                    }
                    // Requests queued by loadImage(String) carry a null listener, hence the null
                    // check.
                    if (result.getListener() != null && result.getListener().isValid()) {
                        result.getListener().imageDownloaded(bitmap, result.getWebImage().getImageURL());
                    }
                }

                super.handleMessage(msg);
            }
        };

        // A single worker thread is started here and reads requests from the shared queue.
        ImageDownloader worker = new ImageDownloader(context, handler, requestQueue);
        new Thread(worker).start();
    }

    /**
     * Defaults needCache to true; the view itself is passed on as the download listener.
     */
    public void showImage(WebImageView webImageView) {
        showImage(webImageView, true);
    }

    /**
     * Same as the view overload but notifies the given listener; needCache is always true here.
     */
    public void showImage(WebImageView webImageView, ImageDownloadListener listener) {
        WebImage webImage = new WebImage(webImageView.getImageURL(), webImageView.isNeedEncrypt(),
                true, webImageView.isPermanent(), webImageView.isNeedUpdate(), webImageView.isShowCircle(),
                webImageView.isForceLoadedFromCache(), webImageView.getCircleLoadView(), webImageView.getClickLoadView(),
                webImageView.getInSampleSize());
        loadImage(listener, webImage);
    }

    public void showImage(WebImageView webImageView, boolean needCache) {
        WebImage webImage = new WebImage(webImageView.getImageURL(), webImageView.isNeedEncrypt(),
                needCache, webImageView.isPermanent(), webImageView.isNeedUpdate(), webImageView.isShowCircle(),
                webImageView.isForceLoadedFromCache(), webImageView.getCircleLoadView(), webImageView.getClickLoadView(),
                webImageView.getInSampleSize());
        loadImage(webImageView, webImage);
    }

    /**
     * Synchronous cache read only, with no download. If the view's needUpdate flag is set,
     * ImageStore deletes the cached file and this returns null.
     */
    public Bitmap getBitmap(WebImageView webImageView) {
        WebImage webImage = new WebImage(webImageView.getImageURL(), webImageView.isNeedEncrypt(),
                true, webImageView.isPermanent(), webImageView.isNeedUpdate(), webImageView.isShowCircle(),
                webImageView.isForceLoadedFromCache(), webImageView.getCircleLoadView(), webImageView.getClickLoadView(),
                webImageView.getInSampleSize());

        return store.getBitmap(webImage);
    }

    /**
     * Order matters: an invalid listener stops everything, and a cache hit delivers the bitmap on
     * the calling thread and stops. A miss with forceLoadedFromCache shows the click-to-load view
     * instead of downloading. Only otherwise is a request queued.
     */
    private void loadImage(ImageDownloadListener listener, WebImage webImage) {
        if (!listener.isValid()) {
            return;
        }

        if (loadImageFromCache(webImage, listener)) {
            // 如果图片来自于缓存并且有进度，则把进度去掉
            if (webImage.isShowCircle()) {
                if (webImage.getCircleLoadView() != null) {
                    webImage.getCircleLoadView().setVisibility(View.GONE);
                }
                if (webImage.getClickLoadView() != null) {
                    webImage.getClickLoadView().setVisibility(View.GONE);
                }
            }
            return;
        }

        if (webImage.isForceLoadedFromCache()) {
            if (webImage.getClickLoadView() != null) {
                webImage.getClickLoadView().setVisibility(View.VISIBLE);
            }
            return;
        }

        ImageDownloadRequest request = new ImageDownloadRequest(webImage, listener);
        addRequest(requestQueue, request);
    }

    /**
     * Queues a download with no listener and no cache lookup, for example to prefetch; encryption
     * is off, caching is on and the sample size is 1.
     */
    public void loadImage(String loadingImageUrl) {
        ImageDownloadRequest request = new ImageDownloadRequest(new WebImage(loadingImageUrl, false, true,
                false, false, false, false, null, null, 1), null);
        addRequest(requestQueue, request);
    }

    private void addRequest(BlockingQueue<ImageDownloadRequest> requestQueue, ImageDownloadRequest request) {
        requestQueue.add(request);
    }

    /**
     * True only when the store returned a bitmap and the listener was still valid and has been
     * given it; the file decode runs on the caller's thread.
     */
    private boolean loadImageFromCache(WebImage webImage, ImageDownloadListener listener) {
        boolean loaded = false;
        Bitmap bitmap = store.getBitmap(webImage);
        if (bitmap != null) {
            if (listener.isValid()) {
                listener.imageDownloaded(bitmap, webImage.getImageURL());
                loaded = true;
            }
        }
        return loaded;
    }
}
