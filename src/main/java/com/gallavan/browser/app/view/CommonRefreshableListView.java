/*
 * Does the CommonListView job for a pull-to-refresh RefreshableListView: it finds the list,
 * placeholder, progress bar and tip by fixed ids, records a ListStatus and sets their visibility
 * from it. Unlike CommonListView it also handles the three TAOBAO_ statuses, which keep the list
 * visible while the placeholder shows too, and it exposes the stored status through getStatus. The
 * shorter constructors pass a null refresh listener to the full ones, which hand it straight to
 * the list. A tap on the placeholder calls the retry listener only while the stored status is
 * exactly ERROR.
 */
package com.gallavan.browser.app.View;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallavan.browser.app.R;

public class CommonRefreshableListView {
    private RefreshableListView listView;
    private View emptyView;
    private ProgressBar progressBar;
    private TextView tipView;
    private CommonListView.OnRetryLoadingListListener listener;

    /**
     * Starts at IDLE; read by the placeholder's click handler and returned by getStatus.
     */
    private CommonListView.ListStatus status = CommonListView.ListStatus.IDLE;

    public CommonRefreshableListView(Activity activity, CommonListView.OnRetryLoadingListListener listener) {
        // Delegates with a null refresh listener; how the list treats null is up to
        // RefreshableListView.
        this(activity, listener, null);
    }

    public CommonRefreshableListView(Activity activity, CommonListView.OnRetryLoadingListListener listener, RefreshableListView.OnRefreshListener refreshableListListener) {
        listView = (RefreshableListView) activity.findViewById(R.id.list_view);
        // Set on every construction, even when the argument is null.
        listView.setOnRefreshListener(refreshableListListener);
        emptyView = activity.findViewById(R.id.empty_view);
        progressBar = (ProgressBar) activity.findViewById(R.id.loading_progress);
        tipView = (TextView) activity.findViewById(R.id.loading_tip);
        this.listener = listener;

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ERROR retries; TAOBAO_ERROR and every other state ignore the tap, as does a
                // null listener.
                if (status == CommonListView.ListStatus.ERROR && CommonRefreshableListView.this.listener != null) {
                    CommonRefreshableListView.this.listener.retryLoadingList();
                }
            }
        });
    }

    public CommonRefreshableListView(View view, CommonListView.OnRetryLoadingListListener listener) {
        this(view, listener, null);
    }

    public CommonRefreshableListView(View view, CommonListView.OnRetryLoadingListListener listener, RefreshableListView.OnRefreshListener refreshableListListener) {
        listView = (RefreshableListView) view.findViewById(R.id.list_view);
        listView.setOnRefreshListener(refreshableListListener);
        emptyView = view.findViewById(R.id.empty_view);
        progressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
        tipView = (TextView) view.findViewById(R.id.loading_tip);
        this.listener = listener;

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == CommonListView.ListStatus.ERROR && CommonRefreshableListView.this.listener != null) {
                    CommonRefreshableListView.this.listener.retryLoadingList();
                }
            }
        });
    }


    /**
     * Returns the value last passed to setStatus, or IDLE if setStatus has not been called.
     */
    public CommonListView.ListStatus getStatus() {
        return status;
    }

    public void setStatus(CommonListView.ListStatus status, int stringId) {
        // The id must name a string resource, or getString throws before any view changes.
        setStatus(status, listView.getContext().getString(stringId));
    }

    public void setStatus(CommonListView.ListStatus status) {
        // Passes a null tip, which leaves the tip text empty in the states that set it.
        setStatus(status, null);
    }

    public void setStatus(CommonListView.ListStatus status, String tip) {

        // Stored before the views change, so a tap during the update already sees the new state.
        this.status = status;

        // IDLE only swaps list and placeholder; the progress bar and tip keep whatever the
        // previous state left.
        if (status == CommonListView.ListStatus.IDLE) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else if (status == CommonListView.ListStatus.EMPTY) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tipView.setText(tip);
        } else if (status == CommonListView.ListStatus.LOADING) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            tipView.setText(tip);
        } else if (status == CommonListView.ListStatus.ERROR) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tipView.setText(tip);
        } else if (status == CommonListView.ListStatus.REFRESH) {
            //滑动 下拉时候展示的
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            tipView.setText(tip);
        } else if (status == CommonListView.ListStatus.TAOBAO_EMPTY) {
            //空时显示的
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tipView.setText(tip);
        } else if (status == CommonListView.ListStatus.TAOBAO_ERROR) {
            //错误时显示的
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tipView.setText(tip);
        } else if (status == CommonListView.ListStatus.TAOBAO_LOADING) {
            //加载时显示的
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            tipView.setText(tip);
        }
    }

    public RefreshableListView getListView() {
        return listView;
    }
}
