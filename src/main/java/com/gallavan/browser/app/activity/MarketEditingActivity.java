/*
 * Screen for choosing which markets to follow. It shows a list of market types beside a list of
 * markets of the selected type, both filled from a MarketModel that reports loads through
 * marketTypeChanged and marketChanged. Tapping a market toggles its focus in the model, and the
 * market adapter asks marketHasFocus when drawing each row. On start the model is asked for types
 * from the network and then for the market list under id "-1". Done calls syncFocusMarket and
 * returns FOCUS_RESULT_CODE with no data.
 */
package com.gallavan.browser.app.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.adapter.MarketAdapter;
import com.gallavan.browser.app.adapter.MarketTypeAdapter;
import com.gallavan.browser.app.lib.materialdesign.ProgressBarCircularIndeterminate;
import com.gallavan.browser.app.model.MarketModel;
import com.gallavan.browser.app.network.MarketNetwork;
import com.gallavan.browser.app.network.MarketTypeNetwork;
import com.gallavan.browser.app.network.base.Network;
import com.gallavan.browser.app.tool.LogTools;
import com.gallavan.browser.app.view.RecyclerViewOnItemClickListener;
import com.umeng.analytics.MobclickAgent;

public class MarketEditingActivity extends AppCompatActivity
        implements MarketModel.MarketDataChangedCallback, MarketAdapter.MarketAdapterCallback {

    /**
     * Passed to setResult without an Intent, so the caller learns of a change only through this
     * code.
     */
    public static final int FOCUS_RESULT_CODE = 10003;

    private RecyclerView mMarketList;
    /**
     * Shown when a type tap needs a network load, and hidden on the next marketChanged whatever
     * its outcome.
     */
    private ProgressBarCircularIndeterminate mLoading;
    private MarketModel mModel;
    private MarketTypeAdapter mMarketTypeAdapter;
    private MarketAdapter mMarketAdapter;

    @Override
    public void marketTypeChanged(boolean changed, Network.State type, Object userInfo) {
        LogTools.i("MarketEditingActivity", "marketTypeChanged: changed-" + changed + " type-" + type);

        mMarketTypeAdapter.setTypes(mModel.getMarketTypes());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMarketTypeAdapter.notifyDataSetChanged();
                mMarketTypeAdapter.setSelected(0);
            }
        });
    }

    @Override
    public void marketChanged(boolean changed, Network.State type, Object userInfo) {
        LogTools.i("MarketFragment", "dataChanged: changed-" + changed + " type-" + type);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoading.getVisibility() == View.VISIBLE) {
                    mLoading.setVisibility(View.GONE);
                }
            }
        });

        if (!changed && type == Network.State.Cancelled) {
            return;
        }


        if (changed) {

            mMarketAdapter.setMarkets(mModel.getData());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMarketList.scrollToPosition(0);
                    mMarketAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public boolean marketHasFocus(int position) {

        MarketNetwork.Market market = mModel.getData().get(position);
        String marketId = String.valueOf(market.site_id);
        return mModel.marketHasFocus(marketId);
    }

    /**
     * Flips focus for the tapped market: removed by id if focused, otherwise the whole market
     * object is added. notifyItemChanged redraws only that row, and the redraw queries
     * marketHasFocus for the new state.
     */
    private void detectMarketItemClickEvent(int position) {
        MarketNetwork.Market market = mModel.getData().get(position);
        boolean hasFocus = mModel.marketHasFocus(String.valueOf(market.site_id));
        if (hasFocus) {
            mModel.removeFocusMarket(String.valueOf(market.site_id));
        } else {
            mModel.addFocusMarket(market);
        }

        mMarketAdapter.notifyItemChanged(position);
    }

    /**
     * The tapped type is highlighted at once. The spinner appears only when setMarketTypeSelected
     * returns true, meaning a network load will follow.
     */
    private void detectMarketTypeItemClickEvent(int position) {
        mMarketTypeAdapter.setSelected(position);

        String typeId = mModel.getMarketTypes().get(position).id;
        boolean needNetwork = mModel.setMarketTypeSelected(typeId);
        if (needNetwork) {
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_editing);
        initView();

    }

    private void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        RecyclerView mMarketTypeList = (RecyclerView) findViewById(R.id.market_type_recycler_view);
        mMarketList = (RecyclerView) findViewById(R.id.market_list);
        mLoading = (ProgressBarCircularIndeterminate) findViewById(R.id.loading);
        TextView mDoneBtn = (TextView) findViewById(R.id.done);

        mModel = new MarketModel(this);
        mModel.setCallback(this);

        mToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getColor with a Theme argument exists from API 23; older versions use the one-argument
        // form. Either way the same main color tints the title and the spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int color = getResources().getColor(R.color.colorMain, null);
            mToolbar.setTitleTextColor(color);
            mLoading.setBackgroundColor(color);
        } else {
            int color = getResources().getColor(R.color.colorMain);
            mToolbar.setTitleTextColor(color);
            mLoading.setBackgroundColor(color);
        }
        mToolbar.setTitle(R.string.market_add);

        mMarketTypeList.setLayoutManager(new LinearLayoutManager(this));
        mMarketTypeAdapter = new MarketTypeAdapter(this);
        mMarketTypeAdapter.setTypes(mModel.getMarketTypes());
        mMarketTypeList.setAdapter(mMarketTypeAdapter);
        // Selects the first type before the network types arrive; marketTypeChanged selects index
        // 0 again after they load.
        mMarketTypeAdapter.setSelected(0);
        mMarketTypeList.addOnItemTouchListener(
                new RecyclerViewOnItemClickListener(this) {
                    @Override
                    public void onItemClick(View view, int position, int viewType) {
                        detectMarketTypeItemClickEvent(position);

                    }
                }
        );

        mMarketList.setLayoutManager(new LinearLayoutManager(this));
        mMarketAdapter = new MarketAdapter(this, MarketAdapter.ViewType.Editing);
        mMarketList.setAdapter(mMarketAdapter);
        // The callback lets the adapter ask marketHasFocus for each row it binds.
        mMarketAdapter.setCallback(this);
        mMarketList.addOnItemTouchListener(
                new RecyclerViewOnItemClickListener(this) {
                    @Override
                    public void onItemClick(View view, int position, int viewType) {
                        detectMarketItemClickEvent(position);
                    }
                }
        );

        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mModel.syncFocusMarket();
                MarketEditingActivity.this.setResult(MarketEditingActivity.FOCUS_RESULT_CODE);
                finish();
            }
        });

        // Types are requested before the initial market list. The boolean from
        // setMarketTypeSelected is ignored here, so the spinner is not shown for this first load.
        mModel.getMarketTypeFromNetwork();
        mModel.setMarketTypeSelected("-1");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setBackgroundResource(R.drawable.bottom_line);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
