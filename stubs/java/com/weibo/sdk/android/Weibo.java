/*
 * Stand-in for the Sina Weibo Android SDK 2.x (com.weibo.sdk.android): the app's key and redirect
 * URL, kept for the SSO handler. Sign-in is not rebuilt: see sso.SsoHandler.
 */
package com.weibo.sdk.android;

public class Weibo {

    private static Weibo instance;

    public final String appKey;
    public final String redirectUrl;

    private Weibo(String appKey, String redirectUrl) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (instance == null || !instance.appKey.equals(appKey)) {
            instance = new Weibo(appKey, redirectUrl);
        }
        return instance;
    }
}
