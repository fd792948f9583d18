/*
 * Lists system announcements fetched page by page from the server, with load-more paging and no
 * pull-to-refresh. loadData(false) resets to page 1 and replaces the list, while loadData(true)
 * appends the next page. The adapter's loading-more flag blocks a second request while one is
 * pending. When opened with ACTION_FROM_ANNOUNCE_ALERT, the screen records the open time and login
 * state to analytics and, on back, also opens the home activity.
 */
package com.gallavan.browser.app.Activities.UserCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.Adapter.SystemNewsListAdapter;
import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Model.SystemNews;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperations.GetAnnouncementListOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.View.CommonListView;
import com.gallavan.browser.app.View.CommonRefreshableListView;
import com.gallavan.browser.app.View.RefreshableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SystemNewsActivity extends GallaVanBrowserNetworkActivity {

    public static final String ACTION_FROM_ANNOUNCE_ALERT = "com.gallavan.browser.app.Activities.UserCenter.MyNewsCenterActivity.FROMANNOUNCEALERT";

    private SystemNewsListAdapter adapter;

    private CommonRefreshableListView commonListView;

    private ArrayList<SystemNews> systemNewsList;

    /**
     * Next page to request; reset to 1 by a fresh load and advanced only after a successful
     * response.
     */
    private int page;

    /**
     * True only when started with ACTION_FROM_ANNOUNCE_ALERT; decides whether back also navigates
     * home.
     */
    private boolean fromPull;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_news_view);

        if (ACTION_FROM_ANNOUNCE_ALERT.equals(getIntent().getAction())) {
            this.fromPull = true;

            HashMap<String, String> map = new HashMap<>();
            Calendar ca = Calendar.getInstance();
            // The hour and minute of opening, plus login state, are sent with the
            // notification-click analytics event.
            map.put("hour", String.valueOf(ca.get(Calendar.HOUR_OF_DAY)));
            GallaVanBrowserLog.log("hour", String.valueOf(ca.get(Calendar.HOUR_OF_DAY)));
            map.put("minute", String.valueOf(ca.get(Calendar.MINUTE)));
            GallaVanBrowserLog.log("minute", String.valueOf(ca.get(Calendar.MINUTE)));
            map.put("isLogin", String.valueOf(User.getUser(this).isLoggedIn()));

            MobclickAgent.onEvent(this, "AnnouncementNotificationClick", map);
        } else {
            this.fromPull = false;
        }

        commonListView = new CommonRefreshableListView(this, new CommonListView.OnRetryLoadingListListener() {
            @Override
            public void retryLoadingList() {
                loadData(false);
            }
        }, new RefreshableListView.OnRefreshListener() {
            // Pull-to-refresh is disabled below, so this callback is left empty.
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });

        commonListView.getListView().setRefreshEnabled(false);
        commonListView.getListView().setLoadMoreEnabled(true);

        adapter = new SystemNewsListAdapter(this);
        commonListView.getListView().setAdapter(adapter);

        loadData(false);

        findViewById(R.id.top_navigator_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadData(final boolean loadingMore) {
        // The adapter's loading-more flag guards against overlapping requests; it is set here and
        // cleared either in showListView or in the failure handler.
        if (!adapter.isLoadingMore()) {
            adapter.setLoadingMore(true);

            if (!loadingMore) {
                page = 1;
                commonListView.setStatus(CommonListView.ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
            }

            getScheduler().sendOperation(new GetAnnouncementListOperation(page, new WebOperation.WebOperationCallback() {

                @SuppressWarnings("unchecked")
                @Override
                public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                    ArrayList<SystemNews> result = (ArrayList<SystemNews>) data.getResponseContent();

                    if (result == null) {
                        operationExecutedFailed(operation, null);
                    } else {
                        page++;

                        // A page shorter than 10 items is taken as the last. For example, 10 items
                        // then 4 leave 14 shown, page at 3 and load-more switched off.
                        if (result.size() < 10) {
                            commonListView.getListView().setLoadMoreEnabled(false);
                        }

                        if (!loadingMore) {
                            // A fresh load replaces the list reference; later pages are appended
                            // to it.
                            systemNewsList = result;
                        } else {
                            systemNewsList.addAll(result);
                            commonListView.getListView().onLoadMoreComplete();
                        }

                        showListView(loadingMore);
                    }
                }

                @Override
                public void operationExecutedFailed(WebOperation operation, Exception exception) {
                    adapter.setLoadingMore(false);

                    // A failed first load switches the view to its error state with a retry path;
                    // a failed page load keeps the shown items and only toasts.
                    if (!loadingMore) {
                        commonListView.setStatus(CommonListView.ListStatus.ERROR, R.string.loading_fail);
                    } else {
                        Toast.makeText(SystemNewsActivity.this, R.string.default_network_error, Toast.LENGTH_SHORT).show();
                        commonListView.getListView().onLoadMoreComplete();
                        commonListView.getListView().requestLayout();
                    }
                }

            }));
        }
    }

    /**
     * Rebuilds the adapter from the whole systemNewsList on every call, not just the new page.
     */
    private void showListView(boolean loadingMore) {
        adapter.clear();
        adapter.addGroup("", systemNewsList);
        adapter.setLoadingMore(false);

        commonListView.getListView().requestLayout();

        // Only a fresh load scrolls to the top, so load-more keeps the user's position.
        if (!loadingMore) {
            commonListView.getListView().setSelection(0);
        }

        if (systemNewsList.size() > 0) {
            commonListView.setStatus(CommonListView.ListStatus.IDLE);
        } else {
            commonListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first; when opened from the announcement alert the home
        // activity is then started.
        super.onBackPressed();

        if (this.fromPull) {
            ActivityUtility.gotoHomeActivity(this);
        }
    }
}
