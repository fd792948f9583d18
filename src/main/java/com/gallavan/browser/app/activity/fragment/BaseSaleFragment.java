/*
 * Shows a scrolling list of sale products held by a BaseSaleModel and keeps the list, the spinner
 * and a shared empty-result panel in step with the model's data-changed callback. A subclass
 * assigns mAdapter and mModel and calls initModel in onCreate, which starts the first load;
 * onCreateView then wires the views to those same objects. The flags isLoading, isRefreshing and
 * isLoadingMore are shared by pull-to-refresh, reloadData, the scroll-triggered load-more and
 * dataChanged, which clears them. Filter choices go to FilterActivity and come back through
 * onActivityResult, which reloads only when the model reports a change.
 */
package com.gallavan.browser.app.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.activity.FilterActivity;
import com.gallavan.browser.app.activity.WebClientActivity;
import com.gallavan.browser.app.adapter.BaseSaleAdapter;
import com.gallavan.browser.app.model.BaseSaleModel;
import com.gallavan.browser.app.network.BaseSaleNetwork;
import com.gallavan.browser.app.network.NineDotNineNetwork;
import com.gallavan.browser.app.network.ZhiDeMaiNetwork;
import com.gallavan.browser.app.network.base.Network;
import com.gallavan.browser.app.tool.LogTools;
import com.gallavan.browser.app.tool.UITools;
import com.gallavan.browser.app.view.RecyclerViewOnItemClickListener;
import com.gallavan.browser.app.view.SaleClassFilterView;
import com.gallavan.browser.app.view.SimpleDividerItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BaseSaleFragment extends Fragment implements BaseSaleModel.DataChangedCallback, SaleClassFilterView.SaleClassFilterCallback {

    protected Context mContext;

    protected BaseSaleAdapter mAdapter;
    protected BaseSaleModel mModel;

    protected FloatingActionButton mFAB;

    /**
     * Set before every request: it stops scrolling from starting a second load-more and makes the
     * filter button ignore taps until dataChanged clears it.
     */
    protected boolean isLoading = false;
    /**
     * Marks a full reload, which owns the swipe spinner that dataChanged turns off.
     */
    protected boolean isRefreshing = false;
    /**
     * Marks an append request, so dataChanged keeps the scroll position instead of jumping to the
     * top.
     */
    protected boolean isLoadingMore = false;

    private RecyclerView mRecyclerView;

    // MARK: - Reload view
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * One panel serves three cases (no connection, no search result, no filter result); the icon,
     * both texts and the reload action are switched per case.
     */
    private LinearLayout mNoResultView;
    private ImageView mResultIcon;
    private TextView mResultTitle;
    private TextView mResultSubTitle;
    private TextView mReloadAction;

    /**
     * Created once and reused, and shown only when not already on screen, so repeated connection
     * failures do not queue toasts.
     */
    private Toast mToast;
    /**
     * Stays null in this class; BaseSaleHomeFragment assigns it, which is why dataChanged checks
     * for null.
     */
    protected SaleClassFilterView mSaleClassFilterView;

    // MARK: - Filter ActivityResult
    public static final int FILTER_REQUEST_CODE = 10000;

    /**
     * Told after a filter result whether any filter is now selected.
     */
    public interface FilterResultCallback {
        void updateFilter(boolean isSelected);
    }

    protected FilterResultCallback mFilterCallback;

    /**
     * Receives the model type and total count after each data change; assigned in onAttach when
     * the host context implements it.
     */
    public interface SearchResultCallback {
        void updateTitle(BaseSaleModel.SaleModelType type, int total);
    }

    protected SearchResultCallback mSearchCallback;

    @Override
    public void dataChanged(final boolean changed, Network.State type, Object userInfo) {
        if (getActivity() == null) return;
        LogTools.i("BaseSaleFragment", "dataChanged: changed-" + changed + " type-" + type);
        if (!changed) {
            // Only connection failures show an error; any other unchanged state just falls through
            // to the flag reset.
            if (type == Network.State.NoConnection || type == Network.State.CannotConnect) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With nothing listed, the full-page error and its reload button are
                        // shown; with items already listed, they stay and only a toast appears.
                        if (mModel.getData().isEmpty()) {// 显示 网络错误 View
                            mNoResultView.setVisibility(View.VISIBLE);
                            mReloadAction.setVisibility(View.VISIBLE);
                            mResultIcon.setImageResource(R.mipmap.network_result_icon);
                            mResultTitle.setText(R.string.networkNoResultText);
                            mResultSubTitle.setText(R.string.networkNoResultSuggestText);
                        } else {
                            mNoResultView.setVisibility(View.GONE);// 移除 网络错误View
                            if (mToast == null) {
                                mToast = Toast.makeText(getContext(), R.string.networkNoConnection, Toast.LENGTH_LONG);
                                mToast.setGravity(Gravity.CENTER, 0, 0);
                            }
                            if (!mToast.getView().isShown()) {
                                mToast.show();
                            }
                        }
                    }
                });
            }
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked before isLoadingMore is cleared below, so a load-more keeps its position
                // while every other request scrolls to the top.
                if (!isLoadingMore) {
                    mRecyclerView.scrollToPosition(0);
                }
                // Flags are cleared only when a request marked them; a refresh also stops the
                // spinner.
                if (isLoading) {
                    isLoading = false;
                    if (isRefreshing) {
                        isRefreshing = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else if (isLoadingMore) {
                        isLoadingMore = false;
                    }
                }
            }
        });
        if (changed) {
            // The adapter gets a copy of the new data on the UI thread, just before
            // notifyDataSetChanged, so its list never changes while the RecyclerView lays out.
            final List<BaseSaleNetwork.Product> data = new ArrayList<>(mModel.getData());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setData(data, mModel.getModelType(), mModel.isDataHasMore());
                    // The keyword is checked before the filter, so an empty search with filters
                    // set shows the search message.
                    if (mModel.getData().isEmpty()) {// 显示 搜索&筛选 无结果 View
                        mNoResultView.setVisibility(View.VISIBLE);
                        // An empty result is not a connection failure, so the reload button is
                        // hidden.
                        mReloadAction.setVisibility(View.GONE);
                        if (mModel.hasKeyword()) {//////********** 显示搜索 无结果 View
                            mResultIcon.setImageResource(R.mipmap.search_result_icon);
                            mResultTitle.setText(R.string.searchNoResultText);
                            mResultSubTitle.setText(R.string.searchNoResultSuggestText);
                        } else if (mModel.hasFilter()) {//////******* 显示 筛选无结果 View
                            mResultIcon.setImageResource(R.mipmap.filter_result_icon);
                            mResultTitle.setText(R.string.filterNoResultText);
                            mResultSubTitle.setText(R.string.filterNoResultSuggestText);
                        }
                    } else {
                        mNoResultView.setVisibility(View.GONE);// 移除 网络错误View & 搜索&筛选 无结果 View
                    }
                    if (mSearchCallback != null) {// 更新 SearchActivity 结果数量
                        mSearchCallback.updateTitle(mModel.getModelType(), mModel.getTotalCount());
                    }
                    if (mSaleClassFilterView != null) {
                        mSaleClassFilterView.reloadData();
                    }
                    // Runs last, after setData and the class filter reload, so the list redraws
                    // from the new data.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override // 导购搜索选择
    public void classDidSelected(String s) {
        mModel.setSelectedClass(s);
        reloadData();
    }

    /**
     * Same request as pull-to-refresh, but the spinner is turned on explicitly because no swipe
     * gesture started it.
     */
    public void reloadData() {
        isLoading = true;
        isRefreshing = true;
        isLoadingMore = false;
        mSwipeRefreshLayout.setRefreshing(true);
        mModel.getDataFromNetwork(null);
    }

    public void detectFilterBtnEvent() {
        // Ignored while any request is pending.
        if (isLoading) return;
        Intent intent = new Intent(getContext(), FilterActivity.class);
        Bundle data = new Bundle();
        data.putString("SALE_TYPE", mModel.getModelName());
        data.putInt("SALE_COLOR", mModel.getModelColor());
        // The cast needs getFilterHeaders to return an ArrayList whose elements are Parcelable;
        // any other List type throws ClassCastException here.
        data.putParcelableArrayList("FILTER_HEADER", (ArrayList<? extends Parcelable>) mModel.getFilterHeaders());
        // construct filter model data
        Gson gson = new Gson();
        List<List<BaseSaleNetwork.FilterItem>> items = mModel.getFilterItems();
        // The nested list of FilterItem goes as one JSON string under FILTER_ITEM.
        String itemJSON = gson.toJson(items);
        data.putString("FILTER_ITEM", itemJSON);
        intent.putExtras(data);
        // The result arrives in onActivityResult under FILTER_REQUEST_CODE.
        startActivityForResult(intent, FILTER_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sale, container, false);
        initRootView(rootView);
        return rootView;
    }

    /**
     * Needs the layout to contain every id looked up below, and mAdapter must already be assigned,
     * since it is attached to the RecyclerView here.
     */
    protected void initRootView(View rootView) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sale_swipe_refresh);
        // Applies the flag once the layout is attached, so a load that initModel started before
        // this view existed still shows its spinner.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(isRefreshing);
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorMain);
        // The swipe gesture already shows the spinner, so only the flags are set before the
        // request.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoading = true;
                isRefreshing = true;
                // A running load-more is cancelled by this request, so it is no longer pending.
                isLoadingMore = false;
                mModel.getDataFromNetwork(null);
            }
        });

        // 结果无网络、搜索无结果、筛选无结果、重新加载
        mNoResultView = (LinearLayout) rootView.findViewById(R.id.result_none);
        mResultIcon = (ImageView) rootView.findViewById(R.id.result_icon);
        mResultTitle = (TextView) rootView.findViewById(R.id.result_title);
        mResultSubTitle = (TextView) rootView.findViewById(R.id.result_sub_title);
        mReloadAction = (TextView) rootView.findViewById(R.id.result_action);
        mReloadAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.sale_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext(), 105, false));
        mRecyclerView.setAdapter(mAdapter);

        // 悬浮显示&跳转到顶部按钮
        mFAB = (FloatingActionButton) rootView.findViewById(R.id.fab_to_top);
        mFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The button appears once the list has scrolled more than one view height; for a
                // 1000 px view, an offset of 1200 shows it and 800 hides it.
                if (recyclerView.computeVerticalScrollOffset() > recyclerView.getHeight()) {
                    mFAB.show();
                } else {
                    mFAB.hide();
                }
                // Load-more fires only when the model reports more data and no request is pending,
                // and only once the last adapter position is visible; with 20 items that means
                // position 19.
                if (mModel.isDataHasMore() && !isLoading) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItemPos = manager.findLastVisibleItemPosition();
                    int totalItemCount = mAdapter.getItemCount();
                    if (lastVisibleItemPos == totalItemCount - 1) {
                        // Set before the request so further scroll events while it runs do not
                        // start another.
                        isLoading = true;
                        isLoadingMore = true;
                        mModel.getMoreDataFromNetwork(null);
                    }
                }
            }
        });
        mRecyclerView.addOnItemTouchListener(new RecyclerViewOnItemClickListener(getContext()) {
            @Override
            public void onItemClick(View view, int position, int viewType) {
                // Only Normal rows react. The position indexes model data directly, so those rows
                // must line up with the model's list; type Nine uses its own product class and
                // every other type uses ZhiDeMaiProduct.
                if (viewType == BaseSaleAdapter.ViewType.Normal.ordinal()) {
                    String url;
                    if (mModel.getModelType() == BaseSaleModel.SaleModelType.Nine) {
                        url = ((NineDotNineNetwork.NineDotNineProduct) mModel.getData().get(position)).url;
                    } else {
                        url = ((ZhiDeMaiNetwork.ZhiDeMaiProduct) mModel.getData().get(position)).url;
                    }
                    Intent intent = new Intent(getContext(), WebClientActivity.class);
                    intent.putExtra("URL", url);
                    startActivity(intent);
                }
            }
        });

        // Below Lollipop the button gets 8 dp right and bottom margins; from Lollipop on it gets a
        // 6 dp elevation instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mFAB.getLayoutParams();
            p.setMargins(0, 0, UITools.dpToPx(getContext(), 8), UITools.dpToPx(getContext(), 8));
            mFAB.setLayoutParams(p);
        } else {
            mFAB.setElevation(UITools.dpToPx(getContext(), 6));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on this fragment's request code, FilterActivity's result code and non-null
        // data.
        if (requestCode == FILTER_REQUEST_CODE && resultCode == FilterActivity.FILTER_RESULT_CODE && data != null) {
            List<BaseSaleModel.FilterHeader> headers = data.getParcelableArrayListExtra("FILTER_HEADER");
            BaseSaleModel.FilterState result = mModel.detectFilter(headers);
            // NoChange skips the reload; Selected and NoSelect tell the callback true or false,
            // and any other changed state still reloads without a callback.
            if (result != BaseSaleModel.FilterState.NoChange) {// 筛选结果没有变化则不重新加载 data
                if (result == BaseSaleModel.FilterState.Selected) {
                    if (mFilterCallback != null) {
                        mFilterCallback.updateFilter(true);
                    }
                } else if (result == BaseSaleModel.FilterState.NoSelect) {
                    if (mFilterCallback != null) {
                        mFilterCallback.updateFilter(false);
                    }
                }
                reloadData();
            }
        }
    }

    /**
     * Needs mModel assigned first. It sets the name and colour, registers this fragment as
     * callback before the first request so the reply reaches dataChanged, then starts loading; the
     * spinner appears later through the post in initRootView.
     */
    protected void initModel(String name) {
        mModel.setModelName(name);
        int color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.colorMain, null);
        } else {
            color = getResources().getColor(R.color.colorMain);
        }
        mModel.setModelColor(color);

        Bundle data = getArguments();
        // The keyword is set only when arguments are present and non-empty; a missing
        // SEARCH_KEYWORD key gives an empty string.
        if (data != null && !data.isEmpty()) {
            mModel.setKeyword(data.getString("SEARCH_KEYWORD", ""));
        }
        mModel.setCallback(this);

        isLoading = true;
        isRefreshing = true;
        mModel.getDataFromNetwork(null);
    }

    public BaseSaleModel getModel() {
        return mModel;
    }

    public void setFilterCallback(FilterResultCallback callback) {
        this.mFilterCallback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The search result host shows the result count.
        if (context instanceof SearchResultCallback) mSearchCallback = (SearchResultCallback) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the runtime class's simple name, so each subclass is counted on its
        // own; onPause ends the same page.
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
