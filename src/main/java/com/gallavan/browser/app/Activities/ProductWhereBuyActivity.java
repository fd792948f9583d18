/*
 * Shows where one product can be bought, using the market list from a single
 * GetProductDetailOperation request keyed by the url crc and site id from the intent. onCreate
 * wires the list and calls loadData. On success, createView fills in the count, the adapter and
 * the row click handler. Rows whose more field is "1" open ProductMoreMarketActivity; others open
 * the market url in the web view.
 */
package com.gallavan.browser.app.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.Adapter.ProductWhereBuyAdapter;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperation.WebOperationCallback;
import com.gallavan.browser.app.Network.WebOperation.WebOperationRequestResult;
import com.gallavan.browser.app.Network.WebOperations.GetProductDetailOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.View.CommonListView.ListStatus;
import com.gallavan.browser.app.View.CommonRefreshableListView;

public class ProductWhereBuyActivity extends GallaVanBrowserNetworkActivity {
	public static final String URL_CRC = "url_crc";
	public static final String SITE_ID = "site_id";
	private ProductWhereBuyAdapter adapter;
	private CommonRefreshableListView commonListView;
	private GetProductDetailOperation.ProductDetail productDetail;
	private String urlCrc;
	private String siteId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.product_where_buy_view);

		urlCrc = getIntent().getExtras().getString(URL_CRC);
		siteId = getIntent().getExtras().getString(SITE_ID);
		commonListView = new CommonRefreshableListView(this, null);
		// Refresh and load-more are disabled because the result arrives in one request.
		commonListView.getListView().setRefreshEnabled(false);
		commonListView.getListView().setLoadMoreEnabled(false);
		adapter = new ProductWhereBuyAdapter(this);
		commonListView.getListView().setAdapter(adapter);
		loadData();

		findViewById(R.id.top_navigator_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProductWhereBuyActivity.this.finish();
			}
		});
	}

	private void loadData() {
		commonListView.setStatus(ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
		getScheduler().sendOperation(
				new GetProductDetailOperation(urlCrc, siteId, "", 0, 10, 0, new WebOperationCallback() {
					@Override
					public void operationExecutedSuccess(WebOperation operation, WebOperationRequestResult data) {
						productDetail = (GetProductDetailOperation.ProductDetail) data.getResponseContent();
						// A null detail is handled as a failure and shows the error state.
						if (productDetail == null)
							operationExecutedFailed(operation, null);
						else {
							commonListView.setStatus(ListStatus.IDLE);
							createView();
						}
					}

					@Override
					public void operationExecutedFailed(WebOperation operation, Exception exception) {
						commonListView.setStatus(ListStatus.ERROR, R.string.loading_fail);
					}
				}));
	}

	private void createView() {
		TextView tempView = (TextView) findViewById(R.id.site_cnt);
		// The count shown is the market list size, e.g. 5 markets display "5".
		tempView.setText(String.valueOf(productDetail.marketList.size()));
		tempView = (TextView) findViewById(R.id.site_info_1);
		tempView.setVisibility(View.VISIBLE);
		tempView = (TextView) findViewById(R.id.site_info_2);
		tempView.setVisibility(View.VISIBLE);

		adapter.clear();
		adapter.addGroup("", productDetail.marketList);
		adapter.setHasMore(false);
		adapter.setLoadingMore(false);
		adapter.notifyDataSetChanged();
		// The click handler is installed only here, after productDetail is set, so it never reads
		// a null detail.
		commonListView.getListView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position minus one maps list rows to marketList indexes, so position 1 is the
				// first market.
				GetProductDetailOperation.Market market = productDetail.marketList.get(position - 1);

				// The dp id passed on joins the product's url_crc and site_id with a hyphen, e.g.
				// url_crc abc and site_id 12 give abc-12; the market's own site id, name and url
				// are passed alongside.
				if (market.more.equals("1"))
					ActivityUtility.gotoProductMoreMarketActivity(ProductWhereBuyActivity.this, productDetail.product.url_crc + "-"
							+ productDetail.product.site_id, market.site_id, market.name, market.url);
				else {
					ActivityUtility.gotoMyWebViewActivity(ProductWhereBuyActivity.this, market.url,
							market.name);
				}
			}
		});
	}
}
