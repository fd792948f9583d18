/*
 * Wraps a list plus a shared placeholder area (empty view, progress bar and tip text) found by
 * fixed ids, and sets their visibility from one ListStatus. Callers drive it through setStatus,
 * which stores the last status. A tap on the placeholder calls the retry listener only while that
 * status is ERROR. Both constructors do the same lookup, one from an Activity and one from an
 * inflated View, and the layout needs all four ids, since the views are used without null checks.
 */
package com.gallavan.browser.app.View;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallavan.browser.app.R;

public class CommonListView {

    /**
     * Fired when the user taps the placeholder while the stored status is ERROR.
     */
    public interface OnRetryLoadingListListener {
        public void retryLoadingList();
    }

    /**
     * Shared with CommonRefreshableListView; setStatus here stores the TAOBAO_ values but matches
     * none of its branches, so the views stay as they were.
     */
    public enum ListStatus {
        IDLE, LOADING, ERROR, EMPTY, REFRESH, TAOBAO_EMPTY,TAOBAO_LOADING,TAOBAO_ERROR
    }

    ;

    private IndexableListView listView;
    private View emptyView;
    private ProgressBar progressBar;
    private TextView tipView;
    private OnRetryLoadingListListener listener;

    /**
     * Read by the placeholder's click handler; starting at IDLE means early taps do nothing.
     */
    private ListStatus status = ListStatus.IDLE;

    public CommonListView(Activity activity, OnRetryLoadingListListener listener) {
        listView = (IndexableListView) activity.findViewById(R.id.list_view);
        // Turns off the index feature so the list behaves as a plain list.
        listView.setIndexableEnabled(false);
        emptyView = activity.findViewById(R.id.empty_view);
        progressBar = (ProgressBar) activity.findViewById(R.id.loading_progress);
        tipView = (TextView) activity.findViewById(R.id.loading_tip);
        this.listener = listener;

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps in any other state are ignored, and a null listener is allowed.
                if (status == ListStatus.ERROR && CommonListView.this.listener != null) {
                    CommonListView.this.listener.retryLoadingList();
                }
            }
        });
    }

    public CommonListView(View view, OnRetryLoadingListListener listener) {
        listView = (IndexableListView) view.findViewById(R.id.list_view);
        listView.setIndexableEnabled(false);
        emptyView = view.findViewById(R.id.empty_view);
        progressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
        tipView = (TextView) view.findViewById(R.id.loading_tip);
        this.listener = listener;

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == ListStatus.ERROR && CommonListView.this.listener != null) {
                    CommonListView.this.listener.retryLoadingList();
                }
            }
        });
    }

    public void setStatus(ListStatus status, int stringId) {
        // Resolves the resource id through the list view's context, so it works after either
        // constructor.
        setStatus(status, listView.getContext().getString(stringId));
    }

    public void setStatus(ListStatus status) {
        setStatus(status, null);
    }

    /**
     * Toggles list and placeholder together without touching status, so both can show at once
     * until the next setStatus call splits them again.
     */
    public void setVisibility(boolean visibility) {
        if (visibility) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void setStatus(ListStatus status, String tip) {

        this.status = status;

        // IDLE only swaps list and placeholder; the progress bar and tip keep whatever the
        // previous state left.
        if (status == ListStatus.IDLE) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else if (status == ListStatus.EMPTY) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tipView.setText(tip);
        } else if (status == ListStatus.LOADING) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            tipView.setText(tip);
        } else if (status == ListStatus.ERROR) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tipView.setText(tip);
        } else if (status == ListStatus.REFRESH) {
            //滑动 下拉时候展示的
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            tipView.setText(tip);
        }
    }

    public IndexableListView getListView() {
        return listView;
    }
}
