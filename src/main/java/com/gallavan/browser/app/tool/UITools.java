/*
 * Rounds dp times screen density, e.g. 10 dp at 1.5 gives 15 px.
 */
package com.gallavan.browser.app.tool;

import android.content.Context;

public class UITools {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
