/*
 * An ImageView that holds a target image URL with loading options and receives downloaded bitmaps
 * as an ImageDownloadListener. Most members just store and return flags, a loading-circle view, a
 * click-to-load view and a sample size. imageDownloaded shows a bitmap only when its URL matches
 * the one currently set, and isValid reports whether a URL is set.
 */
package com.gallavan.browser.app.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gallavan.browser.app.Network.ImageDownloadListener;

public class WebImageView extends ImageView implements ImageDownloadListener {
    private String imageURL;
    private boolean needEncrypt = true;
    private boolean isPermanent = false;
    private boolean isNeedUpdate = false;
    private boolean isShowCircle = false;
    private boolean isForceLoadedFromCache = false;
    private LoadingCircleView circleLoadView;
    private ImageView clickLoadView;
    private int inSampleSize = 1;
    /**
     * Set only by the one-argument constructor; the other two constructors leave it null.
     */
    private Context context;

    public WebImageView(Context context) {
        super(context);
        this.context = context;
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String url) {
        imageURL = url;
    }

    public boolean isNeedEncrypt() {
        return needEncrypt;
    }

    public void setNeedEncrypt(boolean needEncrypt) {
        this.needEncrypt = needEncrypt;
    }

    public void setIsPermanent(boolean isPermanent) {
        this.isPermanent = isPermanent;
    }

    public boolean isPermanent() {
        return isPermanent;
    }

    public void setIsNeedUpdate(boolean isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setIsShowCircle(boolean isShowCircle) {
        this.isShowCircle = isShowCircle;
    }

    public boolean isShowCircle() {
        return isShowCircle;
    }

    public void setIsForceLoadedFromCache(boolean isForceLoadedFromCache) {
        this.isForceLoadedFromCache = isForceLoadedFromCache;
    }

    public boolean isForceLoadedFromCache() {
        return isForceLoadedFromCache;
    }

    public void setCircleLoadView(LoadingCircleView circleLoad) {
        this.circleLoadView = circleLoad;
    }

    public LoadingCircleView getCircleLoadView() {
        return this.circleLoadView;
    }

    public void setClickLoadView(ImageView clickLoad) {
        this.clickLoadView = clickLoad;
    }

    public ImageView getClickLoadView() {
        return this.clickLoadView;
    }

    public void setInSampleSize(int inSampleSize) {
        this.inSampleSize = inSampleSize;
    }

    public int getInSampleSize() {
        return this.inSampleSize;
    }

    @Override
    public boolean isValid() {
        // Returns false until setImageURL is given a non-null URL.
        return imageURL != null;
    }

    @Override
    public void imageDownloaded(Bitmap bitmap, String imageUrl) {
        // When setImageURL changed the URL after a request, a bitmap for the older URL is dropped.
        // A null bitmap leaves the current image unchanged. imageUrl is dereferenced, so it must
        // be non-null whenever bitmap is non-null.
        if (bitmap != null && imageUrl.equals(imageURL)) {
            this.setImageBitmap(bitmap);
        }
    }
}
