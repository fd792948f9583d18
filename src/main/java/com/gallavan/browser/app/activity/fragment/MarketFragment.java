/*
 * Shows a market list in a RecyclerView under two tabs, with a MarketModel as data source and this
 * fragment as its callback. Tab taps pass the type string "-1" or "-2" to the model. The model
 * answers through marketChanged, which stops the refresh spinner and, when data changed, hands the
 * model's list to the adapter on the UI thread. The add button opens MarketEditingActivity for a
 * result that switches back to tab 0 and resets the focus list. Row taps open WebClientActivity
 * with the row's URL, and resume and pause report page start and end to MobclickAgent.
 */
package com.gallavan.browser.app.activity.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.activity.MarketEditingActivity;
import com.gallavan.browser.app.activity.WebClientActivity;
import com.gallavan.browser.app.adapter.MarketAdapter;
import com.gallavan.browser.app.model.MarketModel;
import com.gallavan.browser.app.network.MarketNetwork;
import com.gallavan.browser.app.network.base.Network;
import com.gallavan.browser.app.tool.LogTools;
import com.gallavan.browser.app.view.RecyclerViewOnItemClickListener;
import com.umeng.analytics.MobclickAgent;

public class MarketFragment extends Fragment implements View.OnClickListener, MarketModel.MarketDataChangedCallback {

    private Toolbar mToolbar;
    private TextView mTitle;
    private ImageView mAdd;
    private TextView mFocusTab;
    private TextView mAllTab;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefresh;

    /**
     * Tab views indexed by the tags 0 and 1 that onCreateView sets; mTabSelectedIndex is set in
     * onCreate, not onCreateView, so the chosen tab outlives a rebuilt view and is reapplied
     * through mTabs[mTabSelectedIndex].
     */
    private View[] mTabs;
    private int mTabSelectedIndex;

    private MarketAdapter mAdapter;
    private MarketModel mModel;

    /**
     * Request code for the editing screen, sent by the add button's startActivityForResult and
     * matched in onActivityResult.
     */
    public static final int FOCUS_REQUEST_CODE = 10002;

    @Override
    public void marketTypeChanged(boolean changed, Network.State type, Object userInfo) {
        // 不处理
    }

