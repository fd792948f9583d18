/*
 * A vertical LinearLayout that consumes every touch event it receives, so touches on it do not
 * reach the views beneath it.
 */
package com.gallavan.browser.app.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SaleClassFilterPanelLayout extends LinearLayout {

    public SaleClassFilterPanelLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

}
