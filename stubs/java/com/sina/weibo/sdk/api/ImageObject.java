/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk): members the app calls only. */
package com.sina.weibo.sdk.api;

public class ImageObject {
    public byte[] imageData;
}
