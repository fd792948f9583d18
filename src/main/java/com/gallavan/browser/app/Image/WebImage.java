/*
 * Holds one image request's URL, the flags that ImageLoader and ImageStore act on, optional
 * progress and click-to-load views, and the decoded Bitmap once setImage has been called.
 */
package com.gallavan.browser.app.Image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.gallavan.browser.app.View.LoadingCircleView;

public class WebImage {

    /**
     * Not set by either constructor; it stays null until setImage is called, and
     * ImageStore.putBitmap writes nothing while it is null.
     */
    private Bitmap bitmap;
    private String imageURL;
    private boolean needCache;
    private boolean needEncrypt;
    /**
     * Selects the permanent over the temporary directory in ImageStore.createImageFile; only
     * temporary files are expired.
     */
    private boolean isPermanent;
    /**
     * When true, ImageStore.getBitmap deletes an existing cached file and reports a miss.
     */
    private boolean needUpdate;
    private boolean showCircle;
    /**
     * When true and the cache misses, ImageLoader shows clickLoadView and queues no download.
     */
    private boolean isForceLoadedFromCache;
    private LoadingCircleView circleLoadView;
    private ImageView clickLoadView;
    /**
     * Passed to BitmapFactory as-is when decoding from the cache; 1 means full size.
     */
    private int inSampleSize;

    /**
     * Defaults: needEncrypt true, needCache false, all other flags false, no views and sample size
     * 1.
     */
    public WebImage(String URL) {

        this(URL, true, false, false, false, false, false, null, null, 1);
    }

    /**
     * needEncrypt comes before needCache in the parameter list, the reverse of the field order, so
     * argument positions matter at call sites.
     */
    public WebImage(String URL, boolean needEncrypt, boolean needCache, boolean isPermanent, boolean needUpdate,
            boolean showCircle, boolean isForceLoadedFromCache, LoadingCircleView circleLoadView,
            ImageView clickLoadView, int inSampleSize) {

        this.imageURL = URL;
        this.needCache = needCache;

        this.needEncrypt = needEncrypt;
        this.isPermanent = isPermanent;
        this.needUpdate = needUpdate;
        this.showCircle = showCircle;
        this.isForceLoadedFromCache = isForceLoadedFromCache;

        this.circleLoadView = circleLoadView;
        this.clickLoadView = clickLoadView;
        this.inSampleSize = inSampleSize;
    }

    public String getImageURL() {

        return imageURL;
    }

    /**
     * Changing the URL changes the cache file name that ImageStore derives from it.
     */
    public void setImageURL(String URL) {

        imageURL = URL;
    }

    public Bitmap getImage() {

        return bitmap;
    }

    public void setImage(Bitmap bmp) {

        bitmap = bmp;
    }

    public boolean needCache() {

        return needCache;
    }

    public void setNeedCache(boolean needCache) {

        this.needCache = needCache;
    }

    public boolean isNeedEncrypt() {
        return needEncrypt;
    }

    public void setNeedEncrypt(boolean needEncrypt) {
        this.needEncrypt = needEncrypt;
    }

    /**
     * Changing this after a file was written makes createImageFile look in the other directory.
     */
    public void setIsPermanet(boolean isPermanent) {
        this.isPermanent = isPermanent;
    }

    public boolean isPermanent() {
        return isPermanent;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setShowCircle(boolean showCircle) {
        this.showCircle = showCircle;
    }

    public boolean isShowCircle() {
        return showCircle;
    }

    public void setIsForceLoadedFromCache(boolean isForceLoadedFromCache) {
        this.isForceLoadedFromCache = isForceLoadedFromCache;
    }

    public boolean isForceLoadedFromCache() {
        return isForceLoadedFromCache;
    }

    public void setCircleLoadView(LoadingCircleView circleLoadView) {
        this.circleLoadView = circleLoadView;
    }

    public LoadingCircleView getCircleLoadView() {
        return circleLoadView;
    }

    public void setClickLoadView(ImageView clickLoadView) {
        this.clickLoadView = clickLoadView;
    }

    public ImageView getClickLoadView() {
        return clickLoadView;
    }

    public void setInSampleSize(int inSampleSize) {
        this.inSampleSize = inSampleSize;
    }

    public int getInSampleSize() {
        return inSampleSize;
    }

}
