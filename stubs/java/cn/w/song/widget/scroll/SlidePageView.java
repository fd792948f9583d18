/*
 * Stand-in for the SlidePageView widget: a horizontal pager whose child views (declared in the
 * layout) are pages one screen wide; a horizontal swipe moves to the next or previous page, and
 * the listener hears each change of page.
 */
package cn.w.song.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidePageView extends ViewGroup {

    public interface OnPageViewChangedListener {
        void OnPageViewChanged(int currPagePosition, View currPageView);
    }

    private OnPageViewChangedListener listener;
    private int currPage;
    private float downX;
    private int downScroll;
    private boolean dragging;
    private final int slop;

    public SlidePageView(Context context) {
        this(context, null);
    }

    public SlidePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPageViewChangedListener(OnPageViewChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
        scrollTo(currPage * w, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downScroll = getScrollX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > slop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int w = getWidth();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downScroll = getScrollX();
            return true;
        case MotionEvent.ACTION_MOVE:
            int max = Math.max(0, (getChildCount() - 1) * w);
            scrollTo(Math.max(0, Math.min(max, downScroll + (int) (downX - ev.getX()))), 0);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            float dx = downX - ev.getX();
            // A swipe over a sixth of the width turns one page that way.
            int page = Math.abs(dx) > w / 6f ? currPage + (dx > 0 ? 1 : -1) : currPage;
            snapToPage(page);
            return true;
        }
        return false;
    }

    public void snapToPage(int page) {
        page = Math.max(0, Math.min(getChildCount() - 1, page));
        scrollTo(page * getWidth(), 0);
        if (page != currPage) {
            currPage = page;
            if (listener != null) listener.OnPageViewChanged(page, getChildAt(page));
        }
    }
}
