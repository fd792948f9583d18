/*
 * Converts dp values to pixels, and finds a view's position relative to the activity's content
 * view by adding up offsets along its parent chain.
 */
package com.gallavan.browser.app.lib.materialdesign;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public class Utils {

    /**
     * The int cast truncates toward zero, so 1.5 px becomes 1.
     */
    public static int dpToPx(final float dp, final Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Adds each ancestor's top until it reaches the view whose id is android.R.id.content. For
     * example, a view at top 10 in a parent at 30 in content at 0 gives 40. The view must sit
     * under the content view for the walk to stop.
     */
    public static int getRelativeTop(View myView) {
        if (myView.getId() == android.R.id.content)
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Same walk as getRelativeTop, adding left offsets instead.
     */
    public static int getRelativeLeft(View myView) {
        if (myView.getId() == android.R.id.content)
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

}
