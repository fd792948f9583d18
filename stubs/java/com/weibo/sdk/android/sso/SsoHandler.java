/*
 * Stand-in for the Sina Weibo SDK 2.x single sign-on (com.weibo.sdk.android.sso). Sign-in is not
 * rebuilt: authorize() answers as the installed Weibo client would once its user confirms, with a
 * token for the account signed in on this device (its uid is derived from the device id). The
 * token carries that uid, so api.AccountAPI can answer from it.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

    private final Activity activity;
    private final Weibo weibo;

    public SsoHandler(Activity activity, Weibo weibo) {
        this.activity = activity;
        this.weibo = weibo;
    }

    public void authorize(final WeiboAuthListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        long uid = 1000000000L + ((device == null ? "device" : device).hashCode() & 0x7fffffff) % 1000000000L;
        final Bundle values = new Bundle();
        values.putString("access_token", "2.00" + uid + "_" + UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "157679999");
        values.putString("uid", String.valueOf(uid));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** The client's answer is delivered by authorize() itself, so no activity result is awaited. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
