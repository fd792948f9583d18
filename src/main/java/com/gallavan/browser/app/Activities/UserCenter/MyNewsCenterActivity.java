/*
 * Shows two tabs of messages, personal reminders and system announcements, each in its own paged
 * list loaded from the network. showTab switches visibility and loads a tab's first page only if
 * its list is still empty; load-more requests fetch later pages and append them. When opened from
 * a reminder or announcement notification action, it records an analytics event and, on back,
 * returns to the tab host instead of the previous screen.
 */
package com.gallavan.browser.app.Activities.UserCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.Adapter.RemindNewsListAdapter;
import com.gallavan.browser.app.Adapter.SystemNewsListAdapter;
import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Model.SystemNews;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperations.GetAnnouncementListOperation;
import com.gallavan.browser.app.Network.WebOperations.GetMyRemindInfoOperation;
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

public class MyNewsCenterActivity extends GallaVanBrowserNetworkActivity {
    public static final String ACTION_FROM_NEWS_ALERT = "com.gallavan.browser.app.Activities.UserCenter.MyNewsCenterActivity.FROMNEWSALERT";
    public static final String ACTION_FROM_ANNOUNCE_ALERT = "com.gallavan.browser.app.Activities.UserCenter.MyNewsCenterActivity.FROMANNOUNCEALERT";

    /**
     * Optional int extra picking the starting tab: 0 for reminders, 1 for announcements,
     * defaulting to 0.
     */
    public static final String TAB_POSITION = "tab_position";

