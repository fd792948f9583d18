package com.gallavan.browser.app.Weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Keeps the Sina Weibo token in preferences, as TencentAccessTokenKeeper does for QQ. Reading with
 * nothing kept gives an empty token whose session is invalid.
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "gallavan_browser_com_weibo_sdk_android";

    public static void keepAccessToken(Context context, Oauth2AccessToken token) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("token", token.getToken());
        editor.putLong("expiresTime", token.getExpiresTime());
        editor.commit();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setToken(pref.getString("token", ""));
        token.setExpiresTime(pref.getLong("expiresTime", 0));
        return token;
    }
}
