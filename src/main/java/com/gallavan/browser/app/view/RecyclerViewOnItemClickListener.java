/*
 * Turns touches on a RecyclerView into row clicks. Each intercepted event goes through a
 * GestureDetector whose listener reports only a single tap's release. On that release the child
 * under the finger gives its adapter position and view type to onItemClick. The listener never
 * takes over the touch stream, so scrolling works as usual.
 */
package com.gallavan.browser.app.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap on a row of a RecyclerView with its adapter position and view type; scrolls and
 * flings are not taps.
 */
public abstract class RecyclerViewOnItemClickListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector mGestureDetector;

    public RecyclerViewOnItemClickListener(Context context) {
        // onTouchEvent on the detector returns true only for the up event that ends a single tap,
        // because every other callback keeps its default false.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public abstract void onItemClick(View view, int position, int viewType);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && mGestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(child);
            // NO_POSITION is returned for a child whose adapter position is not known, such as one
            // being removed; such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                onItemClick(child, position, rv.getAdapter().getItemViewType(position));
            }
        }
        // Returning false leaves the gesture to RecyclerView, so this listener's onTouchEvent is
        // never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