    /**
     * Model callback; runOnUiThread lets it arrive from any thread. When the fragment has no
     * activity the whole update is dropped, because both the spinner and the list are reached
     * through it.
     */
    @Override
    public void marketChanged(boolean changed, final Network.State type, Object userInfo) {

        if (getActivity() != null) {
            LogTools.i("MarketFragment", "dataChanged: changed-" + changed + " type-" + type);

            // The spinner is stopped on every callback, changed or not, so a spinner started in
            // onClick ends on any reply.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRefresh.isRefreshing()) {
                        mRefresh.setRefreshing(false);
                    }
                }
            });

            if (changed) {
                // The adapter's list is swapped on the UI thread, just before the scroll and the
                // notify.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setMarkets(mModel.getData());
                        mRecyclerView.scrollToPosition(0);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the editing screen's result code counts; any other code or a cancel leaves tab and
        // data as they were. The selection moves to tab 0 before resetFocusMarket runs.
        if (requestCode == FOCUS_REQUEST_CODE && resultCode == MarketEditingActivity.FOCUS_RESULT_CODE) {
            if (mTabSelectedIndex != 0) {
                mTabs[mTabSelectedIndex].setSelected(false);
                mTabSelectedIndex = 0;
                mTabs[mTabSelectedIndex].setSelected(true);
            }

            mModel.resetFocusMarket();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new MarketAdapter(getContext(), MarketAdapter.ViewType.Default);
        mModel = new MarketModel(getContext());
        mModel.setCallback(this);
        mModel.setModelName(getString(R.string.market));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mModel.setModelColor(getResources().getColor(R.color.colorMain, null));
        } else {
            mModel.setModelColor(getResources().getColor(R.color.colorMain));
        }

        mTabSelectedIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_market, container, false);

        mToolbar = (Toolbar)view.findViewById(R.id.toolbar);
        mTitle = (TextView)view.findViewById(R.id.title);
        mFocusTab = (TextView)view.findViewById(R.id.market_focus);
        mAllTab = (TextView)view.findViewById(R.id.market_all);
        mAdd = (ImageView)view.findViewById(R.id.market_add);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.market_list);
        mRefresh = (SwipeRefreshLayout)view.findViewById(R.id.refresh);

        mTitle.setText(mModel.getModelName());
        mTitle.setTextColor(mModel.getModelColor());

        // The tags are read back in onClick as indexes into mTabs, so they must match the array
        // order set below.
        mFocusTab.setTag(0);
        mAllTab.setTag(1);

        mFocusTab.setTextColor(createTabStateColor());
        mAllTab.setTextColor(createTabStateColor());

        mFocusTab.setOnClickListener(this);
        mAllTab.setOnClickListener(this);

        mTabs = new View[2];
        mTabs[0] = mFocusTab;
        mTabs[1] = mAllTab;
        mTabs[mTabSelectedIndex].setSelected(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerViewOnItemClickListener(getContext()) {
            @Override
            public void onItemClick(View view, int position, int viewType) {
                // Only Default rows open a page; the position indexes mModel.getData(), the same
                // list handed to the adapter in marketChanged, and each element is cast to
                // MarketNetwork.Market for its url.
                if (viewType == MarketAdapter.ViewType.Default.ordinal()) {
                    String url = ((MarketNetwork.Market) mModel.getData().get(position)).url;
                    Intent intent = new Intent(MarketFragment.this.getContext(), WebClientActivity.class);
                    intent.putExtra("URL", url);
                    startActivity(intent);
                }
            }
        });
        // "-1" is the type that onClick also uses for tab 0. onClick uses "-2" for tab 1. A
        // recreated view shows the type of the tab still selected.
        mModel.setMarketTypeSelected(mTabSelectedIndex == 0 ? "-1" : "-2");
        
        mRefresh.setColorSchemeResources(R.color.colorMain);
        // The swipe gesture is off; the spinner is only turned on in onClick and turned off in
        // marketChanged.
        mRefresh.setEnabled(false);

        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MarketFragment.this.getContext(), MarketEditingActivity.class);
                startActivityForResult(intent, FOCUS_REQUEST_CODE);
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setBackgroundResource(R.drawable.bottom_line);
        }

        return view;
    }

    @Override
    public void onClick(View v) {

        // The tag is the Integer 0 or 1 set in onCreateView; a tap on the tab already selected
        // does nothing.
        int index = (Integer)v.getTag();

        if (mTabSelectedIndex != index) {
            mTabs[mTabSelectedIndex].setSelected(false);
            mTabs[index].setSelected(true);
            if (index == 0) {
                mModel.setMarketTypeSelected("-1");
            } else if (index == 1) {
                // Only the "-2" switch reads the model's answer: true shows the spinner, which the
                // next marketChanged call clears; the "-1" switch ignores its result.
                boolean needNetwork = mModel.setMarketTypeSelected("-2");
                if (needNetwork) {
                    mRefresh.setRefreshing(true);
                }
            }
            mTabSelectedIndex = index;
        }
    }

    /**
     * ColorStateList takes the first state set that matches, so order matters: a selected tab gets
     * white, and the empty set, which matches anything, gives every other state the model color.
     * Swapping the rows would paint every tab in the model color.
     */
    private ColorStateList createTabStateColor() {
        int[] colors = { Color.WHITE, mModel.getModelColor() };

        int[][] states = {{android.R.attr.state_selected}, {}};

        return new ColorStateList(states, colors);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported under the class's simple name, MarketFragment, and paired with onPageEnd in
        // onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

}
