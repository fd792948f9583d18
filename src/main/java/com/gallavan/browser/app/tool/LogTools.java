/*
 * Passes info messages unchanged to Android's Log.i.
 */
package com.gallavan.browser.app.tool;

import android.util.Log;

public class LogTools {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
