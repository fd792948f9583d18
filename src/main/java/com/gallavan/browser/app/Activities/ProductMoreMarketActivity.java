/*
 * Lists the other markets for one product and site, fetched in one GetMoreMarketOperation request.
 * The launching intent supplies the dp id, site id, market name and url under the keys below.
 * onCreate sets the title, wires the list and calls loadData, whose success callback stores
 * marketList and calls showListView. Tapping a row opens that market's url through
 * ActivityUtility.
 */
package com.gallavan.browser.app.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.Adapter.ProductMoreMarketAdapter;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperation.WebOperationCallback;
import com.gallavan.browser.app.Network.WebOperation.WebOperationRequestResult;
import com.gallavan.browser.app.Network.WebOperations.GetMoreMarketOperation;
import com.gallavan.browser.app.Network.WebOperations.GetMoreMarketOperation.MoreMarket;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.View.CommonListView.ListStatus;
import com.gallavan.browser.app.View.CommonListView.OnRetryLoadingListListener;
import com.gallavan.browser.app.View.CommonRefreshableListView;

import java.util.ArrayList;

public class ProductMoreMarketActivity extends GallaVanBrowserNetworkActivity {
	/**
	 * Intent extra keys read in onCreate; the market name must be present because contains is
	 * called on it.
	 */
	public static final String DP_ID = "dp_id";
	public static final String SITE_ID = "site_id";
	public static final String MARKET_NAME = "market_name";
	public static final String URL = "url";
	private ProductMoreMarketAdapter adapter;
	private CommonRefreshableListView commonListView;
	private String dpId;
	private String siteId;
	private String marketName;
	private String url;
	private ArrayList<MoreMarket> marketList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.product_more_market_view);

		Bundle bundle = getIntent().getExtras();
		dpId = bundle.getString(DP_ID);
		siteId = bundle.getString(SITE_ID);
		marketName = bundle.getString(MARKET_NAME);
		url = bundle.getString(URL);
		TextView tempView = (TextView) findViewById(R.id.title);
		// A name containing the fixed substring is shortened to just that substring; any other
		// name is shown whole.
		if(marketName.contains("天猫"))
		{
			tempView.setText("天猫");
		}
		else
			tempView.setText(marketName);
		
		commonListView = new CommonRefreshableListView(this, new OnRetryLoadingListListener() {
			@Override
			public void retryLoadingList() {
				loadData();
			}
		});
		// Refresh and load-more are off because the whole list arrives in one response.
		commonListView.getListView().setRefreshEnabled(false);
		commonListView.getListView().setLoadMoreEnabled(false);
		adapter = new ProductMoreMarketAdapter(siteId, this);
		commonListView.getListView().setAdapter(adapter);
		commonListView.getListView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are offset by one, so list position 1 maps to marketList index 0;
				// marketList is set only after a successful load.
				MoreMarket market = marketList.get(position - 1);
					ActivityUtility.gotoMyWebViewActivity(ProductMoreMarketActivity.this, market.url,
							market.marketName);
			}
		});
		loadData();

		findViewById(R.id.top_navigator_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProductMoreMarketActivity.this.finish();
			}
		});
	}

	private void loadData() {
		// Each call, whether from onCreate or the retry listener, first shows the loading state
		// and then sends a fresh request.
		commonListView.setStatus(ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
		getScheduler().sendOperation(new GetMoreMarketOperation(dpId, siteId, new WebOperationCallback() {
			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperationRequestResult data) {
				marketList = (ArrayList<MoreMarket>) data.getResponseContent();
				// Null response content is routed to the failure path, so the list shows the error
				// state and the retry listener can call loadData again.
				if (marketList == null)
					operationExecutedFailed(operation, null);
				else
					showListView();
			}

			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception) {
				commonListView.setStatus(ListStatus.ERROR, R.string.loading_fail);
			}
		}));
	}

	private void showListView() {
		// The adapter is cleared and refilled as one untitled group, so a retry replaces rows
		// rather than appending them.
		adapter.clear();
		adapter.addGroup("", marketList);
		adapter.setHasMore(false);
		adapter.setLoadingMore(false);
		adapter.notifyDataSetChanged();
		// An empty list shows the no-content state; otherwise the count is shown, e.g. 4 markets
		// display "4", and both info views are made visible.
		if (marketList.size() == 0)
			commonListView.setStatus(ListStatus.EMPTY, R.string.no_content);
		else {
			commonListView.setStatus(ListStatus.IDLE);
			TextView tempView = (TextView) findViewById(R.id.site_cnt);
			tempView.setText(String.valueOf(marketList.size()));
			tempView = (TextView) findViewById(R.id.site_info_1);
			tempView.setVisibility(View.VISIBLE);
			tempView = (TextView) findViewById(R.id.site_info_2);
			tempView.setVisibility(View.VISIBLE);
		}
	}
}
