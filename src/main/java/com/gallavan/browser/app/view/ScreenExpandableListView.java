/*
 * Pins the header of the group at the list's top into the parent FrameLayout while scrolling, and
 * slides it upward as the next group's header arrives. On each scroll callback it finds the row at
 * the top edge and records a group header's height. When the top group changes, it builds a new
 * header view from the adapter and asks the adapter, cast to ScreenExpandableListAdapter, to hide
 * that group. The list registers itself as its own scroll listener and forwards each callback to
 * any listener set through setOnScrollListener. setAdapter resets the tracked group, so the next
 * scroll builds the header again.
 */
package com.gallavan.browser.app.View;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gallavan.browser.app.Adapter.ScreenExpandableListAdapter;

public class ScreenExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
    private Context mContext = null;
    private FrameLayout parentLayout = null;
    private boolean isFixGroup = true;
    private ExpandableListAdapter mAdapter;
    private View fixGroupView = null;
    private LinearLayout indicatorGroup;
    private OnScrollListener mOnScrollListener = null;
    /**
     * -1 means no header is pinned yet; onScroll stops before positioning anything while it stays
     * -1.
     */
    private int indicatorGroupId = -1;
    /**
     * Height of the last group header measured at the top edge; onScroll returns early while it is
     * still 0.
     */
    private int indicatorGroupHeight = 0;

    public ScreenExpandableListView(Context context)
    {
        super(context);
        mContext = context;
        isFixGroup = true;
        // Registers with the superclass directly, because the overridden setOnScrollListener only
        // stores an outer listener to forward to.
        super.setOnScrollListener(this);
    }

    public ScreenExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        isFixGroup = true;
        super.setOnScrollListener(this);
    }

    public ScreenExpandableListView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        isFixGroup = true;
        super.setOnScrollListener(this);
    }

    protected void dispatchDraw(Canvas canvas) {
        Log.i("jgx","dispatchDraw Start");
        super.dispatchDraw(canvas);
        Log.i("jgx","dispatchDraw end");
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if ( isFixGroup  ){
            // The pinned header is added as an overlay sibling of the list, so this work runs only
            // when the parent is a FrameLayout.
            boolean isFrameLayoutParent = getParent() instanceof FrameLayout;
            mAdapter = getExpandableListAdapter();
            if ( isFrameLayoutParent ) {
               parentLayout = (FrameLayout) getParent();
                ScreenExpandableListView listView = (ScreenExpandableListView)view;
                if (indicatorGroup == null){
                    indicatorGroup = new LinearLayout(mContext);
                    indicatorGroup.setLayoutParams(new FrameLayout.MarginLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
                }
                // The row under the top-left corner is the one at the list's top edge; -1 when no
                // row lies there.
                int npos = view.pointToPosition(0, 0);
                if (npos != -1) {
                    long pos = listView.getExpandableListPosition(npos);
                    int childPos = ExpandableListView.getPackedPositionChild(pos);
                    int groupPos = ExpandableListView.getPackedPositionGroup(pos);
                    // A child position of -1 means the top row is a group header, so its height is
                    // measured here and kept for later scrolls over child rows.
                    if (childPos == -1){
                        View groupView = listView.getChildAt(npos - listView.getFirstVisiblePosition());
                        indicatorGroupHeight = groupView.getHeight();
                    }
                    if ( indicatorGroupHeight == 0 ) return;
                    // The header view is rebuilt only when the top group changes, and no old view
                    // is passed for reuse.
                    if (groupPos != indicatorGroupId && mAdapter != null) {
                        fixGroupView = mAdapter.getGroupView(groupPos, false,
                                null, indicatorGroup);
                        indicatorGroupId = groupPos;
                        ((ScreenExpandableListAdapter)mAdapter).hideGroup(indicatorGroupId);
                        ((ScreenExpandableListAdapter)mAdapter).notifyDataSetChanged();
                    }
                }
                if ( indicatorGroupId == -1 ) return;
                int showHeight = indicatorGroupHeight;
                // Checks the row one header-height below the top; if it belongs to another group,
                // that group's header is pushing in, and its top edge becomes the visible height
                // of the pinned header.
                int nEndPos = listView.pointToPosition(0, indicatorGroupHeight);
                if ( nEndPos != -1 ) {
                    long pos = listView.getExpandableListPosition(nEndPos);
                    int groupPos = ExpandableListView.getPackedPositionGroup(pos);
                    if ( groupPos != indicatorGroupId ) {
                        View viewNext = listView.getChildAt(nEndPos - listView.getFirstVisiblePosition() );
                        showHeight = viewNext.getTop();
                    }
                }
                // The header is attached only when it has no parent, which is the case after a
                // rebuild; removeAllViews drops the previous group's header first.
                if ( fixGroupView.getParent() == null ) {
                    indicatorGroup.removeAllViews();
                    indicatorGroup.addView(fixGroupView);
                    Log.i("iphone","indicatorGroup add View");
                }
                ViewGroup.LayoutParams vlparams = indicatorGroup.getLayoutParams();
                if ( vlparams != null && vlparams instanceof ViewGroup.MarginLayoutParams ) {
                    // With a header height of 60 and the incoming row's top at 45, topMargin is
                    // -(60 - 45) = -15, so 15 pixels move above the parent's top; with no incoming
                    // group it is 0.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vlparams;
                    // Shift the pinned header up as the next group header pushes it out
                    layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
                    Log.i("iphone"," top margin:" + String.valueOf(layoutParams.topMargin) );
                    indicatorGroup.setLayoutParams(layoutParams);
                    indicatorGroup.requestLayout();
                }else if ( vlparams != null ) {
                    Log.i("iphone"," layout class:" + vlparams.getClass().toString() );
                }else {
                    Log.i("iphone"," layout class is null");
                }
                // The container is created once and added to the parent on the first pass that
                // reaches this point.
                if (  indicatorGroup.getParent() == null ){
                    parentLayout.addView(indicatorGroup);
                    Log.i("iphone"," add indicatorGroup to Parent");
                }
            }

        }
        // The outer listener gets every callback, whether or not pinning ran.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void onScrollStateChanged(AbsListView view,
                                     int scrollState)
    {
        if (this.mOnScrollListener != null)
            this.mOnScrollListener.onScrollStateChanged(view, scrollState);
    }

    /**
     * Keeps this view as the real scroll listener; the given listener only receives forwarded
     * calls.
     */
    public void setOnScrollListener(OnScrollListener listener)
    {
        this.mOnScrollListener = listener;
    }

    public void setAdapter(ExpandableListAdapter adapter ) {
        // A new adapter's top group gets its header built and pinned afresh.
        indicatorGroupId = -1;
        super.setAdapter(adapter);
    }


}
