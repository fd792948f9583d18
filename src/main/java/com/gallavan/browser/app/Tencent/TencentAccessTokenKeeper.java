/*
 * Static helpers that keep one Tencent login (openId, token and expiry) in a preferences file and
 * read it back; clear wipes every key in that file.
 */
package com.gallavan.browser.app.Tencent;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallavan.browser.app.GallaVanBrowserLog;

public class TencentAccessTokenKeeper {
    private static final String PREFERENCES_NAME = "gallavan_browser_com_tencent_sdk_android";

    /**
     * expiresTime is stored as given, and getExpiresTime subtracts the current epoch ms from it,
     * so callers must pass an absolute time in ms.
     */
    public static void keepAccessToken(Context context, String openId,
            String token, long expiresTime) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        GallaVanBrowserLog.log("openId", openId);
        editor.putString("openId", openId);
        editor.putString("token", token);
        GallaVanBrowserLog.log("expiresTime", "" + expiresTime);
        editor.putLong("expiresTime", expiresTime);
        editor.commit();
    }

    public static void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns the seconds left, truncated toward zero: a stored value of now + 90,500 ms gives 90.
     * The result is negative once expired, and hugely negative when nothing was stored, since the
     * default is 0.
     */
    public static long getExpiresTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        long expiresTime = (pref.getLong("expiresTime", 0) - System
                .currentTimeMillis()) / 1000;
        return expiresTime;
    }

    public static String getOpenId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        // Returns an empty string when nothing was saved, as getToken does.
        String openId = pref.getString("openId", "");
        return openId;
    }

    public static String getToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        String token = pref.getString("token", "");
        return token;
    }
}
