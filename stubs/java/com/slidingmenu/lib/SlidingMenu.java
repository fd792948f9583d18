/*
 * Stand-in for a sliding-menu library: a layout holding a menu ("behind") view and the content
 * ("above") view; opening the menu slides the content aside so the menu shows beside the behind
 * offset. Touch mode decides where a horizontal drag on the content may slide it.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private View menu;
    private View content;
    private int mode = LEFT;
    private int behindOffset;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean showing;
    private float downX, startTranslation;
    private boolean dragging;
    private final int slop;

    public SlidingMenu(Context context) {
        super(context);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(View view) {
        if (menu != null) removeView(menu);
        menu = view;
        addView(view, 0);
        menu.setVisibility(showing ? VISIBLE : INVISIBLE);
    }

    public View getMenu() { return menu; }

    public void setContent(View view) {
        if (content != null) removeView(content);
        content = view;
        addView(view);
        content.setTranslationX(showing ? openTranslation() : 0);
    }

    /**
     * Any value other than RIGHT is laid out and dragged as LEFT here, and the value is not
     * checked, whereas the library's setMode throws IllegalStateException for a mode other than
     * LEFT, RIGHT or LEFT_RIGHT.
     */
    public void setMode(int mode) { this.mode = mode; requestLayout(); }

    public void setBehindOffset(int offset) { behindOffset = offset; requestLayout(); }

    /**
     * The value is not checked here, and mayDrag treats any unknown value like TOUCHMODE_MARGIN,
     * whereas the library's setTouchModeAbove throws IllegalStateException for a value other than
     * TOUCHMODE_FULLSCREEN, TOUCHMODE_MARGIN or TOUCHMODE_NONE.
     */
    public void setTouchModeAbove(int touchMode) { touchModeAbove = touchMode; }

    public boolean isMenuShowing() { return showing; }

    public void toggle() {
        slideTo(!showing);
    }

    public void showContent() { slideTo(false); }

    /** Distance the content moves when the menu is open: the menu's width, signed by the side. */
    private float openTranslation() {
        int width = Math.max(getWidth() - behindOffset, 0);
        return mode == RIGHT ? -width : width;
    }

    private void slideTo(boolean open) {
        showing = open;
        if (menu != null && open) menu.setVisibility(VISIBLE);
        if (content == null) return;
        content.animate().cancel();
        content.animate().translationX(open ? openTranslation() : 0).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (menu != null && !showing) menu.setVisibility(INVISIBLE);
            }
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(w, h);
        if (content != null) content.measure(widthSpec, heightSpec);
        if (menu != null) menu.measure(MeasureSpec.makeMeasureSpec(Math.max(w - behindOffset, 0),
                MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        if (content != null) {
            content.layout(0, 0, w, h);
            if (showing && !dragging) content.setTranslationX(openTranslation());
        }
        if (menu != null) {
            int left = mode == RIGHT ? behindOffset : 0;
            menu.layout(left, 0, left + menu.getMeasuredWidth(), h);
        }
    }

    /** Whether a touch that starts at x on the content may drag it. */
    private boolean mayDrag(float x) {
        if (showing) return true;
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) return true;
        if (touchModeAbove == TOUCHMODE_NONE) return false;
        int margin = (int) (48 * getResources().getDisplayMetrics().density);
        return mode == RIGHT ? x >= getWidth() - margin : x <= margin;
    }

    private boolean onContent(float x) {
        return content != null && x >= content.getLeft() + content.getTranslationX()
                && x < content.getRight() + content.getTranslationX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            dragging = false;
            // With the menu open a touch on the visible part of the content closes it.
            return showing && onContent(downX);
        case MotionEvent.ACTION_MOVE:
            if (onContent(downX) && mayDrag(downX) && Math.abs(ev.getX() - downX) > slop) {
                startDrag(ev.getX());
                return true;
            }
        }
        return false;
    }

    private void startDrag(float x) {
        dragging = true;
        downX = x;
        startTranslation = content.getTranslationX();
        content.animate().cancel();
        if (menu != null) menu.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            return showing && onContent(ev.getX());
        case MotionEvent.ACTION_MOVE:
            if (!dragging && Math.abs(ev.getX() - downX) > slop && mayDrag(downX)) startDrag(ev.getX());
            if (dragging) {
                float open = openTranslation();
                float t = startTranslation + ev.getX() - downX;
                content.setTranslationX(open < 0 ? Math.max(open, Math.min(0, t)) : Math.min(open, Math.max(0, t)));
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                slideTo(Math.abs(content.getTranslationX()) > Math.abs(openTranslation()) / 2);
            } else if (showing) {
                showContent();
            }
            return true;
        }
        return false;
    }
}