    private TextView remindNewsButton;
    private TextView systemNewsButton;
    private View remindNewsView;
    private View systemNewsView;
    private CommonRefreshableListView remindNewsListView;
    private CommonRefreshableListView systemNewsListView;
    private RemindNewsListAdapter remindNewsAdapter;
    private SystemNewsListAdapter systemNewsAdapter;
    private int tabPosition;
    private ArrayList<SystemNews> systemNewsList;
    private ArrayList<GetMyRemindInfoOperation.RemindNews> remindList;
    /**
     * Next page number to request for reminders; reset to 1 on a first-page load and raised by one
     * after each successful response.
     */
    private int remindNewsPage = 1;
    private int systemNewsPage = 1;
    /**
     * True when launched from either notification action; it changes what back does.
     */
    private boolean fromPull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_news_center_view);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(TAB_POSITION)) {
            tabPosition = bundle.getInt(TAB_POSITION);
        }
        else {
            tabPosition = 0;
        }

        // For the notification launch, the current hour and minute plus the account type are sent
        // as one MobclickAgent event and also written to the app log.
        if (ACTION_FROM_NEWS_ALERT.equals(getIntent().getAction())) {
            fromPull = true;
            //用于数据统计
            HashMap<String, String> map = new HashMap<String, String>();
            Calendar calendar = Calendar.getInstance();
            map.put("hour", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
            GallaVanBrowserLog.log("hour", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
            map.put("minute", String.valueOf(calendar.get(Calendar.MINUTE)));
            GallaVanBrowserLog.log("minute",String.valueOf(calendar.get(Calendar.MINUTE)));
            String accountType;
            int type = User.getUser(this).getAccountType();
            // Sina and QQ accounts get their own labels. Every other value is reported as
            // GWD_ACCOUNT.
            if (type == User.AccountType.SINA_ACCOUNT) {
                accountType = "SINA_ACCOUNT";
            }
            else if (type == User.AccountType.QQ_ACCOUNT) {
                accountType = "QQ_ACCOUNT";
            }
            else {
                accountType = "GWD_ACCOUNT";
            }
            map.put("accountType", accountType);
            GallaVanBrowserLog.log("accountType", accountType);
            MobclickAgent.onEvent(this, "RemindsNotificationClick", map);
        } else if (ACTION_FROM_ANNOUNCE_ALERT.equals(getIntent().getAction())) {
            fromPull = true;
            //用于统计
            HashMap<String, String> map = new HashMap<String, String>();
            Calendar cal = Calendar.getInstance();
            map.put("hour", String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
            GallaVanBrowserLog.log("hour", String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
            map.put("minute", String.valueOf(cal.get(Calendar.MINUTE)));
            GallaVanBrowserLog.log("minute", String.valueOf(cal.get(Calendar.MINUTE)));
            map.put("isLogin", String.valueOf(User.getUser(this).isLoggedIn()));
            MobclickAgent.onEvent(this, "AnnouncementNotificationClick", map);
        } else {
            fromPull = false;
        }

        remindNewsButton = (TextView) findViewById(R.id.remind_news);
        remindNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });

        systemNewsButton = (TextView) findViewById(R.id.system_news);
        systemNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });

        remindNewsView = findViewById(R.id.list_view_remind_news);
        systemNewsView = findViewById(R.id.list_view_system_news);

        // Retry reloads the first page; load-more fetches the next page and appends it.
        // Pull-to-refresh is turned off just below.
        remindNewsListView = new CommonRefreshableListView(remindNewsView, new CommonListView.OnRetryLoadingListListener() {
            @Override
            public void retryLoadingList() {
                loadRemindNews(false, false);
            }
        }, new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadRemindNews(true, false);
            }
        });
        remindNewsListView.getListView().setRefreshEnabled(false);
        remindNewsListView.getListView().setLoadMoreEnabled(true);
        remindNewsAdapter = new RemindNewsListAdapter(this);
        remindNewsListView.getListView().setAdapter(remindNewsAdapter);
        remindNewsListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted down by one before lookup, so list position 1 maps to
                // adapter item 0.
                Object obj = remindNewsAdapter.getItem(position - 1);
                if (obj instanceof GetMyRemindInfoOperation.RemindNews) {
                    GetMyRemindInfoOperation.RemindNews remindNews = (GetMyRemindInfoOperation.RemindNews) obj;
                    // Only remind types "3" and "2" open a product screen.
                    if (remindNews.remind_type.equals("3") || remindNews.remind_type.equals("2")) {
                        // dp_id is the url crc and the site id joined by '-'; the crc may be negative
                        String[] dp_id_sliced = remindNews.dp_id.split("-");
                        // Examples: "12345-7" splits into 2 parts giving crc "12345" and site "7";
                        // "-12345-7" splits into 3 parts with a leading empty string, so the minus
                        // is put back to give crc "-12345" and site "7"; "12345" gives 1 part and
                        // an empty site id.
                        if (dp_id_sliced.length == 2) {
                            String crc = dp_id_sliced[0];
                            String site_id = dp_id_sliced[1];
                            ActivityUtility.gotoProductWhereBuyActivity(MyNewsCenterActivity.this, crc, site_id);
                        }
                        else if (dp_id_sliced.length == 3) {
                            String crc = "-" + dp_id_sliced[1];
                            String site_id = dp_id_sliced[2];
                            ActivityUtility.gotoProductWhereBuyActivity(MyNewsCenterActivity.this, crc, site_id);
                        }
                        else if (dp_id_sliced.length == 1) {
                            String crc = dp_id_sliced[0];
                            ActivityUtility.gotoProductWhereBuyActivity(MyNewsCenterActivity.this, crc, "");
                        }
                    }
                    else if (remindNews.remind_type.equals("1")) {
                    }
                }
            }
        });

        systemNewsListView = new CommonRefreshableListView(systemNewsView, new CommonListView.OnRetryLoadingListListener() {
            @Override
            public void retryLoadingList() {
                loadSystemNews(false, false);
            }
        }, new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadSystemNews(true, false);
            }
        });
        systemNewsListView.getListView().setRefreshEnabled(false);
        systemNewsListView.getListView().setLoadMoreEnabled(true);
        systemNewsAdapter = new SystemNewsListAdapter(this);
        systemNewsListView.getListView().setAdapter(systemNewsAdapter);

        showTab(tabPosition);

        findViewById(R.id.top_navigator_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The adapter's loading flag acts as an in-flight guard: it is set here and cleared either by
     * the failure path or by showRemindListView, so overlapping requests for this tab are dropped.
     */
    private void loadRemindNews(final boolean nextPage, boolean refresh) {
        if (remindNewsAdapter.isLoadingMore()) {
            return;
        }

        remindNewsAdapter.setLoadingMore(true);

        // A first-page load restarts paging at 1 and shows the loading state over the whole list.
        if (!nextPage) {
            remindNewsPage = 1;
            remindNewsListView.setStatus(CommonListView.ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
        }

        // 获取用户 email 及 auth
        String email = User.getUser(this).getEmail();
        GallaVanBrowserLog.log("email", email);
        String authString = User.getUser(this).getAuth();

        getScheduler().sendOperation(new GetMyRemindInfoOperation(email, authString, remindNewsPage, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                ArrayList<GetMyRemindInfoOperation.RemindNews> remindNews = (ArrayList<GetMyRemindInfoOperation.RemindNews>)result.getResponseContent();
                // A null response takes the same path as a network failure.
                if (remindNews == null) {
                    operationExecutedFailed(op, null);
                }
                else {
                    remindNewsPage++;
                    // Fewer than 10 items marks the last page. For example, page 1 returns 10 and
                    // the next request asks for page 2; page 2 returns 4 and load-more is switched
                    // off.
                    if (remindNews.size() < 10) {
                        remindNewsListView.getListView().setLoadMoreEnabled(false);
                    }
                    // A first page replaces the stored list; later pages are appended to it.
                    if (!nextPage) {
                        remindList = remindNews;
                    }
                    else {
                        remindList.addAll(remindNews);
                        remindNewsListView.getListView().onLoadMoreComplete();
                    }
                    showRemindListView(nextPage);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception exception) {
                remindNewsAdapter.setLoadingMore(false);
                // A failed first page shows the error state with retry; a failed later page keeps
                // the rows already shown, shows a toast and ends the load-more spinner.
                if (!nextPage) {
                    remindNewsListView.setStatus(CommonListView.ListStatus.ERROR, R.string.loading_fail);
                }
                else {
                    Toast.makeText(MyNewsCenterActivity.this, R.string.default_network_error, Toast.LENGTH_SHORT).show();
                    remindNewsListView.getListView().onLoadMoreComplete();
                    remindNewsListView.getListView().requestLayout();
                }
            }
        }));
    }

    /**
     * Rebuilds the adapter from the whole accumulated remindList as one unnamed group, then clears
     * the loading flag so further loads are accepted.
     */
    private void showRemindListView(boolean nextPage) {
        remindNewsAdapter.clear();
        remindNewsAdapter.addGroup("", remindList);
        remindNewsAdapter.setLoadingMore(false);

        remindNewsListView.getListView().requestLayout();

        // Only a first-page load scrolls back to the top; appended pages keep the current scroll
        // position.
        if (!nextPage) {
            remindNewsListView.getListView().setSelection(0);
        }

        if (remindList.size() > 0) {
            remindNewsListView.setStatus(CommonListView.ListStatus.IDLE);
        }
        else {
            remindNewsListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
        }
    }

    /**
     * Same paging, guard and failure handling as loadRemindNews, applied to announcements with
     * their own page counter, adapter and list.
     */
    private void loadSystemNews(final boolean nextPage, boolean forceLoad) {
        if (systemNewsAdapter.isLoadingMore()) {
            return;
        }

        systemNewsAdapter.setLoadingMore(true);

        if (!nextPage) {
            systemNewsPage = 1;
            systemNewsListView.setStatus(CommonListView.ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
        }

        getScheduler().sendOperation(new GetAnnouncementListOperation(systemNewsPage, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                ArrayList<SystemNews> systemNews = (ArrayList<SystemNews>)result.getResponseContent();
                if (systemNews == null) {
                    operationExecutedFailed(op, null);
                }
                else {
                    systemNewsPage++;
                    if (systemNews.size() < 10) {
                        systemNewsListView.getListView().setLoadMoreEnabled(false);
                    }
                    if (!nextPage) {
                        systemNewsList = systemNews;
                    }
                    else {
                        systemNewsList.addAll(systemNews);
                        systemNewsListView.getListView().onLoadMoreComplete();
                    }
                    showSytemNewsListView(nextPage);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception exception) {
                systemNewsAdapter.setLoadingMore(false);
                if (!nextPage) {
                    systemNewsListView.setStatus(CommonListView.ListStatus.ERROR, R.string.loading_fail);
                }
                else {
                    Toast.makeText(MyNewsCenterActivity.this, R.string.default_network_error, Toast.LENGTH_SHORT).show();
                    systemNewsListView.getListView().onLoadMoreComplete();
                    systemNewsListView.getListView().requestLayout();
                }
            }
        }));
    }

    /**
     * Rebuilds the announcements adapter from the full systemNewsList, clears the loading flag and
     * shows the EMPTY or IDLE status.
     */
    private void showSytemNewsListView(boolean nextPage) {
        systemNewsAdapter.clear();
        systemNewsAdapter.addGroup("", systemNewsList);
        systemNewsAdapter.setLoadingMore(false);

        systemNewsListView.getListView().requestLayout();

        if (!nextPage) {
            systemNewsListView.getListView().setSelection(0);
        }

        if (systemNewsList.size() > 0) {
            systemNewsListView.setStatus(CommonListView.ListStatus.IDLE);
        }
        else {
            systemNewsListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
        }
    }

    /**
     * The disabled button marks the selected tab. A tab's first page is fetched only when its list
     * is null or empty, so switching back to a tab that already has items does not refetch. Values
     * other than 0 and 1 change nothing.
     */
    private void showTab(int i) {
        if (i == 0) {
            remindNewsButton.setEnabled(false);
            systemNewsButton.setEnabled(true);

            remindNewsView.setVisibility(View.VISIBLE);
            systemNewsView.setVisibility(View.GONE);

            if (remindList == null || remindList.size() == 0) {
                loadRemindNews(false, false);
            }
        }
        else if (i == 1) {
            remindNewsButton.setEnabled(true);
            systemNewsButton.setEnabled(false);

            remindNewsView.setVisibility(View.GONE);
            systemNewsView.setVisibility(View.VISIBLE);

            if (systemNewsList == null || systemNewsList.size() == 0) {
                loadSystemNews(false, false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After a notification launch, back opens the tab host at tab 0 and closes this screen.
        if (fromPull) {
            ActivityUtility.gotoTabHostActivity(MyNewsCenterActivity.this, 0);
            this.finish();
        }
        else {
            super.onBackPressed();
        }
    }
}
