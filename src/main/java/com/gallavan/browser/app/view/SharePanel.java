/*
 * A share sheet shown as a full-size overlay: after its children exist, initSubView must run once
 * to find them and wire their listeners. Taps on the mask or the cancel text hide the panel, while
 * touches on the content area are consumed. The actions appear in a four-column grid filled by
 * ShareActionAdapter, and callers hook item touches through addActionListener.
 */
package com.gallavan.browser.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.adapter.ShareActionAdapter;

public class SharePanel extends LinearLayout implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    /**
     * Assigned only in initSubView, so addActionListener called before it throws a
     * NullPointerException.
     */
    private RecyclerView mActionLayout;

    public SharePanel(Context context) {
        super(context);
    }

    public SharePanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SharePanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SharePanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The IDs must exist in this panel's hierarchy with the cast types, or this fails with a null
     * or cast error.
     */
    public void initSubView() {
        View mMaskView = findViewById(R.id.mask_view);
        RelativeLayout mContentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        mActionLayout = (RecyclerView) findViewById(R.id.action_recycler_view);
        TextView mCancelAction = (TextView) findViewById(R.id.cancel_action);

        // Both share this panel's onClick, so either one hides it.
        mMaskView.setOnClickListener(this);
        mCancelAction.setOnClickListener(this);

        // Consume touches on the content so they don't reach the mask and close the panel.
        mContentLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Four columns: six actions lay out as rows of four and two.
        mActionLayout.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mActionLayout.setAdapter(new ShareActionAdapter(getContext()));
    }

    public void hidePanel(){
        // GONE also drops the panel from layout, unlike INVISIBLE.
        this.setVisibility(View.GONE);
    }

    public void showPanel(){
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Hide panel.
        hidePanel();
    }

    /**
     * Listeners accumulate; adding the same one twice makes it receive each event twice.
     */
    public void addActionListener(RecyclerView.OnItemTouchListener listener) {
        mActionLayout.addOnItemTouchListener(listener);
    }
}
